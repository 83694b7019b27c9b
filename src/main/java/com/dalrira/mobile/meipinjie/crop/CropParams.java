/*
 * Crop settings that default to a square 1:1 crop of any image type, scaled to 300 by 300 pixels.
 */
package com.dalrira.mobile.meipinjie.crop;

import android.net.Uri;

/**
 * 裁剪参数，CropHelper.buildCropIntent 读取这些字段
 */
public class CropParams {

	/**
	 * 拍照输出/裁剪用的缓存文件
	 */
	public Uri uri;

	public String type;
	public String crop;

	public boolean scale;

	public int aspectX;
	public int aspectY;

	public int outputX;
	public int outputY;

	public CropParams() {
		// Each instance asks CropHelper.buildUri for its own Uri.
		uri = CropHelper.buildUri();
		type = "image/*";
		crop = "true";
		scale = true;
		aspectX = 1;
		aspectY = 1;
		outputX = 300;
		outputY = 300;
	}
}
