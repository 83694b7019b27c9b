/*
 * Shows a daily-lesson detail page and adds two behaviours: some links open the daily-lesson list
 * screen instead of loading in place, and web video can go fullscreen. onCreate installs a page
 * client for link routing and a chrome client for fullscreen. The chrome client hides the content
 * layout, shows the fullscreen layout and forces landscape, then reverses all three on hide.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;
import com.dalrira.mobile.meipinjie.util.Util;

public class WebDailyLessonDetailActivity extends WebBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebClient(new WebDailyLessonDetailWebChromeViewClient(), new WebDailyLessonDetailWebViewClient());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 网页加载重写
     */
    public class WebDailyLessonDetailWebViewClient extends WebBaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL itself. A matching link opens
            // WebDailyLessonListActivity with the URL under "URL", and this detail screen stays on
            // the back stack below it.
            boolean skip = true;
            if (WebPageJumpStrategy.DailyLessonStrategy(url)
                    || WebPageJumpStrategy.VieoRecordStrategy(url)) {
                Intent intent = new Intent(WebDailyLessonDetailActivity.this, WebDailyLessonListActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
            } else {
                skip = super.shouldOverrideUrlLoading(view, url);
            }
            return skip;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clearing history after every load leaves the WebView with no earlier entry, so
            // canGoBack() is false on each page shown here.
            view.clearHistory();
        }

    }

    private class WebDailyLessonDetailWebChromeViewClient extends WebBaseWebChromeClient {

        private View mCustomView = null;  //全屏视图
        /**
         * Kept so onHideCustomView can tell the WebView the fullscreen view has closed.
         */
        private WebChromeClient.CustomViewCallback mCustomViewCallback = null;
        /**
         * Replaced by the current requested orientation when full screen starts.
         */
        private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        /**
         * web全屏
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only one fullscreen view at a time: a second request is dismissed at once through
            // its own callback, and the current one stays.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Below API level 14 the layouts, window flags and orientation are left unchanged.
            if (Util.getAndroidSDK() >= 14) {
                mFullscreenLayout.addView(view);
                mCustomView = view;
                mCustomViewCallback = callback;
                // Saved before forcing landscape so onHideCustomView can restore it, e.g. a screen
                // that requested portrait returns to portrait.
                mOriginalOrientation = getRequestedOrientation();
                mContentLayout.setVisibility(View.INVISIBLE);
                mFullscreenLayout.setVisibility(View.VISIBLE);
                mFullscreenLayout.bringToFront();
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //设置横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            mContentLayout.setVisibility(View.VISIBLE);
            if (mCustomView != null) {
                mCustomView.setVisibility(View.GONE);
                mFullscreenLayout.removeView(mCustomView);
                mCustomView = null;
            }
            // If hide arrives before any show, the callback is still null; the exception is caught
            // and logged, so the window flags and orientation below are still restored.
            try {
                mFullscreenLayout.setVisibility(View.GONE);
                mCustomViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //退出全屏并恢复原屏幕方向
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Only the fullscreen bit is removed; any other window flags stay as they were.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setRequestedOrientation(mOriginalOrientation);
        }
    }
}
