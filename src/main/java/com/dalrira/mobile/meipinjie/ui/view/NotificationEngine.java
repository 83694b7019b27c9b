/*
 * Posts and clears status-bar notifications through NotificationManager, reusing one Notification
 * object per engine. setPendingIntent must be called before sendNotification, because the intent
 * set there becomes the notification's click action. The static field records the engine passed to
 * the last send and is cleared by cleanNotification.
 */
package com.dalrira.mobile.meipinjie.ui.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * 通知栏引擎类
 * 
 */
public class NotificationEngine {

	private Notification m_Notification;
	private PendingIntent m_PendingItent;
	private NotificationManager m_NotificationManager;
	private Context mContext;
	public static NotificationEngine mNotificationEngine = null;

	public static final int DOWNING = 0; // 正在下载
	public static final int DOWNED = 1; // 下载完毕

	public NotificationEngine(Context context) {
		mContext = context;
		m_NotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Shared by every send from this engine, so a field set by one call, such as the icon,
		// carries into the next.
		m_Notification = new Notification();
	}

	/**
	 * 当通知栏有消息时，点击消息发出的意图
	 * 
	 * @param mIntent
	 */
	public void setPendingIntent(Intent mIntent) {
		// 如果此PendingIntent已经存在，保留它并且在其内部的Intent中使用replaceExtras来替换掉新的Extra数据。
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every call uses request code 0, so intents that compare equal share one PendingIntent.
		m_PendingItent = PendingIntent.getActivity(mContext, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 发出通知栏通知
	 * 
	 * @mNotification NotificationEngine
	 * @drawableID int 通知条的图标
	 * @tickerText String 通知条的标题
	 * @title String 通知的标题
	 * @message String 通知的文字
	 * @Notification_ID int 通知的ID 重复的ID 将销毁之前重复的通知栏
	 */
	public void sendNotification(NotificationEngine mNotification,
			int drawableID, String tickerText, String title, String message,
			int Notification_ID) {

		// A zero id keeps whichever icon the notification had before.
		if (drawableID != 0)
			m_Notification.icon = drawableID;
		mNotificationEngine = mNotification;
		m_Notification.tickerText = tickerText;
		// The assignment replaces any other flags.
		m_Notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动清除通知
		m_Notification.setLatestEventInfo(mContext, title, message,
				m_PendingItent);

		// A repeated id replaces the earlier notification that has the same id.
		m_NotificationManager.notify(Notification_ID, m_Notification);
	}

	/**
	 * 清除指定ID通知栏
	 * 
	 * @Notification_ID int
	 */
	public void cleanNotification(int Notification_ID) {
		m_NotificationManager.cancel(Notification_ID);
		// The static field is cleared whichever id was cancelled.
		mNotificationEngine = null;
	}

	/**
	 * 清除所有通知栏
	 */
	public void ckeanAllNotification() {
		m_NotificationManager.cancelAll();
	}

}
