/*
 * A WebView set up for the app's pages that also tells a pull-to-refresh container whether it can
 * be pulled. The constructor turns on JavaScript and storage, picks a cache mode from the network
 * state, makes the back key step back through history and swallows long presses. canGoBack refuses
 * history navigation from certain pages. canPullDown and canPullUp combine the two flags with the
 * current scroll position.
 */
package com.dalrira.mobile.meipinjie.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewDebug;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;
import com.dalrira.mobile.meipinjie.util.NetUtils;

/**
 * 自定义WebView
 */
public class PullableWebView extends WebView implements Pullable {

	/**
	 * Pull down is allowed by default and pull up stays off until setCanPullUp(true); the scroll
	 * position further limits both.
	 */
	private boolean mCanPullDown = true;
	private boolean mCanPullUp = false;

	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false); // 水平滚动条
		setVerticalScrollBarEnabled(false); // 垂直滚动条
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true); // 相当于 JavaSscriptEnable(true);
		webSettings.setAllowFileAccess(true); // 设置可以访问文件
		webSettings.setDatabaseEnabled(true); // 设置数据库是否开启
		String dir = context.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath(); // 设置数据库缓存路径
		webSettings.setDatabasePath(dir); // 设置数据库路径
		webSettings.setGeolocationEnabled(true); // 设置是否方位支持
		webSettings.setDomStorageEnabled(true);
		webSettings.setSavePassword(false); // 关闭系统记住密码提示
		webSettings.setSaveFormData(false); // 关闭密码保存提示

		// 开启应用程序缓存
		String cacheDirPath = context.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath(); // 设置 应用Cache
																	// 路径
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 设置最大 缓存
															// 8M
		webSettings.setAppCachePath(cacheDirPath);
		// The network is checked only here at construction; when offline, pages load only from the
		// cache.
		if (NetUtils.getInstance().checkNetWork())
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		else
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY); // 无网络时只读缓存
		webSettings.setAppCacheEnabled(true); // 开启应用程序缓存

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean back = false;
				// Only ACTION_DOWN is handled, so one press gives one goBack. Returning false when
				// history can't go back lets the back key reach the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN) { // 只处理一次
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK: // 后退键
						if (canGoBack()) {
							back = true;
							goBack();
						}
						break;
					}
				}
				return back;
			}
		});
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true; // 不处理长按事件(包括弹出系统选择复制文字框和保存图片框)
			}
		});

		requestFocus(View.FOCUS_DOWN);
	}

	public boolean canGoBack() {
		String currentUrl = getUrl();
		// Uses the overridden getUrl, so a page with no URL compares as the text "null" instead of
		// throwing. On the listed order pages and on pages isJOB accepts, back is reported as
		// unavailable, which also disables the back key handler above.
		boolean ret = WebPageJumpStrategy.isJOB(currentUrl)
				|| currentUrl
						.equalsIgnoreCase(ServerContent.URL_ORDER)
				|| currentUrl
						.equalsIgnoreCase(ServerContent.URL_ORDER_ALL)
				|| currentUrl
						.equalsIgnoreCase(ServerContent.URL_ORDER_1)
				|| currentUrl
						.equalsIgnoreCase(ServerContent.URL_ORDER_2)
				|| currentUrl
						.equalsIgnoreCase(ServerContent.URL_ORDER_3)
				|| currentUrl
						.equalsIgnoreCase(ServerContent.URL_ORDER_4) ? false
				: super.canGoBack();
		return ret;
	}

	@ViewDebug.ExportedProperty(category = "webview")
	public String getUrl() {
		// String.valueOf turns a null URL into "null", which lets canGoBack call equalsIgnoreCase
		// on the result.
		return String.valueOf(super.getUrl());
	}

	@Override
	public boolean canPullDown() {
		if (mCanPullDown && getScrollY() == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean canPullUp() {
		// True only once scrolled to the bottom. For example, content height 1000 at scale 2.0 in
		// an 800-pixel-tall view needs a scrollY of at least 1200.
		if (mCanPullUp
				&& getScrollY() >= (getContentHeight() * getScale() - getMeasuredHeight()))
			return true;
		else
			return false;
	}

	public void setCanPullDown(boolean canPullDown) {
		mCanPullDown = canPullDown;
	}

	public void setCanPullUp(boolean canPullUp) {
		mCanPullUp = canPullUp;
	}

}
