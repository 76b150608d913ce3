/*
 * Taps one dial item in MainActivity's gallery by sending a down and an up at the item's centre.
 * It then runs the main looper one task per 16 ms frame, up to 400 frames, until it is idle, and
 * finishes with AppHost.settle.
 */
package com.solmevex.caltexstationlocator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import java.time.Duration;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import apphost.AppHost;

/** The user taps a dial item. The dial's scroll runs frame by frame until it rests (idle() would spin on it). */
public class DialTap {
	public static void tapDial(MainActivity activity, int position) {
		Gallery dial = (Gallery) activity.findViewById(R.id.dial_gallery);
		// Children are indexed from the first visible position, so the item must be on screen;
		// otherwise getChildAt returns null and the next line throws.
		View item = dial.getChildAt(position - dial.getFirstVisiblePosition());
		// The tap lands at the item's centre; for example, an item with left 120 and width 60
		// gives x 150.
		float x = item.getLeft() + item.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down at the same point, so the gallery sees a tap rather
		// than a drag.
		dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// 400 frames of 16 ms cap the scroll at 6.4 s of clock time.
		for (int frame = 0; frame < 400 && !looper.isIdle(); frame++) {
			looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
		AppHost.settle();
	}
}
