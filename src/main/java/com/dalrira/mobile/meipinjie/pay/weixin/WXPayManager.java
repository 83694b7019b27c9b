/*
 * Sends a WeChat pay request built from the order; the handler gets a message only when sendReq
 * returns false, and a successful send posts nothing here.
 */
package com.dalrira.mobile.meipinjie.pay.weixin;

import android.app.Activity;
import android.os.Handler;

import com.dalrira.mobile.meipinjie.json.Order;
import com.dalrira.mobile.meipinjie.pay.PayManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WXPayManager {

	public void WXPay(Activity context, Handler handler, Order order) {
		// 应用的微信AppId没有给出
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		PayReq req = new PayReq();
		req.prepayId = order.tn;// 交易流水号
		req.extData = order.o;// 订单号
		if (!api.sendReq(req)) {
			handler.sendMessage(handler.obtainMessage(PayManager.PAY_RESULT_CODE, "调起微信支付失败"));
		}
	}
}
