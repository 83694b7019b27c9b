package com.dalrira.mobile.meipinjie.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.json.Body;
import com.dalrira.mobile.meipinjie.json.QGroup;
import com.dalrira.mobile.meipinjie.ui.view.HeaderTitleLayout;
import com.dalrira.mobile.meipinjie.ui.view.MyToast;
import com.dalrira.mobile.meipinjie.ui.view.MyWebViewLayout;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.dalrira.mobile.meipinjie.util.SendShare;
import com.dalrira.mobile.meipinjie.util.StringUtils;
import com.dalrira.mobile.meipinjie.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the web-page screens: a title bar over a MyWebViewLayout, and an empty full-screen layer
 * for video. The page talks to the screen through the "InJavaScript" bridge; the codes common to
 * every screen are handled here, the others by the subclasses in onHandlerBack.
 */
public class BaseActivity extends BaseAbstractActivity {
	protected static final int GET_DEVICE_ID = 6;
	protected static final int SET_VERSION = 5;
	protected static final int SHARE = 9;
	protected static final int CHANGE_TITLE = 1;
	protected static final int SHOW_PICTURE = 20;
	protected static final int ADD_ESSAY = 21;

	protected HeaderTitleLayout titleBar;
	protected MyWebViewLayout webLayout;
	protected String url;
	protected Body.Share myShare;
	protected QGroup qGroup;
	protected LinearLayout mContentLayout;
	protected FrameLayout mFullscreenLayout;

	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			onHandlerBack(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initView();
	}

	/**
	 * Finds the views of activity_web and sets up the title bar and the bridge. Subclasses
	 * override it, call super first, and then start their page.
	 */
	protected void initView() {
		mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
		mFullscreenLayout = (FrameLayout) findViewById(R.id.fullscreen_layout);
		titleBar = (HeaderTitleLayout) findViewById(R.id.title_bar);
		webLayout = (MyWebViewLayout) findViewById(R.id.web_layout);
		webLayout.getWebView().addJavascriptInterface(new InJavaScript(), "InJavaScript");
		titleBar.setWebView(webLayout.getWebView());
		titleBar.setLayout(webLayout.getRefreshLayout());
		titleBar.setLeftIcon(R.drawable.back);
		titleBar.setRightIcon(R.drawable.more);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	/**
	 * Keeps the share data of the current page (the "s" part of its title command).
	 */
	public void setShareData(Body.Share data) {
		this.myShare = data;
	}

	/**
	 * Called on the bridge's thread; hands the call to the main thread.
	 */
	protected void onJsBack(int type, String content) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = type;
			msg.obj = content;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread. Nothing is done once webLayout is gone (WebActivity clears it in
	 * onDestroy).
	 */
	protected void onHandlerBack(Message msg) {
		if (webLayout != null) {
			switch (msg.what) {
			case GET_DEVICE_ID:
				webLayout.loadUrl("javascript:$.Raw.CallBack(6,'" + SPHelper.getString(this, "ONLY_ID", "") + "')");
				break;
			case SET_VERSION:
				webLayout.loadUrl("javascript:$.Raw.CallBack(5,'" + Util.getVersion() + "')");
				break;
			case CHANGE_TITLE:
				String json = String.valueOf(msg.obj);
				if (titleBar != null) {
					titleBar.changeFromCommand(json);
				}
				Body body = new Gson().fromJson(json, Body.class);
				if (body != null) {
					setShareData(body.s);
				}
				break;
			case SHARE:
				Gson gson = new Gson();
				Body.Share share = gson.fromJson(String.valueOf(msg.obj), Body.Share.class);
				if (share != null) {
					SendShare.send(this, share.t, share.d, share.p, share.u);
				}
				break;
			case SHOW_PICTURE:
				if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
					Intent mIntent = new Intent(this, ShowPictureAvtivity.class);
					mIntent.putExtra("PICS_JSON", String.valueOf(msg.obj));
					super.startActivity(mIntent);
					overridePendingTransition(R.anim.zoom_in, R.anim.alpha_out);
				}
				break;
			case ADD_ESSAY:
				if (StringUtils.isNotEmpty(String.valueOf(msg.obj))) {
					try {
						JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
						String userID = jsonObject.getString("userid");
						if (Integer.valueOf(userID) > 0) {
							SPHelper.saveString(this, "User_ID", userID);
							Intent mIntent = new Intent(this, PublishedActivity.class);
							startActivityForResult(mIntent, Constants.ACTIVITY_BACK_UPDATE);
						} else {
							MyToast.getInstance().showText("请先登录！", Toast.LENGTH_SHORT);
						}
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	/**
	 * The object the page reaches as window.InJavaScript.
	 */
	public class InJavaScript {
		@JavascriptInterface
		public void sendTo(int type, String content) {
			onJsBack(type, content);
		}
	}
}
