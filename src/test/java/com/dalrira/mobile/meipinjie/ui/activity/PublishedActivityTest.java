/*
 * Tests PublishedActivity, the essay-posting screen, end to end against a local test site. The
 * first test opens it through the home page's JavaScript bridge with code 21. It then picks a
 * group and mentions through SelectGroupActivity results, waits for a location fix and posts.
 * Finally it checks the stored essay's fields, the cleared draft, and the home page reload after
 * RESULT_OK. The second test posts with the GPS and network providers off and expects no address
 * or coordinates. The third shows that leaving saves a draft that a new screen restores, and that
 * empty text is refused with a toast.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.TestSupport;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.json.AtPerson;
import com.dalrira.mobile.meipinjie.json.QGroup;
import com.dalrira.mobile.meipinjie.ui.fragment.HomeFragment;
import com.dalrira.mobile.meipinjie.util.BDLocationManagerTest;
import com.dalrira.mobile.meipinjie.util.SPHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.fireking.app.imagelib.entity.ImageBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import siteserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class PublishedActivityTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a picker button and checks that it starts SelectGroupActivity for a result with the
	 * expected URL. It then hands back RESULT_OK with the given JSON under the JSON key, as the
	 * picker would.
	 */
	private static void choose(Activity a, int id, String url, String json) {
		a.findViewById(id).performClick();
		IntentForResult sel = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SelectGroupActivity.class.getName(), sel.intent.getComponent().getClassName());
		assertEquals(url, sel.intent.getStringExtra("URL"));
		shadowOf(a).receiveResult(sel.intent, Activity.RESULT_OK, new Intent().putExtra("JSON", json));
	}

	/**
	 * FixedGeocoder replaces the geocoder for this test, so the address posted for the fix is a
	 * fixed value that is checked part by part below.
	 */
	@Test
	@Config(shadows = BDLocationManagerTest.FixedGeocoder.class)
	public void bridgeCode21PostsTheEssayAndReloadsThePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		Location fix = new Location(GPS_PROVIDER);
		fix.setLatitude(23.5);
		fix.setLongitude(113.25);
		fix.setTime(System.currentTimeMillis());
		// GPS is enabled with this last known fix at 23.5, 113.25, which must come back as lat and
		// lon in the post.
		lm.setProviderEnabled(GPS_PROVIDER, true);
		lm.setLastKnownLocation(GPS_PROVIDER, fix);
		SiteServer site = TestSupport.startSite();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			HomeFragment home = (HomeFragment) main.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
			// Calls the bridge object as if the page's JavaScript had sent code 21 with userid 1.
			// The screen starts asynchronously, so the test idles until a for-result start shows
			// up.
			home.new InJavaScript().sendTo(21, "{\"userid\":\"1\"}");
			TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
			IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(PublishedActivity.class.getName(), started.intent.getComponent().getClassName());

			PublishedActivity pub = Robolectric.buildActivity(PublishedActivity.class, started.intent).setup().get();
			choose(pub, R.id.publish_group, ServerContent.URL_SELECT_GROUP, "{\"gid\":\"7\",\"gname\":\"短发\"}");
			choose(pub, R.id.publish_at, ServerContent.URL_SELECT_AT,
					"[{\"uid\":\"2\",\"name\":\"阿珍\"},{\"uid\":\"3\",\"name\":\"Lin\"}]");
			// backing out of the picker keeps the earlier pick
			pub.findViewById(R.id.publish_group).performClick();
			// The real picker is built from its intent and closed with its left title button.
			// Whatever result it set is delivered back, and the group label must still show the
			// earlier pick.
			Intent pick = shadowOf(pub).getNextStartedActivityForResult().intent;
			SelectGroupActivity picker = Robolectric.buildActivity(SelectGroupActivity.class, pick).setup().get();
			picker.findViewById(R.id.title_left).performClick();
			shadowOf(pub).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			// The group label prefixes the picked gname, and mentions appear as @name joined by
			// spaces in the order of the JSON array.
			assertEquals("圈子：短发", text(pub, R.id.publish_group));
			assertEquals("@阿珍 @Lin", text(pub, R.id.publish_at));
			((TextView) pub.findViewById(R.id.publish_content)).setText("今天换了新发型");
			// The test waits until the address label stops showing the locating text, so the
			// location lookup has settled before posting.
			TestSupport.idleUntil(() -> !text(pub, R.id.publish_show_addr).contains("定位中"));
			// Counting the essays first lets the test find the new one even if the site already
			// holds others from earlier tests.
			int before = site.essays().size();
			pub.findViewById(R.id.btn_other).performClick();
			// The post completes asynchronously, and the screen finishes once it has gone through.
			TestSupport.idleUntil(pub::isFinishing);

			List<SiteServer.Essay> essays = site.essays();
			assertEquals(before + 1, essays.size());
			SiteServer.Essay e = essays.get(before);
			assertEquals(1, e.userId);
			assertEquals("今天换了新发型", e.field("content"));
			assertEquals("7", e.field("groupId"));
			// atIds joins the picked uids with commas in pick order, and the two flags are sent as
			// 1 and 0.
			assertEquals("2,3", e.field("atIds"));
			assertEquals("1", e.field("isShowAddr"));
			assertEquals("0", e.field("isAnonymous"));
			assertEquals("广东省,广州市,天河路,天河路385号", e.field("address"));
			// The coordinates are parsed and compared within 1e-6, so the check does not depend on
			// how many digits are sent.
			assertEquals(23.5, Double.parseDouble(e.field("lat")), 1e-6);
			assertEquals(113.25, Double.parseDouble(e.field("lon")), 1e-6);
			// A successful post clears the saved draft: the content reads back as the default and
			// no group is stored.
			assertEquals("", SPHelper.getQContent(app, ""));
			assertEquals(null, SPHelper.getQuanZi(app));

			assertEquals(Activity.RESULT_OK, shadowOf(pub).getResultCode());
			// The result is delivered to MainActivity by hand, and the home page's WebView must
			// then reload exactly once.
			shadowOf(main).receiveResult(started.intent, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
			WebView web = (WebView) home.getView().findViewById(R.id.webview);
			assertEquals(1, shadowOf(web).getReloadInvocations());
		} finally {
			TestSupport.stopSite(site);
		}
	}

	@Test
	public void aFailedFixPostsNoAddress() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// With both providers disabled the fix fails, yet the post still goes out. isShowAddr
		// stays 1, but no address, lat or lon field is sent.
		lm.setProviderEnabled(GPS_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		SiteServer site = TestSupport.startSite();
		try {
			// No bridge intent carries a userid here, so one is saved under User_ID before the
			// screen starts.
			SPHelper.saveString(app, "User_ID", "1");
			PublishedActivity pub = Robolectric.buildActivity(PublishedActivity.class).setup().get();
			TestSupport.idleUntil(() -> !text(pub, R.id.publish_show_addr).contains("定位中"));
			((TextView) pub.findViewById(R.id.publish_content)).setText("没有定位");
			pub.findViewById(R.id.btn_other).performClick();
			TestSupport.idleUntil(pub::isFinishing);
			// The last essay on the site is the one just posted.
			SiteServer.Essay e = site.essays().get(site.essays().size() - 1);
			assertEquals("没有定位", e.field("content"));
			assertEquals("1", e.field("isShowAddr"));
			// Fields the post left out read back as null from the site's record.
			assertNull(e.field("address"));
			assertNull(e.field("lat"));
		} finally {
			TestSupport.stopSite(site);
		}
	}

	@Test
	public void leavingKeepsTheDraftAndEmptyTextIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ImageBean pic = new ImageBean();
		pic.path = File.createTempFile("pic", ".png").getPath();
		AtPerson at = new AtPerson();
		at.uid = "2";
		at.name = "Sun Li";
		// Seeds a draft with empty content, one mention, group 7, one picture and two false flags.
		// On start the screen must restore these, with the show-address box unchecked.
		SPHelper.saveQContent(app, "", Arrays.asList(at), new QGroup("7", "Short Hair Club"), Arrays.asList(pic), false, false);

		PublishedActivity pub = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		assertEquals("圈子：Short Hair Club", text(pub, R.id.publish_group));
		assertEquals("@Sun Li", text(pub, R.id.publish_at));
		assertFalse(((CheckBox) pub.findViewById(R.id.publish_show_addr)).isChecked());
		((TextView) pub.findViewById(R.id.publish_content)).setText("草稿");
		// Ticking anonymous and then leaving by the title back button saves the current state as
		// the draft and finishes the screen.
		pub.findViewById(R.id.publish_anonymous).performClick();
		pub.findViewById(R.id.title_left).performClick();
		assertTrue(pub.isFinishing());

		// A new screen must restore the typed text, group, mention and the anonymous tick, while
		// the picture path stays in SPHelper.
		PublishedActivity again = Robolectric.buildActivity(PublishedActivity.class).setup().get();
		assertEquals("草稿", text(again, R.id.publish_content));
		assertEquals("圈子：Short Hair Club", text(again, R.id.publish_group));
		assertEquals("@Sun Li", text(again, R.id.publish_at));
		assertTrue(((CheckBox) again.findViewById(R.id.publish_anonymous)).isChecked());
		assertEquals(pic.path, SPHelper.getPics(app).get(0).path);

		((TextView) again.findViewById(R.id.publish_content)).setText("");
		// With the content cleared, posting must show the enter-content toast and leave the screen
		// open.
		again.findViewById(R.id.btn_other).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}
}
