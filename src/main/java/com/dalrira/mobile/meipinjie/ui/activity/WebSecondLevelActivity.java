/*
 * Hosts a second-level web page opened for a result and closes itself when navigation reaches a
 * page that belongs to the caller, returning the URL under BACK_URL. Most exit rules check both
 * the page shown now (view.getUrl()) and the link being followed. Address-manager links not
 * covered by those rules open WebFirstLevelActivity for a result. onActivityResult then passes a
 * finished-order-payment URL from that child further up.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;

public class WebSecondLevelActivity extends WebBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebClient(null, new WebSecondLevelWebViewClient());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a child started with ACTIVITY_BACK_NOT_UPDATE reports a finished order payment, this
        // activity also closes and passes the same back_url up. Only the URL is checked, not
        // resultCode.
        if (requestCode == Constants.ACTIVITY_BACK_NOT_UPDATE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String url = bundle.getString(WebActivity.BACK_URL);
                    if (WebPageJumpStrategy.isOrderPayFinish(url)) {
                        Intent intent = new Intent();
                        intent.putExtra(WebActivity.BACK_URL, url);
                        setResult(RESULT_OK, intent);
                        this.finish();
                    }
                }
            }
        }
        // Runs even after finish(), so the base class still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 网页加载重写
     */
    public class WebSecondLevelWebViewClient extends WebBaseWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // url is the page now starting, tested against the edit-address check on
            // view.getUrl(). A match closes this screen and hands the address-manager URL back
            // instead of staying on it.
            if(WebPageJumpStrategy.AddressEditStrategy(view.getUrl()) // 当前为编辑地址页面
                    && WebPageJumpStrategy.AddressManager(url) // 跳转至地址管理
                    ) {
                Intent intent = new Intent();
                intent.putExtra(WebActivity.BACK_URL, url);
                setResult(RESULT_OK, intent);
                WebSecondLevelActivity.this.finish();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean skip = true;
            // && binds tighter than ||, so each unbracketed pair below (new-address or
            // edit-address page, then an address-manager link) counts as one alternative. Any true
            // alternative finishes with the target URL as the result, and returning true stops the
            // WebView from loading it.
            if ((WebPageJumpStrategy.isResume(view.getUrl()) && WebPageJumpStrategy.isFindJob(url))
                    || WebPageJumpStrategy.isAccountSet(url) // 跳转至设置
                    || WebPageJumpStrategy.isWithdraw(url) // 跳转至提现
                    || WebPageJumpStrategy.isJOB(url) // 跳转至任务
                    || WebPageJumpStrategy.OrderConfirmBackOne(url) // 订单填写返回页面一
                    || WebPageJumpStrategy.OrderConfirmBackTwo(url) // 订单填写返回页面二
                    || WebPageJumpStrategy.AddressNewBuild(view.getUrl()) && WebPageJumpStrategy.AddressManager(url) // 跳转至地址管理 新建
                    || WebPageJumpStrategy.AddressEditStrategy(view.getUrl()) && WebPageJumpStrategy.AddressManager(url) // 跳转至地址管理 编辑
                    || (WebPageJumpStrategy.isOrderPay(view.getUrl()) && WebPageJumpStrategy.isOrderPayFinish(url))
                    || (WebPageJumpStrategy.isFeedBacik(view.getUrl()) && WebPageJumpStrategy.isAbout(url))
                    ) {
                Intent intent = new Intent();
                intent.putExtra(WebActivity.BACK_URL, url);
                setResult(RESULT_OK, intent);
                WebSecondLevelActivity.this.finish();
            } else if (WebPageJumpStrategy.AddressManager(url)) {
                Intent intent = new Intent(WebSecondLevelActivity.this, WebFirstLevelActivity.class);
                intent.putExtra("URL", url);
                startActivityForResult(intent, Constants.ACTIVITY_BACK_NOT_UPDATE);
            } else {
                skip = super.shouldOverrideUrlLoading(view, url);
            }
            return skip;
        }
    }

}
