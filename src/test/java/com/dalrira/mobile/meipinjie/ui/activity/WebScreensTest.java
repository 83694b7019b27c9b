/*
 * Exercises the app's web screens under Robolectric, building each one with a URL extra. Through
 * the web view's shadow, the test feeds link clicks to the WebViewClient, calls to the
 * InJavaScript bridge and results from child screens. It then reads the last loaded URL, the
 * started intents, the toasts and the activity's result. The helpers share the fields act and w,
 * so open must run before any of them, and each open replaces both. next pops started intents in
 * order from the application's queue, so each test takes the intents it expects one by one.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.TestSupport;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.db.DBHS_ServerHelper;
import com.dalrira.mobile.meipinjie.hairshow.HS_Server;
import com.dalrira.mobile.meipinjie.ui.view.MyWebViewLayout;
import com.dalrira.mobile.meipinjie.ui.view.PullableWebView;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.dalrira.mobile.meipinjie.util.Util;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import siteserver.SiteServer;

/**
 * The web screens, each started with its "URL" extra: WebActivity's table of links, the bridge, the title bar and
 * full-screen video; the first/second-level, login, lesson, select-group and URL-only screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	/**
	 * Base addresses of the main, user and q sites; the tests append paths to them.
	 */
	private static final String M = "http://m.app.example/", U = "http://user.m.app.example/", Q = "http://q.m.app.example/";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The screen and web view set by the latest open, read by every helper below.
	 */
	private Activity act;
	private WebView w;

	/**
	 * extra must be empty or a single name-value pair: extra[0] is the name and extra[1] the
	 * value, and any further entries are ignored.
	 */
	private void open(Class<? extends Activity> screen, String url, String... extra) {
		Intent intent = new Intent(app, screen).putExtra("URL", url);
		if (extra.length > 0) {
			intent.putExtra(extra[0], extra[1]);
		}
		act = Robolectric.buildActivity(screen, intent).setup().get();
		// Every screen passed here needs a MyWebViewLayout with id web_layout.
		w = ((MyWebViewLayout) act.findViewById(R.id.web_layout)).getWebView();
	}

	private void open(String url) {
		open(WebActivity.class, url);
	}

	/**
	 * Calls the client's override hook directly, as a click on the link would. true means the
	 * screen handled the URL itself, and false means the web view loads it.
	 */
	private boolean follow(String url) {
		return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	private String last() {
		return shadowOf(w).getLastLoadedUrl();
	}

	/**
	 * Calls the bridge method by hand, then idles the main looper so that work the bridge posts to
	 * the UI thread has run before the test checks anything.
	 */
	private void js(int code, String content) {
		((BaseActivity.InJavaScript) shadowOf(w).getJavascriptInterface("InJavaScript")).sendTo(code, content);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Checks the simple name ("" for none) and the request code (0 for none) of the next started screen. */
	private Intent next(String screen, int requestCode) {
		// When requestCode > 0, the code is read from the activity's for-result queue and the name
		// from the application's queue, so one entry is consumed from each.
		if (requestCode > 0) {
			assertEquals(screen, requestCode, shadowOf(act).getNextStartedActivityForResult().requestCode);
		}
		Intent started = next();
		// Only the text after the last dot is kept, so ".ui.activity.WebActivity" becomes
		// "WebActivity". When no intent was started, the expected name must be "".
		assertEquals(screen, started == null ? "" : started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		return started;
	}

	/**
	 * Clicks the share dialog item at index platform. The started intent carries the actual send
	 * intent in its EXTRA_INTENT extra.
	 */
	private Intent shareTo(int platform) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform);
		return next().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Requires the screen to have finished with RESULT_OK, then returns its back_url. null means
	 * either no result intent or no back_url extra in it.
	 */
	private String backUrl() {
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Intent data = shadowOf(act).getResultIntent();
		return data == null ? null : data.getStringExtra("back_url");
	}

	@Test
	public void linksOpenTheirScreens() {
		open(U + "Account/Wallet");
		assertEquals(U + "Account/Wallet", last());
		// Each row holds a link, the screen expected to open it and an optional request code. Rows
		// without a code go through next with 0, which skips the request-code check.
		String[] table = { "http://mall.m.app.example/Cart/Buy/12 WebFirstLevelActivity",
				M + "Consult/Index/1 WebFirstLevelActivity",
				"http://mall.m.app.example/Cart/Confirm WebFirstLevelActivity 801",
				U + "Account/Resume WebSecondLevelActivity 801",
				M + "Home/FeedBack WebSecondLevelActivity",
				U + "vip/pay/1 WebSecondLevelActivity 802",
				M + "Video/Detail/3 WebDailyLessonDetailActivity",
				Q + "Group/Index/2 GroupIndexActivity" };
		for (String row : table) {
			String[] r = row.split(" ");
			assertTrue(r[0], follow(r[0]));
			// The started screen must carry the link unchanged as its URL extra.
			assertEquals(r[0], next(r[1], r.length > 2 ? Integer.parseInt(r[2]) : 0).getStringExtra("URL"));
		}
		assertTrue(act.isFinishing());
		// tel links start the dialer, and the home link starts the main screen at PageNo 0. A
		// product item link is left to the web view, while an unknown Raw command is handled but
		// starts nothing.
		assertTrue(follow("tel:10086"));
		assertEquals(Intent.ACTION_DIAL, next().getAction());
		assertTrue(follow(M + "Home"));
		assertEquals(0, next().getIntExtra("PageNo", -1));
		assertFalse(follow(M + "Product/Item/3"));
		assertTrue(follow(M + "Raw/Other"));
		assertNull(next());
	}

	@Test
	public void linksAndChildScreensReturnResults() {
		// Each row is a page and a link on it. Following the link finishes the page with
		// RESULT_OK; back_url is "" for the pages ending in Other and absent for the register,
		// settings and password pages.
		String[] pageAndLink = { U + "Login/Register http://user.m.app.example/Account",
				U + "Account/Set http://user.m.app.example/Login",
				U + "Login/ForgetPwd http://user.m.app.example/Login/",
				M + "Other http://mall.m.app.example/Product/",
				M + "Other http://m.app.example/Home/Contact",
				M + "Other http://user.m.app.example/Account/" };
		for (String row : pageAndLink) {
			String[] r = row.split(" ");
			open(r[0]);
			assertTrue(r[1], follow(r[1]));
			assertEquals(r[1], r[0].endsWith("Other") ? "" : null, backUrl());
		}
		// Results come back to the last page opened by the loop. An empty back_url reloads it
		// once, and a non-empty one is loaded instead.
		follow("http://mall.m.app.example/Cart/Confirm");
		Intent child = next();
		shadowOf(act).receiveResult(child, Activity.RESULT_OK, new Intent().putExtra("back_url", ""));
		assertEquals(1, shadowOf(w).getReloadInvocations());
		shadowOf(act).receiveResult(child, Activity.RESULT_OK, new Intent().putExtra("back_url", U + "order/index/1"));
		assertEquals(U + "order/index/1", last());
		// A vip pay child returning OK with no data makes the page finish with back_url "".
		open(M + "Other");
		follow(U + "vip/pay/2");
		shadowOf(act).receiveResult(next(), Activity.RESULT_OK, null);
		assertEquals("", backUrl());
	}

	@Test
	public void rawCommands() throws Exception {
		// Seeds a cached video, a server show row with ID 7 and a cookie, so that ClearCache can
		// be seen removing each one and clearing the web cache. The result reaches the page as
		// CallBack code 4.
		open(U + "Account/Set");
		File video = new File(Constants.HS_VIDEO_PATH, "1.mp4");
		video.getParentFile().mkdirs();
		video.createNewFile();
		HS_Server show = new HS_Server();
		show.ID = 7;
		DBHS_ServerHelper db = new DBHS_ServerHelper(act);
		db.insert(show);
		CookieManager.getInstance().setCookie(M, "sid=1");
		assertTrue(follow(U + "Raw/ClearCache"));
		assertFalse(video.exists());
		assertNull(db.query("7"));
		assertNull(CookieManager.getInstance().getCookie(M));
		assertTrue(shadowOf(w).wasClearCacheCalled());
		assertEquals("javascript:$.Raw.CallBack(4,'缓存清理成功！')", last());

		// CheckVer without a url parameter shows a failure toast and downloads nothing.
		assertTrue(follow(U + "Raw/CheckVer"));
		assertEquals("获取下载链接失败！", ShadowToast.getTextOfLatestToast());
		// With history available, Raw/Back goes back once. A link to a foreign host reloads the
		// current page and leaves the screen open.
		shadowOf(w).setCanGoBack(true);
		assertTrue(follow(M + "Raw/Back"));
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		assertTrue(follow("http://www.other.example/page"));
		assertEquals(1, shadowOf(w).getReloadInvocations());
		assertFalse(act.isFinishing());
		// UploadHairShow answers the page with CallBack 12 and finishes the screen, and AddEssay
		// answers with code 21.
		assertTrue(follow(M + "Raw/UploadHairShow/"));
		assertEquals("javascript:$.Raw.CallBack(12,'')", last());
		assertTrue(act.isFinishing());
		assertTrue(follow(Q + "Raw/AddEssay"));
		assertEquals("javascript:$.Raw.CallBack(21,'')", last());
		// The encoded query holds a group id and name. After decoding, qGroup gets gid 5 and the
		// name asserted below, and the page gets CallBack 21.
		assertTrue(follow(Q + "Raw/GAddEssay?5%7C%E7%BE%8E%E5%8F%91"));
		assertEquals("javascript:$.Raw.CallBack(21,'')", last());
		assertEquals("5", ((WebActivity) act).qGroup.gid);
		assertEquals("美发", ((WebActivity) act).qGroup.gname);
		// UploadAvator shows a choice dialog, and its second item starts a screen for result with
		// request code 129.
		assertTrue(follow(M + "Raw/UploadAvator"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(129, shadowOf(act).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void versionCheckAndDownloadLinks() throws Exception {
		// Downloads finish after the link is handled, so each step idles until its intent or file
		// appears. The local site is stopped in finally.
		SiteServer site = TestSupport.startSite();
		try {
			open(U + "Account/Set");
			// CheckVer with a url downloads that file and starts an install intent of the
			// package-archive type that points at the non-empty file.
			assertTrue(follow(U + "Raw/CheckVer?url=http://m.app.example/upload/1/avator.png"));
			TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent install = next();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
			// A t=download marker turns the link into a download into ROOT_PATH under the URL's
			// file name, 2.png here.
			assertTrue(follow(M + "hairshow/thumb/2.png?t=download"));
			TestSupport.idleUntil(() -> new File(Constants.ROOT_PATH, "2.png").length() > 0);
			// the marker after another parameter, in other letters; here and in the URL-only screens
			assertTrue(follow(M + "hairshow/thumb/3.png?v=1&T=Download"));
			TestSupport.idleUntil(() -> new File(Constants.ROOT_PATH, "3.png").length() > 0);
			// The same marker, after another parameter and in other letters, also works on a
			// URL-only screen.
			open(GroupIndexActivity.class, Q + "Group/Index/1");
			assertTrue(follow(M + "hairshow/thumb/4.png?v=1&T=Download"));
			TestSupport.idleUntil(() -> new File(Constants.ROOT_PATH, "4.png").length() > 0);
		} finally {
			TestSupport.stopSite(site);
		}
	}

	@Test
	public void bridgeOfTheWebScreens() {
		// Code 6 returns the device id and code 5 the version string, each sent back through
		// CallBack with the same code.
		open(M + "News/1");
		js(6, "");
		assertEquals("javascript:$.Raw.CallBack(6,'" + Util.getOnlyID(app) + "')", last());
		js(5, "");
		assertEquals("javascript:$.Raw.CallBack(5,'1.0')", last());
		// A code 1 call stores share data s with a title, description, picture and URL. Raw/Share
		// then offers the share dialog, and item 2 sends the description and URL joined by a
		// space.
		js(1, "{\"s\":{\"t\":\"标题\",\"d\":\"说明\",\"p\":\"\",\"u\":\"http://m.app.example/s/1\"}}");
		assertTrue(follow(M + "Raw/Share"));
		assertEquals("说明 http://m.app.example/s/1", shareTo(2).getStringExtra(Intent.EXTRA_TEXT));
		// Code 9 opens sharing at once, and item 4 puts the title and description, joined by a
		// space, into the subject.
		js(9, "{\"t\":\"T\",\"d\":\"D\",\"p\":\"\",\"u\":\"http://m.app.example/s/2\"}");
		assertEquals("T D", shareTo(4).getStringExtra(Intent.EXTRA_SUBJECT));
		// Code 20 passes its content unchanged as PICS_JSON.
		js(20, "a.png,b.png");
		assertEquals("a.png,b.png", next().getStringExtra("PICS_JSON"));
		// Code 21 with user id 0 only shows the login toast. A real id starts PublishedActivity
		// for result 803, and nothing else is started.
		js(21, "{\"userid\":\"0\"}");
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		js(21, "{\"userid\":\"4\"}");
		next("PublishedActivity", 803);
		assertNull(next());
	}

	@Test
	public void titleBarCommandsAndButtons() {
		open(M + "News/1");
		View bar = act.findViewById(R.id.center_title_layout), right = act.findViewById(R.id.title_right);
		View other = act.findViewById(R.id.btn_other);
		TextView title = (TextView) act.findViewById(R.id.title);
		// This single call sets bar colour bc, text colour c ("b" gives a black title and the dark
		// back arrow) and alignment ta ("l" is left). hs 0 hides the right button, button b of
		// type 2 runs its d as script on click, and ir 0 turns pull-down off.
		js(1, "{\"bc\":\"#336699\",\"c\":\"b\",\"ta\":\"l\",\"hs\":0,\"b\":{\"n\":\"发布\",\"type\":2,\"d\":\"post()\"},\"ir\":0}");
		assertEquals(0xFF336699, ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		assertEquals(Gravity.LEFT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(R.drawable.back_b, shadowOf(((ImageView) act.findViewById(R.id.title_left)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, right.getVisibility());
		assertEquals("发布", ((TextView) act.findViewById(R.id.title_other)).getText().toString());
		assertFalse(((PullableWebView) w).canPullDown());
		other.performClick();
		assertEquals("javascript:post()", last());

		// Button type 1 opens d as a link, and each row names the screen it must start. "/Raw/"
		// with "-" must start nothing, since the dash becomes the empty name.
		String[] jumps = { M + "Job/resumesearch WebSecondLevelActivity",
				M + "Video/Record/2 WebDailyLessonListActivity", M + "News/2 WebActivity", "/Raw/ -" };
		for (String jump : jumps) {
			js(1, "{\"b\":{\"type\":1,\"d\":\"" + jump.split(" ")[0] + "\"}}");
			other.performClick();
			next(jump.split(" ")[1].replace("-", ""), 0);
		}
		// The loop's calls carried only b, and the test expects that to restore the default opaque
		// title colour, the divider and pull-down. An empty code 1 call then hides the button.
		assertEquals(0xFF000000 | act.getResources().getColor(R.color.title_bg), ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals(View.VISIBLE, act.findViewById(R.id.line_view).getVisibility());
		assertTrue(((PullableWebView) w).canPullDown());
		js(1, "");
		assertEquals(View.GONE, other.getVisibility());

		// The right title button opens a popup: item 2 sends CallBack 22, item 1 reloads and item
		// 0 starts the main screen at PageNo 0. The back arrow finishes the screen.
		popupItem(2);
		assertEquals("javascript:$.Raw.CallBack(22)", last());
		popupItem(1);
		assertEquals(1, shadowOf(w).getReloadInvocations());
		act.findViewById(R.id.title_left).performClick();
		assertTrue(act.isFinishing());
		popupItem(0);
		assertEquals(0, next().getIntExtra("PageNo", -1));
	}

	private void popupItem(int item) {
		act.findViewById(R.id.title_right).performClick();
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
	}

	@Test
	public void fullScreenVideoAndBackFromPush() {
		// With the FROM extra given here, pressing back also starts MainActivity besides
		// finishing.
		open(WebActivity.class, M + "Video/Detail/1", "FROM", "Jpush");
		View video = new View(act);
		boolean[] hidden = { false };
		WebChromeClient chrome = shadowOf(w).getWebChromeClient();
		// The chrome client is driven directly. Showing a custom view moves it into
		// fullscreen_layout, hides the content and asks for landscape. Hiding it calls the
		// callback, detaches the view and restores the content and orientation.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		assertSame(act.findViewById(R.id.fullscreen_layout), video.getParent());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.content_layout).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
		chrome.onHideCustomView();
		assertTrue(hidden[0]);
		assertNull(video.getParent());
		assertEquals(View.VISIBLE, act.findViewById(R.id.content_layout).getVisibility());
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
		act.onBackPressed();
		assertTrue(act.isFinishing());
		next("MainActivity", 0);
	}

	@Test
	public void firstAndSecondLevelPassBackUrl() {
		// Address selection and address editing links open second-level screens for result 804,
		// while a consult detail link opens one without. A returned empty back_url reloads the
		// page, a non-empty one is loaded, and an account link finishes the screen with the link
		// as back_url.
		open(WebFirstLevelActivity.class, U + "Account");
		assertTrue(follow(U + "Order/SelAddress?from=Buy3"));
		assertEquals(U + "Order/SelAddress?from=Buy3", next("WebSecondLevelActivity", 804).getStringExtra("URL"));
		follow(M + "Consult/Detail/1");
		next("WebSecondLevelActivity", 0);
		follow(U + "Order/AddressEdit/4");
		Intent edit = next("WebSecondLevelActivity", 804);
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("back_url", ""));
		assertEquals(1, shadowOf(w).getReloadInvocations());
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("back_url", U + "Order/Address"));
		assertEquals(U + "Order/Address", last());
		follow(U + "Account/Wallet?f=1");
		assertEquals(U + "Account/Wallet?f=1", backUrl());

		// An Order/Address link opens the first-level screen for result 804. RESULT_OK with
		// back_url Account keeps this screen open, while RESULT_CANCELED with an order list URL
		// finishes it and passes that URL on.
		open(WebSecondLevelActivity.class, U + "order/pay/5");
		follow(U + "Order/Address");
		Intent manager = next("WebFirstLevelActivity", 804);
		shadowOf(act).receiveResult(manager, Activity.RESULT_OK, new Intent().putExtra("back_url", U + "Account"));
		assertFalse(act.isFinishing());
		shadowOf(act).receiveResult(manager, Activity.RESULT_CANCELED, new Intent().putExtra("back_url", U + "order/index/1"));
		assertEquals(U + "order/index/1", backUrl());
		// Pages whose link is returned unchanged as back_url when followed.
		String[][] pageAndLink = { { U + "order/pay/5", U + "order/index/1" }, { M + "x", M + "job/hr/1" } };
		for (String[] row : pageAndLink) {
			open(WebSecondLevelActivity.class, row[0]);
			assertTrue(row[1], follow(row[1]));
			assertEquals(row[1], backUrl());
		}
		// The edit page finishes as soon as a load of Order/Address starts, not only when the link
		// is clicked.
		open(WebSecondLevelActivity.class, U + "Order/AddressEdit/3");
		shadowOf(w).getWebViewClient().onPageStarted(w, U + "Order/Address", null);
		assertEquals(U + "Order/Address", backUrl());
	}

	@Test
	public void loginScreen() {
		// The URL extra is ignored, and the login page of the user host is loaded over HTTPS.
		// Submit answers with CallBack 12. Bridge code 12 with user id 0 shows a failure toast and
		// keeps the screen. A real id saves User_ID, starts the NextActivity screen with secs as
		// Time and finishes with RESULT_OK.
		open(WebLoginActivity.class, M + "ignored", "NextActivity", "VideoRecordActivity");
		assertEquals("https://user.m.app.example/Login", last());
		assertTrue(follow("https://user.m.app.example/Login/Submit"));
		assertEquals("javascript:$.Raw.CallBack(12,'')", last());
		js(12, "{\"userid\":\"0\",\"secs\":\"10\"}");
		assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		js(12, "{\"userid\":\"5\",\"secs\":\"30\"}");
		assertEquals("30", next("VideoRecordActivity", 0).getStringExtra("Time"));
		assertEquals("5", SPHelper.getString(app, "User_ID", ""));
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
	}

	@Test
	public void lessonsSelectGroupAndUrlScreens() {
		// The lesson detail screen opens the list for a list link and stays open. The list screen
		// opens another list for a list link and, for a detail link, a detail screen, after which
		// it is finishing.
		open(WebDailyLessonDetailActivity.class, M + "Video/DailyLessonDetail/1");
		follow(M + "Video/DailyLesson/2");
		next("WebDailyLessonListActivity", 0);
		assertFalse(act.isFinishing());
		open(WebDailyLessonListActivity.class, M + "Video/DailyLesson");
		follow(M + "Video/DailyLesson/5");
		assertEquals(M + "Video/DailyLesson/5", next("WebDailyLessonListActivity", 0).getStringExtra("URL"));
		follow(M + "Video/Detail/4");
		next("WebDailyLessonDetailActivity", 0);
		assertTrue(act.isFinishing());

		// Bridge code 22 returns its raw JSON as the result's JSON extra and finishes the screen.
		open(SelectGroupActivity.class, Q + "Group/SelGroup");
		js(22, "{\"gid\":\"3\"}");
		assertEquals("{\"gid\":\"3\"}", shadowOf(act).getResultIntent().getStringExtra("JSON"));
		assertTrue(act.isFinishing());

		// Each URL-only screen loads its URL extra. Following the q root starts the main screen at
		// PageNo 1 and finishes the screen.
		Class<?>[] screens = { GroupIndexActivity.class, GroupUserIndexActivity.class, GroupSearchActivity.class,
				GroupMessageActivity.class, GroupCreateActivity.class, EssayDetailActivity.class, HairShowListActivity.class };
		for (Class<?> screen : screens) {
			open(screen.asSubclass(Activity.class), Q + "Page/" + screen.getSimpleName());
			assertEquals(Q + "Page/" + screen.getSimpleName(), last());
			assertTrue(follow(Q));
			assertEquals(1, next("MainActivity", 0).getIntExtra("PageNo", -1));
			assertTrue(act.isFinishing());
		}
	}
}
