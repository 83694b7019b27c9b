package com.dalrira.mobile.meipinjie.pay.yinlian;

import android.app.Activity;

/**
 * UnionPay payment. Placeholder until the payment is written (see its own issue).
 */
public class YinLianManager {

	public void YLPay(Activity context, String tn, String mode) {
	}
}
