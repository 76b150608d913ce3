/*
 * Checks that AutoResizeTextView, laid out in a 200 by 60 pixel box, shrinks its text from 40 px
 * until the layout fits the height inside the padding. When even the set minimum of 10 is too
 * tall, the size stops at that minimum. Native graphics mode gives real text measurement.
 */
package com.solmevex.caltexstationlocator.StationDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {

	/**
	 * Measures and lays out at exactly 200 by 60, so the resize works against a fixed box.
	 */
	private static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 60);
	}

	@Test
	public void textShrinksUntilItFitsButNotBelowTheMinimum() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AutoResizeTextView textView = new AutoResizeTextView(activity,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "40px").build());
		textView.setLayoutParams(new ViewGroup.LayoutParams(200, 60));
		textView.setMinTextSize(10);

		textView.setText("Station on a rather long road");
		layOut(textView);
		float fittedSize = textView.getTextSize();
		assertTrue(fittedSize > 10 && fittedSize < 40);
		assertTrue(textView.getLayout().getHeight() <= 60 - textView.getCompoundPaddingTop() - textView.getCompoundPaddingBottom());

		// Twenty repeats fit at no size, so the size settles at the minimum.
		textView.setText("Station on a rather long road, ".repeat(20));
		layOut(textView);
		assertEquals(10, textView.getTextSize(), 0);
	}
}
