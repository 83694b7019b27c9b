/*
 * Handles a push broadcast by reading its extra JSON and asking the application to open the URL it
 * holds, passing whether the top task is rooted at MainActivity.
 */
package com.dalrira.mobile.meipinjie.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.dalrira.mobile.meipinjie.MeiPinJieApplication;
import com.dalrira.mobile.meipinjie.ui.activity.MainActivity;
import com.google.gson.Gson;

import java.util.List;

/**
 * 极光推送：用户点开通知后打开消息中的页面
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Gson returns null for a null extra string; that case passes a null url on to
		// openWebActivity.
		JsonMsg msg = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), JsonMsg.class);
		// 主页面是否已打开（应用的任务以MainActivity为底）
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		// getRunningTasks(1) returns at most the topmost task, so only that task's base activity
		// is checked.
		boolean isTop = !tasks.isEmpty()
				&& MainActivity.class.getName().equals(tasks.get(0).baseActivity.getClassName());
		MeiPinJieApplication.getInstance().openWebActivity(msg == null ? null : msg.url, isTop);
	}
}
