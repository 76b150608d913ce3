package com.solmevex.caltexstationlocator.Dial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The dial's Gallery. DialFragment sets flingShouldMove on each touch-up, before the gallery sees
 * the up event: true when the drag left the selected item unchanged. A fling then moves the dial
 * one item in its direction. After a drag that already changed the item the fling moves nothing,
 * and the dial settles on the item the drag reached.
 */
public class ZMRKGallery extends Gallery {

	public boolean flingShouldMove;

	public ZMRKGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!flingShouldMove)
			return false;

		// A finger moving right brings the item on the left to the centre.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
