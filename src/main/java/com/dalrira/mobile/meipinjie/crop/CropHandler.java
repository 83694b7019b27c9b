/*
 * Callback contract for CropHelper: it supplies the crop settings and the launching activity, and
 * receives either a bitmap with a null error or a null bitmap with an error text.
 */
package com.dalrira.mobile.meipinjie.crop;

import android.app.Activity;
import android.graphics.Bitmap;

public interface CropHandler {

	public CropParams getCropParams();

	public Activity getContext();

	public void onPhotoCropped(Bitmap photo, String error);

}
