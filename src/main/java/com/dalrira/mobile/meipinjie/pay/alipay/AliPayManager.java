package com.dalrira.mobile.meipinjie.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.dalrira.mobile.meipinjie.json.Order;

/**
 * Alipay payment. Placeholder until the payment is written (see its own issue).
 */
public class AliPayManager {

	public void aliPay(Activity context, Handler handler, Order order) {
	}
}
