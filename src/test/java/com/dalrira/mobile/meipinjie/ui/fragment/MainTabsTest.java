/*
 * Builds a fully set-up MainActivity for each test and checks its left menu fragment and the four
 * tab fragments in its pager. view and web find the left_frame fragment for -1, and for tabs 0 to
 * 3 the fragment tagged by the pager's switcher tag, so a tab whose fragment was never created
 * fails on null. Links go through each web view's client and bridge calls through its InJavaScript
 * interface. Started intents are read from the activity's queue, and background downloads and
 * location fixes are awaited with TestSupport.idleUntil.
 */
package com.dalrira.mobile.meipinjie.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.TestSupport;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.dalrira.mobile.meipinjie.ui.view.MyWebViewLayout;
import com.dalrira.mobile.meipinjie.util.BDLocationManagerTest;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.dalrira.mobile.meipinjie.util.Util;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import siteserver.SiteServer;

/** MainActivity as the app builds it: the left menu, the four tabs' links and bridge, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	private static final String M = "http://m.app.example/", U = "http://user.m.app.example/", Q = "http://q.m.app.example/";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Fields are set up for each test instance, so every test starts from a freshly created
	 * activity.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity main = controller.get();

	/**
	 * android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives the fragments
	 * it adds.
	 */
	private View view(int tab) {
		return (tab < 0 ? main.getSupportFragmentManager().findFragmentById(R.id.left_frame)
				: main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab)).getView();
	}

	private WebView web(int tab) {
		return ((MyWebViewLayout) view(tab).findViewById(R.id.web_layout)).getWebView();
	}

	private static boolean follow(WebView w, String url) {
		return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	private static String last(WebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}

	/**
	 * Tab pages are fragments, so their bridge is BaseFragment's type. Idling the looper then runs
	 * the work the bridge posts.
	 */
	private void js(int tab, int code, String content) {
		((BaseFragment.InJavaScript) shadowOf(web(tab)).getJavascriptInterface("InJavaScript")).sendTo(code, content);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void leftMenuAndTitleButtons() {
		// The menu loads the nav page. Opening it from tab 0's left button runs NavInit, and
		// following a consult link starts a screen and closes the menu.
		WebView nav = web(-1);
		assertEquals(M + "other/nav", last(nav));
		view(0).findViewById(R.id.title_left).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals("javascript:NavInit()", last(nav));
		assertTrue(follow(nav, M + "Consult/Index/2"));
		assertEquals(M + "Consult/Index/2", next().getStringExtra("URL"));
		assertFalse(main.getSlidingMenu().isMenuShowing());
		view(0).findViewById(R.id.title_right).performClick();
		assertEquals(M + "Home/About", next().getStringExtra("URL"));
		// On tab 2 the right button shows the more icon and opens a popup.
		main.showCurrentItem(2);
		ImageView more = (ImageView) view(2).findViewById(R.id.title_right);
		assertEquals(R.drawable.more, shadowOf(more.getDrawable()).getCreatedFromResId());
		more.performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// Following the q root in the menu starts an intent to MainActivity. Delivering it through
		// newIntent, pause and resume selects tab 1 and loads the link there.
		follow(nav, Q);
		controller.newIntent(next()).pause().resume();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(Q, last(web(1)));
	}

	@Test
	public void tabLinks() {
		// Each row is a tab index, a link and the screen that must open it with the link as its
		// URL. A fourth field marks a start for result 803.
		String[] table = { "0 http://m.app.example/Video/DailyLessonDetail/3 WebDailyLessonDetailActivity",
				"1 http://q.m.app.example/Home/Detail/5 EssayDetailActivity",
				"1 http://q.m.app.example/Group/Index/2 GroupIndexActivity",
				"1 http://q.m.app.example/Group/Search?k=a GroupSearchActivity",
				"1 http://q.m.app.example/Group/Create GroupCreateActivity",
				"1 http://m.app.example/Home/Message GroupMessageActivity",
				"1 http://q.m.app.example/User/Index/7 GroupUserIndexActivity",
				"1 http://user.m.app.example/Login?ReturnUrl=%2fGroup WebActivity",
				"2 http://mall.m.app.example/Product/9 WebActivity",
				"3 http://user.m.app.example/Order/Address WebFirstLevelActivity",
				"3 http://user.m.app.example/HairShow/List HairShowListActivity",
				"3 http://user.m.app.example/Account/Set WebActivity 803" };
		for (String row : table) {
			String[] r = row.split(" ");
			assertTrue(r[1], follow(web(Integer.parseInt(r[0])), r[1]));
			Intent started = next();
			assertEquals(r[1], ".ui.activity." + r[2], started.getComponent().getShortClassName());
			assertEquals(r[1], started.getStringExtra("URL"));
			if (r.length > 3) {
				// Only the low 16 bits are compared, because FragmentActivity packs the fragment's
				// index above the request code for starts made from a fragment.
				assertEquals(803, shadowOf(main).getNextStartedActivityForResult().requestCode & 0xffff);
			}
		}
		WebView account = web(3);
		// A result from a register page reloads the account tab, and the bare Login link is left
		// to the web view. The hair-show detail link answers CallBack 12. An unknown Raw command
		// and a foreign host are both handled, the foreign host reloading again, and nothing is
		// started.
		shadowOf(main).receiveResult(new Intent(app, com.dalrira.mobile.meipinjie.ui.activity.WebActivity.class)
				.putExtra("URL", U + "Login/Register"), Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(account).getReloadInvocations());
		assertFalse(follow(account, U + "Login"));
		assertTrue(follow(account, M + "HairShow/Detail/1"));
		assertEquals("javascript:$.Raw.CallBack(12,'')", last(account));
		assertTrue(follow(account, M + "Raw/Whatever"));
		assertTrue(follow(account, "http://www.other.example/"));
		assertEquals(2, shadowOf(account).getReloadInvocations());
		assertNull(next());
	}

	@Test
	public void downloadLinkInTab() throws Exception {
		SiteServer site = TestSupport.startSite();
		try {
			// The file is deleted before each download, so the wait ends only when a new copy is
			// written. The second URL puts the marker after another parameter, in other letters.
			File file = new File(Constants.ROOT_PATH, "avator.png");
			file.delete();
			assertTrue(follow(web(2), M + "upload/2/avator.png?t=download"));
			TestSupport.idleUntil(() -> file.length() > 0);
			file.delete();
			assertTrue(follow(web(2), M + "upload/1/avator.png?v=1&T=Download"));
			TestSupport.idleUntil(() -> file.length() > 0);
		} finally {
			TestSupport.stopSite(site);
		}
	}

	@Test
	public void bridgeInTabs() {
		// The tabs answer bridge codes 6, 5, 1, 9 and 20 as the web screens do: device id,
		// version, bar colour, share and the picture list.
		js(1, 6, "");
		assertEquals("javascript:$.Raw.CallBack(6,'" + Util.getOnlyID(app) + "')", last(web(1)));
		js(1, 5, "");
		assertEquals("javascript:$.Raw.CallBack(5,'1.0')", last(web(1)));
		js(2, 1, "{\"bc\":\"#102030\"}");
		assertEquals(0xFF102030, ((ColorDrawable) view(2).findViewById(R.id.center_title_layout).getBackground()).getColor());
		js(2, 9, "{\"t\":\"T\",\"d\":\"D\",\"p\":\"\",\"u\":\"http://m.app.example/a\"}");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("D http://m.app.example/a", send.getStringExtra(Intent.EXTRA_TEXT));
		js(2, 20, "a.png,b.png");
		assertEquals("a.png,b.png", next().getStringExtra("PICS_JSON"));

		// Code 21 without a user shows a toast and starts nothing. With id 8 it saves User_ID and
		// starts PublishedActivity for result 803.
		js(1, 21, "{\"userid\":\"0\"}");
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(next());
		js(1, 21, "{\"userid\":\"8\"}");
		assertEquals(803, shadowOf(main).getNextStartedActivityForResult().requestCode & 0xffff);
		assertEquals(".ui.activity.PublishedActivity", next().getComponent().getShortClassName());
		assertEquals("8", SPHelper.getString(app, "User_ID", ""));

		// Code 12 on tab 3 saves the user id and starts HairShowActivity with secs as TimeLength.
		js(3, 12, "{\"userid\":\"9\",\"secs\":\"15\"}");
		Intent show = next();
		assertEquals(".hairshow.HairShowActivity", show.getComponent().getShortClassName());
		assertEquals("15", show.getStringExtra("TimeLength"));
		assertEquals("9", SPHelper.getString(app, "User_ID", ""));
	}

	/**
	 * Running a single task after code 10 is enough to send the CallBack 11 report with type,
	 * device id and version. The location answer arrives later as CallBack 10, and its lat and lon
	 * tail is cut off before the address is compared. The toast text is read from the custom toast
	 * view.
	 */
	private void homeCode10(int type, String address, String toast) {
		String report = "javascript:$.Raw.CallBack(11,'{\"type\":" + type + ",\"phoneno\":\"" + Util.getOnlyID(app) + "\",\"verno\":\"1.0\"}')";
		((BaseFragment.InJavaScript) shadowOf(web(0)).getJavascriptInterface("InJavaScript")).sendTo(10, "1");
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(report, last(web(0)));
		TestSupport.idleUntil(() -> last(web(0)).startsWith("javascript:$.Raw.CallBack(10,"));
		assertEquals("javascript:$.Raw.CallBack(10,'{\"address\":\"" + address + "\"}')", last(web(0)).replaceAll(",\"lat.*\\}", "}"));
		assertEquals(toast, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_view_text)).getText());
	}

	@Test
	@Config(shadows = BDLocationManagerTest.FixedGeocoder.class)
	public void homeReportsVersionThenLocation() {
		// Grants fine location and sets a fresh GPS fix at 23.5, 113.25 as the last known
		// location. The fixed geocoder shadow then maps it to the expected address.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.5);
		fix.setLongitude(113.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		homeCode10(1, "广东省,广州市,天河路,天河路385号", "定位成功！");
		assertTrue(last(web(0)).endsWith(",\"lat\":23.5,\"lon\":113.25}')"));

		// After VersionCode is stored as 0.9 the report type is 2. With every provider disabled,
		// the address is empty and the failure toast is shown.
		SPHelper.saveString(app, "VersionCode", "0.9");
		for (String p : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(p, false);
		}
		homeCode10(2, "", "定位失败，请您检查定位服务是否打开。");
	}

	/**
	 * Sends down, a move by dy and up, all at x 10, to the refresh layout. A pull of 100 must not
	 * reload, and one of 130 must.
	 */
	private void pull(int dy) {
		View layout = ((MyWebViewLayout) view(0).findViewById(R.id.web_layout)).getRefreshLayout();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 10 + dy }, { MotionEvent.ACTION_UP, 10 + dy } }) {
			layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
	}

	@Test
	public void pullToRefreshAndNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		WebView home = web(0), nav = web(-1);
		pull(100);
		assertEquals(0, shadowOf(home).getReloadInvocations());
		pull(130);
		assertEquals(1, shadowOf(home).getReloadInvocations());
		// Error -2 replaces the home page with the bundled error page. A pull then loads the
		// failed URL again rather than the error page.
		shadowOf(home).getWebViewClient().onReceivedError(home, -2, "down", M);
		assertEquals("file:///android_asset/error_page.html", last(home));
		pull(130);
		assertEquals(M, last(home));

		shadowOf(home).getWebViewClient().onReceivedError(home, -2, "down", M);
		// The menu's error shows its own second error page.
		shadowOf(nav).getWebViewClient().onReceivedError(nav, -2, "down", M + "other/nav");
		assertEquals("file:///android_asset/error_page2.html", last(nav));
		// With no active network, a pull shows a toast and keeps the error page, and UploadAvator
		// shows the toast instead of its dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(130);
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals("file:///android_asset/error_page.html", last(home));
		ShadowToast.reset();
		assertTrue(follow(web(3), U + "Raw/UploadAvator"));
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Restoring the network and sending the connectivity broadcast makes both failed pages
		// load their original URLs.
		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(M, last(home));
		assertEquals(M + "other/nav", last(nav));
	}
}
