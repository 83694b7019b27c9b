/*
 * Builds MainActivity under Robolectric and checks its startup work, tab switching, routing by
 * backToMain and the double-back exit. The four tabs drive a ViewPager whose page fragments each
 * hold a MyWebViewLayout. A page is found by its pager tag, and the URL its WebView last loaded is
 * compared with the ServerContent constants. The side menu is a LeftFragment in left_frame that
 * loads URL_MENU.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.dalrira.mobile.meipinjie.MeiPinJieApplication;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.ui.fragment.LeftFragment;
import com.dalrira.mobile.meipinjie.ui.view.MyWebViewLayout;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.dalrira.mobile.meipinjie.util.Util;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Reads the last URL loaded into the fragment's web layout. The fragment's view must already
	 * exist, so this only works for pages the pager has created.
	 */
	private static String pageUrl(Fragment fragment) {
		MyWebViewLayout web = (MyWebViewLayout) fragment.getView().findViewById(R.id.web_layout);
		return shadowOf(web.getWebView()).getLastLoadedUrl();
	}

	private static Fragment tab(MainActivity main, int page) {
		// Looks up a page fragment by its android:switcher:<pager id>:<position> tag. The result
		// is null for a page the pager has not created.
		return main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
	}

	@Test
	public void startStoresDeviceIdMakesFoldersShowsTabsAndMenu() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The stored device id must equal Util.getOnlyID. The HOST_PREFS lookup defaults to id
		// itself, so the not-equals check passes only when HOST_PREFS holds a different value
		// under ONLY_ID.
		String id = SPHelper.getString(app, "ONLY_ID", "");
		assertEquals(Util.getOnlyID(app), id);
		assertNotEquals(id, app.getSharedPreferences(SPHelper.HOST_PREFS, 0).getString("ONLY_ID", id));
		// Each media folder must exist as a directory after setup. The path is passed as the
		// assertion message, so a failure names the folder.
		for (String dir : new String[] { Constants.VIDEO_PATH, Constants.VIDEO_TEMP_PATH, Constants.HS_VIDEO_PATH,
				Constants.PIC_PATH, Constants.PIC_TEMP_PATH, Constants.PIC_CONVERT_PATH, Constants.MUSIC_PATH }) {
			assertTrue(dir, new File(dir).isDirectory());
		}

		int[] tabs = { R.id.tab_radio1, R.id.tab_radio2, R.id.tab_radio3, R.id.tab_radio4 };
		String[] labels = { "首页", "论坛", "品牌", "我的" };
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((RadioButton) main.findViewById(tabs[i])).getText().toString());
		}
		// Page 0 is selected and loads URL_HOME at start.
		assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(ServerContent.URL_HOME, pageUrl(tab(main, 0)));

		Fragment left = main.getSupportFragmentManager().findFragmentById(R.id.left_frame);
		assertTrue(left instanceof LeftFragment);
		assertEquals(ServerContent.URL_MENU, pageUrl(left));
	}

	@Test
	public void tabTapShowsItsPageAndStartsItsLoad() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		int[] tabs = { R.id.tab_radio2, R.id.tab_radio3, R.id.tab_radio4 };
		// Tabs 2 to 4 map to pages 1 to 3 in order. Each click must both switch the page and start
		// that page's URL load, because pageUrl reads the last loaded URL.
		String[] urls = { ServerContent.URL_BBS, ServerContent.URL_BRAND, ServerContent.URL_ACCOUNT };
		for (int i = 0; i < 3; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(i + 1, pager.getCurrentItem());
			assertEquals(urls[i], pageUrl(tab(main, i + 1)));
		}
	}

	@Test
	public void backToMainOpensTheTabOfItsUrl() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.view_pager);
		String[] urls = { ServerContent.URL_BBS, ServerContent.URL_BRAND, ServerContent.URL_ACCOUNT_1,
				ServerContent.URL_ACCOUNT, "http://m.app.example/Home/About" };
		// Expected page for each URL in urls: both account URLs go to page 3, and an About URL
		// that matches no tab falls back to page 0.
		int[] pages = { 1, 2, 3, 3, 0 };
		for (int i = 0; i < urls.length; i++) {
			MeiPinJieApplication.getInstance().backToMain(urls[i]);
			Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
			// One running instance receives each intent through pause, newIntent and resume.
			// Idling lets any posted page change run before the pager is read.
			controller.pause().newIntent(it).resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(urls[i], pages[i], pager.getCurrentItem());
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String tips = main.getString(R.string.exit_tips);

		main.onBackPressed();
		assertEquals(tips, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// 2300 ms is longer than the two-second window, so the next press counts as a first press
		// again and shows the tip instead of exiting.
		Thread.sleep(2300);
		// Resetting the toast record makes the next assertion see a toast raised by the next
		// press, not the one from before.
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals(tips, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// A second press inside the window finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
