/*
 * Runs the slide-out menu as a web page inside MainActivity's sliding menu. Every link tapped in
 * the menu is intercepted. Main-page links go to the application's backToMain, all others open
 * WebActivity, and the menu closes either way. A load error swaps in an error page, and a
 * network-change listener reloads the menu when that error page is showing after reconnecting.
 * mContext is set only in onActivityCreated, so the clients and listeners that use it depend on
 * that call having happened first.
 */
package com.dalrira.mobile.meipinjie.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dalrira.mobile.meipinjie.MeiPinJieApplication;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;
import com.dalrira.mobile.meipinjie.receiver.NetChangedReceiver;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebActivity;
import com.dalrira.mobile.meipinjie.ui.view.MyWebViewLayout;
import com.umeng.analytics.MobclickAgent;

public class LeftFragment extends Fragment {
	private TextView backButton;// 返回
	private TextView titleView;// 标题
    private MyWebViewLayout webLayout;// WebView视图
	
	/**
	 * This is null until onActivityCreated. The clients and the back button read it only at event
	 * time.
	 */
	private MainActivity mContext;

    private NetChangedReceiver mNetChangedReceiver;
    private WebChromeClient myWebChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // The alert is shown as a toast instead of a dialog. Confirming the result lets the
            // page's alert() call return.
            Toast.makeText(mContext, "onJsAlert-->" + message + ";", Toast.LENGTH_SHORT).show();
            result.confirm();
            return true;
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded,
                                             long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the space asked for. For example, needing 1 MB sets the quota to 2 MB.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Likewise doubles the database's estimated size, so 5 MB estimated gives a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

    };
    private WebViewClient myWebViewClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The failed load is stopped before the error page replaces it. Pull-down stays
            // enabled on the error page.
            view.stopLoading();
            webLayout.loadUrl(ServerContent.URL_ERROR_BLACK);
            webLayout.setCanPullDown(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webLayout.stopLoading();
            // Only the menu page itself has pull-down turned off. Any other page finished in this
            // view allows it.
            if (url.equalsIgnoreCase(ServerContent.URL_MENU)) {
                webLayout.setCanPullDown(false);
            } else {
                webLayout.setCanPullDown(true);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Every URL is intercepted and true is always returned, so the menu WebView never
            // navigates away from its page.
            if (WebPageJumpStrategy.isMain(url)){
                // 判断是否该在本Activity中关闭Activity显示主界面
                MeiPinJieApplication.getInstance().backToMain(url);
            }
            else {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("URL",url);
                startActivity(intent);
            }
            // Runs after either branch, so the sliding menu closes for every link followed.
            mContext.getSlidingMenu().showContent();
            return true;
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_left, null);
        webLayout = (MyWebViewLayout)view.findViewById(R.id.web_layout);
        backButton = (TextView)view.findViewById(R.id.navigation_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.getSlidingMenu().showContent();
            }
        });
        titleView = (TextView)view.findViewById(R.id.navigation_title);
        // Pull-down starts off because the first page loaded is the menu.
        webLayout.setCanPullDown(false);
        webLayout.setWebClient(myWebChromeClient,myWebViewClient);
        webLayout.startUrl(ServerContent.URL_MENU);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host activity to be MainActivity. getSlidingMenu is used below and
		// in the clients.
		mContext = (MainActivity) getActivity();
        mNetChangedReceiver = new NetChangedReceiver();
        // The receiver is registered against mContext and is unregistered with the same context in
        // onDestroy.
        mNetChangedReceiver.setOnNetChangedListener(mContext, new NetChangedReceiver.OnNetChangedListener() {
            @Override
            public void onNetConnected(boolean isNetConnect) {
                if (webLayout != null) {
                    webLayout.onNetChanged(isNetConnect);
                }
                if (isNetConnect){
                    if (webLayout != null){
                        // The menu is reloaded only if the error page is what is currently
                        // showing. A working page is left as it is.
                        if (webLayout.getUrl().equals(ServerContent.URL_ERROR_BLACK)) {
                            webLayout.startUrl(ServerContent.URL_MENU);
                        }
                    }
                }
            }
        });
        mContext.getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // The page's NavInit runs each time the menu opens, not only on the first open.
                webLayout.loadUrl("javascript:NavInit()");
            }
        });
	}


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LeftFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LeftFragment");
    }

    @Override
    public void onDestroy() {
        // Null when onActivityCreated never ran, for example if the fragment was destroyed before
        // its activity was created.
        if (mNetChangedReceiver != null)
            mNetChangedReceiver.unRegisterSelf(mContext);
        super.onDestroy();
    }
}
