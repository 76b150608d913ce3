/*
 * Drives the settings screen: it finds the views of the inflated layout, fills them from the
 * stored Device, its Status and app preferences, and wires listeners that write changes back. Name
 * and status-message edits are saved when a field loses focus, on the Done key and when the view
 * is destroyed. Status-text and car-type changes go into one copied Status, made on first need and
 * reused while this fragment object lives. Changed entities are updated and queued with the shared
 * core-data manager, then the parent activity syncs them. Alert toggles are kept as "1"/"0"
 * preferences and flash a short-lived dialog, and the lube-oil alert also schedules or cancels the
 * activity's alarm.
 */
package com.solmevex.caltexstationlocator.Settings;

import Analytic.AnalyticController;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.BuildReader;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.Device;
import com.solmevex.caltexstationlocator.LocationController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.MainActivity.MAIN_ACTIVITY_PAGE;
import com.solmevex.caltexstationlocator.MainActivity.MAIN_ACTIVITY_SUBPAGE;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Status;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.util.HashMap;

/**
 * Keeps its state in instance fields. onCreateView must run before any setup step or listener,
 * since each one reads the views found there and parentActivity, which is also set there.
 */
public class SettingFragment extends Fragment
{
	public static final String LOG_TAG = "SettingFragment";
	
	/**
	 * Set in onCreateView from getActivity(). Every preference, dialog, alarm and sync call goes
	 * through it.
	 */
	public MainActivity parentActivity;
	public RelativeLayout scrollViewContainer; 
	public EditText userNameEditText;
	public EditText statusMessageEditText;
	public ImageView carImageView;
	public TextView stationVisitedTextView;
	public TextView promotionViewedTextView;
	public TextView stationRoutedTextView;
	public TextView likeGainedTextView;
	
	public RelativeLayout showLocationContainer;
	public CheckBox showLocationCheckBox;
	
	public RelativeLayout lubeOilChangeAlertContainer;
	public CheckBox lubeOilChangeAlertCheckBox;
	public Spinner lubeOilChangeAlertFrequencySpinner;
	public Button lubeOilChangeAlertFromButton;
	
	public RelativeLayout feedBackAlertContainer;
	public CheckBox feedBackAlertCheckBox;
	
	public RelativeLayout promotionAlertContainer;
	public CheckBox promotionAlertCheckBox;
	
	/**
	 * Set to true each time setAlertDialog shows a dialog.
	 */
	public boolean isShowingSpeedoAlertDialog;
	public RelativeLayout termOfUseContainer;
	/**
	 * Holds the latest dialog shown. Each delayed close uses its own captured reference, so a
	 * newer dialog stored here does not change which one closes.
	 */
	public SpeedoAlertDialog alertDialog;
	
	public TextView releaseTextView;
	public TextView copyrightTextView;
	
