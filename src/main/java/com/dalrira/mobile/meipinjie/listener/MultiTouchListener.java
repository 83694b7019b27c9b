/*
 * Counts ACTION_DOWN presses that arrive within an interval of each other (250 ms by default).
 * Unlike a final tally, onMultiTouch receives the running count on every press. Each press cancels
 * the pending mRunnable and posts it again, so the reset runs only after a quiet interval. For
 * example, presses at 0, 200 and 400 ms report 1, 2 and 3, and the count returns to 0 at 650 ms.
 * onTouch always returns true, consuming the gesture.
 */
package com.dalrira.mobile.meipinjie.listener;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/*
 * 连续点击的另一种方式，不用在两次点击间设点时间	
 */
public abstract class MultiTouchListener implements View.OnTouchListener {

	private static final String TAG = "MultiTouchListener";
	private long thisTouchTime;// 本次点击时间
	private long lastTouchTime;// 上次点击时间
	private int touchCount;// 连续点击次数
	private long multiTouchInterval;// 连续点击的间隔时间
	private Handler mHandler = new Handler();

	public MultiTouchListener(long interval) {
		multiTouchInterval = interval;
		lastTouchTime = 0;
		touchCount = 0;
	}

	public MultiTouchListener() {
		this(250);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			thisTouchTime = SystemClock.uptimeMillis();// 得到本次点击的时间
			synchronized (this) {
				touchCount++;
			}// 增加触击次数
			synchronized (this) {
				onMultiTouch(v, event, touchCount);// 执行相应触击次数的内容
			}
			// 把等待执行的内容从消息队列中清理
			mHandler.removeCallbacks(mRunnable);
			// 根据当前的触击时间点，再发一条延期消息，消息到了，就相应多触击次数的情况
			mHandler.postDelayed(mRunnable, multiTouchInterval);
			lastTouchTime = thisTouchTime;
		}
		return true;
	}

	// mRunnable这个线程（消息）的作用就是完成，为再次点击初始化相应的数据
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// The two times are equal after every handled press, so the removeCallbacks in onTouch
			// is what stops earlier presses from resetting the count.
			if (thisTouchTime == lastTouchTime) {
				synchronized (MultiTouchListener.this) {
					touchCount = 0;
				}
			}
		}
	};

	public abstract boolean onMultiTouch(View v, MotionEvent event,
			int mTouchCount);

}
