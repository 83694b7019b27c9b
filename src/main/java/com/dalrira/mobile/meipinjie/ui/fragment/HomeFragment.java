/*
 * Shows the home web page in the shared web layout and connects it to native version reporting and
 * location. When the page answers with LOACATION_CALLBACK, onJsBack forwards its message to
 * mHandler, and onHandlerBack then runs on the handler's thread. There it reports the install or
 * version change to the page and starts location. BDLocationManager later posts
 * MSG_CODE_RECEIVE_LOCATION to the same handler, and the address and coordinates are pushed back
 * into the page. isLocation carries state between these two messages, so the result toast appears
 * only for a location request that had a message.
 */
package com.dalrira.mobile.meipinjie.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;
import com.dalrira.mobile.meipinjie.http.APKManager;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebDailyLessonDetailActivity;
import com.dalrira.mobile.meipinjie.ui.view.MyToast;
import com.dalrira.mobile.meipinjie.util.BDLocationManager;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.dalrira.mobile.meipinjie.util.StringUtils;
import com.dalrira.mobile.meipinjie.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * The url field must be set before startUrl, because onActivityCreated loads whatever it holds.
 */
public class HomeFragment extends BaseFragment {
	private boolean isLocation;
    protected BDLocationManager locationManager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The manager posts its results to mHandler, and they come back through onHandlerBack.
		locationManager = new BDLocationManager(mHandler);
		titleBar.setRightIcon(R.drawable.about);
		url = ServerContent.URL_HOME;
		webLayout.setWebClient(new BaseWebChromeClient(),
				new MyWebViewClient());
		webLayout.startUrl(url);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeFragment"); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomeFragment");
	}

	@Override
	protected void onJsBack(int code, String message) {
		super.onJsBack(code, message);
		// This reposts the message to the handler so that the version and location steps run in
		// onHandlerBack and not in the JavaScript callback.
		if (code == LOACATION_CALLBACK) {
			Message msg = mHandler.obtainMessage();
			msg.obj = message;
			msg.what = LOACATION_CALLBACK;
			mHandler.sendMessage(msg);
		}
	}

	protected void onHandlerBack(Message msg) {
		super.onHandlerBack(msg);
		switch (msg.what) {
		case LOACATION_CALLBACK:// 版本信息
			String strJson;
			// 第一次进来要传入type1, 到更新界面,version 告诉服务器版本和手机信息
			if (SPHelper.getBoolean(getActivity(), "IS_RETURN_FIRST", true)) {
				// The flag is cleared before the report is sent, so every later callback takes the
				// version-compare branch.
				SPHelper.saveBoolean(getActivity(), "IS_RETURN_FIRST", false);
				strJson = "{\"type\":1" + "," + "\"phoneno\":"  + "\""
						+ Util.getOnlyID(getActivity()) + "\"" + ","
						+ "\"verno\":" + "\"" + Util.getVersion() + "\"" + "}";
				webLayout.loadUrl("javascript:$.Raw.CallBack(11,'" + strJson
						+ "')");
				// Saving the current version means a type 2 report is sent only once per version
				// change. For example, if "1.0" is stored and the app now reports "1.1", one
				// report goes out and "1.1" is saved.
				SPHelper.saveString(getActivity(), "VersionCode",
						Util.getVersion());

			} else {
				// 保存的版本号与当前版本不同时传入type2
				String versionCode = SPHelper.getString(getActivity(),
						"VersionCode", "");
				if (!versionCode.equals(Util.getVersion())) {
					strJson = "{\"type\":2" + "," + "\"phoneno\":" + "\""
							+ Util.getOnlyID(getActivity()) + "\"" + ","
							+ "\"verno\":" + "\"" + Util.getVersion() + "\""
							+ "}";
					webLayout.loadUrl("javascript:$.Raw.CallBack(11,'"
							+ strJson + "')");
					SPHelper.saveString(getActivity(), "VersionCode",
							Util.getVersion());
				}
			}
            // Location starts on every callback, whichever branch above ran.
            locationManager.initLocation();
			if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
                // Only a request that carried a message arms the toast for the next location
                // result.
                isLocation = true;
            }
			break;
		case BDLocationManager.MSG_CODE_RECEIVE_LOCATION:
			Bundle mBundle = msg.getData();
			if (mBundle != null) {
                String address = String.valueOf(msg.obj);
				double latitude = mBundle.getDouble("latitude");
				double longitude = mBundle.getDouble("longitude");
				// JSONObject.quote gives the address as a quoted JSON string. Backslashes are then
				// doubled and apostrophes escaped so that it survives inside the single-quoted
				// JavaScript literal. For example, O'Hare becomes "O\'Hare" in the script.
				String jsStr = "javascript:$.Raw.CallBack(10,'{\"address\":"
						+ JSONObject.quote(address).replace("\\", "\\\\").replace("'", "\\'") + "," + "\"lat\":"+latitude + "," + "\"lon\":"+longitude + "}')";
				webLayout.loadUrl(jsStr);
                // The flag is cleared on first use, so later location results update the page
                // without a toast.
                if (isLocation){
                    isLocation = false;
                    if (StringUtils.isNotEmpty(address)){
                        MyToast.getInstance().showIconViewInCenter(MyToast.TOAST_SUCCESS_VIEW,"定位成功！");
                    }else {
                        MyToast.getInstance().showIconViewInCenter(MyToast.TOAST_FAILED_VIEW,"定位失败，请您检查定位服务是否打开。");
                    }
                }
			}

			break;
		default:
			break;
		}
	}


	private class MyWebViewClient extends BaseWebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean rtn;
            // Returning true stops the WebView loading the home URL itself. The activity switches
            // to item 0 instead.
            if (url.equals(ServerContent.URL_HOME) || url.equals(ServerContent.URL_HOME_1)) {
                ((MainActivity) getActivity()).getSlidingMenu().showContent();
                ((MainActivity) getActivity()).showCurrentItem(0);
                rtn = true;
			} else if (url.contains(ServerContent.URL_CHECK_UPDATE)) {
				String[] array = url.split("url=");
				if (array.length > 1) {
					String updateUrl = array[1];
					APKManager manager = new APKManager(getActivity());
					manager.downloadAPK(updateUrl);
				} else {
					Toast.makeText(getActivity(), "获取下载链接失败！",
							Toast.LENGTH_LONG).show();
				}
                rtn = true;
			}
			else if (WebPageJumpStrategy.DailyLessonDetailStrategy(url)) {
				Intent intent = new Intent(getActivity(), WebDailyLessonDetailActivity.class);
				intent.putExtra("URL",url);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.alpha_out);
                rtn = true;
			} else {
                // Any other URL is left to the base client's handling.
                rtn = super.shouldOverrideUrlLoading(view, url);
            }
			return rtn;
		}
	}
}
