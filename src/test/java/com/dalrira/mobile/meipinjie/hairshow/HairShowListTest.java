package com.dalrira.mobile.meipinjie.hairshow;

import static com.dalrira.mobile.meipinjie.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.TestSupport;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.huewu.pla.lib.MultiColumnXListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import siteserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class HairShowListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	SiteServer site;

	@After
	public void stop() {
		TestSupport.stopSite(site);
	}

	static HairShowFragment tab(HairShowActivity a, int i) {
		return (HairShowFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
	}

	static View page(HairShowActivity a, int i) {
		return tab(a, i).getView();
	}

	static ListView list(HairShowActivity a, int i) {
		return (ListView) page(a, i).findViewById(R.id.list);
	}

	static int rows(HairShowActivity a, int i) {
		return list(a, i).getCount() - 3;// two header rows, one footer
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	static void touch(View v, int action, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 160, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static HairShowActivity open() {
		return Robolectric.buildActivity(HairShowActivity.class, new Intent().putExtra("TimeLength", "30")).setup().get();
	}

	static String started(Activity a, String extra) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent().getShortClassName() + " " + i.getStringExtra(extra);
	}

	@Test
	public void tabsLoadCacheMoreNearLoginAndTap() throws Exception {
		// 12 shows of user 2, each with a position; user 1 follows nobody
		File d = tmp.newFolder();
		StringBuilder s = new StringBuilder("{\"users\":[{\"id\":1},{\"id\":2}],\"shows\":[");
		for (int i = 1; i <= 12; i++)
			s.append(i > 1 ? "," : "").append("{\"id\":" + i + ",\"userId\":2,\"latitude\":23,\"longitude\":113.0" + i + "}");
		Files.writeString(new File(d, "site.json").toPath(), s + "]}");
		site = SiteServer.start(0, d);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + site.port());

		// opens on the default position 1: the hot list; load-more fetches page 2
		ActivityController<HairShowActivity> c = Robolectric.buildActivity(HairShowActivity.class,
				new Intent().putExtra("TimeLength", "30")).setup();
		HairShowActivity a = c.get();
		idleUntil(() -> rows(a, 1) == 10);
		// a failed load-more: page 2 again next time; a pull while it loads ends at once
		site.stop();
		list(a, 1).setSelection(11);
		idleUntil(() -> "出错了：请检查网络是否正常".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		site = SiteServer.start(0, d);
		System.setProperty("http.proxyPort", "" + site.port());
		tab(a, 1).onLoadMore();
		((MultiColumnXListView) list(a, 1)).setToRefresh();
		idleUntil(() -> rows(a, 1) == 12);
		View pullHeader = ((ViewGroup) list(a, 1).getAdapter().getView(0, null, list(a, 1))).getChildAt(0);
		assertEquals(View.GONE, pullHeader.getVisibility());

		// turning the phone keeps the screen, its tab and its rows
		Configuration land = new Configuration(a.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		assertSame(a, c.configurationChange(land).get());
		assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(12, rows(a, 1));

		// a guest's record button asks for the login first
		View record = a.findViewById(R.id.btn_other);
		record.performClick();
		assertEquals(".ui.activity.WebLoginActivity VideoRecordActivity", started(a, "NextActivity"));

		// followed tab: login tip; its button logs in (803) and the tab re-inits: empty
		a.findViewById(R.id.tab_radio1).performClick();
		assertEquals(0, SPHelper.getInt(a, "HS_CURR_PAGE_NO", 1));
		assertTrue(shows(page(a, 0), "您还没有登录哟^_^"));
		page(a, 0).findViewById(R.id.tips_btn).performClick();
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		SPHelper.saveString(a, "User_ID", "1");
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
		idleUntil(() -> shows(page(a, 0), "没找到相关的内容\n赶快去关注自己感兴趣的人吧^_^"));
		record.performClick();
		assertEquals(".ui.activity.VideoRecordActivity 30", started(a, "Time"));

		// near tab: a 0,0 fix gives the tip; a real fix, pulled down, the near list
		ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService("location"));
		lm.setProviderEnabled("gps", true);
		Location at = new Location("gps");
		lm.setLastKnownLocation("gps", at);
		a.findViewById(R.id.tab_radio3).performClick();
		idleUntil(() -> shows(page(a, 2), "获取不到您当前的位置,请稍后重试Orz"));
		at.setLatitude(23);
		at.setLongitude(113);
		lm.setLastKnownLocation("gps", at);
		ListView near = list(a, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));// fixes 2 s apart at least
		touch(near, MotionEvent.ACTION_DOWN, 10);
		touch(near, MotionEvent.ACTION_MOVE, 300);
		touch(near, MotionEvent.ACTION_UP, 300);
		idleUntil(() -> rows(a, 2) == 10);
		assertEquals("1.0km", ((HS_Server) near.getItemAtPosition(2)).Distance);

		// a double tap on the title scrolls the shown list to the top
		near.setSelection(11);
		idleUntil(() -> near.getFirstVisiblePosition() > 2);
		View title = a.findViewById(R.id.title_bar);
		touch(title, MotionEvent.ACTION_DOWN, 20);
		touch(title, MotionEvent.ACTION_DOWN, 20);
		assertTrue(near.getFirstVisiblePosition() <= 2);// out of touch mode: the first data row

		// a tap opens the detail with its row
		near.performItemClick(null, 3, 0);
		Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(((HS_Server) near.getItemAtPosition(3)).ID, ((HS_Server) detail.getSerializableExtra("HS_Server")).ID);

		// next time: the stored tab, its cached answer first; a failed refresh gives the network toast
		site.stop();
		HairShowActivity b = open();
		assertEquals(10, rows(b, 2));
		idleUntil(() -> "出错了：请检查网络是否正常".equals(ShadowToast.getTextOfLatestToast()));
		b.findViewById(R.id.title_left).performClick();
		assertTrue(b.isFinishing());
	}
}
