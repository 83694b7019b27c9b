/*
 * Converts dip to device pixels; e.g. 3 dip at density 1.5 is 4.5, and adding 0.5 gives 5 after
 * the int cast.
 */
package com.dalrira.mobile.meipinjie.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 屏幕尺寸工具类
 */
public class IgnitedScreens {

	/**
	 * dip 转像素(四舍五入)
	 */
	public static int dipToPx(Context context, int dip) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
		return (int) (px + 0.5f);
	}
}
