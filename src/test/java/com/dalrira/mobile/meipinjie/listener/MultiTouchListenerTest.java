/*
 * Checks the press counting in MultiTouchListener. Each ACTION_DOWN that comes soon enough after
 * the previous one raises the count passed to onMultiTouch, and a longer gap restarts the count at
 * 1. Time is advanced with the main looper's idleFor between presses, which moves the SystemClock
 * the listener sees.
 */
package com.dalrira.mobile.meipinjie.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiTouchListenerTest {

	@Test
	public void countsPressesWithinTheIntervalThenStartsOver() {
		List<Integer> counts = new ArrayList<Integer>();
		MultiTouchListener l = new MultiTouchListener() {
			public boolean onMultiTouch(View v, MotionEvent e, int n) {
				counts.add(n);
				return true;
			}
		};
		View v = new View(RuntimeEnvironment.getApplication());
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0);
		MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0);
		// The first down reports 1. The up triggers no callback, because only four counts are
		// recorded for four downs.
		l.onTouch(v, down);
		l.onTouch(v, up);
		// Presses come at +200, +400 and +660 ms. The two 200 ms gaps give 2 and 3, but the 260 ms
		// gap resets the count to 1, so the limit lies between 200 and 260 ms.
		for (int ms : new int[] {200, 200, 260}) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
			l.onTouch(v, down);
		}
		assertEquals(Arrays.asList(1, 2, 3, 1), counts);
	}
}
