/*
 * Tests ErrorDisplayer's one-alert-at-a-time behaviour with a delegate that logs each button
 * callback into clicks. While an alert is up, a further DisplayErrorWithTitle call shows nothing.
 * Closing the alert with a button or with Back lets the next call build a new dialog. The log
 * shows that each button reports the title of the alert it belonged to, and that Back reports
 * nothing.
 */
package com.solmevex.caltexstationlocator.ErrorDisplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ErrorDisplayerTest {

	/**
	 * Each delegate call appends "kind:title;", so the final string records every callback in
	 * order.
	 */
	private final StringBuilder clicks = new StringBuilder();

	private final AlertDialogDelegate delegate = new AlertDialogDelegate() {
		public void positiveButtonClick(String alertTitle) { clicks.append("positive:" + alertTitle + ";"); }
		public void negativeButtonClick(String alertTitle) { clicks.append("negative:" + alertTitle + ";"); }
		public void neutralButtonClick(String alertTitle) { clicks.append("neutral:" + alertTitle + ";"); }
	};

	@Test
	public void buttonReportsTheAlertTitleAndFreesTheNextAlert() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// This overload takes three button labels, with the third one null.
		ErrorDisplayer.DisplayErrorWithTitle("Turn On Location", "Location is off", "Cancel", "Settings", null, activity, delegate);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// An error reported while the alert is up shows nothing, and its title is not the alert's.
		ErrorDisplayer.DisplayErrorWithTitle("Unable to Retrieve Route", "No connection", activity, delegate);
		// The negative click reports "Turn On Location", the title of the alert actually shown,
		// not the title from the call that was suppressed.
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs any work the click posted before the next alert is
		// requested.
		ShadowLooper.idleMainLooper();

		ErrorDisplayer.DisplayErrorWithTitle("Thank You", "Feedback sent", activity, delegate);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// A different dialog object shows that the first alert was released and a new one was
		// built.
		assertNotSame(first, second);
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Exactly two callbacks: the suppressed "Unable to Retrieve Route" alert never produced
		// one.
		assertEquals("negative:Turn On Location;positive:Thank You;", clicks.toString());
	}

	@Test
	public void alertClosedWithBackFreesTheNextAlert() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ErrorDisplayer.DisplayErrorWithTitle("Thank You", "Feedback sent", activity, delegate);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Back closes the dialog without pressing any button.
		first.onBackPressed();
		ShadowLooper.idleMainLooper();

		ErrorDisplayer.DisplayErrorWithTitle("Thank You", "Feedback sent", activity, delegate);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Only the second alert's click is logged, so closing with Back called no delegate method.
		assertEquals("positive:Thank You;", clicks.toString());
	}
}
