/*
 * Follows the avatar upload flow of MainActivity's web tab. The page's Raw/UploadAvator link opens
 * a dialog: item 0 starts a camera capture writing to CropHelper's cache URI, and item 1 starts a
 * gallery pick. Each result is handed to a crop activity, and a successful crop's bitmap reaches
 * the page as a base64 PNG inside a javascript: URL. The test walks these steps in order, and each
 * getNextStartedActivityForResult call takes the intent the previous step caused.
 */
package com.dalrira.mobile.meipinjie.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.crop.CropHelper;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.dalrira.mobile.meipinjie.ui.view.MyWebViewLayout;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Raw/UploadAvator: camera or gallery, CropHelper's crop, the picture handed to the page. */
@RunWith(RobolectricTestRunner.class)
public class UploadAvatarTest {
	private static final String U = "http://user.m.app.example/";

	private static ShadowActivity.IntentForResult choose(WebView w, int item) {
		// A true return shows that the client consumed the link instead of loading it.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, U + "Raw/UploadAvator"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf((Activity) w.getContext()).getNextStartedActivityForResult();
	}

	@Test
	public void accountTabSendsTheCroppedPhotoToThePage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tag follows FragmentPagerAdapter's naming for the fragment at position 3 of the view
		// pager; that fragment's layout holds the web view.
		WebView w = ((MyWebViewLayout) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":3")
				.getView().findViewById(R.id.web_layout)).getWebView();
		ShadowActivity.IntentForResult camera = choose(w, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Only the low 16 bits are compared, since requests started from a fragment carry the
		// fragment's index in the upper bits.
		assertEquals(CropHelper.REQUEST_CAMERA, camera.requestCode & 0xffff);
		Uri cache = CropHelper.buildUri();
		assertEquals(cache, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(cache, crop.intent.getData());
		assertEquals(CropHelper.REQUEST_CROP, crop.requestCode & 0xffff);

		String before = shadowOf(w).getLastLoadedUrl();
		// A cancelled crop must leave the page untouched, so the last loaded URL stays the same.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertEquals(before, shadowOf(w).getLastLoadedUrl());
		Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The expected payload is the same bitmap compressed to PNG at quality 100 and
		// base64-encoded without line breaks.
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		String base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
		assertEquals("javascript:$.Raw.CallBack(1,'" + base64 + "')", shadowOf(w).getLastLoadedUrl());

		ShadowActivity.IntentForResult gallery = choose(w, 1);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(main).getNextStartedActivityForResult().intent.getData());
		// after a gallery pick the camera still writes to the crop cache file, not the picked photo
		assertEquals(cache, choose(w, 0).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}
}
