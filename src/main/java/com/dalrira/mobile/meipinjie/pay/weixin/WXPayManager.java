package com.dalrira.mobile.meipinjie.pay.weixin;

import android.app.Activity;
import android.os.Handler;

import com.dalrira.mobile.meipinjie.json.Order;

/**
 * WeChat payment. Placeholder until the payment is written (see its own issue).
 */
public class WXPayManager {

	public void WXPay(Activity context, Handler handler, Order order) {
	}
}
