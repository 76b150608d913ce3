/*
 * Shows one modal alert at a time using static state shared by every call: a title and a builder.
 * Each public overload goes through showAlert, which fills the builder, attaches click listeners
 * that report to an optional delegate, and shows the dialog. Each button and the Back cancel reset
 * the builder through freeDialogAlertInstance, which lets the next alert appear.
 */
package com.solmevex.caltexstationlocator.ErrorDisplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ErrorDisplayer {
	/**
	 * The title of the alert on screen, set when it is built; button callbacks read it at click
	 * time.
	 */
	private static String alertTitle;
	/**
	 * This stays non-null from the moment an alert is built until it is closed, by a button or Back.
	 */
	private static AlertDialog.Builder alertDialogBuilder = null;
	public static void DisplayErrorWithTitle(String title, String msgStr,
			Context context) {
		DisplayErrorWithTitle(title, msgStr, context, null);
	}

	public static void DisplayErrorWithTitle(String title, String msgStr,
			Context context, AlertDialogDelegate delegate) {
		showAlert(title, msgStr, context, null, null, null, delegate);
	}


	/**
	 * Null button texts count as absent, so passing all three as null gives the same single OK
	 * button as the shorter overloads.
	 */
	public static void DisplayErrorWithTitle(String title, String msgStr,
			String positiveButtonText, String negativeButtonText, String neutralButtonText, Context context, AlertDialogDelegate delegate) {
		showAlert(title, msgStr, context, positiveButtonText, negativeButtonText, neutralButtonText, delegate);
	}

	
	/**
	 * A call made while an alert is still open is dropped, not queued. For example, a second error
	 * that arrives before the user taps OK is never shown.
	 */
	private static void showAlert(String title, String msgStr, Context context, String positiveButtonMsg, String negativeButtonMsg, String neutralButtonMsg, final AlertDialogDelegate delegate) {
		// Only one alert is shown at a time; the builder is released when the alert is closed
		if (alertDialogBuilder == null) {
			alertTitle = title;
			alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(msgStr);
			if (positiveButtonMsg != null) {
				alertDialogBuilder.setPositiveButton(positiveButtonMsg,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (delegate != null)
									delegate.positiveButtonClick(alertTitle);
								// The builder is cleared only after the delegate returns, so an
								// alert the delegate opens from this callback finds the builder
								// still set and is dropped.
								ErrorDisplayer.freeDialogAlertInstance();
							}
						});
			} else if (positiveButtonMsg == null && negativeButtonMsg == null && neutralButtonMsg == null) {
				alertDialogBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (delegate != null)
									delegate.positiveButtonClick(alertTitle);
								ErrorDisplayer.freeDialogAlertInstance();
							}
						});
			}

			if (negativeButtonMsg != null) {
				alertDialogBuilder.setNegativeButton(negativeButtonMsg,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (delegate != null)
									delegate.negativeButtonClick(alertTitle);
								ErrorDisplayer.freeDialogAlertInstance();
							}
						});
			}

			if (neutralButtonMsg != null) {
				alertDialogBuilder.setNeutralButton(neutralButtonMsg,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (delegate != null)
										delegate.neutralButtonClick(alertTitle);
								ErrorDisplayer.freeDialogAlertInstance();
							}
						});
			}

			// Back closes the dialog without any button, so the builder must be released here too,
			// or every later alert would be blocked.
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					ErrorDisplayer.freeDialogAlertInstance();
				}
			});
			alertDialogBuilder.show();
		}		
	}

	/**
	 * This resets only the open-alert marker and does not dismiss the dialog, so a call while an
	 * alert is visible lets a second alert stack on top of it.
	 */
	public static void freeDialogAlertInstance() {
		alertDialogBuilder = null;
	}
}
