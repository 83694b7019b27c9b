/*
 * Counts clicks that arrive within an interval of each other (250 ms by default) and reports the
 * total once, after a quiet interval passes. Each click stamps lastClickTime and posts a delayed
 * check. Only the check belonging to the latest click still finds its own time stored, so it alone
 * calls onMultiClick and resets the count.
 */
package com.dalrira.mobile.meipinjie.listener;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

/*
 * 连续点击。双击、三连击、等等
 */
public abstract class MultiClickListener implements View.OnClickListener {

	private static final String TAG = "MultiClickListener";
	private long lastClickTime;//上次点击时间
	private int clickCount;//连续点击次数
	private long multiClickInterval;//连续点击的间隔时间

	public MultiClickListener() {
		this(250);
	}

	public MultiClickListener(long interval) {
		multiClickInterval = interval;
		lastClickTime = 0;
		clickCount = 0;
	}

	@Override
	public void onClick(final View v) {
		final long currentTime = SystemClock.uptimeMillis();
		// 记录最后一次点击时间
		lastClickTime = currentTime;
		synchronized (this) {
			clickCount++;
		}
		// 间隔时间内没有新的点击，才回调连续点击次数
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checks from earlier clicks fail here because a newer click has overwritten
				// lastClickTime.
				if (currentTime == lastClickTime) {
					synchronized (MultiClickListener.this) {
						onMultiClick(v, clickCount);
						clickCount = 0;
					}
				}
			}
		}, multiClickInterval);
	}

	public abstract void onMultiClick(View v, int mClickCount);
}
