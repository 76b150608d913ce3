/*
 * Builds the top bar of the feedback screen: a "Rate Our Service" title, a Send button on the
 * right and a Cancel button on the left. It also registers itself as the MainActivity's current
 * top fragment. Send does anything only while isEnabled is true: it hides the keyboard and shows a
 * thank-you alert, and only the alert's positive button makes the activity send the feedback and
 * close the modal view. Cancel hides the keyboard and closes the modal view without sending.
 * Callers change the send state through setIsEnabled, which keeps the flag and the button's
 * appearance in step.
 */
package com.solmevex.caltexstationlocator.StationFeedback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.ErrorDisplayer.AlertDialogDelegate;
import com.solmevex.caltexstationlocator.ErrorDisplayer.ErrorDisplayer;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.NavigationBarFragment;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.ViewHighlighterOnTouchListener;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

public class FeedbackNavigationBarFragment extends NavigationBarFragment {

	/**
	 * This field hides the parentActivity inherited from NavigationBarFragment; code in this class
	 * uses this one, which onActivityCreated assigns.
	 */
	public MainActivity parentActivity;
	private TextView textView;
	private Button sendButton;
	private Button cancelButton;
	/**
	 * Starts false, so Send ignores clicks until setIsEnabled(true) is called.
	 */
	private boolean isEnabled = false;
	
	public static final String LOG_TAG = "FeedbackNavigationBarFragment";
	  
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = (MainActivity)getActivity();
		parentActivity.currentTopFragment = this;
		LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		textView = (TextView) inflater.inflate(R.layout.navigation_bar_textview, null);
			
		textView.setText("Rate Our Service");
		
		addMiddleView(textView, false);
		
		
		// Right Button //
		sendButton = (Button)inflater.inflate(R.layout.navigation_bar_button, null);
		sendButton.setText("Send");

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is checked as well as the button's enabled state, because calling
				// setSendButtonState directly changes the button but not this flag.
				if(isEnabled) {
					ZMRKLog.v(LOG_TAG, "Button Clicked");
					InputMethodManager in = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				    // The keyboard is hidden before the dialog is shown, using the button's window
				    // token.
				    in.hideSoftInputFromWindow(sendButton.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					ErrorDisplayer.DisplayErrorWithTitle("Thank You", "Your feedback has been sent.", parentActivity, new AlertDialogDelegate() {
						@Override
						public void positiveButtonClick(String alertTitle) {
							
							// Feedback is stored and synced only when the user confirms the alert;
							// the neutral and negative buttons leave the screen open and send
							// nothing.
							parentActivity.sendFeedback();
							parentActivity.onModalViewFinished();
						}
						@Override
						public void neutralButtonClick(String alertTitle) {
							
						}
						@Override
						public void negativeButtonClick(String alertTitle) {
							
						}
					});
				}
			}
		});
		addRightView(sendButton,false);
		sendButton.setOnTouchListener(new ViewHighlighterOnTouchListener(sendButton));

		// Left Button ////////////////////////////////////////
		cancelButton = (Button)inflater.inflate(R.layout.navigation_bar_button, null);
		cancelButton.setText("Cancel");

		cancelButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Cancel stores nothing; it only hides the keyboard and asks the activity to close
				// the modal view.
				ZMRKLog.v("Setting","Cancel Click");
				InputMethodManager in = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    in.hideSoftInputFromWindow(cancelButton.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				parentActivity.onModalViewFinished();
				
			}
		});
		cancelButton.setOnTouchListener(new ViewHighlighterOnTouchListener(cancelButton));
		addLeftView(cancelButton,false);
		

		this.setBackgroundResource(R.drawable.topbar);

		centralizeMiddleView();
	}

	/**
	 * A disabled Send button is drawn at alpha 122 of 255, roughly half opacity, and an enabled
	 * one at 255. mutate() gives this button its own drawable state, so the alpha change does not
	 * reach other views that share the same background resource.
	 */
	public void setSendButtonState(Boolean state)
	{
		if(state == false)
		{
			sendButton.setEnabled(false);
			sendButton.getBackground().mutate().setAlpha(122);
			
		}
		else
		{
			sendButton.setEnabled(true);
			sendButton.getBackground().mutate().setAlpha(255);
			
		}
	}
	/**
	 * Sets the click guard and the button's enabled look together, so the two cannot drift apart.
	 */
	public void setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
		setSendButtonState(isEnabled);
	}
	
}
