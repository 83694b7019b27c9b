/*
 * Hosts one web page passed in the "URL" extra and turns the page's navigations into native
 * actions. onCreate reads the extras, and initView attaches the two client objects defined here to
 * webLayout before loading starts. From then on the WebViewClient's shouldOverrideUrlLoading
 * checks its branches in order and decides whether each URL is loaded, opened in another activity,
 * turned into a native action, or ends this screen with a result. Child screens report back
 * through onActivityResult with the BACK_URL extra, where an empty value means reload. The
 * WebChromeClient swaps the content layout for a fullscreen landscape container while the page
 * shows a custom view.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalrira.mobile.meipinjie.MeiPinJieApplication;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategyS;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategyT;
import com.dalrira.mobile.meipinjie.db.DBHS_ServerHelper;
import com.dalrira.mobile.meipinjie.http.APKManager;
import com.dalrira.mobile.meipinjie.json.QGroup;
import com.dalrira.mobile.meipinjie.util.FileUtils;
import com.dalrira.mobile.meipinjie.util.SendShare;
import com.dalrira.mobile.meipinjie.util.StringUtils;
import com.dalrira.mobile.meipinjie.util.UploadAvatar;
import com.dalrira.mobile.meipinjie.util.Util;

import java.net.URLDecoder;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result extra read by onActivityResult here and in WebBaseActivity: an empty string means
     * reload the current page, and any other value is loaded as a URL.
     */
    public static final String BACK_URL = "back_url";
    private UploadAvatar mUploadAvatar;
    /**
     * Value of the "FROM" extra; onBackPressed compares it with "Jpush".
     */
    private String from;
    /**
     * The "ISTOP" extra, false when absent; when true, leaving a "Jpush" launch does not bring
     * back the main screen.
     */
    private boolean isTop;
    /**
     * Set only while a custom view is shown. onShowCustomView uses it to reject a second view, and
     * onHideCustomView reads null as nothing to hide.
     */
    private View mCustomView = null;
    private WebChromeClient.CustomViewCallback mCustomViewCallback = null;
    private WebChromeClient myWebChromeClient = new WebChromeClient() {
        // Orientation to restore when the custom view is hidden; captured in onShowCustomView
        // before the switch to landscape.
        private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning false leaves the alert to WebView's default handling.
            return false;
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the needed size, so a page needing 5 MB gets a 10 MB quota.
            quotaUpdater.updateQuota(requiredStorage * 2);//扩大一倍缓存
        }

        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Same doubling rule for database storage, based on the estimated size.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleBar.setTitle(title);
            super.onReceivedTitle(view, title);
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // On SDK levels below 14 the request is ignored and the page keeps its normal layout.
            if (Util.getAndroidSDK() >= 14) {
                mFullscreenLayout.addView(view);
                mCustomView = view;
                mCustomViewCallback = callback;
                // Saved before the landscape switch below so that onHideCustomView can put it
                // back.
                mOriginalOrientation = getRequestedOrientation();
                mContentLayout.setVisibility(View.INVISIBLE);
                mFullscreenLayout.setVisibility(View.VISIBLE);
                // Raises the fullscreen container above the now invisible content layout so the
                // custom view is on top.
                mFullscreenLayout.bringToFront();
                //设置横屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                super.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            // Restores the content layout before the null check, so it becomes visible even when
            // no custom view was showing.
            mContentLayout.setVisibility(View.VISIBLE);
            if (mCustomView == null)
                return;
            mCustomView.setVisibility(View.GONE);
            mFullscreenLayout.removeView(mCustomView);
            // Clearing this lets onShowCustomView accept the next custom view.
            mCustomView = null;
            mFullscreenLayout.setVisibility(View.GONE);
            try {
                // Tells WebView the view is gone. An exception here is only logged, so the window
                // flags and orientation below are still restored.
                mCustomViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //显示状态栏
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Clears only the fullscreen bit and leaves the other window flags unchanged.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setRequestedOrientation(mOriginalOrientation);
        }
    };
    private WebViewClient myWebViewClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stops the failed load and shows the server error page instead; webLayout is null
            // after onDestroy, hence the check.
            view.stopLoading();
            if (webLayout != null) {
                webLayout.loadUrl(ServerContent.URL_ERROR);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Uses the document title when present; an empty title leaves the title bar text as it
            // was.
            String mTitle = view.getTitle();
            if (StringUtils.isNotEmpty(mTitle)) {
                titleBar.setTitle(mTitle);
            }
            if (webLayout != null) {
                webLayout.stopLoading();
            }
            // On these home pages the back history is dropped, so back navigation cannot return to
            // pages opened before them.
            if (WebPageJumpStrategy.isHomeSearch(url) || WebPageJumpStrategy.isHomeSpread(url)) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // Returns true when the app handles the URL and the WebView must not load it, and false to
        // let the WebView load it. Branches are tested in order and the first match wins, so a URL
        // that fits several rules gets only the earliest one; for example, any "/raw/" URL not
        // claimed by a branch above that check is dropped without loading.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //监听首页跳转【返回到Home页】
            if (url.equals(ServerContent.URL_HOME) || url.equals(ServerContent.URL_HOME_1)) {
                // Home URLs are never loaded in this screen; the application goes back to its main
                // screen with that URL.
                MeiPinJieApplication.getInstance().backToMain(url);
                return true;
            }

            // 注册成功，返回登录页
            if ((view.getUrl().equals(ServerContent.URL_REGISTER) && WebPageJumpStrategy.isReturnAccount(url))
                    || (WebPageJumpStrategy.isAccountSet(view.getUrl()) && WebPageJumpStrategy.isLogin(url))
                    || (WebPageJumpStrategy.isForgetPwd(view.getUrl()) && WebPageJumpStrategy.isLogin(url))) {
                // Registering, account settings or password reset that reach an account or login
                // page end this screen with RESULT_OK and no data.
                setResult(RESULT_OK);
                finish();
                return true;
            }
            //跳转到商品详情页【返回到Home页】
            if (url.equals(ServerContent.URL_MALL) ||
                    url.equals(ServerContent.URL_MALL_1)
                    ) {
                // The empty BACK_URL makes a caller that handles it like onActivityResult here
                // reload its page.
                Intent intent = new Intent();
                intent.putExtra(BACK_URL, "");
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }

            //跳转到联系我们页【返回到Home页】
            if (url.equals(ServerContent.URL_CONTACT)) {
                Intent intent = new Intent();
                intent.putExtra(BACK_URL, "");
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }

            //添加跳转到account
            if (url.equals(ServerContent.URL_ACCOUNT) ||
                    url.equalsIgnoreCase(ServerContent.URL_ACCOUNT_1)) {
                Intent intent = new Intent();
                intent.putExtra(BACK_URL, "");
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }


            //上传头像
            if (url.endsWith(ServerContent.URL_UPLOAD_AVATOR)) {
                // The chosen photo comes back through onActivityResult, which passes every result
                // to mUploadAvatar.
                mUploadAvatar.showSelectPhotoDialog();
                return true;
            }

            //拨打电话
            if (url.startsWith("tel:")) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            if (url.contains(ServerContent.URL_SHARE)) {
                // Uses share data set from the page when there is any. Otherwise it shares the
                // current title and URL, with the two middle arguments empty.
                if (myShare != null) {
                    SendShare.send(WebActivity.this, myShare.t, myShare.d, myShare.p, myShare.u);
                } else {
                    SendShare.send(WebActivity.this, view.getTitle(), "", "", view.getUrl());
                }
                return true;
            }

            if (url.contains(ServerContent.URL_BACK)) {
                view.goBack();
                return true;
            }

            // Returning false lets the WebView load these URLs itself.
            if (WebPageJumpStrategy.LoginReturn(url)) {//返回
                return false;
            }

            //在一级窗口打开
            if (WebPageJumpStrategy.OrderConfirmOne(url)) {
                Intent intent = new Intent(WebActivity.this, WebFirstLevelActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
                return true;
            }
            if (WebPageJumpStrategy.isConsult(url) || WebPageJumpStrategy.OrderConfirmOne(url) || WebPageJumpStrategy.AddressManager(url)) {
                Intent intent = new Intent(WebActivity.this, WebFirstLevelActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
                return true;
            }
            //在一级窗口打开,并接收返回事件
            if (WebPageJumpStrategy.OrderConfirmTwo(url) || WebPageJumpStrategy.isWithdraw(url)) {
                Intent intent = new Intent(WebActivity.this, WebFirstLevelActivity.class);
                intent.putExtra("URL", url);
                // Started for a result, so a RESULT_OK from the child reloads or redirects this
                // page in onActivityResult.
                startActivityForResult(intent, Constants.ACTIVITY_BACK);
                return true;
            }

            // 银行卡添加等在二级窗口打开,并接收返回事件
            if (WebPageJumpStrategy.isResume(url) || WebPageJumpStrategy.isAddBankCard(url) || WebPageJumpStrategy.AddressNewBuild(url)
                    || WebPageJumpStrategy.isRecruitAddNEdit(url) ) {
                Intent intent = new Intent(WebActivity.this, WebSecondLevelActivity.class);
                intent.putExtra("URL", url);
                startActivityForResult(intent, Constants.ACTIVITY_BACK);
                return true;
            }

            //在二级窗口打开
            if (WebPageJumpStrategy.isFeedBacik(url) || WebPageJumpStrategy.isConsultDetail(url)) {
                Intent intent = new Intent(WebActivity.this, WebSecondLevelActivity.class);
                intent.putExtra("URL", url);
                startActivity(intent);
                return true;
            }

            if(WebPageJumpStrategy.VideoDetailStrategy(url)){
                Intent intent = new Intent(WebActivity.this, WebDailyLessonDetailActivity.class);//今日推荐详情
                intent.putExtra("URL", url);
                startActivity(intent);
                return true;
            }

            if (WebPageJumpStrategy.isVIPPay(url)){
                //缴纳会费【VIP模块】
                Intent intent = new Intent(WebActivity.this, WebSecondLevelActivity.class);
                intent.putExtra("URL", url);
                // On RESULT_OK from this child, onActivityResult closes this screen too and passes
                // an empty BACK_URL to its own caller.
                startActivityForResult(intent, Constants.ACTIVITY_BACK_BACK);//接受返回结果
                return true;
            }

            //清理缓存
            if (url.contains(ServerContent.URL_CLEAR_CACHE)) {
                //删除所有的视频
                FileUtils.getInstance().delAllFile(Constants.HS_VIDEO_PATH);
                //清空数据表
                DBHS_ServerHelper dbhs_serverHelper = new DBHS_ServerHelper(WebActivity.this);
                // Deletes every row through the helper, so the stored records are emptied together
                // with the video files removed above.
                dbhs_serverHelper.deleteAll();

                //清除hybird缓存
                CookieSyncManager.createInstance(WebActivity.this);
                CookieSyncManager.getInstance().startSync();
                CookieManager.getInstance().removeSessionCookie();
                webLayout.getWebView().clearCache(true);
                webLayout.getWebView().clearHistory();
                // Reports completion to the page's JavaScript callback with code 4 and a success
                // message.
                webLayout.loadUrl("javascript:$.Raw.CallBack(4,'缓存清理成功！')");
                return true;
            }

            //自动更新升级
            if (url.contains(ServerContent.URL_CHECK_UPDATE)) {
                String[] results = url.split("url=");
                if (results.length > 1) {
                    String url_apk = results[1];
                    APKManager appManager = new APKManager(WebActivity.this);
                    appManager.downloadAPK(url_apk);
                } else {
                    Toast.makeText(WebActivity.this, "获取下载链接失败！", Toast.LENGTH_LONG).show();
                }
                return true;
            }
            //拍摄推荐页 跳转至秀场详情
            if(WebPageJumpStrategyS.isShootHairShow(url)){
                //刷新父页面
                if(webLayout!=null){
                    // The callback runs in this activity's own page just before finish().
                    webLayout.loadUrl("javascript:$.Raw.CallBack(12,'')");
                }
                finish();
                return true;
            }

            //发表说说 成功后更新父页面
            if(WebPageJumpStrategyT.isAddEssay(url)){
                //刷新父页面
                if(webLayout!=null){
                    webLayout.loadUrl("javascript:$.Raw.CallBack(21,'')");
                }
                finish();
                return true;
            }
            //从群模块过来的发表说说
            if(WebPageJumpStrategyT.isAddEssay2(url)){
                // Decodes the URL, then splits it on '?' and '|'. For example, "x?A|B" gives ["x",
                // "A", "B"], and qGroup is built from A and B; with fewer than three pieces qGroup
                // is left unchanged.
                String str = URLDecoder.decode(url);
                String[] s = str.split("\\?|\\|");
                if(s.length>2){
                    qGroup = new QGroup(s[1],s[2]);
                }
                //刷新父页面
                if(webLayout!=null){
                    webLayout.loadUrl("javascript:$.Raw.CallBack(21,'')");
                }
                finish();
                return true;
            }

            //其余 Raw 指令不加载
            if (url.toLowerCase().contains("/Raw/".toLowerCase())) {
                // Any remaining URL that contains "/raw/" in any letter case is blocked, so it
                // never reaches the WebView.
                return true;
            }

            //下载文件
            if (url.toLowerCase().endsWith("t=download")) {
                String apk_url = url.substring(0, url.toLowerCase().lastIndexOf("t=download") - 1);
                APKManager apkManager = new APKManager(WebActivity.this);
                apkManager.downloadFile(apk_url);
                return true;
            }

            //跳转到群首页
            if (WebPageJumpStrategyT.isGroupIndex(url)) {
                Intent mIntent = new Intent(WebActivity.this,GroupIndexActivity.class);
                mIntent.putExtra("URL",url);
                startActivity(mIntent);
                // This screen closes after opening the group screen, so back does not return here.
                finish();
                return true;
            }

            // A URL whose lowercased form lacks the server address is not loaded, and the layout
            // refresh runs instead. Server URLs return false and load normally.
            boolean isTitleBar = !url.toLowerCase().contains(ServerContent.IP_SERVER);
            if (isTitleBar) {
                webLayout.onRefresh(null);
                return true;
            } else {
                return false;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras fill the fields before super.onCreate. An empty or missing URL calls finish(),
        // but super.onCreate still runs afterwards.
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("URL");
            from = intent.getStringExtra("FROM");
            isTop = intent.getBooleanExtra("ISTOP", false);
        }
        if (StringUtils.isEmpty(url)) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        mUploadAvatar = new UploadAvatar(this, webLayout);
        titleBar.setLeftOnClickListener(this);
        titleBar.setRightOnClickListener(this);
        // The clients are attached before startUrl, so the first load already goes through them.
        webLayout.setWebClient(myWebChromeClient, myWebViewClient);
        webLayout.startUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // Back in the title bar walks the WebView history first and leaves the screen only
                // when no history is left.
                if (webLayout.getWebView().canGoBack()) {
                    webLayout.getWebView().goBack();
                } else {
                    onBackPressed();
                }
                break;

            case R.id.title_right:
                titleBar.showPopupWindow();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        webLayout.getWebView().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the photo upload helper first, whatever its request code.
        mUploadAvatar.handleResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.ACTIVITY_BACK: //银行卡添加
                    // An empty BACK_URL reloads the current page; any other value is loaded in its
                    // place.
                    String url = data.getExtras().getString(BACK_URL);
                    if ("".equals(url)) {
                        webLayout.getWebView().reload();
                    } else {
                        webLayout.loadUrl(url);
                    }
                    break;
                case Constants.ACTIVITY_BACK_BACK://vip缴纳
                    // Passes the result on with an empty BACK_URL and closes, so a successful
                    // payment screen unwinds through this screen as well.
                    Intent intent = new Intent();
                    intent.putExtra(WebActivity.BACK_URL, "");
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }

        }
    }

    @Override
    protected void onDestroy() {
        mUploadAvatar.clearCache();
        // A screen opened on an account settings URL sets RESULT_OK while being destroyed.
        if (WebPageJumpStrategy.isAccountSet(this.url)) { //更新
            setResult(RESULT_OK);
        }
        // With webLayout null, the null-guarded callbacks above do nothing if WebView events
        // arrive after destruction.
        webLayout = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
        // A screen opened from a "Jpush" launch and not flagged as top also brings back the main
        // screen.
        if (StringUtils.isNotEmpty(from)&&"Jpush".equals(from) && !isTop) {
            MeiPinJieApplication.getInstance().backToMain("");//返回首页(从Push跳转过来)
        }
        finish();
    }
}
