/*
 * Static device and app facts plus whitespace stripping. getOnlyID prefers the system ANDROID_ID
 * and otherwise uses a random UUID kept in private preferences, so the fallback stays the same
 * across restarts until app data is cleared.
 */
package com.dalrira.mobile.meipinjie.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.dalrira.mobile.meipinjie.MeiPinJieApplication;

import java.util.UUID;

/**
 * 通用工具类
 */
public class Util {

	/**
	 * 备用设备ID保存在这个普通(不加密)的 SharedPreferences 中
	 */
	private static final String DEVICE_PREFS = "device_id";
	private static final String DEVICE_PREFS_KEY = "uuid";

	/**
	 * 设备唯一ID：优先取 ANDROID_ID，取不到时生成一个 UUID 并保存，以后一直返回同一个值
	 */
	public static String getOnlyID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A blank ANDROID_ID also takes the fallback, not only a null one.
		if (StringUtils.isNullOrEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences(DEVICE_PREFS,
					Context.MODE_PRIVATE);
			id = sp.getString(DEVICE_PREFS_KEY, "");
			if (StringUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				// commit writes synchronously, so the id is stored before it is returned.
				sp.edit().putString(DEVICE_PREFS_KEY, id).commit();
			}
		}
		return id;
	}

	/**
	 * 当前版本名(versionName)，取不到时返回 ""
	 */
	public static String getVersion() {
		Context context = MeiPinJieApplication.getInstance().getContext();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 系统 SDK 版本号
	 */
	public static int getAndroidSDK() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 去掉空格、制表符和换行(base64 图片数据放进 js 字符串前使用)
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Only these four characters are removed: "a b\r\n" becomes "ab", while a form feed or
			// a non-breaking space stays.
			dest = str.replaceAll("[ \\t\\r\\n]", "");
		}
		return dest;
	}
}
