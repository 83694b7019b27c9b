/*
 * Registers itself for connectivity broadcasts when it is given a listener, and on each broadcast
 * passes NetUtils' current connectivity state to that listener.
 */
package com.dalrira.mobile.meipinjie.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dalrira.mobile.meipinjie.util.NetUtils;

/**
 * 网络变化广播：注册后每次网络变化把是否有网通知给监听者
 */
public class NetChangedReceiver extends BroadcastReceiver {

	private OnNetChangedListener mListener;

	public interface OnNetChangedListener {
		void onNetConnected(boolean isConnected);
	}

	/**
	 * 设置监听并注册自己
	 */
	public void setOnNetChangedListener(Context context,
			OnNetChangedListener listener) {
		mListener = listener;
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, filter);
	}

	/**
	 * 注销自己，没注册过时忽略
	 */
	public void unRegisterSelf(Context context) {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is logged and ignored here.
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
				&& mListener != null) {
			// The state is read from NetUtils at that moment, not from the broadcast's extras.
			mListener.onNetConnected(NetUtils.getInstance().checkNetWork());
		}
	}
}
