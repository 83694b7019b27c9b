package com.dalrira.mobile.meipinjie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.mobile.meipinjie.ui.fragment.BaseFragment;
import com.dalrira.mobile.meipinjie.ui.view.MyWebViewLayout;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, as Android does: the manifest's Application, then the
 * launcher activity of the manifest. Prints the visible labels and the pages loading, and writes
 * target/start-main.png and target/start-menu.png (left menu open). Kept out of the normal test run;
 * run it with: mvn -q test -Dtest=StartApp
 * With the JVM's proxy pointed at the site's stand-in server (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), it then goes on as the home page would through its bridge: code 12 opens
 * the hair-show lists and the first row's detail, code 21 the composer, which posts the text of
 * -Dstart.text (user -Dstart.user, default 1). Each screen's labels are printed and shot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Application: " + app.getClass().getName());
		System.out.println("Launcher activity: " + launcher.getName());
		System.out.println("Visible labels of the main screen:");
		print(main.getWindow().getDecorView());
		shot(main, "target/start-main.png");

		((SlidingFragmentActivity) main).getSlidingMenu().showMenu();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Left menu open; visible labels:");
		print(main.getWindow().getDecorView());
		shot(main, "target/start-menu.png");

		if (System.getProperty("http.proxyHost") != null) {
			((SlidingFragmentActivity) main).getSlidingMenu().showContent();
			String user = System.getProperty("start.user", "1");
			Fragment home = ((FragmentActivity) main).getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
			BaseFragment.InJavaScript bridge = (BaseFragment.InJavaScript) shadowOf(
					((MyWebViewLayout) home.getView().findViewById(R.id.web_layout)).getWebView())
					.getJavascriptInterface("InJavaScript");

			bridge.sendTo(12, "{\"userid\":\"" + user + "\",\"secs\":\"15\"}");
			settle();
			Activity shows = open(shadowOf(main).getNextStartedActivity(), "target/start-hairshow.png");
			ListView list = (ListView) ((FragmentActivity) shows).getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + SPHelper.getInt(shows, "HS_CURR_PAGE_NO", 1))
					.getView().findViewById(R.id.list);
			if (list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) {
				list.performItemClick(null, list.getHeaderViewsCount(), 0);
				open(shadowOf(shows).getNextStartedActivity(), "target/start-hairshow-detail.png");
			}

			bridge.sendTo(21, "{\"userid\":\"" + user + "\"}");
			settle();
			Activity composer = open(shadowOf(main).getNextStartedActivity(), "target/start-composer.png");
			((EditText) composer.findViewById(R.id.publish_content)).setText(System.getProperty("start.text", "你好"));
			composer.findViewById(R.id.btn_other).performClick();
			settle();
			System.out.println("Composer sent; closed: " + composer.isFinishing() + "; toast: "
					+ ShadowToast.getTextOfLatestToast());
		}
	}

	/** Starts the screen of the intent, lets its requests settle, prints its labels and shoots it. */
	private static Activity open(Intent intent, String path) throws Exception {
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		settle();
		System.out.println(screen.getClass().getSimpleName() + "; visible labels:");
		print(screen.getWindow().getDecorView());
		shot(screen, path);
		return screen;
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void print(View view) {
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
			System.out.println("  (web page loading: " + shadowOf((WebView) view).getLastLoadedUrl() + ")");
		}
		if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
				&& ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}

	private static void shot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + path);
	}
}
