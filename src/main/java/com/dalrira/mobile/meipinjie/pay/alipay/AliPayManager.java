/*
 * Starts an Alipay payment for an order on a worker thread and reports a short result text to the
 * given handler as a PAY_RESULT_CODE message.
 */
package com.dalrira.mobile.meipinjie.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.dalrira.mobile.meipinjie.json.Order;
import com.dalrira.mobile.meipinjie.pay.PayManager;

/**
 * 支付宝支付
 */
public class AliPayManager {

	public void aliPay(final Activity context, final Handler handler, Order order) {
		// 订单信息只有订单自己的字段（订单号、商品名称、金额）
		final String orderInfo = "out_trade_no=\"" + order.o + "\"&subject=\"" + order.n
				+ "\"&total_fee=\"" + order.a + "\"";
		// 支付宝的支付调用不能在主线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = new PayTask(context).pay(orderInfo, true);
				String text = "支付失败";
				// Any other status string, such as 4000, keeps the failure text.
				if (result.contains("resultStatus={9000}")) {
					text = "支付成功";
				} else if (result.contains("resultStatus={6001}")) {
					text = "支付已取消";
				}
				handler.sendMessage(handler.obtainMessage(PayManager.PAY_RESULT_CODE, text));
			}
		}).start();
	}
}
