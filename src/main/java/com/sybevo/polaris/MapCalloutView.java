package com.sybevo.polaris;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The bubble shown over a selected annotation. It shows one custom view. Its buttons get their
 * clicks, and every other touch on it is taken here, so it never reaches the map below.
 */
public class MapCalloutView extends FrameLayout {

	public MapCalloutView(Context context) {
		super(context);
	}

	/**
	 * Replaces the view shown before, if any.
	 */
	public void setCustomView(View view) {
		removeAllViews();
		addView(view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
