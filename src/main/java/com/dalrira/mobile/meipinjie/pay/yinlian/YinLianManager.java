/*
 * Starts UnionPay with the given transaction number and mode, and shows a toast only when the
 * payment plugin is not installed.
 */
package com.dalrira.mobile.meipinjie.pay.yinlian;

import android.app.Activity;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;

/**
 * 银联支付
 */
public class YinLianManager {

	public void YLPay(Activity context, String tn, String mode) {
		if (UPPayAssistEx.startPay(context, null, null, tn, mode) == UPPayAssistEx.PLUGIN_NOT_FOUND) {
			Toast.makeText(context, "完成支付需要安装银联支付控件", Toast.LENGTH_LONG).show();
		}
	}
}
