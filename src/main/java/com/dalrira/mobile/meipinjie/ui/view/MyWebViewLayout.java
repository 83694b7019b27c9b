/*
 * Wraps a pull-to-refresh web view together with a loading overlay. startUrl remembers the URL,
 * loads it, and shows the overlay with a frame animation. stopLoading later reveals the content,
 * fading the overlay out when the animation is running. By default the layout is its own refresh
 * listener. A pull reloads the page, or loads the remembered URL again when the web view sits on
 * one of the error pages, and the refresh indicator is closed at once. onNetChanged switches the
 * cache mode between normal loading and cache-only.
 */
package com.dalrira.mobile.meipinjie.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.util.NetUtils;

/**
 * 自定义控件（封装WebView+PullToRefreshLayout）
 * 
 */
public class MyWebViewLayout extends FrameLayout
		implements
			OnRefreshListener {
	private PullToRefreshLayout refreshView;
	private PullableWebView webView;
	/**
	 * The URL last passed to startUrl, which onRefresh loads again from an error page. Pages
	 * loaded through loadUrl do not change it.
	 */
	private String mUrl;
	private AnimationDrawable animationDrawable;
	private FrameLayout loadingLayout;
	private FrameLayout refreshLayout;

	public MyWebViewLayout(Context context) {
		super(context);
		initView(context);
	}

	public MyWebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyWebViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View view = View.inflate(context, R.layout.refresh_webview, null);
		loadingLayout = (FrameLayout) view.findViewById(R.id.loading_layout);
		refreshLayout = (FrameLayout) view.findViewById(R.id.refresh_layout);
		refreshView = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		// This listener is replaced if setOnRefreshListener is called, after which onRefresh here
		// no longer runs.
		refreshView.setOnRefreshListener(this);
		webView = (PullableWebView) view.findViewById(R.id.webview);

		ImageView img = (ImageView) view.findViewById(R.id.loading_img);
		// 使用动画资源实现帧动画
		img.setBackgroundResource(R.anim.loading_round);
		// The background must be an animation-list drawable for this cast to succeed.
		animationDrawable = (AnimationDrawable) img.getBackground();
		addView(view);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshView.setOnRefreshListener(listener);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (NetUtils.getInstance().checkNetWork()) {
			//无网络或服务器错误时下拉刷新
			if (getUrl().equals(ServerContent.URL_ERROR) || getUrl().equals(ServerContent.URL_ERROR_BLACK)) {
				webView.loadUrl(mUrl);
			} else { 
				webView.reload();
			}
		} else
			MyToast.getInstance().showText("没有网络连接", Toast.LENGTH_SHORT);
		// The indicator is finished immediately with result 0, not when the page finishes loading.
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Loading more is not handled here, so the pull is ended at once.
		pullToRefreshLayout.refreshFinish(0);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void startUrl(String url) {
		mUrl = url;
		loadUrl(mUrl);
		startLoading();
	}
	
	public String getUrl() 
	{
		return webView.getUrl();
	}

	/**
	 * 开始页面加载动画
	 */
	public void startLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.INVISIBLE);
		// The Handler binds to the calling thread's looper, so startLoading must run on the UI
		// thread; the animation then starts 50 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		}, 50);

	}

	/**
	 * 加载动画结束，展示内容
	 */
	public void stopLoading() {
		// If the animation is not running, the overlay is hidden at once. Otherwise the content is
		// shown immediately and the overlay fades out, and it is hidden and the animation stopped
		// only when the fade ends.
		if (!animationDrawable.isRunning()) {
			refreshLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			Animation alpha_out = AnimationUtils.loadAnimation(getContext(),
					R.anim.alpha_out_loading);
			alpha_out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					loadingLayout.setVisibility(View.GONE);
					animationDrawable.stop();
				}
			});
			refreshLayout.setVisibility(View.VISIBLE);
			loadingLayout.startAnimation(alpha_out);
		}
	}

	/**
	 * 用于控制webview是否可以下拉刷新
	 * 
	 * @param can
	 *            为true时允许刷新
	 */
	public void setCanPullDown(boolean can) {
		webView.setCanPullDown(can);
	}

	public void setCanPullUp(boolean can) {
		webView.setCanPullUp(can);
	}

	public WebView getWebView() {
		return webView;
	}

	public PullToRefreshLayout getRefreshLayout() {
		return refreshView;
	}

	public void setWebClient(WebChromeClient webChromeClient,
			WebViewClient webViewClient) {
		if (webChromeClient != null)
			webView.setWebChromeClient(webChromeClient);
		if (webViewClient != null)
			webView.setWebViewClient(webViewClient);
	}

	/**
	 * 更新webview中cache
	 */
	public void onNetChanged(boolean isConnected) {
		if (isConnected) {
			// 有网络时加载新内容
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else { // 断网时加载缓存内容
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
	}
}
