/*
 * Base web screen that loads the "URL" extra and turns page navigations into native actions. It
 * keeps default WebChromeClient and WebViewClient objects that can be replaced: setWebClient swaps
 * either one, keeps the current one for a null argument, and attaches both to webLayout.
 * onNewIntent reloads the existing page with a new URL. onActivityResult reloads or redirects the
 * page when a child returns RESULT_OK. Share data handed in through setShareData is used when the
 * page asks to share.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrira.mobile.meipinjie.MeiPinJieApplication;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;
import com.dalrira.mobile.meipinjie.http.APKManager;
import com.dalrira.mobile.meipinjie.json.Body;
import com.dalrira.mobile.meipinjie.util.SendShare;
import com.dalrira.mobile.meipinjie.util.StringUtils;
import com.dalrira.mobile.meipinjie.util.UploadAvatar;

public class WebBaseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Default clients, used unless setWebClient replaces them.
	 */
	public WebChromeClient myWebChromeClient = new WebBaseWebChromeClient();
	public WebViewClient myWebViewClient = new WebBaseWebViewClient();
	/**
	 * Set by setShareData; while it is null, sharing uses the page title and URL instead.
	 */
	private Body.Share myShare;
	private UploadAvatar mUploadAvatar;

	@Override
	protected void initView() {
		super.initView();
		/*
		 * 添加图片上传
		 */
		mUploadAvatar = new UploadAvatar(this, webLayout);
		titleBar.setLeftOnClickListener(this);
		titleBar.setRightOnClickListener(this);
		webLayout.startUrl(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("URL");
		}
		if (StringUtils.isEmpty(url)) {
			finish();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// An intent without a URL closes the screen; otherwise the current page is replaced by
			// the new URL.
			url = intent.getStringExtra("URL");
		}
		if (StringUtils.isEmpty(url)) {
			finish();
		}else{
			webLayout.startUrl(url);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For ACTIVITY_BACK_NOT_UPDATE the BACK_URL decides: empty reloads and any other value is
		// loaded, while a missing intent or extras leaves the page as it is. ACTIVITY_BACK_UPDATE
		// simply reloads on RESULT_OK.
		if(requestCode == Constants.ACTIVITY_BACK_NOT_UPDATE){
			switch (resultCode) {
				case RESULT_OK://-1
					if (webLayout != null) {
						if (data != null) {
							Bundle extras = data.getExtras();
							if (extras != null) {
								String backURL = extras.getString(WebActivity.BACK_URL);
								if("".equals(backURL)){
									webLayout.getWebView().reload();
								}else {
									webLayout.loadUrl(backURL);
								}
							}
						}
					}
					break;
			}
		}else{
			if(requestCode== Constants.ACTIVITY_BACK_UPDATE){
				if(resultCode==RESULT_OK){
					webLayout.getWebView().reload();
				}
			}

		}
		// The upload helper sees every result after the page handling above.
		mUploadAvatar.handleResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left:
				if (webLayout.getWebView().canGoBack()) {
					webLayout.getWebView().goBack();
				} else {
					// With no history left, closes with an empty BACK_URL, which the result
					// handlers in this file and WebActivity read as reload.
					Intent intent = new Intent();
					intent.putExtra(WebActivity.BACK_URL, "");
					setResult(RESULT_OK, intent);
					finish();
				}
				break;

			case R.id.title_right:
				titleBar.showPopupWindow();
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(webLayout!=null&&webLayout.getWebView()!=null){
			webLayout.getWebView().onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(webLayout!=null&&webLayout.getWebView()!=null){
			webLayout.getWebView().onResume();
		}
	}

	@Override
	public void setShareData(Body.Share data) {
		this.myShare = data;
	}

	/**
	 * A null argument keeps the current client. Both clients are then attached to webLayout, so
	 * webLayout must already exist when this is called.
	 */
	public void setWebClient(WebChromeClient webChromeClient, WebViewClient webViewClient) {
		if (webChromeClient != null) {
			myWebChromeClient = webChromeClient;
		}
		if (webViewClient != null) {
			myWebViewClient = webViewClient;
		}
		webLayout.setWebClient(myWebChromeClient, myWebViewClient);
	}

	@Override
	protected void onDestroy() {
		mUploadAvatar.clearCache();
		super.onDestroy();
	}

	public class WebBaseWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			view.stopLoading();
			// Shows the server error page in place of the failed one.
			if (webLayout != null) {
				webLayout.loadUrl(ServerContent.URL_ERROR);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String mTitle = view.getTitle();
			if (StringUtils.isNotEmpty(mTitle)) {
				titleBar.setTitle(mTitle);
			}
			if (webLayout != null) {
				webLayout.stopLoading();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//监听首页跳转
			if (url.equals(ServerContent.URL_HOME) || url.equals(ServerContent.URL_HOME_1) || url.equals(ServerContent.URL_BBS) ||
					url.equals(ServerContent.URL_BRAND) ||
					url.equals(ServerContent.URL_ACCOUNT) ||
					url.equalsIgnoreCase(ServerContent.URL_ACCOUNT_1)) {
				// These top-level URLs go to the main screen and also close this one.
				MeiPinJieApplication.getInstance().backToMain(url);
				finish();
				return true;
			}

			//添加上传头像逻辑
			if (url.endsWith(ServerContent.URL_UPLOAD_AVATOR)) {
					// This branch and the ones below it up to the video library branch reach the
					// final return true, so the WebView never loads those URLs.
					mUploadAvatar.showSelectPhotoDialog();
			} else if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} else if (url.contains(ServerContent.URL_SHARE)) {
				if (myShare != null) {
					SendShare.send(WebBaseActivity.this, myShare.t, myShare.d, myShare.p, myShare.u);
				} else {
					SendShare.send(WebBaseActivity.this, view.getTitle(), "", "", view.getUrl());
				}
			} else if (url.contains(ServerContent.URL_BACK)) {
				view.goBack();
			} else if(WebPageJumpStrategy.isVideoLibrary(url))  {
                //视频库 网页上启动LocalVideoActivity
                Intent intent = new Intent(WebBaseActivity.this, LocalVideoAvtivity.class);
                startActivity(intent);
            }else {
				// The WebView can load a URL only from this last branch: login-return URLs and
				// URLs that contain the server address.
				if (WebPageJumpStrategy.LoginReturn(url)) {//返回
					return false;
				}

				//其余 Raw 指令不加载
				if (url.toLowerCase().contains("/Raw/".toLowerCase())) {
					return true;
				}
				//下载文件
				if (url.toLowerCase().endsWith("t=download")) {
					// Removes "t=download" and the character before it, so "...f.apk?t=download"
					// becomes "...f.apk".
					String apk_url = url.substring(0, url.toLowerCase().lastIndexOf("t=download") - 1);
					APKManager apkManager = new APKManager(WebBaseActivity.this);
					apkManager.downloadFile(apk_url);
					return true;
				} else {
					boolean isTitleBar = !url.toLowerCase().contains(ServerContent.IP_SERVER);
					if (isTitleBar) {
						webLayout.onRefresh(null);
						return true;
					} else {
						return false;
					}
				}
			}
			return true;
		}
	}

	public class WebBaseWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Returning false leaves alerts to WebView's default handling.
			return false;
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			// Doubles the required cache size, so 4 MB needed gives an 8 MB quota.
			quotaUpdater.updateQuota(requiredStorage * 2);//扩大一倍缓存
		}

		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Same doubling for database storage, based on the estimated size.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			titleBar.setTitle(title);
			super.onReceivedTitle(view, title);
		}
	}
}
