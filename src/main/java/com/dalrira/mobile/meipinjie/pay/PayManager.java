/*
 * Sends an Order to a payment channel chosen by its pt field: 0 goes to AliPayManager, 1 to
 * WXPayManager, 2 to YinLianManager. First it checks the field that channel needs: amount a for pt
 * 0, and transaction number tn for pt 1 and 2. pt 1 also requires an installed package check to
 * pass. A failed check sends a PAY_RESULT_CODE message with text to the caller's Handler instead
 * of paying. Any other pt value does nothing and sends no message.
 */
package com.dalrira.mobile.meipinjie.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.dalrira.mobile.meipinjie.json.Order;
import com.dalrira.mobile.meipinjie.pay.alipay.AliPayManager;
import com.dalrira.mobile.meipinjie.pay.weixin.WXPayManager;
import com.dalrira.mobile.meipinjie.pay.yinlian.YinLianManager;
import com.dalrira.mobile.meipinjie.util.StringUtils;

import java.util.List;

/**
 * 支付管理类，目前可以处理支付宝，银联，微信三种支付
 * 
 * 使用方法: mPayManager = new PayManager();
 * mPayManager.pay(this, handler, order);
 * 
 */
public class PayManager {
	public final static int PAY_REQUEST_CODE_ALI = 101;
	public final static int PAY_REQUEST_CODE_YL = 10;
	/**
	 * Used as the what value of every validation-failure message sent from pay.
	 */
	public final static int PAY_RESULT_CODE = 100;

	private AliPayManager aliPayManager;
	private WXPayManager wxPayManager;
	private YinLianManager ylManager;

	public PayManager() {
		super();
		aliPayManager = new AliPayManager();
		wxPayManager = new WXPayManager();
		ylManager = new YinLianManager();
	}

	/**
	 * 调起相关支付接口，必须传递进Order对象
	 * 
	 * @param context
	 *            Activity.this
	 * @param handler
	 *            处理返回值的handler对象
	 * @param order
	 *            订单实体
	 * 
	 */
	public void pay(Activity context, Handler handler, Order order) {

		if (order.pt == 0) {// 支付宝支付
			if (StringUtils.isEmpty(order.a)) {
				Message msg = handler.obtainMessage();
				msg.what = PAY_RESULT_CODE;
				msg.obj = "订单金额为空，交易失败";
				handler.sendMessage(msg);
			} else
				aliPayManager.aliPay(context, handler, order);
		} else if (order.pt == 1) {// 微信支付
			// The message is obtained before the checks, so it is sent only in the two failure
			// branches and goes unused when WXPay runs.
			Message msg = handler.obtainMessage();
			msg.what = PAY_RESULT_CODE;
			if (!getInstalledApps(context)) {
				msg.obj = "请安装微信";
				handler.sendMessage(msg);
			} else if (StringUtils.isEmpty(order.tn)) {
				msg.obj = "交易流水号为空，交易失败";
				handler.sendMessage(msg);
			} else {
				wxPayManager.WXPay(context, handler, order);
			}
		} else if (order.pt == 2) {// 银联支付
			if (StringUtils.isEmpty(order.tn)) {
				Message msg = handler.obtainMessage();
				msg.what = PAY_RESULT_CODE;
				msg.obj = "交易流水号为空，交易失败";
				handler.sendMessage(msg);
			} else {
				// Only tn reaches YLPay, with the fixed second argument "00". The handler is not
				// passed on, so nothing reports back through it from here.
				ylManager.YLPay(context, order.tn, "00");
			}
		}
	}

	/*
	 * 判断是否安装微信
	 */
	private boolean getInstalledApps(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		boolean flag = false;
		// Scans every installed package for com.tencent.mm; the loop keeps going after a match.
		for (int i = 0; i < pinfo.size(); i++) {
			if ("com.tencent.mm".equals(pinfo.get(i).packageName)) {
				flag = true;
			}
		}
		return flag;
	}
}
