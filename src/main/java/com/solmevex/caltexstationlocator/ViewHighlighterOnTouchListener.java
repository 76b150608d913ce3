/*
 * Touch listener that holds the View given at construction. onTouch returns false, so the view's
 * normal touch handling and click listeners still run.
 */
package com.solmevex.caltexstationlocator;

import android.view.MotionEvent;
import android.view.View;

public class ViewHighlighterOnTouchListener implements View.OnTouchListener {
    final View view;

    public ViewHighlighterOnTouchListener(final View view) {
        this.view = view;
    }

    // Never consumes the touch event
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        return false;
    }

}
