/*
 * Drives a pick-or-capture-then-crop flow through system activities. cropPhotoFromCamera or
 * cropPhotoFromGallery starts the first activity. The caller forwards each onActivityResult to
 * handleResult. For camera and gallery results, handleResult launches the crop activity under
 * REQUEST_CROP. For crop results, it hands the bitmap to the handler. The CropParams uri is the
 * shared file across steps: the camera writes to it, and the crop output can be copied onto it.
 */
package com.dalrira.mobile.meipinjie.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 依赖fragment-v4，仅仅处理拍照/图库方式
 * 
 **/
public class CropHelper {
	public static final String TAG = "CropHelper";

	/**
	 * handleResult tells the three activity results apart by these codes, so they must differ from
	 * any other request codes the caller uses.
	 */
	public static final int REQUEST_CROP = 127, REQUEST_CAMERA = 128,
			REQUEST_GALLERY = 129;

	public static final String CROP_CACHE_FILE_NAME = "crop_cache_file.png";

	/**
	 * Builds a file uri for crop_cache_file.png at the external storage root, suitable as the
	 * CropParams uri.
	 */
	public static Uri buildUri() {
		return Uri
				.fromFile(Environment.getExternalStorageDirectory())
				.buildUpon()
				.appendPath(CROP_CACHE_FILE_NAME).build();
	}

	public static void handleResult(CropHandler handler, int requestCode,
			int resultCode, Intent data) {
		handleResult(handler, null, requestCode, resultCode, data);
	}

	/**
	 * When a fragment is given, follow-up activities are started from it, so their results return
	 * to that fragment rather than to the activity.
	 */
	public static void handleResult(CropHandler handler, Fragment fragment,
			int requestCode, int resultCode, Intent data) {
		if (handler == null)
			return;

		if (resultCode == Activity.RESULT_OK) {
			CropParams cropParams = handler.getCropParams();
			// Every branch below reads the params, so a null value is reported once, before the
			// switch.
			if (cropParams == null) {
				handler.onPhotoCropped(null,
						"CropHandler's params MUST NOT be null!");
				return;
			}
			Activity context = handler.getContext();
			switch (requestCode) {
			case REQUEST_CROP: {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Because of return-data the bitmap comes in the "data" extra. Without it, the
					// output is read from the data uri below.
					Bitmap mPhontBitmap = extras.getParcelable("data");
					if (mPhontBitmap != null) {
						handler.onPhotoCropped(mPhontBitmap, null);
						return;
					}
				}
				// Reached when the crop activity returned no "data" bitmap.
				if (context != null) {
					// Without the bitmap, the output is copied onto the params uri and delivered
					// from that file.
					String path = CropFileUtils.getSmartFilePath(context,
							data.getData());
					// Copies the crop output file to the params uri path. A false result from the
					// copy ends the flow with an error.
					boolean result = CropFileUtils.copyFile(path,
							handler.getCropParams().uri.getPath());
					if (result == false) {
						handler.onPhotoCropped(null,
								"Unknown error occurred!");
						return;
					}
					// The bitmap is decoded from the params uri, not from the crop output, so the
					// copy above must succeed first.
					handler.onPhotoCropped(decodeUriAsBitmap(context,
							handler.getCropParams().uri), null);
				} else {
					handler.onPhotoCropped(null,
							"CropHandler's context MUST NOT be null!");
				}
				return;
			}
			// The picked image's uri goes straight into the crop intent. Nothing is copied to the
			// cache file first.
			case REQUEST_GALLERY: {
				Intent intent = buildCropIntent(handler.getCropParams(),
						data.getData());
				if (fragment != null) {
					fragment.startActivityForResult(intent, REQUEST_CROP);
				} else if (context != null) {
					context.startActivityForResult(intent, REQUEST_CROP);
				} else {
					handler.onPhotoCropped(null,
							"CropHandler's context MUST NOT be null!");
				}
				return;
			}
			// Breaks out of the switch to the code after it, which crops the params uri where the
			// capture intent wrote its photo.
			case REQUEST_CAMERA:
				break;
			default:
				// Unknown request codes are ignored, so a caller can pass every activity result
				// here.
				return;
			}
			// 相机返回时，对缓存文件发起裁剪
			Intent intent = buildCropIntent(handler.getCropParams(),
					handler.getCropParams().uri);
			if (fragment != null) {
				fragment.startActivityForResult(intent, REQUEST_CROP);
			} else if (context != null) {
				context.startActivityForResult(intent, REQUEST_CROP);
			} else {
				handler.onPhotoCropped(null,
						"CropHandler's context MUST NOT be null!");
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelling at any step (camera, gallery or crop) ends up here.
			handler.onPhotoCropped(null, "User Canceled");
		} else {
			handler.onPhotoCropped(null, "An unknown error");
		}
	}

