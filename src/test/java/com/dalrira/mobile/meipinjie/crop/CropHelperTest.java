/*
 * Drives CropHelper.handleResult through a handler that serves the mutable params field and
 * records the last photo and error it was given. Camera and gallery results must start the system
 * crop for a result, while crop results, cancels, unknown codes and null params must all end in
 * onPhotoCropped.
 */
package com.dalrira.mobile.meipinjie.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CropHelperTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Not final, so the last case can set it to null.
	 */
	private CropParams params = new CropParams();
	private Bitmap photo;
	private String error;

	private final CropHandler handler = new CropHandler() {
		public CropParams getCropParams() {
			return params;
		}

		public Activity getContext() {
			return activity;
		}

		public void onPhotoCropped(Bitmap p, String e) {
			photo = p;
			error = e;
		}
	};

	/**
	 * Consumes the next for-result start and checks that it is the crop request, so each call must
	 * match exactly one start.
	 */
	private ShadowActivity.IntentForResult nextCrop() {
		ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropHelper.REQUEST_CROP, r.requestCode);
		assertEquals("com.android.camera.action.CROP", r.intent.getAction());
		return r;
	}

	@Test
	public void galleryAndCameraResultsStartTheCrop() {
		Uri cache = params.uri;
		// A camera result carries no intent; the crop works on params.uri, the file the camera
		// wrote to.
		CropHelper.handleResult(handler, CropHelper.REQUEST_CAMERA, Activity.RESULT_OK, null);
		assertEquals(cache, nextCrop().intent.getData());

		Uri picked = Uri.parse("content://media/external/images/media/5");
		CropHelper.handleResult(handler, CropHelper.REQUEST_GALLERY, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, nextCrop().intent.getData());
		// the camera's output and the cleared cache stay the crop cache file, not the picked image
		assertEquals(cache, params.uri);
	}

	@Test
	public void cropResultDeliversTheBitmapOthersAnError() throws Exception {
		Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		CropHelper.handleResult(handler, CropHelper.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra("data", b));
		assertSame(b, photo);
		assertNull(error);

		CropHelper.handleResult(handler, CropHelper.REQUEST_CAMERA, Activity.RESULT_CANCELED, null);
		assertEquals("User Canceled", error);
		// 7 is neither RESULT_OK nor RESULT_CANCELED, so it takes the unknown-error path.
		CropHelper.handleResult(handler, CropHelper.REQUEST_CAMERA, 7, null);
		assertEquals("An unknown error", error);
		// without the bitmap extra, the crop's output file is delivered, not cropped again
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.png");
		try (FileOutputStream f = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		// Cleared so that the next assertion proves a new bitmap came from the file.
		photo = null;
		CropHelper.handleResult(handler, CropHelper.REQUEST_CROP, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(out)).putExtra("other", 1));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// Width 2 matches the 2x2 bitmap saved to out.png, so the file itself was decoded.
		assertEquals(2, photo.getWidth());
		assertNull(error);
		params = null;
		CropHelper.handleResult(handler, CropHelper.REQUEST_CAMERA, Activity.RESULT_OK, null);
		// Null params come back through the handler as an error string, not as a thrown exception.
		assertEquals("CropHandler's params MUST NOT be null!", error);
	}
}
