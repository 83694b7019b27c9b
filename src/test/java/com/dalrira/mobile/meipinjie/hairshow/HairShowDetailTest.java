/*
 * Robolectric tests of the hair-show detail screen against a local SiteServer, reached through the
 * JVM proxy properties. detail opens show 2 from the hot list and walks through the like, follow,
 * comments, share, page statistics and an offline reopen. statisticsWithoutPageIdAskedOnceMore
 * counts statistics requests on a minimal HttpServer, and ownerDeletes removes a show as its
 * owner. In @After, stopSite clears the proxy and stops the server even after a failure.
 */
package com.dalrira.mobile.meipinjie.hairshow;

import static com.dalrira.mobile.meipinjie.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.TestSupport;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.db.DBHS_ServerHelper;
import com.dalrira.mobile.meipinjie.util.SPHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import siteserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class HairShowDetailTest {
	/**
	 * Left null by the test that runs its own server, which stopSite allows.
	 */
	SiteServer site;

	@After
	public void stop() {
		TestSupport.stopSite(site);
	}

	static String text(Activity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void tap(View v) {
		// An ACTION_DOWN with no UP; two calls in a row give the double tap used at the like-count
		// step.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void detail() throws Exception {
		site = TestSupport.startSite();
		// Sent through the proxy before any screen opens, so the first comments page is full and
		// load-more still has one comment left to fetch.
		for (int i = 0; i < 10; i++)// show 2: 11 comments
			new URL("http://m.app.example/Other/Add/2?userId=1&content=c" + i).openStream().close();
		HairShowActivity a = Robolectric.buildActivity(HairShowActivity.class).setup().get();
		ListView hot = HairShowListTest.list(a, 1);
		// Four rows appear in the hot tab; list positions 0 and 1 are headers, so position 2 is
		// the first row.
		idleUntil(() -> HairShowListTest.rows(a, 1) == 4);
		hot.performItemClick(null, 2, 0);// show 2 of user 3
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		ActivityController<HairShowDetailActivity> c = Robolectric.buildActivity(HairShowDetailActivity.class, open).setup();
		HairShowDetailActivity d = c.get();
		ListView list = d.findViewById(R.id.list);
		String video = Constants.HS_VIDEO_PATH + "2.mp4";
		// 13 rows before load-more and 14 after it fit ten comments per page plus three other
		// rows; the wait also covers the video download.
		idleUntil(() -> list.getCount() == 13 && text(d, R.id.author).equals("Tony老师：利落短发")
				&& video.equals(shadowOf((VideoView) d.findViewById(R.id.hair_video)).getVideoPath()));
		assertEquals(video, new DBHS_ServerHelper(d).query("2").VideoPath);
		assertTrue(new File(video).length() > 0);
		// The detail page's statistics visit is recorded first; its end is checked after destroy.
		assertEquals("and/HairShow/Detail/2", site.visits().get(0).url);

		// a guest's like opens the login (801); after it the detail is fetched for the user
		d.findViewById(R.id.like_icon).performClick();
		Intent login = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(".ui.activity.WebLoginActivity", login.getComponent().getShortClassName());
		// Saved before the result arrives, because the refetch uses whichever user is stored at
		// that moment.
		SPHelper.saveString(d, "User_ID", "4");// 4 likes show 2, follows user 2 only
		shadowOf(d).receiveResult(login, Activity.RESULT_OK, null);
		// The red-heart resource shows that user 4's existing like came back in the refetch.
		idleUntil(() -> shadowOf(((ImageView) d.findViewById(R.id.like_icon)).getDrawable())
				.getCreatedFromResId() == R.drawable.hairshow_video_heart_red);
		d.findViewById(R.id.focus_icon).performClick();
		// The button hides before the server answers; the snapshot poll then waits for the stored
		// follow.
		assertFalse(d.findViewById(R.id.focus_icon_layout).isShown());
		idleUntil(() -> site.snapshot().contains("{\"userId\":4,\"authorId\":3}"));

		// like/unlike and the double tap change the count
		assertEquals("3人喜欢", text(d, R.id.like_num));
		// The unlike takes the count from 3 to 2; the double tap below likes again, bringing it
		// back to 3.
		d.findViewById(R.id.like_icon).performClick();
		idleUntil(() -> text(d, R.id.like_num).equals("2人喜欢"));
		tap(d.findViewById(R.id.point_layout));
		tap(d.findViewById(R.id.point_layout));
		idleUntil(() -> text(d, R.id.like_num).equals("3人喜欢"));

		// comments: more, empty, sent on top, reply
		list.setSelection(11);
		// Selecting row 11 reaches the end of the list, which loads the eleventh comment.
		idleUntil(() -> list.getCount() == 14);
		d.findViewById(R.id.send).performClick();
		assertEquals("请先输入评论内容", ShadowToast.getTextOfLatestToast());
		// Position 3 becomes the reply target, and its content c8 reappears as ReplyContent.
		list.performItemClick(null, 3, 0);
		((TextView) d.findViewById(R.id.input_view)).setText("谢谢");
		d.findViewById(R.id.send).performClick();
		idleUntil(() -> list.getCount() == 15);
		// The sent reply is placed at position 2, just below the headers, rather than appended.
		assertEquals("谢谢", ((HS_Comment) list.getItemAtPosition(2)).Content);
		assertEquals("c8", ((HS_Comment) list.getItemAtPosition(2)).ReplyContent);
		list.setSelection(0);
		idleUntil(() -> d.findViewById(R.id.comment_num) != null);
		// 11 loaded comments plus the reply.
		assertEquals("12人评论", text(d, R.id.comment_num));

		// share: the detail's share URL
		d.findViewById(R.id.share_icon).performClick();
		// Item 1 starts a chooser; the wrapped intent holds the share text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://m.app.example/HairShow/Detail/2"));

		// closing ends the page statistics
		c.pause().stop().destroy();
		// The visit's end stays null until the closing report reaches the server.
		idleUntil(() -> site.visits().get(0).end != null);

		// offline: the cached row, comments page 1 and the stored video
		shadowOf((ConnectivityManager) d.getSystemService("connectivity")).setActiveNetworkInfo(null);
		// With the active network removed, the author, the 13 rows and the video must come from
		// what the first visit stored, without any waiting.
		HairShowDetailActivity off = Robolectric.buildActivity(HairShowDetailActivity.class, open).setup().get();
		assertEquals("Tony老师：利落短发", text(off, R.id.author));
		assertEquals(13, ((ListView) off.findViewById(R.id.list)).getCount());
		assertEquals(video, shadowOf((VideoView) off.findViewById(R.id.hair_video)).getVideoPath());
	}

	@Test
	public void statisticsWithoutPageIdAskedOnceMore() throws Exception {
		// Port 0 takes any free port; every path gets the same JSON, which has no page id.
		HttpServer stat = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		AtomicInteger asks = new AtomicInteger();
		stat.createContext("/", x -> {
			if (x.getRequestURI().getPath().equals("/re/ipage.ashx"))
				asks.incrementAndGet();
			byte[] body = "{\"Tips\":\"no\"}".getBytes();// no pid, no show
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		stat.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + stat.getAddress().getPort());
		try {
			HS_Server show = new HS_Server();
			show.ID = 9;
			show.VideoAddr = "/hairshow/video/9.mp4";
			Robolectric.buildActivity(HairShowDetailActivity.class, new Intent().putExtra("HS_Server", show)).setup();
			// A full second of looper time lets any retry happen; two asks means exactly one
			// retry.
			long end = System.currentTimeMillis() + 1000;
			idleUntil(() -> System.currentTimeMillis() > end);
			assertEquals(2, asks.get());
		} finally {
			stat.stop(0);
		}
	}

	@Test
	public void ownerDeletes() throws Exception {
		site = TestSupport.startSite();
		SPHelper.saveString(RuntimeEnvironment.getApplication(), "User_ID", "2");
		HairShowActivity a = Robolectric.buildActivity(HairShowActivity.class).setup().get();
		idleUntil(() -> HairShowListTest.rows(a, 1) == 4);
		// Position 3 is the second data row.
		HairShowListTest.list(a, 1).performItemClick(null, 3, 0);// show 1 of user 2
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		HairShowDetailActivity d = Robolectric.buildActivity(HairShowDetailActivity.class, open).setup().get();
		idleUntil(() -> d.findViewById(R.id.delete_icon).isShown());
		d.findViewById(R.id.delete_icon).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除吗？", ((TextView) ask.findViewById(R.id.msg)).getText());
		ask.findViewById(R.id.ok).performClick();
		idleUntil(d::isFinishing);
		// Each activity is built separately, so the detail's result is passed to the list by hand;
		// the list then drops from 4 rows to 3.
		shadowOf(a).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(3, HairShowListTest.rows(a, 1));
		// The show's text is gone from the server state too.
		assertFalse(site.snapshot().contains("夏天的渐变粉"));
	}
}