	/**
	 * Copy of the device's Status made by generateNewStatusForDevice on first need. It stays null
	 * until then and, once made, is reused by every later status-text and car-type change while
	 * this fragment object lives.
	 */
	public Status newStatus = null;
	/**
	 * Set by the text watchers of both edit fields and cleared after a status save.
	 * saveStatusMessageToCoreData writes only while it is true, so a name edit alone also makes
	 * the next status save run.
	 */
	public boolean hasUpdatedStatus = false;
	/**
	 * Spinner position last stored or set up, used to tell a real frequency change from a repeat
	 * report of the same position.
	 */
	public int spinnerSelection = 0;
	
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
	{
		// Cleared on every view creation, before the fields are filled, so a recreated view starts
		// with no pending status save.
		hasUpdatedStatus = false;
		View view = inflater.inflate(R.layout.settings_fragment, container, false);
		parentActivity = (MainActivity)getActivity();
		// Must follow the parentActivity assignment, since it writes the activity's page fields
		// and registers this fragment as the current middle fragment.
		setParentActivityPage();
		scrollViewContainer = (RelativeLayout)view.findViewById(R.id.setting_scroll_view_container);

		//	User name and status message
		userNameEditText = (EditText)view.findViewById(R.id.setting_account_username_edittext);
		statusMessageEditText = (EditText)view.findViewById(R.id.setting_account_status_edittext);
		carImageView = (ImageView)view.findViewById(R.id.setting_account_car_imageView);
		stationVisitedTextView = (TextView)view.findViewById(R.id.setting_account_station_visited_analytics_number_textview);
		promotionViewedTextView = (TextView)view.findViewById(R.id.setting_account_promotion_viewed_analytics_number_textview);
		stationRoutedTextView = (TextView)view.findViewById(R.id.setting_account_station_routed_analytics_number_textview);
		likeGainedTextView = (TextView)view.findViewById(R.id.setting_account_like_gained_analytics_number_textview);
		
		//	Show location share
		showLocationContainer = (RelativeLayout)view.findViewById(R.id.setting_show_location_container);
		showLocationCheckBox = (CheckBox)view.findViewById(R.id.setting_show_location_checkbox);
		
		//	Lube oil change alert
		lubeOilChangeAlertContainer = (RelativeLayout)view.findViewById(R.id.setting_lube_oil_change_alert_container);
		lubeOilChangeAlertCheckBox = (CheckBox)view.findViewById(R.id.setting_lube_oil_change_alert_checkbox);
		lubeOilChangeAlertFrequencySpinner = (Spinner)view.findViewById(R.id.setting_lube_oil_change_time_frequency_spinner);
		lubeOilChangeAlertFromButton = (Button)view.findViewById(R.id.setting_lube_oil_change_time_from_button);
		
		//	FeedBack Alert
		feedBackAlertContainer = (RelativeLayout)view.findViewById(R.id.setting_feedback_alert_container);
		feedBackAlertCheckBox = (CheckBox)view.findViewById(R.id.setting_feedback_alert_checkbox);
		
		//	Promotion Alert
		promotionAlertContainer = (RelativeLayout)view.findViewById(R.id.setting_promotion_alert_container);
		promotionAlertCheckBox = (CheckBox)view.findViewById(R.id.setting_promotion_alert_checkbox);
		
		//	Term of use
		termOfUseContainer = (RelativeLayout)view.findViewById(R.id.setting_term_of_use_container);
		
		//	Release TextView
		releaseTextView = (TextView)view.findViewById(R.id.setting_release_textview);
		copyrightTextView = (TextView)view.findViewById(R.id.setting_copyright_textview);
		
		parentActivity.pushMiddleViewUp();
		return view;
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) 
	{
		super.onActivityCreated(savedInstanceState);
		// Setup runs here rather than in onCreateView; by now every view field found there is set.
		setupView();
	}
	
	
	@Override
	public void onDestroyView()
	{
		// Both saves run before the sync so the entities they queue are part of it. The status
		// save is skipped unless an edit set hasUpdatedStatus.
		saveUserNameToCoreData();
		saveStatusMessageToCoreData();
		parentActivity.sync();
		super.onDestroyView();
	}
	
	
	public void setParentActivityPage()
	{
		//	Set page instance variables for MainActivity
	    parentActivity.currentPage 			= MAIN_ACTIVITY_PAGE.SETTING_VIEW;
	    parentActivity.currentSubPage 		= MAIN_ACTIVITY_SUBPAGE.SETTING_SUB_PAGE;
	    parentActivity.currentMiddleFragment 	= this;
	}
	
	
	/**
	 * The steps pass no values to one another; each reads the stored Device or the preferences
	 * itself.
	 */
	public void setupView()
	{
		//	Setup user name, status message	
		setupUserNameAndStatus();
		
		//	Setup car type
		setupCarType();
		
		//	setup analytics stuffs
		setupAnalytics();
		
		//	setup show location to users
		setupShowLocationToUsers();
		
		//	setup lube oil
		setupLubeOil();
		
		//	setup feedback alert
		setupFeedbackAlert();
		
		//	setup promotion alert
		setupPromotionAlert();
		
		//	setup term of use
		setupTermOfUse();
		
		//	setup release text view
		setupReleaseTextView();
		
		//	setup copyright text view
		setupCopyrightTextView();
	}

	
	/**
	 * Fills both fields from the stored Device and its Status before any listener is attached, so
	 * these setText calls do not trip the text watchers below.
	 */
	public void setupUserNameAndStatus()
	{
		//	Stup User name, status
		Device device = DatabaseController.getDeviceObject();
		Status status = device.getStatus();
		
		if ( device != null )
		{
			String deviceName = device.getDeviceName();
			userNameEditText.setText(deviceName);
			
			// Without a Status the message field keeps whatever text the layout gave it.
			if ( status != null )
			{
				String statusText = status.getStatusText();		
				statusMessageEditText.setText(statusText);
			}
		}
		
		// The cursor shows only while a field is being edited: a tap or gaining focus shows it,
		// and losing focus or Done hides it.
		userNameEditText.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick( View v )
			{
				userNameEditText.setCursorVisible(true);
			}
		});
		
		userNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange( View v, boolean hasFocus )
			{
				if ( hasFocus )
				{
					userNameEditText.setCursorVisible(true);
				}
				else 
				{
					// Losing focus, for example when another control is tapped, saves the name; an
					// empty field is refilled with the stored name instead.
					saveUserNameToCoreData();
					userNameEditText.setCursorVisible(false);
				}
			}
		});
		
		userNameEditText.setOnEditorActionListener(new OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
			{
				boolean handled = false;
				ZMRKLog.e(LOG_TAG, "On editor action");
				// Only the Done action is consumed: it saves, hides the soft keyboard and returns
				// true. Other actions return false and keep their default handling.
				if( actionId == EditorInfo.IME_ACTION_DONE )
				{
					ZMRKLog.e(LOG_TAG, "User has tapped enter");
					saveUserNameToCoreData();
					InputMethodManager in = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(userNameEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					userNameEditText.setCursorVisible(false);
					handled = true;
				}
				
				return handled;
			}
		});
		
		userNameEditText.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {}
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
			// Any change to the name, including the setText that refills an empty name, marks the
			// status as changed.
			@Override
			public void afterTextChanged( Editable s ) {hasUpdatedStatus = true;}
		});
		
		statusMessageEditText.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick( View v ) 
			{
				statusMessageEditText.setCursorVisible(true);
			}
		});
		
		statusMessageEditText.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange( View v, boolean hasFocus ) 
			{
				if ( hasFocus )
				{
					statusMessageEditText.setCursorVisible(true);
				}
				else
				{
					// Losing focus saves the message, but only if some edit set hasUpdatedStatus
					// since the last save.
					saveStatusMessageToCoreData();
					statusMessageEditText.setCursorVisible(false);
				}
			}
		});
		
		statusMessageEditText.setOnEditorActionListener(new OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) 
			{
				boolean handled = false;
				// Same Done handling as the name field, with the message saved instead.
				if( actionId == EditorInfo.IME_ACTION_DONE )
				{
					saveStatusMessageToCoreData();
					InputMethodManager in = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(statusMessageEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					statusMessageEditText.setCursorVisible(false);
					handled = true;
				}
				
				return handled;
			}
		});
		
		statusMessageEditText.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {}
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
			@Override
			public void afterTextChanged( Editable s ) {hasUpdatedStatus = true;}
		});
	}
	
	
	/**
	 * Writes a non-empty name to both the Device and its current Status, updates both in core data
	 * and queues both for the next sync. The Status used is whatever the device holds, which is
	 * newStatus once one has been made.
	 */
	public void saveUserNameToCoreData()
	{
		ZMRKLog.d(LOG_TAG, "saveUserNameToCoreData");
		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		Device device = DatabaseController.getDeviceObject();
		Status status = device.getStatus();
		
		String userNameStr = (userNameEditText.getText()).toString();
		
		if ( userNameStr.length() != 0 )
		{
			//	Edit userName
			device.setDeviceName(userNameStr);
			status.setName(userNameStr);
			
			coreDataManager.updateEntity("Device", device);
			coreDataManager.updateEntity("Status", status);
			
			//	Queue device and status for sync
			
			coreDataManager.addEntityToQueue("Device", device);
			coreDataManager.addEntityToQueue("Status", status);
		}
		else
		{
			// An empty name is not saved; the stored device name is put back. This setText fires
			// the name watcher, so hasUpdatedStatus becomes true.
			userNameEditText.setText(device.getDeviceName());
		}
	}
	
	
	public void saveStatusMessageToCoreData()
	{
		// The flag guard means repeated calls from focus loss, Done and onDestroyView write only
		// once per round of edits.
		if ( hasUpdatedStatus )
		{
			ZMRKLog.d(LOG_TAG, "saveStatusMessageToCoreData");
			ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
			Device device = DatabaseController.getDeviceObject();
			
			String statusMessage = (statusMessageEditText.getText()).toString();
			
			// Makes sure newStatus exists and is the device's Status before its text is set. The
			// first call copies the old Status, and later calls reuse it.
			generateNewStatusForDevice();
			newStatus.setStatusText(statusMessage);
			
			//	Update device and status in core data and queue them for sync
			
			coreDataManager.updateEntity("Device", device);
			coreDataManager.updateEntity("Status", newStatus);
			
			coreDataManager.addEntityToQueue("Device", device);
			coreDataManager.addEntityToQueue("Status", newStatus);
			
			AnalyticController.addAnalyticsUpdateUserStatus();
			// Cleared only after the write, so a second call with no new edit does nothing.
			hasUpdatedStatus = false;
		}
		
	}
	
	
	/**
	 * Closes the keyboard and hides both cursors before another control acts. It saves nothing and
	 * only puts back the stored name when the name field is empty. The window token comes from the
	 * status field, and both fields sit in the same view.
	 */
	public void hideKeyboardAndRemoveCursor()
	{
		ZMRKLog.d(LOG_TAG, "hideKeyboardAndRemoveCursorAndUpdateCoreData");
		Device device = DatabaseController.getDeviceObject();
		
		InputMethodManager in = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(statusMessageEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		userNameEditText.setCursorVisible(false);
		statusMessageEditText.setCursorVisible(false);
		
		String userNameStr = (userNameEditText.getText()).toString();
		
		if ( userNameStr.length() == 0 )
		{
			userNameEditText.setText(device.getDeviceName());
		}
	}
	
	
	/**
	 * Shows the car picture for the stored type and level; a tap cycles the type through
	 * CarImageViewOnClickListener.
	 */
	public void setupCarType()
	{
		Device device = DatabaseController.getDeviceObject();
		Status status = device.getStatus();
		int carType = status.getCarType();
		int carLevel = status.getCarLevel();
		
		//	setup car image
		Drawable carDrawable = Utility.getCarDrawable(parentActivity, carType, carLevel);
		carImageView.setImageDrawable(carDrawable);
		
		carImageView.setOnClickListener( new CarImageViewOnClickListener() );
	}
	
	
	/**
	 * Each tap asks Utility.getSwitchCarType for the type that follows the current one and redraws
	 * with the level unchanged. It stores the type in newStatus, updates and queues Device and
	 * Status, logs analytics and syncs at once instead of waiting for onDestroyView.
	 */
	private class CarImageViewOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick( View view )
		{
			//	Remove cursor and hide keyboard 
			hideKeyboardAndRemoveCursor();
			
			//	Update car type
			ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
			Device device = DatabaseController.getDeviceObject();
			Status status = device.getStatus();
			
			// Read from the device's Status before newStatus is made. Since newStatus starts as a
			// copy of that Status, the level drawn matches what it holds.
			int currentCarType = status.getCarType();
			int currentCarLevel = status.getCarLevel();
			int newCarType = Utility.getSwitchCarType(currentCarType);
			Drawable newCarDrawable = Utility.getCarDrawable(parentActivity, newCarType, currentCarLevel);
			carImageView.setImageDrawable(newCarDrawable);
			
			generateNewStatusForDevice();
			newStatus.setCarType(newCarType);
			
			
			coreDataManager.updateEntity("Device", device);
			coreDataManager.updateEntity("Status", newStatus);
			
			coreDataManager.addEntityToQueue("Device", device);
			coreDataManager.addEntityToQueue("Status", newStatus);
			
			AnalyticController.addAnalyticsUpdateLocationMarker();
			//	Sync
			parentActivity.sync();
		}
	}
	
	
	//	Generate a new status for the device if we do not have one yet
	private void generateNewStatusForDevice()
	{
		ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		Device device = DatabaseController.getDeviceObject();
		
		// Runs its body only once per fragment object; after that every caller shares the same
		// newStatus.
		if ( newStatus == null )
		{
			Status oldStatus = device.getStatus();
			// The new entity starts from the attributes the manager reports for the old Status, so
			// it carries the old values until a caller changes one.
			HashMap<String, Object> attributes = coreDataManager.getAttributesForEntity("Status", oldStatus);
			newStatus = (Status)(coreDataManager.createEntityWithNameAndAttributes("Status", attributes));
			// Id and timestamp both come from the current time in milliseconds, taken by two
			// separate calls, so they may differ by a millisecond.
			newStatus.setStatusID(Utility.getTimeMilliSecond());
			newStatus.setTimeStamp(Utility.getTimeMilliSecond());
			// Inserted as a new entity and attached to the device with setStatus. The callers then
			// update and queue both the Device and this Status.
			coreDataManager.insertEntity("Status", newStatus);
			device.setStatus(newStatus);
		}
	}
	
	
	/**
	 * Each count is joined with an empty string so TextView.setText gets a String; an int argument
	 * would be taken as a string resource id.
	 */
	public void setupAnalytics()
	{
		Device device = DatabaseController.getDeviceObject();
		
		//	Number of station routed
		stationRoutedTextView.setText(device.getStationsRouted()+"");
		
		//	Number of station visited
		stationVisitedTextView.setText(device.getStationsVisited()+"");
		
		//	Number of promotion viewed
		promotionViewedTextView.setText(device.getPromosViewed()+"");
		
		//	Number of like gained
		likeGainedTextView.setText(device.getLikeGained()+"");
		
	}
	
	private void setupShowLocationToUsers()
	{
		// The checkbox is set from the stored flag before its listener is attached. The initial
		// state therefore shows no dialog, logs no analytics and triggers no sync; the lube-oil,
		// feedback and promotion setups follow the same order.
		setAllowLocationShareCheckbox();
		
		// Tapping anywhere in the row toggles the checkbox, which in turn runs the listener below.
		showLocationContainer.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick( View v )
			{
				showLocationCheckBox.toggle();
			}
		});
		
		showLocationCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
			{
				userNameEditText.setCursorVisible(false);
				ZMRKCoreDataManager coreDataManager = ZMRKCoreDataManager.getSharedInstance();
				Device device = DatabaseController.getDeviceObject();
				
				// A stored value of 0 means sharing is on and 1 means off, both on the Device and
				// through Utility.setAllowLocationShare. Checked stores 0 and the current
				// location; unchecked stores 1 and the default location.
				if ( isChecked )
				{
					setAlertDialog(true);
					AnalyticController.addAnalyticsEnableLocationShare();
					device.setAllowLocationShare(0);
					Utility.setAllowLocationShare(parentActivity, 0);
					
					Location currentLocation = LocationController.getCurrentUserLocation(parentActivity, true);
					Utility.setDeviceLocationToLocation(device, currentLocation);
				}
				else
				{
					setAlertDialog(false);
					AnalyticController.addAnalyticsDisableLocationShare();
					device.setAllowLocationShare(1);
					Utility.setAllowLocationShare(parentActivity, 1);
					Utility.setDeviceLocationToDefaultLocation(device);
				}
				
				// For either choice the Device is updated, queued and synced at once.
				coreDataManager.updateEntity("Device", device);
				coreDataManager.addEntityToQueue("Device", device);
				
				parentActivity.sync();
				hideKeyboardAndRemoveCursor();
			}
		});
	}
	
	
	private void setAllowLocationShareCheckbox()
	{
		Device device = DatabaseController.getDeviceObject();
		
		int allowLocationShare = device.getAllowLocationShare();
		
		// Matches the encoding above: only 0 ticks the box, and any other value leaves it clear.
		if ( allowLocationShare == 0 )
		{
			showLocationCheckBox.setChecked(true);
		}
		else
		{
			showLocationCheckBox.setChecked(false);
		}
	}
	
	
	/**
	 * Sets the alert checkbox, the frequency spinner and the start-date button from preferences
	 * and drives the activity's alarm. Enabling, a changed frequency or a first visit calls
	 * setupAlarmManager, and disabling calls cancelCurrentAlarm.
	 */
	private void setupLubeOil()
	{
		setLubeOilCheckBox();
		
		lubeOilChangeAlertContainer.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick( View v )
			{
				lubeOilChangeAlertCheckBox.toggle();
			}
		});
		
		lubeOilChangeAlertCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
			{
				hideKeyboardAndRemoveCursor();
				if ( isChecked )
				{
					setAlertDialog(true);
					// The preference value "1" enables the alert; setLubeOilCheckBox also treats
					// an unset value as enabled.
					ApplicationVariables.StoreVariable(parentActivity, "allow_lube_oil_change_alert", "1");
					AnalyticController.addAnalyticsEnableLubeAlert();
					parentActivity.setupAlarmManager();
				}
				else
				{
					setAlertDialog(false);
					ApplicationVariables.StoreVariable(parentActivity, "allow_lube_oil_change_alert", "0");
					AnalyticController.addAnalyticsDisableLubeAlert();
					// Unchecking cancels the current alarm but keeps the stored frequency and
					// start date.
					parentActivity.cancelCurrentAlarm();
				}
			}
		});
		
		
		//	set spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(parentActivity, R.array.lube_oil_change_frequency_array, R.layout.setting_lube_oil_frequency_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lubeOilChangeAlertFrequencySpinner.setAdapter(adapter);
		
		String frequency = ApplicationVariables.RetrieveVariable(parentActivity, "lube_oil_change_frequency");
		
		int currentSpinnerSelection = 0;
		//	If user has not selected a frequency
		if ( frequency.equals("") )
		{
			ApplicationVariables.StoreVariable(parentActivity, "lube_oil_change_frequency", "every_6_months");
			frequency = "every_6_months";
		}
		if ( frequency.equals("every_3_months") )
		{
			lubeOilChangeAlertFrequencySpinner.setSelection(0);
			currentSpinnerSelection = 0;
		}
		else if ( frequency.equals("every_6_months") )
		{
			lubeOilChangeAlertFrequencySpinner.setSelection(1);
			currentSpinnerSelection = 1;
		}
		else if ( frequency.equals("annually") )
		{
			lubeOilChangeAlertFrequencySpinner.setSelection(2);
			currentSpinnerSelection = 2;
		}
		
		spinnerSelection = currentSpinnerSelection;
		
		lubeOilChangeAlertFrequencySpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int pos, long id ) 
			{
				hideKeyboardAndRemoveCursor();
				if ( pos == 0 )
				{
					ApplicationVariables.StoreVariable(parentActivity, "lube_oil_change_frequency", "every_3_months");
				}
				else if ( pos == 1 )
				{
					ApplicationVariables.StoreVariable(parentActivity, "lube_oil_change_frequency", "every_6_months");
				}
				else if ( pos == 2 ) 
				{
					ApplicationVariables.StoreVariable(parentActivity, "lube_oil_change_frequency", "annually");
				}
				
				// The spinner can report the selection made during setup to this listener.
				// Comparing with the position last picked (at first the one set up) keeps that report from
				// rescheduling the alarm. The preference is rewritten either way.
				if ( pos != spinnerSelection )
				{
					parentActivity.setupAlarmManager();
				}
				spinnerSelection = pos;
			}
			@Override
			public void onNothingSelected( AdapterView<?> parent )
			{
				
			}
		});
		
		
		//	set date picker
		boolean isFirstTimeHere = false;
		String lubeOilFromDate = ApplicationVariables.RetrieveVariable(parentActivity, "lube_oil_change_from_date");
		// Only the day key is checked. When it is empty, year, month and day are all copied from
		// the first-launch preferences, and the alarm is set up at the end of this method.
		if ( lubeOilFromDate.equals("") )
		{
			isFirstTimeHere = true;
			String firstLaunchYear = ApplicationVariables.RetrieveVariable(parentActivity, "application_first_launch_year");
			String firstLaunchMonth = ApplicationVariables.RetrieveVariable(parentActivity, "application_first_launch_month");
			String firstLaunchDay = ApplicationVariables.RetrieveVariable(parentActivity, "application_first_launch_date");
			
			ApplicationVariables.StoreVariable(parentActivity, "lube_oil_change_from_year", firstLaunchYear);
			ApplicationVariables.StoreVariable(parentActivity, "lube_oil_change_from_month", firstLaunchMonth);
			ApplicationVariables.StoreVariable(parentActivity, "lube_oil_change_from_date", firstLaunchDay);
		}
		
		// All three keys must hold integer strings here, since Integer.parseInt throws
		// NumberFormatException otherwise. The month is a zero-based index, as
		// setUpLubeOilFromButton expects.
		int year = Integer.parseInt(ApplicationVariables.RetrieveVariable(parentActivity, "lube_oil_change_from_year"));
		int month = Integer.parseInt(ApplicationVariables.RetrieveVariable(parentActivity, "lube_oil_change_from_month"));
		int day = Integer.parseInt(ApplicationVariables.RetrieveVariable(parentActivity, "lube_oil_change_from_date"));
		setUpLubeOilFromButton( year, month, day );
		
		lubeOilChangeAlertFromButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick( View v )
			{
				hideKeyboardAndRemoveCursor();
				parentActivity.showLubeOildDatePickerDialog();
			}
		});
		// The first-visit alarm is set up last, after the copied start date has been stored and
		// shown.
		if ( isFirstTimeHere )
		{
			parentActivity.setupAlarmManager();
		}
	}
	
	
	private void setLubeOilCheckBox()
	{		
		String currentAllowLubeOilAlert = ApplicationVariables.RetrieveVariable(parentActivity, "allow_lube_oil_change_alert");
		
		// An unset value or "1" ticks the box, so the alert counts as on by default. The feedback
		// and promotion checkboxes use the same rule.
		if ( currentAllowLubeOilAlert.equals("") || currentAllowLubeOilAlert.equals("1") )
		{
			lubeOilChangeAlertCheckBox.setChecked(true);
		}
		else
		{
			lubeOilChangeAlertCheckBox.setChecked(false);
		}
	}
	
	
	
	/**
	 * Labels the button as day, short month name and year. monthOfYear indexes months from 0, so
	 * day 5 with month 2 shows "5 Mar" followed by the year. A month outside 0 to 11 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void setUpLubeOilFromButton( int year, int monthOfYear, int dayOfMonth )
	{
		String[] months = {
				"Jan",
				"Feb",
				"Mar", 
				"Apr",
				"May",
				"Jun",
				"Jul",
				"Aug",
				"Sep",
				"Oct",
				"Nov",
				"Dec",
			};
		
		String dateTextToShow = "";
		dateTextToShow += dayOfMonth + " ";
		dateTextToShow += months[monthOfYear] + " ";
		dateTextToShow += year;
		lubeOilChangeAlertFromButton.setText(dateTextToShow);
	}
	
	/**
	 * Relabels the button with the chosen date and reschedules the alarm; it writes no preference
	 * itself.
	 */
	public void onLubeOilDateSet( int year, int monthOfYear, int dayOfMonth )
	{
		setUpLubeOilFromButton( year, monthOfYear, dayOfMonth );
		parentActivity.setupAlarmManager();
	}
	
	
	private void setupFeedbackAlert()
	{
		setFeedbackAlertCheckBox();
		
		feedBackAlertContainer.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick( View v )
			{
				feedBackAlertCheckBox.toggle();
			}
		});
		
		feedBackAlertCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
			{
				hideKeyboardAndRemoveCursor();
				if ( isChecked )
				{
					setAlertDialog(true);
					AnalyticController.addAnalyticsEnableFeedbackAlert();
					ApplicationVariables.StoreVariable(parentActivity, "allow_feedback_alert", "1");
					// Enabling also resets the feedback-alert cancelled count to 0 through
					// Utility; disabling leaves the count as it is.
					Utility.setNFeedbackAlertCancelled(parentActivity, 0);
				}
				else
				{
					setAlertDialog(false);
					AnalyticController.addAnalyticsDisableFeedbackAlert();
					ApplicationVariables.StoreVariable(parentActivity, "allow_feedback_alert", "0");
				}
			}
		});
	}
	
	
	private void setFeedbackAlertCheckBox()
	{
		String currentAllowFeedbackAlert = ApplicationVariables.RetrieveVariable(parentActivity, "allow_feedback_alert");
		
		if ( currentAllowFeedbackAlert.equals("") || currentAllowFeedbackAlert.equals("1") )
		{
			feedBackAlertCheckBox.setChecked(true);
		}
		else
		{
			feedBackAlertCheckBox.setChecked(false);
		}
	}
	
	
	private void setupPromotionAlert()
	{
		setPromotionAlertCheckBox();
		
		promotionAlertContainer.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick( View v )
			{
				promotionAlertCheckBox.toggle();
			}
		});
		
		promotionAlertCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
			{
				hideKeyboardAndRemoveCursor();
				if ( isChecked )
				{
					setAlertDialog(true);
					AnalyticController.addAnalyticsEnablePromotionAlert();
					ApplicationVariables.StoreVariable(parentActivity, "allow_promotion_alert", "1");
					// As with feedback alerts, enabling resets the promotion-alert cancelled count
					// to 0, and disabling leaves it unchanged.
					Utility.setNPromotionAlertCancelled(parentActivity, 0);
				}
				else
				{
					setAlertDialog(false);
					AnalyticController.addAnalyticsDisablePromotionAlert();
					ApplicationVariables.StoreVariable(parentActivity, "allow_promotion_alert", "0");
				}
			}
		});
	}
	
	
	private void setPromotionAlertCheckBox()
	{
		String currentAllowPromotionAlert = ApplicationVariables.RetrieveVariable(parentActivity, "allow_promotion_alert");

		if ( currentAllowPromotionAlert.equals("") || currentAllowPromotionAlert.equals("1") )
		{
			promotionAlertCheckBox.setChecked(true);
		}
		else
		{
			promotionAlertCheckBox.setChecked(false);
		}
	}
	
	
	/**
	 * Shows a SpeedoAlertDialog in the dialog theme and closes it after 2000 ms. The flag passed
	 * to setIsSpeedingUp is true when an option is turned on and false when it is turned off.
	 */
	public void setAlertDialog( boolean isSpeedingUp )
	{
		isShowingSpeedoAlertDialog = true;
		
		
		alertDialog = new SpeedoAlertDialog(parentActivity, android.R.style.Theme_Dialog);
		alertDialog.setIsSpeedingUp(isSpeedingUp);
		alertDialog.show();
		
		// The Handler is created on the calling thread, which is the UI thread for these
		// listeners, so the delayed close runs there.
		Handler handler = new Handler();
		// Captured in a final local so each delayed close targets the dialog shown by this call,
		// even if alertDialog is replaced before it runs.
		final SpeedoAlertDialog dialog = alertDialog;
		
		handler.postDelayed(new Runnable() 
		{
		     @Override
		     public void run() 
		     { 
		    	 dialog.cancel();
		    	 dialog.dismiss();
		     }
		}, 2000); //the time is in miliseconds
	}
	
	
	private void setupTermOfUse()
	{
		// A tap on the row hands over to the activity's terms-of-use view, passing false.
		termOfUseContainer.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick( View view ) 
			{
				parentActivity.showTermOfUse(false);
			}
		});
	}
	
	
	public void setupReleaseTextView()
	{
		String buildNumber = BuildReader.GetBuildNumber(parentActivity);
		String versionNumber = BuildReader.GetVersionNumber(parentActivity);
		
		// For example, version 2.1 and build 15 give "Release 2.1 (Build 15)".
		String releaseStr = "Release "+versionNumber+" (Build "+buildNumber+")";
		releaseTextView.setText(releaseStr);
	}
	
	
	public void setupCopyrightTextView()
	{
		copyrightTextView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick( View view ) 
			{
				String webViewURL = "http://www.appmaker.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(webViewURL));
				startActivity(i);
			}
		});
	}
}
