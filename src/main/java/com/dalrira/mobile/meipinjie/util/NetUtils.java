/*
 * Singleton that answers whether a network is connected, using the application's shared context so
 * callers need no Context of their own.
 */
package com.dalrira.mobile.meipinjie.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrira.mobile.meipinjie.MeiPinJieApplication;

/**
 * 网络状态工具类
 */
public class NetUtils {

	private static NetUtils mInstance;

	public static synchronized NetUtils getInstance() {
		if (mInstance == null)
			mInstance = new NetUtils();
		return mInstance;
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public boolean checkNetWork() {
		ConnectivityManager cm = (ConnectivityManager) MeiPinJieApplication
				.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and counts as offline, as does a network that is not yet
		// connected.
		return info != null && info.isConnected();
	}
}
