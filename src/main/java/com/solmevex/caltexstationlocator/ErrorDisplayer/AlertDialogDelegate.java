/*
 * Callbacks for alert buttons, each given the title of the alert that was clicked.
 */
package com.solmevex.caltexstationlocator.ErrorDisplayer;

public interface AlertDialogDelegate {
	public void positiveButtonClick(String alertTitle);
	public void negativeButtonClick(String alertTitle);
	public void neutralButtonClick(String alertTitle);
}
