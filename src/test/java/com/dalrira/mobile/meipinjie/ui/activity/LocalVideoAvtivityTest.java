/*
 * Seeds the database with two recorded videos and their thumbnails, opens the library from a web
 * page's VideoLibrary link, and checks the list screen. Rows are expected newest first, with each
 * length shown as minutes and seconds. Tapping a row starts a video/mp4 view intent for its file.
 * The delete icon plus its confirmation removes both files and the database row, and the empty
 * text appears once the last row goes.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.db.DBHairShowHelper;
import com.dalrira.mobile.meipinjie.hairshow.HairShowData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoAvtivityTest {

	/**
	 * Creates the file and any missing parent folders. An existing file is left as it is.
	 */
	private static File file(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	private static void deleteRow(ListView list, int position) {
		// Builds a fresh row view from the adapter and clicks its delete icon, then presses the
		// positive button of the latest AlertDialog. Idling afterwards lets the deletion and the
		// list refresh finish before the caller checks them.
		list.getAdapter().getView(position, null, list).findViewById(R.id.delete_icon).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void libraryListsNewestFirstPlaysAndDeletes() throws Exception {
		File oldVideo = file(Constants.VIDEO_PATH + "1.mp4"), oldPic = file(Constants.PIC_PATH + "1.jpg");
		File newVideo = file(Constants.VIDEO_PATH + "2.mp4"), newPic = file(Constants.PIC_PATH + "2.jpg");
		DBHairShowHelper db = new DBHairShowHelper(RuntimeEnvironment.getApplication());
		db.insert(new HairShowData(oldVideo.getPath(), oldPic.getPath(), 480, 640, 5, true));
		// The 65 passed here is what row 0 later shows as 01:05, so 65 becomes one minute and five
		// seconds.
		db.insert(new HairShowData(newVideo.getPath(), newPic.getPath(), 480, 640, 65, true));

		// a web screen opens the library for /Raw/VideoLibrary
		Intent web = new Intent(RuntimeEnvironment.getApplication(), GroupIndexActivity.class)
				.putExtra("URL", "http://q.m.app.example/");
		GroupIndexActivity page = Robolectric.buildActivity(GroupIndexActivity.class, web).setup().get();
		WebView webView = page.webLayout.getWebView();
		// Calls the page's WebViewClient directly with the library URL, as if the page had
		// navigated there. The intent it starts is used to build the screen under test.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.app.example/Raw/VideoLibrary");
		LocalVideoAvtivity a = Robolectric.buildActivity(LocalVideoAvtivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();

		ListView list = a.findViewById(R.id.list);
		View empty = a.findViewById(R.id.empty_text);
		assertEquals(2, list.getAdapter().getCount());
		// With two rows the empty text must be hidden. It only becomes visible after the second
		// delete below.
		assertEquals(View.GONE, empty.getVisibility());
		TextView length = list.getAdapter().getView(0, null, list).findViewById(R.id.video_length);
		assertEquals("时长 01:05", length.getText().toString());

		// Position 0 is the later insert, so the view intent must point at newVideo's file.
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(newVideo), play.getData());
		assertEquals("video/mp4", play.getType());

		deleteRow(list, 0);
		// Deleting row 0 removes only the newer video and picture. The older pair and its database
		// row stay.
		assertFalse(newVideo.exists() || newPic.exists());
		assertTrue(oldVideo.exists() && oldPic.exists());
		assertEquals(1, db.queryAll().size());
		assertEquals(oldPic.getPath(), db.queryAll().get(0).localImagePath);
		// After the first delete, the remaining old entry has moved up to row 0.
		deleteRow(list, 0);
		assertEquals(0, db.queryAll().size());
		assertEquals(View.VISIBLE, empty.getVisibility());
		db.cleanup();
	}
}
