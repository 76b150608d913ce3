/*
 * Checks that SwipeInterceptingGallery turns the page on a horizontal drag but passes a vertical
 * drag to the ScrollView page beneath it. It builds a three-page gallery of 300 by 200 scroll
 * views in a bare activity, each holding content 1000 pixels high. It then drags slowly through
 * lists of points, runs the scroll frames and checks the selected position and the page's scroll.
 */
package com.solmevex.caltexstationlocator.Promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ScrollView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SwipeInterceptingGalleryTest {

	/**
	 * Filled by the adapter as pages are built, so the test can read page 1's scroll position.
	 */
	private final ScrollView[] pages = new ScrollView[3];

	private static void runScroll() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());

		// Runs at most 200 frames, each one task plus 16 ms of clock, so a scroll that never
		// settles cannot hang the test.
		for (int frame = 0; frame < 200 && !looper.isIdle(); frame++) {
			looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
	}

	/**
	 * A slow drag through the given points, so that it ends without a fling.
	 */
	private static void drag(Gallery gallery, float... xy) {
		long downTime = SystemClock.uptimeMillis();

		// Points come as x,y pairs: the first pair is the touch-down, the last the lift, and the
		// pairs are 600 ms apart because i steps by two.
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(downTime, downTime + 300 * i, action, xy[i], xy[i + 1], 0);
			gallery.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void horizontalSwipeOnAScrollViewTurnsThePageAndVerticalOneScrolls() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		SwipeInterceptingGallery gallery = new SwipeInterceptingGallery(activity, null);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() { return pages.length; }
			public Object getItem(int position) { return position; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				ScrollView page = new ScrollView(parent.getContext());
				page.setLayoutParams(new Gallery.LayoutParams(300, 200));
				View content = new View(parent.getContext());
				// Content taller than the 200-pixel page gives the ScrollView room to scroll.
				content.setMinimumHeight(1000);
				page.addView(content);
				pages[position] = page;
				return page;
			}
		});
		activity.setContentView(gallery, new ViewGroup.LayoutParams(300, 200));
		runScroll();

		// A leftward drag from x 280 to 30 along y 100 that holds still at the end, moving from
		// page 0 to page 1.
		drag(gallery, 280, 100, 200, 100, 100, 100, 30, 100, 30, 100);
		runScroll();
		assertEquals(1, gallery.getSelectedItemPosition());

		// An upward drag at x 150 from y 180 to 40 leaves the page unchanged but scrolls page 1's
		// content.
		drag(gallery, 150, 180, 150, 120, 150, 40, 150, 40);
		runScroll();
		assertEquals(1, gallery.getSelectedItemPosition());
		assertTrue(pages[1].getScrollY() > 0);
	}
}