	/**
	 * File.length() is 0 both for a missing file and an empty one, so either case gives false.
	 */
	public static boolean isPhotoReallyCropped(Uri uri) {
		File file = new File(uri.getPath());
		return file.length() > 0;
	}

	/**
	 * Returns true only when the uri is non-null, the file exists and the deletion succeeded. Any
	 * other outcome is logged and returns false.
	 */
	public static boolean clearCachedCropFile(Uri uri) {
		boolean result = false;
		if (uri != null) {
			File file = new File(uri.getPath());
			if (file.exists()) {
				result = file.delete();
				if (result) {
					Log.i(TAG, "Cached crop file cleared.");
				} else {
					Log.e(TAG, "Failed to clear cached crop file.");
				}
			} else {
				Log.w(TAG,
						"Trying to clear cached crop file but it does not exist.");
			}
		}
		return result;
	}

	public static Intent buildGalleryIntent() {
		return new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	public static Intent buildCaptureIntent(Uri uri) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
				MediaStore.EXTRA_OUTPUT, uri);
	}

	/**
	 * Because return-data is true, the crop activity is asked to return the bitmap in the "data"
	 * extra, which the REQUEST_CROP branch reads first.
	 */
	public static Intent buildCropIntent(CropParams cropParams, Uri uri) {
		Log.d(TAG, "buildCropIntent...");
		return new Intent("com.android.camera.action.CROP", null)

				.setDataAndType(uri, cropParams.type)
				.putExtra("crop", cropParams.crop)
				.putExtra("scale", cropParams.scale)
				.putExtra("aspectX", cropParams.aspectX)
				.putExtra("aspectY", cropParams.aspectY)
				.putExtra("outputX", cropParams.outputX)
				.putExtra("outputY", cropParams.outputY)
				.putExtra("return-data", true)
				.putExtra("noFaceDetection", true);
	}

	/**
	 * Returns null for a null context or uri, on an IOException, or when the stream cannot be
	 * decoded. The stream is always closed by try-with-resources.
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		Log.d(TAG, "decodeUriAsBitmap...");
		Bitmap bitmap = null;
		if (context == null || uri == null) {
			return null;
		}
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static void cropPhotoFromCamera(CropHandler handler) {
		cropPhotoFromCamera(handler, null);
	}

	public static void cropPhotoFromGallery(CropHandler handler) {
		cropPhotoFromGallery(handler, null);
	}

	/**
	 * The capture intent's output is the params uri. With no fragment, the handler's context must
	 * be non-null or this throws.
	 */
	public static void cropPhotoFromCamera(CropHandler handler, Fragment fragment) {
		if (fragment != null) {
			fragment.startActivityForResult(
					buildCaptureIntent(handler.getCropParams().uri),
					REQUEST_CAMERA);
		} else {
			handler.getContext().startActivityForResult(
					buildCaptureIntent(handler.getCropParams().uri),
					REQUEST_CAMERA);
		}
	}

	public static void cropPhotoFromGallery(CropHandler handler,
			Fragment fragment) {
		// The old cache file is deleted before picking, so a file left by an earlier run is not
		// taken as a new result by isPhotoReallyCropped.
		clearCachedCropFile(handler.getCropParams().uri);
		if (fragment != null) {
			fragment.startActivityForResult(CropHelper.buildGalleryIntent(),
					REQUEST_GALLERY);
		} else {
			handler.getContext().startActivityForResult(
					CropHelper.buildGalleryIntent(), REQUEST_GALLERY);
		}
	}

}
