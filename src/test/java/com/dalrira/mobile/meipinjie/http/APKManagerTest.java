/*
 * Drives APKManager against a local test site started by TestSupport and checks what its progress
 * notification ends up saying. A plain file download is expected to end with the tap-to-open text
 * and a 79-byte file under Constants.ROOT_PATH. An APK URL on a host other than the site's is
 * refused at once with the invalid-address text. One from the site ends with the tap-to-install
 * text and an installer intent for a 600-byte file.
 */
package com.dalrira.mobile.meipinjie.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalrira.mobile.meipinjie.TestSupport;
import com.dalrira.mobile.meipinjie.content.Constants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import siteserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class APKManagerTest {

	@Test
	public void downloadsNotifyAndApkOpensInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SiteServer site = TestSupport.startSite();
		// The site is stopped in the finally block, so a failed assertion does not leave it
		// running for later tests.
		try {
			new APKManager(app).downloadFile("http://m.app.example/hairshow/thumb/2.png");
			// The download completes off the test thread, so idleUntil keeps polling until the
			// notification shows its final text.
			TestSupport.idleUntil(() -> text(nm).equals("下载完成，点击打开"));
			assertEquals(79, new File(Constants.ROOT_PATH, "2.png").length());

			new APKManager(app).downloadAPK("http://m.app.example.other.example/hairshow/video/1.mp4");
			// No idling before this check, so the refusal for the foreign host must already be
			// posted when downloadAPK returns.
			assertEquals("下载地址无效", text(nm));
			new APKManager(app).downloadAPK("http://m.app.example/hairshow/video/1.mp4");
			TestSupport.idleUntil(() -> text(nm).equals("下载完成，点击安装"));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent's data path names the saved APK, so its length confirms that the
			// whole 600-byte body was written.
			assertEquals(600, new File(install.getData().getPath()).length());
		} finally {
			TestSupport.stopSite(site);
		}
	}

	private static String text(NotificationManager nm) {
		// Every download shares one notification slot under NOTIFICATION_ID, and an empty string
		// is returned when none is posted, so the idleUntil predicates can call equals safely.
		Notification n = shadowOf(nm).getNotification(APKManager.NOTIFICATION_ID);
		return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
