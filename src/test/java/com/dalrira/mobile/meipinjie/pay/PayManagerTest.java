/*
 * Calls PayManager.pay with orders that each fail or are cancelled, and collects the strings that
 * reach the handler under PAY_RESULT_CODE. The six calls in the first batch are expected to each
 * deliver one message, in call order, once the loop idles. The last call is expected to show a
 * toast instead of a message.
 */
package com.dalrira.mobile.meipinjie.pay;

import static com.dalrira.mobile.meipinjie.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrira.mobile.meipinjie.json.Order;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	private final List<Object> results = new ArrayList<>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Only PAY_RESULT_CODE messages are recorded, so other messages on the main looper do not
	 * disturb the size check.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PayManager.PAY_RESULT_CODE) {
				results.add(msg.obj);
			}
		}
	};

	private void pay(int pt, String a, String tn) {
		Order order = new Order();
		order.pt = pt;
		order.a = a;
		order.tn = tn;
		order.o = "20150101001";
		order.n = "洗护套装";
		new PayManager().pay(activity, handler, order);
	}

	@Test
	public void eachChannelChecksTheOrderAndComesBackUnpaid() {
		pay(1, "99.00", "wx201501");
		// The first call runs before this package is installed. Installing it lets the following
		// calls get past the install check to the order checks.
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(weixin);
		pay(1, "99.00", "");
		pay(1, "99.00", "wx201501");
		pay(2, "99.00", "");
		pay(0, "", null);
		pay(0, "99.00", null);
		// Results arrive through the main looper, so the test idles until all six are in before
		// comparing the whole list.
		idleUntil(() -> results.size() == 6);
		assertEquals(Arrays.asList("请安装微信", "交易流水号为空，交易失败", "调起微信支付失败", "交易流水号为空，交易失败",
				"订单金额为空，交易失败", "支付已取消"), results);

		// This call has an amount and a transaction number set. It is expected to end with the
		// install-the-plugin toast rather than a handler message.
		pay(2, "99.00", "201501011234");
		assertEquals("完成支付需要安装银联支付控件", ShadowToast.getTextOfLatestToast());
	}
}
