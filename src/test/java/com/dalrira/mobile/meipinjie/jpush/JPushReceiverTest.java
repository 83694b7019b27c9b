/*
 * Checks how the push receiver handles a notification-opened broadcast whose extra is JSON with a
 * url. A url for one of the main screen's sections is expected to start MainActivity on the
 * matching pager page. Other urls start WebActivity marked FROM Jpush, and pressing back there
 * starts MainActivity. When the running tasks report MainActivity as a task's base, the started
 * intent carries ISTOP true.
 */
package com.dalrira.mobile.meipinjie.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends the notification-opened broadcast as the push SDK does; returns what the app starts. */
	private Intent open(String url) {
		// The broadcast is limited to this package and given the package-name category, as the
		// SDK's own broadcast is. The url is spliced into the JSON unescaped, so it must not
		// contain quotes.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + url + "\"}"));
		// Broadcast delivery runs on the main looper, so the looper is idled before reading which
		// activity the receiver started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openedPushOpensItsPage() {
		Intent brand = open("http://m.app.example/home/brand");
		// The intent from the brand url is fed into a fresh MainActivity. That activity must
		// select page 2, and page 2's fragment must have loaded URL_BRAND.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, brand).setup().get();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
		// The fragment is found by the android:switcher:<pager id>:<position> tag that the pager's
		// adapter gives its pages.
		WebView page = (WebView) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":2").getView().findViewById(R.id.webview);
		assertEquals(ServerContent.URL_BRAND, shadowOf(page).getLastLoadedUrl());

		Intent article = open("http://q.m.app.example/Home/Detail/5");
		assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("Jpush", article.getStringExtra("FROM"));
		// Back from a WebActivity opened by a push is expected to start MainActivity, not just
		// finish.
		Robolectric.buildActivity(WebActivity.class, article).setup().get().onBackPressed();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

		// With the main screen's task running, the page opens on top of it
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		assertTrue(open("http://q.m.app.example/Home/Detail/5").getBooleanExtra("ISTOP", false));
	}
}
