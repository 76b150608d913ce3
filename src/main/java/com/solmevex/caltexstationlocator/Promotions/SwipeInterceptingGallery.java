package com.solmevex.caltexstationlocator.Promotions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

/**
 * The promotions Gallery. Each page holds a ScrollView, which takes every touch that starts on it,
 * so a plain Gallery would never see a swipe. This one takes over a move that is mostly horizontal
 * before the ScrollView starts scrolling; vertical moves stay with the ScrollView.
 */
public class SwipeInterceptingGallery extends Gallery {

	private final int touchSlop;
	private float downX;
	private float downY;

	public SwipeInterceptingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float distanceX = Math.abs(event.getX() - downX);
			float distanceY = Math.abs(event.getY() - downY);

			if (distanceX > touchSlop && distanceX > distanceY) {
				// The down event went to the page, so the gallery is given one where the swipe
				// began, and scrolls from there.
				MotionEvent down = MotionEvent.obtain(event);
				down.setAction(MotionEvent.ACTION_DOWN);
				down.setLocation(downX, downY);
				onTouchEvent(down);
				down.recycle();
				return true;
			}
			break;
		}

		return super.onInterceptTouchEvent(event);
	}
}
