package com.dalrira.mobile.meipinjie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import siteserver.SiteServer;

/** Helpers shared by the tests: waiting on the main looper, and the site's stand-in server. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the site's stand-in on stubs/server/data (its state lives in memory, fresh each time)
	 * and points the JVM's proxy setting at it, so the app's own addresses reach it.
	 */
	public static SiteServer startSite() throws Exception {
		SiteServer site = SiteServer.start(0, new File("stubs/server/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.port()));
		return site;
	}

	public static void stopSite(SiteServer site) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (site != null) {
			site.stop();
		}
	}

	/**
	 * The device's media scanner, which Android asks about a file:// camera output (targetSdk below R);
	 * robolectric.properties gives it to every test.
	 */
	@Implements(MediaStore.class)
	public static class MediaScanner {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}
}
