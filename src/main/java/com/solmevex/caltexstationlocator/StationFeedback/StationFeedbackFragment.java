/*
 * Shows and submits the rating and feedback form for one station. onCreateView registers the
 * fragment with MainActivity, logs a view event for the station and binds the edit text, rating
 * bar and checkbox. onActivityCreated then focuses the text box, toggles the keyboard after 200 ms
 * and wires up the three controls, so setStation and setDefaultRating must be called before the
 * fragment is shown. Rating and text changes feed the activity's send-button state, and the
 * checkbox writes a stored preference. sendFeedback builds a Feedback entity from the form, queues
 * it, links it to the station and asks the activity to sync.
 */
package com.solmevex.caltexstationlocator.StationFeedback;

import Analytic.AnalyticController;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.Feedback;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.util.HashMap;

public class StationFeedbackFragment extends Fragment{

	MainActivity parentActivity;
	EditText feedbackEditText;
	RatingBar ratingBar;
	CheckBox feedbackCheckBox;
	
	private Station station;
	private int defaultRating;

	public void setStation(Station station) {
		this.station = station;
	}
	public void setDefaultRating(int rating) {
		defaultRating = rating;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		parentActivity = (MainActivity) getActivity();
		setParentActivityPage();
		
		// station must already be set here, since its ID is read right away.
		AnalyticController.addAnalyticsStationFeedbackView(station.getStationID());
		//  Inflate the main layout
		View stationFeedbackFragmentView = inflater.inflate(R.layout.feedback_fragment, container, false);
		
		// Link local views with the XML defined views
		feedbackEditText = (EditText) stationFeedbackFragmentView.findViewById(R.id.station_feedback_edittext);
		ratingBar = (RatingBar) stationFeedbackFragmentView.findViewById(R.id.station_feedback_rating_bar);
		feedbackCheckBox = (CheckBox) stationFeedbackFragmentView.findViewById(R.id.station_feedback_checkbox);
		
		parentActivity.pushMiddleViewUp();
		parentActivity.removeSplashScreen();
		
		return stationFeedbackFragmentView;
	}
	
	public void setUpRatingBar()
	{
		// Set up Rating Bar //////////////////////////////////////////////////////////////////
		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The keyboard is hidden and the send state refreshed only while the fragment
				// still has its activity.
				if(StationFeedbackFragment.this.parentActivity !=null)
				{
					InputMethodManager in = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(feedbackEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					updateSendButtonState();
				}
				// A zero rating is pushed back up to 1, so once this listener is in place the bar
				// cannot stay at zero. The setRating(1) call fires this listener again with a
				// rating of 1.
				if(rating == 0)
				{
					ratingBar.setRating(1);
				}
			}
		});

		// The default is applied after the listener is attached. For example, a default of 3 fires
		// the listener once and also enables Send straight away, while a default of 0 leaves the
		// send state untouched here.
		ratingBar.setRating(defaultRating);
		if(defaultRating > 0)
		{
			parentActivity.setFeedbackSendState(true);
		}
	}
	

	public void setUpEditText()
	{
		// Set up Feedback Edit Text //////////////////////////////////////////////////////////////////
		feedbackEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSendButtonState();

				}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Previously saved feedback text is filled in. The watcher is added first, so this setText
		// also schedules a send-state update.
		if(station != null)
		{
			Feedback feedback = station.getFeedback();
			if(feedback!=null)
			{
				String feedbackText = feedback.getFeedbackText();
				if(feedbackText!=null && feedbackText.length() >0 )
				{
					feedbackEditText.setText(feedbackText);
					parentActivity.setFeedbackSendState(true);
				}
			}
		}
	}
	public void setUpCheckBox()
	{
		// Set up Check Box//////////////////////////////////////////////////////////////////
		feedbackCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				InputMethodManager in = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(feedbackEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				String checkString = "";
	            if (isChecked) {
	            	checkString = "1";
	            } else {
	            	checkString = "0";
	            }
	            ApplicationVariables.StoreVariable(parentActivity, "allow_feedback_alert", checkString);
			}
		});
		
		// Both "" and "1" check the box; any other stored value, such as "0", leaves it unchecked.
		String checkString = ApplicationVariables.RetrieveVariable(parentActivity, "allow_feedback_alert");
		if(checkString.equals("") || checkString.equals("1"))
		{
			feedbackCheckBox.setChecked(true);
		}
		else
		{
			feedbackCheckBox.setChecked(false);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// toggleSoftInput flips the keyboard's state, so the delayed call opens it only if it is
		// hidden when the 200 ms have passed.
		feedbackEditText.requestFocus();
		feedbackEditText.postDelayed(new Runnable() {

	        @Override
	        public void run() {
	            InputMethodManager keyboard = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	            keyboard.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }, 200);
		
		// These setups need the views bound in onCreateView and the activity set there.
		setUpRatingBar();
		setUpEditText();
		setUpCheckBox();
	}
	
	private void updateSendButtonState()
	{
		// Each call posts its own check 500 ms later, and every posted check runs, so the most
		// recent one decides the final state.
		Handler handler = new  Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Either a positive rating or any non-empty text enables Send. For example, rating
				// 0 with text "" disables it, and rating 0 with text "a" enables it.
				if(ratingBar.getRating() > 0|| feedbackEditText.getText().toString().length() > 0)
				{
					parentActivity.setFeedbackSendState(true);
				}
				else
				{
					parentActivity.setFeedbackSendState(false);
				}
				
			}
		}, 500);
	}
	
	public void setParentActivityPage()
	{
		// Records the feedback subpage and makes this fragment the activity's current middle
		// fragment.
		parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.FEEDBACK_VIEW;
		parentActivity.currentMiddleFragment = this;
	}
	
	public void sendFeedback() {
		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		HashMap<String, Object> coreDataAttributes = new HashMap<String, Object>();
		HashMap<String, Object> attributeNSDateProperties = new HashMap<String, Object>();
		
		String fb = feedbackEditText.getText().toString();
		// The float rating is truncated to an int, so 3.5 would be stored as 3.
		int ratingValue = (int)ratingBar.getRating();

		// Add  the feedback
		String deviceID = ApplicationVariables.RetrieveVariable(parentActivity, "deviceID");
		coreDataAttributes.put("deviceID",deviceID);
		coreDataAttributes.put("feedbackText",fb);
		coreDataAttributes.put("stationID",station.getStationID());
		String timeStamp = Utility.getCurrentTimeInGMT();
		coreDataAttributes.put("timeStamp", timeStamp);
		coreDataAttributes.put("rating", ratingValue);

		// The entity is created from the attribute map, inserted and queued, then linked to the
		// station, and the station is updated before sync is requested.
		Feedback feedbackEntity = (Feedback) coreDataManager.createEntityWithNameAndAttributes("Feedback", coreDataAttributes);
		coreDataManager.insertEntity("Feedback", feedbackEntity);
		coreDataManager.addEntityToQueue("Feedback", feedbackEntity);
		station.setFeedback(feedbackEntity);
		coreDataManager.updateEntity("Station", station);
		AnalyticController.addAnalyticsRating();
		// The rating event is logged on every send; the feedback event is logged only when some
		// text was entered.
		if(!fb.equals(""))
		{
			AnalyticController.addAnalyticsFeedback();
		}
		parentActivity.sync();	}
		
	
	@Override
	public void onDestroyView() {
		// The keyboard is hidden before super.onDestroyView, while the edit text's window token
		// can still be read. The bottom container is shown again afterwards.
		InputMethodManager in = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(feedbackEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.onDestroyView();
		parentActivity.bottomContainer.setVisibility(View.VISIBLE);
	}
}
