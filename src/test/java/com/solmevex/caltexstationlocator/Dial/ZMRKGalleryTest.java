/*
 * Tests the dial widgets on bare activities. The first test flings a ZMRKGallery twice to show
 * that flingShouldMove decides whether a fling changes the selection. The second test shows that
 * GalleryImageAdapter refills a view passed back in, and that DialFragment applies a dial position
 * set before it is added. The runScroll helper steps the main looper and the clock together so the
 * gallery's self-posting scroll can finish.
 */
package com.solmevex.caltexstationlocator.Dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.solmevex.caltexstationlocator.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ZMRKGalleryTest {

	/**
	 * Gallery's scroll posts itself until its time is up, so the clock moves on a frame per task.
	 */
	private static void runScroll() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());

		// 200 frames of 16 ms cap the run at 3.2 s of clock time, so a scroll that keeps posting
		// cannot loop forever.
		for (int frame = 0; frame < 200 && !looper.isIdle(); frame++) {
			looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
	}

	@Test
	public void flingMovesOneItemOnlyWhenAllowed() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ZMRKGallery gallery = new ZMRKGallery(activity, null);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() { return 5; }
			public Object getItem(int position) { return position; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = new View(parent.getContext());
				// Five 60-pixel items in a gallery 300 pixels wide, with the middle one (2)
				// selected.
				item.setLayoutParams(new Gallery.LayoutParams(60, 60));
				return item;
			}
		});
		activity.setContentView(gallery);
		gallery.setSelection(2);
		// Measuring and laying out by hand gives the children positions before the fling.
		gallery.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		gallery.layout(0, 0, 300, 60);
		long now = SystemClock.uptimeMillis();
		// The finger goes from x 200 to x 100, a leftward swipe matching the negative x velocity
		// passed to onFling.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 30, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 30, 0);

		// With flingShouldMove false, the same fling leaves the selection at 2.
		gallery.flingShouldMove = false;
		gallery.onFling(down, up, -3000, 0);
		runScroll();
		assertEquals(2, gallery.getSelectedItemPosition());

		// With flingShouldMove true, even a 3000 px/s fling moves just one item, from 2 to 3.
		gallery.flingShouldMove = true;
		gallery.onFling(down, up, -3000, 0);
		runScroll();
		assertEquals(3, gallery.getSelectedItemPosition());
	}

	@Test
	public void theDialRefillsTheItemViewItIsGivenAndTakesAPositionSetBeforeItIsShown() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		List<Drawable> images = Arrays.<Drawable>asList(new ColorDrawable(1), new ColorDrawable(2), new ColorDrawable(3));
		GalleryImageAdapter adapter = new GalleryImageAdapter(activity, images, Arrays.asList("Favourites", "Amenities", "Nearby"));
		Gallery parent = new Gallery(activity);
		// The view made for position 0 is passed back as the convert view for position 2, and the
		// adapter returns that same object relabelled "Nearby".
		View first = adapter.getView(0, null, parent);
		adapter.getView(1, null, parent);
		DialItem item = (DialItem) adapter.getView(2, first, parent);
		assertSame(first, item);
		assertEquals("Nearby", item.textView.getText().toString());

		DialFragment dial = new DialFragment();
		// The position is set before the fragment is added; it must still be selected once the
		// transaction has run and the view exists.
		dial.switchToDialPosition(DialFragment.FUELS_DIAL_POSITION);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dial).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals(DialFragment.FUELS_DIAL_POSITION, ((Gallery) dial.getView().findViewById(R.id.dial_gallery)).getSelectedItemPosition());
	}
}
