/*
 * Drives the video recorder the way the app reaches it. A login screen started with NextActivity
 * receives bridge code 12 carrying a user id and a seconds limit, and it starts the recorder. The
 * recorder then records on a shadow camera until the limit passes or the button is pressed again,
 * leaving one row in the hair-show database. recordIntent must run before startRecording, and
 * startRecording registers the camera before building the activity. The last case builds the
 * recorder with no camera registered.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.db.DBHairShowHelper;
import com.dalrira.mobile.meipinjie.hairshow.HairShowData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

	/** Logs in through WebLoginActivity with NextActivity, as the page does; returns the record intent. */
	private static Intent recordIntent(String secs) {
		Intent login = new Intent(RuntimeEnvironment.getApplication(), WebLoginActivity.class)
				.putExtra("NextActivity", "VideoRecordActivity");
		WebLoginActivity a = Robolectric.buildActivity(WebLoginActivity.class, login).setup().get();
		((BaseActivity.InJavaScript) shadowOf(a.webLayout.getWebView()).getJavascriptInterface("InJavaScript"))
				.sendTo(12, "{\"userid\":\"7\",\"secs\":\"" + secs + "\"}");
		// Idling the main looper runs the work the bridge posts, which starts the next activity;
		// that intent is what the recorder receives.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static VideoRecordActivity startRecording(Intent intent) {
		// Camera 0 is registered as mounted at 90 degrees before setup, so the recorder finds a
		// camera, and the saved picture comes out taller than wide.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		VideoRecordActivity a = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
		// The first click starts recording, and the activity is returned while still recording.
		a.findViewById(R.id.record_btn).performClick();
		return a;
	}

	/**
	 * Reads every row, releases the helper with cleanup and requires exactly one row, so saving
	 * twice or not at all fails here.
	 */
	private static HairShowData onlyRow() {
		DBHairShowHelper db = new DBHairShowHelper(RuntimeEnvironment.getApplication());
		List<HairShowData> rows = db.queryAll();
		db.cleanup();
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	@Test
	public void recordingStopsAtTimeAndEndsInALibraryRow() {
		VideoRecordActivity a = startRecording(recordIntent("3"));
		// With a 3 second limit, 2900 ms of looper time leaves the recorder running. The next 100
		// ms reaches 3000 ms, where it must stop and finish.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertFalse(a.isFinishing());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(a.isFinishing());
		HairShowData row = onlyRow();
		assertTrue(row.isCamera);
		// length holds the recorded seconds, 3 here, and the video and picture paths must lie
		// under the app's video and picture folders.
		assertEquals(3, row.length);
		assertTrue(row.localPath.startsWith(Constants.VIDEO_PATH));
		assertTrue(row.localImagePath.startsWith(Constants.PIC_PATH) && new File(row.localImagePath).length() > 0);
		// camera mounted at 90 degrees: the upright picture is taller than wide
		assertTrue(row.width > 0 && row.width < row.height);
	}

	@Test
	public void unreadableTimeLeavesNoLimitAndTheButtonStops() {
		// With secs "abc" no limit is set, so 600 seconds of idle time pass without finishing. The
		// second click stops the recording, and the row's length is 600.
		VideoRecordActivity a = startRecording(recordIntent("abc"));
		ShadowLooper.idleMainLooper(600, TimeUnit.SECONDS);
		assertFalse(a.isFinishing());
		a.findViewById(R.id.record_btn).performClick();
		assertTrue(a.isFinishing());
		assertEquals(600, onlyRow().length);
	}

	@Test
	public void noCameraToastsAndFinishes() {
		// Built with no intent and no registered camera info, so no camera is found, and setup
		// must show the toast and finish.
		VideoRecordActivity a = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
		assertEquals("没有可用的摄像头", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
