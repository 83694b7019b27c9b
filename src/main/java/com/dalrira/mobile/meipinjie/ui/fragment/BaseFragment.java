/*
 * Base fragment for the app's web-backed pages. It inflates a title bar and web layout, registers
 * a JavaScript bridge, and reloads after a network failure. It also supplies default link routing
 * and page-script callbacks. Subclasses set url and call setWebClient in onActivityCreated after
 * super. init() then loads url once. The bridge path is fixed. The page calls
 * InJavaScript.sendTo(type, content), and onJsBack wraps that in a Message. The Handler hands it
 * to onHandlerBack, which switches on the type constants. For some types it answers through
 * javascript:$.Raw.CallBack(type, value).
 */
package com.dalrira.mobile.meipinjie.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategyS;
import com.dalrira.mobile.meipinjie.hairshow.HairShowActivity;
import com.dalrira.mobile.meipinjie.http.APKManager;
import com.dalrira.mobile.meipinjie.json.Body;
import com.dalrira.mobile.meipinjie.receiver.NetChangedReceiver;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.dalrira.mobile.meipinjie.ui.activity.PublishedActivity;
import com.dalrira.mobile.meipinjie.ui.activity.ShowPictureAvtivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebActivity;
import com.dalrira.mobile.meipinjie.ui.view.HeaderTitleLayout;
import com.dalrira.mobile.meipinjie.ui.view.MyToast;
import com.dalrira.mobile.meipinjie.ui.view.MyWebViewLayout;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.dalrira.mobile.meipinjie.util.SendShare;
import com.dalrira.mobile.meipinjie.util.StringUtils;
import com.dalrira.mobile.meipinjie.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment
{
	/**
	 * Message codes shared with the page script: each is the type argument the page passes to
	 * sendTo. Codes 5 and 6 are also the first argument of the CallBack reply, and code 12 appears
	 * in the CallBack that shouldOverrideUrlLoading sends for hair-show links.
	 */
	protected static final int GET_DEVICE_ID = 6;
	protected static final int SET_VERSION = 5;
	protected static final int SHARE = 9;
	protected static final int CHANGE_TITLE = 1;
	protected static final int USER_ID = 12;
	protected final static int ADD_ESSAY = 21;
	protected static final int SHOW_PICTURE = 20;
	protected static final int LOACATION_CALLBACK = 10;

	protected MyWebViewLayout webLayout;
	protected HeaderTitleLayout titleBar;
	protected String url;

	private NetChangedReceiver mNetChangedReceiver;
	
	/**
	 * Handler() binds to the looper of the thread that builds the fragment. Bridge calls arrive on
	 * a WebView background thread, and going through this handler moves their handling to that
	 * thread, where views may be touched.
	 */
	protected Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			onHandlerBack(msg);
		};
	};
	
	/**
	 * Every start from this fragment or a subclass gets the slide-in transition; getActivity()
	 * must be non-null when this runs.
	 */
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_center, null);
		titleBar = (HeaderTitleLayout) view.findViewById(R.id.title_bar);
		titleBar.setLeftIcon(R.drawable.menu);
		titleBar.setRightIcon(R.drawable.more);
		webLayout = (MyWebViewLayout) view.findViewById(R.id.web_layout);
		// The page reaches the bridge as the global object InJavaScript; only @JavascriptInterface
		// methods are visible to it.
		webLayout.getWebView().addJavascriptInterface(new InJavaScript(), "InJavaScript");
		webLayout.getWebView().setOnKeyListener(null);
		titleBar.setWebView(webLayout.getWebView());
		titleBar.setLayout(webLayout.getRefreshLayout());
		return view;
	}

	/**
	 * Set once the first load has started. init() does nothing until url is non-empty and the view
	 * exists. A call made before a subclass sets url therefore leaves isInit false, so a later
	 * call still loads the page.
	 */
	protected boolean isInit;

	public void init()
	{
		if (!isInit && StringUtils.isNotEmpty(url) && webLayout != null)
		{
			webLayout.startUrl(url);
			isInit = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mNetChangedReceiver = new NetChangedReceiver();
		mNetChangedReceiver.setOnNetChangedListener(getActivity(), new NetChangedReceiver.OnNetChangedListener()
		{
			@Override
			public void onNetConnected(boolean isConnected)
			{
				if (webLayout != null)
				{
					webLayout.onNetChanged(isConnected);
				}

				// The error page is what onReceivedError loads. If the WebView is still on it when
				// the connection returns, the fragment reloads its own url.
				if (isConnected && webLayout != null && StringUtils.isNotEmpty(url) && webLayout.getUrl().equals(ServerContent.URL_ERROR))
				{
					webLayout.loadUrl(url);
				}
			}
		});
		
		titleBar.setLeftOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getActivity() instanceof MainActivity)
				{
					MainActivity mActivity = ((MainActivity) getActivity());
					if (mActivity.getSlidingMenu().isMenuShowing())
					{
						mActivity.getSlidingMenu().showContent();
					}
					else
					{
						mActivity.getSlidingMenu().showMenu();
					}
				}
			}
		});
		
		// Right icon: on the home page it opens the about page in a WebActivity. On the mall,
		// contact, account, BBS or brand page it shows the title bar popup. On any other url it
		// does nothing. BBS and brand are compared ignoring case.
		titleBar.setRightOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtils.isEmpty(url))
				{
					if(url.equals(ServerContent.URL_HOME))
					{
						Intent intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("URL", ServerContent.URL_ABOUT);
						// Started through the activity, so this fragment's override is skipped and
						// the transition is applied by hand on the next line.
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
					}
					else if(url.equals(ServerContent.URL_MALL) || url.equals(ServerContent.URL_CONTACT) 
							|| url.equals(ServerContent.URL_ACCOUNT) || url.equalsIgnoreCase(ServerContent.URL_BBS)
							|| url.equalsIgnoreCase(ServerContent.URL_BRAND))
					{
						titleBar.showPopupWindow();
					}
				}
				
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only ACTIVITY_BACK_UPDATE is handled. A child that ends with RESULT_OK makes the current
		// page reload, and any other result leaves it as is.
		switch (requestCode)
		{
		case Constants.ACTIVITY_BACK_UPDATE:
			if (resultCode == Activity.RESULT_OK)
			{
				webLayout.getWebView().reload();
			}
			break;
		}
	}

	@Override
	public void onDestroy()
	{
		if (mNetChangedReceiver != null)
		{
			mNetChangedReceiver.unRegisterSelf(getActivity());
		}
		super.onDestroy();
	}

	/**
	 * Runs on the bridge thread and only posts; content travels unchanged as msg.obj and is read
	 * back with String.valueOf.
	 */
	protected void onJsBack(int type, String content)
	{
		if (mHandler != null)
		{
			Message msg = mHandler.obtainMessage();
			msg.what = type;
			msg.obj = content;
			mHandler.sendMessage(msg);
		}
	}

	protected void onHandlerBack(Message msg)
	{
		if (webLayout != null)
		{
			switch (msg.what)
			{
			case GET_DEVICE_ID:
				// Answers the page with the id stored under "ONLY_ID", or an empty string if none
				// is saved.
				webLayout.loadUrl("javascript:$.Raw.CallBack(6,'" + SPHelper.getString(getActivity(), "ONLY_ID", "") + "')");
				break;
			case SET_VERSION:
				webLayout.loadUrl("javascript:$.Raw.CallBack(5,'" + Util.getVersion() + "')");
				break;
			case CHANGE_TITLE:
				if (titleBar != null)
				{
					titleBar.changeFromCommand(String.valueOf(msg.obj));
				}
				break;
			case SHARE:
				Gson gson = new Gson();
				// The content is JSON mapped onto Body.Share; if Gson yields null, nothing is
				// shared.
				Body.Share share = gson.fromJson(String.valueOf(msg.obj), Body.Share.class);
				if (share != null)
				{
					SendShare.send(getActivity(), share.t, share.d, share.p, share.u);
				}
				break;
			// Expects JSON with "userid" and "secs". It stores the id as "User_ID" and opens
			// HairShowActivity with secs as "TimeLength". A missing key throws JSONException,
			// which is logged, and nothing opens.
			case USER_ID:
				try
				{
					JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
					String userID = jsonObject.getString("userid");
					String timeLength = jsonObject.getString("secs");
					SPHelper.saveString(getActivity(), "User_ID", userID);
					Intent mIntent = new Intent(getActivity(), HairShowActivity.class);
					mIntent.putExtra("TimeLength", timeLength);
					startActivity(mIntent);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			case SHOW_PICTURE:
				if(StringUtils.isNotEmpty(String.valueOf(msg.obj)))
				{
					Intent mIntent = new Intent(getActivity(), ShowPictureAvtivity.class);
					mIntent.putExtra("PICS_JSON", String.valueOf(msg.obj));
					// Calls super.startActivity directly to skip this class's slide transition, so
					// the zoom-in animation on the next line is used instead.
					super.startActivity(mIntent);
					getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.alpha_out);
				}
				break;
			case ADD_ESSAY:
				if(StringUtils.isNotEmpty(String.valueOf(msg.obj)))
				{
					try
					{
						JSONObject jsonObject = new JSONObject(String.valueOf(msg.obj));
						String userID = jsonObject.getString("userid");
						// The userid must parse as an integer. For {"userid":"42"} the id is saved
						// and PublishedActivity starts for result, so the page reloads on
						// RESULT_OK. A value of "0" or below shows the login toast. A non-numeric
						// id throws NumberFormatException, which is caught, so nothing happens.
						if(Integer.valueOf(userID) > 0)
						{
							SPHelper.saveString(getActivity(), "User_ID", userID);
							Intent mIntent = new Intent(getActivity(), PublishedActivity.class);
							startActivityForResult(mIntent, Constants.ACTIVITY_BACK_UPDATE);
						}
						else
						{
							MyToast.getInstance().showText("请先登录！", Toast.LENGTH_SHORT);
						}
					}
					catch (NumberFormatException e1)
					{
						e1.printStackTrace();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Public and registered as "InJavaScript" in onCreateView; sendTo is its only entry point from
	 * page script.
	 */
	public class InJavaScript
	{
		@JavascriptInterface
		public void sendTo(int type, String content)
		{
			onJsBack(type, content);
		}
	}

	protected class BaseWebChromeClient extends WebChromeClient
	{
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			// The title bar always mirrors the title of the page the WebView reports.
			titleBar.setTitle(title);
			super.onReceivedTitle(view, title);
		}
	}

	protected class BaseWebViewClient extends WebViewClient
	{
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			view.stopLoading();
			// Any load error swaps in the error page; onNetConnected later checks for this URL to
			// know a reload is needed.
			webLayout.loadUrl(ServerContent.URL_ERROR);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		};

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Lets the layout end its loading state once the WebView finishes a page.
			webLayout.stopLoading();
		}

		/**
		 * Default routing. It returns false only for the two login URLs, so the WebView loads them
		 * itself. Every other link returns true, and the WebView does not navigate. Hair-show
		 * links ask the page script to call back with code 12, and the resulting USER_ID message
		 * opens the native screen.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, final String urlStr)
		{
			boolean flag = true;
			if (urlStr.equals(ServerContent.URL_LOGIN) || urlStr.equals(ServerContent.URL_LOGIN_ACCOUNT))
			{
				flag = false;
			}
			else if (WebPageJumpStrategyS.isHairShow(urlStr))
			{
				webLayout.loadUrl("javascript:$.Raw.CallBack(12,'')");
			}
			else if (urlStr.toLowerCase().endsWith("t=download"))
			{
				String filePath = urlStr.substring(0, urlStr.toLowerCase().lastIndexOf("t=download") - 1);
				APKManager downloadManager = new APKManager(getActivity());
				downloadManager.downloadFile(filePath);
			}
			else if(urlStr.contains("/Raw/"))
			{
				// consumed without further action
			}
			else if (urlStr.toLowerCase().contains(ServerContent.IP_SERVER))
			{
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("URL", urlStr);
				startActivity(intent);
			}
			else
			{
				// A link matching no rule is not followed; the layout is told to refresh instead.
				webLayout.onRefresh(null);
			}
			return flag;
		}
	}
}
