/*
 * Hosts a first-level web page and decides for each link whether to load it in place, hand it to a
 * second-level screen, or close and report back. A wallet link ends this screen with the URL as
 * the result. Bank-card, address and order-pay links start WebSecondLevelActivity for a result
 * under ACTIVITY_BACK_NOT_UPDATE, and consult-detail links start it without one. After some pages
 * finish loading, the WebView history is cleared.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;

public class WebFirstLevelActivity extends WebBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebClient(null, new WebFirstLevelWebViewClient());
    }

    /**
     * 网页加载重写
     */
    public class WebFirstLevelWebViewClient extends WebBaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean skip = true;
            if (WebPageJumpStrategy.isWallet(url)) { // 跳转至钱包
                Intent intent = new Intent();
                intent.putExtra(WebActivity.BACK_URL, url);
                // The wallet URL is passed back under BACK_URL. The return value still comes from
                // the base client, so whether the WebView also loads it is decided there.
                setResult(RESULT_OK, intent);
                WebFirstLevelActivity.this.finish();
                skip = super.shouldOverrideUrlLoading(view, url);
            } else if (WebPageJumpStrategy.isAddBankCard(url) // 跳转至添加银行卡
                    || WebPageJumpStrategy.AddressEditStrategy(url) // 跳转至编辑地址
                    || WebPageJumpStrategy.AddressSelectOne(url) // 跳转至地址选择１
                    || WebPageJumpStrategy.AddressSelectTwo(url) // 跳转至地址选择２
                    || WebPageJumpStrategy.AddressNewBuild(url) // 跳转至新建地址
                    || WebPageJumpStrategy.isOrderPay(url) // 跳转至订单支付
                    ) {
                // Started for a result with request code ACTIVITY_BACK_NOT_UPDATE. The second-level
                // page reports its exit URL under "back_url".
                Intent intent = new Intent(WebFirstLevelActivity.this, WebSecondLevelActivity.class);
                intent.putExtra("URL", url);
                startActivityForResult(intent, Constants.ACTIVITY_BACK_NOT_UPDATE);
            } else if (WebPageJumpStrategy.isConsultDetail(url)) { // 跳转至咨询详情
                Intent intent = new Intent(WebFirstLevelActivity.this, WebSecondLevelActivity.class);
                intent.putExtra("URL", url);
                // Started without a result, so nothing the second-level page reports on exit comes
                // back here.
                startActivity(intent);
            } else {
                skip = super.shouldOverrideUrlLoading(view, url);
            }
            return skip;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (WebPageJumpStrategy.OrderConfirmBackOne(url) // 订单填写返回页面一
                    || WebPageJumpStrategy.isConsult(url) // 咨询页面
                    || WebPageJumpStrategy.isHomeSearch(url) // 搜索页面
                    || WebPageJumpStrategy.isOrderDetail(url) // 订单详情页面
                    ) {
                // These pages become the WebView's oldest entry, so going back in the WebView
                // cannot reach pages shown before them.
                view.clearHistory(); // 清历史纪录
            }
        }

    }

}
