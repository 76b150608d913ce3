/*
 * Launches MainActivity through AppHost, opens the settings screen from the dial and checks what
 * each setting saves locally, syncs to the server or changes elsewhere in the app. The terms of
 * use are accepted in prepare. Each test then calls launch itself, so it can alter preferences or
 * server records before the activity starts. Helper methods read results back: the speedometer
 * dialog each switch shows, what another device sees, records uploaded to the server and the
 * single lube-oil alarm. Tests that change server records restore them in finally blocks.
 */
package com.solmevex.caltexstationlocator.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.CaltexLocationDataSource;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.Device;
import com.solmevex.caltexstationlocator.DialTap;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Status;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.caltexstationlocator.NearBy.NearbyMapViewFragment;
import com.solmevex.caltexstationlocator.Promotions.PromotionsFragment;
import com.solmevex.caltexstationlocator.TermOfUse.TermOfUseFragment;
import com.solmevex.caltexstationlocator.ZMRKLocation.ZMRKLocation;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import SocialNetwork.SocialNetworkController;
import SocialNetwork.SocialNetworkControllerListener;
import SocialNetwork.UserStatus;
import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	/**
	 * Kept beside activity so tests can pause and stop it, or hand it to fireAlarm and
	 * tapNotification.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void prepare() throws Exception {
		AppHost.prepare();
		// Launch is left to each test, so preferences and server records can be changed before the
		// activity starts.
		ApplicationVariables.StoreVariable(RuntimeEnvironment.getApplication(), "accept_term_of_use", "Yes");
	}

	@Test
	public void nameAndStatusAreSavedOnDoneFocusLossAndLeavingAndReachTheServer() throws Exception {
		launch();
		Device device = DatabaseController.getDeviceObject();
		// Counters are stored through the core data manager before the screen opens, so the
		// statistics views must read them from the device record.
		device.setStationsVisited(3);
		device.setPromosViewed(5);
		device.setStationsRouted(7);
		device.setLikeGained(2);
		ZMRKCoreDataManager.getSharedInstance().updateEntity("Device", device);
		SettingFragment settings = openSettings();

		assertEquals(device.getDeviceName(), settings.userNameEditText.getText().toString());
		assertEquals("", settings.statusMessageEditText.getText().toString());
		assertEquals("3", settings.stationVisitedTextView.getText().toString());
		assertEquals("5", settings.promotionViewedTextView.getText().toString());
		assertEquals("7", settings.stationRoutedTextView.getText().toString());
		assertEquals("2", settings.likeGainedTextView.getText().toString());

		// The name, confirmed with Done.
		settings.userNameEditText.requestFocus();
		settings.userNameEditText.setText("Dora");
		// IME_ACTION_DONE saves the name both to the device and into its status record.
		settings.userNameEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Dora", DatabaseController.getDeviceObject().getDeviceName());
		assertEquals("Dora", DatabaseController.getDeviceObject().getStatus().getName());

		// An emptied name is refilled from the stored one.
		settings.userNameEditText.setText("");
		settings.userNameEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Dora", settings.userNameEditText.getText().toString());

		// The status, saved when the field loses focus.
		settings.statusMessageEditText.requestFocus();
		settings.statusMessageEditText.setText("Filling up");
		// Moving focus to the name field takes it from the status field, and that focus loss saves
		// the status.
		settings.userNameEditText.requestFocus();
		assertEquals("Filling up", DatabaseController.getDeviceObject().getStatus().getStatusText());

		// Edited again, then saved and synced on leaving the screen.
		settings.statusMessageEditText.requestFocus();
		settings.statusMessageEditText.setText("On the way home");
		// Dial position 2 leaves Settings for the Nearby map; the status typed just before is
		// saved by this leaving and then uploaded.
		DialTap.tapDial(activity, 2);
		assertTrue(activity.currentMiddleFragment instanceof NearbyMapViewFragment);
		// The status ID is read after leaving, because the upload is matched on the saved status.
		final Long statusID = DatabaseController.getDeviceObject().getStatusID();
		assertEquals("On the way home", DatabaseController.getDeviceObject().getStatus().getStatusText());
		// Uploads finish in the background, so the test waits until a Status record with that ID
		// has reached the server.
		AppHost.waitFor(() -> uploaded("Status", "statusID", statusID) != null);
		Map<String, Object> status = uploaded("Status", "statusID", statusID);
		assertEquals("Dora", status.get("name"));
		assertEquals("On the way home", status.get("statusText"));
		List<Map<String, Object>> devices = AppHost.server.uploaded(AppHost.DEVICE_ID, "Device");
		// The last Device upload must carry the new name; earlier uploads can hold older values.
		assertEquals("Dora", devices.get(devices.size() - 1).get("deviceName"));
	}

	@Test
	public void tappingTheCarCyclesItsColourIntoANewSyncedStatus() throws Exception {
		launch();
		SettingFragment settings = openSettings();
		Status oldStatus = DatabaseController.getDeviceObject().getStatus();
		// The expected colour comes from the app's own switch rule, applied to the colour before
		// the tap.
		int newCarType = Utility.getSwitchCarType(oldStatus.getCarType());

		settings.carImageView.performClick();

		final Status newStatus = DatabaseController.getDeviceObject().getStatus();
		// A tap makes a new status record with a new ID rather than changing the old one.
		assertNotEquals(oldStatus.getStatusID(), newStatus.getStatusID());
		assertEquals(newCarType, newStatus.getCarType());
		// The drawable key is (carLevel - 1) * N_CAR_ICON_COLOR + carType, so each level owns a
		// block of colours; for example, level 2 with type 1 gives key N_CAR_ICON_COLOR + 1.
		int carDrawable = Utility.getHashMapForCarTypeDrawable().get((newStatus.getCarLevel() - 1) * Utility.N_CAR_ICON_COLOR + newCarType);
		// getCreatedFromResId tells which resource the image view's drawable was loaded from.
		assertEquals(carDrawable, shadowOf(settings.carImageView.getDrawable()).getCreatedFromResId());
		AppHost.waitFor(() -> uploaded("Status", "statusID", newStatus.getStatusID()) != null);
		// Cast to Number, so whichever boxed numeric type the server map holds compares as an int.
		assertEquals(newCarType, ((Number) uploaded("Status", "statusID", newStatus.getStatusID()).get("carType")).intValue());
	}

	@Test
	public void locationSharingShowsTheUserToOtherDevicesOnlyWhileOn() throws Exception {
		launch();
		SettingFragment settings = openSettings();
		// Sharing starts off, and no other device finds this user.
		assertFalse(settings.showLocationCheckBox.isChecked());
		assertFalse(seenByAnotherDevice());

		// The container click toggles the checkbox; the speed-up animation marks turning it on.
		settings.showLocationContainer.performClick();
		assertEquals(R.anim.speedo_speed_up, speedometerPlaying());
		Device device = DatabaseController.getDeviceObject();
		// With sharing on, both the device field and the preference hold 0, and the device carries
		// the fix AppHost sets.
		assertEquals(0, device.getAllowLocationShare());
		assertEquals("0", ApplicationVariables.RetrieveVariable(activity, "user_settings_allow_location_share"));
		assertEquals(AppHost.FIX_LATITUDE, device.getLatitude(), 0.0001);
		assertEquals(AppHost.FIX_LONGITUDE, device.getLongitude(), 0.0001);
		AppHost.waitFor(() -> seenByAnotherDevice());

		settings.showLocationContainer.performClick();
		assertEquals(R.anim.speedo_slow_down, speedometerPlaying());
		device = DatabaseController.getDeviceObject();
		assertEquals(1, device.getAllowLocationShare());
		assertEquals("1", ApplicationVariables.RetrieveVariable(activity, "user_settings_allow_location_share"));
		// With sharing off, the stored position is replaced by the coordinates asserted here
		// rather than the fix.
		assertEquals(1.2843, device.getLatitude(), 0.0001);
		assertEquals(103.85195, device.getLongitude(), 0.0001);
		// Visibility follows the server, so the test waits until the other device's query no
		// longer returns this user.
		AppHost.waitFor(() -> !seenByAnotherDevice());
	}

	@Test
	public void alertSwitchesGateTheRegionPromptsAndTurningOneOnResetsItsCancelCount() throws Exception {
		// Three cancels of each region prompt have turned both kinds off, as the prompts' Cancel does.
		Context app = RuntimeEnvironment.getApplication();
		// Set before launch, so the settings screen opens with both switches off.
		Utility.setNPromotionAlertCancelled(app, 3);
		Utility.setAllowPromotionAlert(app, false);
		Utility.setNFeedbackAlertCancelled(app, 3);
		Utility.setAllowFeedbackAlert(app, false);
		launch();
		SettingFragment settings = openSettings();
		assertFalse(settings.promotionAlertCheckBox.isChecked());
		assertFalse(settings.feedBackAlertCheckBox.isChecked());
		Location station = region(2);
		ZMRKLocation location = ZMRKLocation.getInstance(activity);
		// As the later part of the test shows, entering the region leads to the promotion prompt
		// and staying leads to the feedback prompt; with both kinds off, neither appears.
		location.didEnterRegion(station);
		location.didStayInRegion(station);
		AppHost.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Turning either alert back on writes "1" and resets its cancel count to 0.
		settings.promotionAlertContainer.performClick();
		assertEquals(R.anim.speedo_speed_up, speedometerPlaying());
		settings.feedBackAlertContainer.performClick();
		assertEquals(R.anim.speedo_speed_up, speedometerPlaying());
		assertEquals("1", ApplicationVariables.RetrieveVariable(activity, "allow_promotion_alert"));
		assertEquals(0, Utility.getNPromotionAlertCancelled(activity));
		assertEquals("1", ApplicationVariables.RetrieveVariable(activity, "allow_feedback_alert"));
		assertEquals(0, Utility.getNFeedbackAlertCancelled(activity));

		location.didEnterRegion(station);
		AppHost.settle();
		// The negative button closes the promotion prompt, so the feedback prompt can then be
		// checked as the latest dialog.
		assertShown("Caltex Promotions").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		location.didStayInRegion(station);
		AppHost.settle();
		assertShown("Please Rate Our Service").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.settle();

		// Turned off again in Settings, the prompts stay away.
		settings.promotionAlertContainer.performClick();
		assertEquals(R.anim.speedo_slow_down, speedometerPlaying());
		settings.feedBackAlertContainer.performClick();
		assertEquals(R.anim.speedo_slow_down, speedometerPlaying());
		assertEquals("0", ApplicationVariables.RetrieveVariable(activity, "allow_promotion_alert"));
		assertEquals("0", ApplicationVariables.RetrieveVariable(activity, "allow_feedback_alert"));
		// Kept so the check below can tell that no later dialog was created.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		location.didEnterRegion(station);
		location.didStayInRegion(station);
		AppHost.settle();
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void lubeOilReminderIsArmedForTheStartDateAndFrequencyOrCancelled() throws Exception {
		launch();
		SettingFragment settings = openSettings();
		// By default the reminder is on, set to every 6 months, and armed six months from today.
		assertTrue(settings.lubeOilChangeAlertCheckBox.isChecked());
		assertEquals("Every 6 months", settings.lubeOilChangeAlertFrequencySpinner.getSelectedItem().toString());
		assertAlarmOn(fromToday(Calendar.MONTH, 6));

		settings.lubeOilChangeAlertFromButton.performClick();
		// The start-date button opens a DatePickerDialog; setting its date and pressing its
		// positive button picks the day.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2031, Calendar.JANUARY, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertEquals("15 Jan 2031", settings.lubeOilChangeAlertFromButton.getText().toString());
		// The alarm falls on the picked start plus the frequency, six months here.
		assertAlarmOn(new GregorianCalendar(2031, Calendar.JULY, 15));

		// Position 2 is the annual frequency, stored as "annually", which moves the alarm to one
		// year after the picked start.
		pickFrequency(settings, 2);
		assertEquals("annually", ApplicationVariables.RetrieveVariable(activity, "lube_oil_change_frequency"));
		assertAlarmOn(new GregorianCalendar(2032, Calendar.JANUARY, 15));

		settings.lubeOilChangeAlertContainer.performClick();
		assertEquals(R.anim.speedo_slow_down, speedometerPlaying());
		assertEquals("0", ApplicationVariables.RetrieveVariable(activity, "allow_lube_oil_change_alert"));
		// Turning the reminder off cancels the alarm, leaving none scheduled.
		assertNull(alarms().peekNextScheduledAlarm());

		settings.lubeOilChangeAlertContainer.performClick();
		assertEquals(R.anim.speedo_speed_up, speedometerPlaying());
		assertEquals("1", ApplicationVariables.RetrieveVariable(activity, "allow_lube_oil_change_alert"));
		// Turning it back on rearms from the stored start date and frequency, not from today.
		assertAlarmOn(new GregorianCalendar(2032, Calendar.JANUARY, 15));
	}

	@Test
	public void pickingTheFirstFrequencyAgainRearmsTheAlarmForIt() throws Exception {
		launch();
		SettingFragment settings = openSettings();
		// Position 0 arms three months from today; picking position 1 afterwards must replace that
		// alarm, so exactly one six-month alarm remains.
		pickFrequency(settings, 0);
		assertAlarmOn(fromToday(Calendar.MONTH, 3));

		pickFrequency(settings, 1);
		assertEquals("every_6_months", ApplicationVariables.RetrieveVariable(activity, "lube_oil_change_frequency"));
		assertAlarmOn(fromToday(Calendar.MONTH, 6));
	}

	@Test
	public void reminderInFrontAsksAndViewShowsTheLubeOilPromotions() throws Exception {
		launch();
		openSettings();

		// With the activity in front, the fired alarm shows a dialog rather than a notification,
		// and the alarm is armed again for the next period.
		AppHost.fireAlarm(controller);
		AlertDialog reminder = assertShown("Oil Change Reminder");
		assertAlarmOn(fromToday(Calendar.MONTH, 6));
		// View on the reminder opens the promotions screen at the lube-oil promotion.
		reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		PromotionsFragment promotions = (PromotionsFragment) activity.currentMiddleFragment;
		assertEquals("Lube Oil Change at 20% Off", promotions.getPromotionBeingShown().getPromotionName());
	}

	@Test
	public void reminderBehindPostsANotificationWhoseTapRoutesToTheNearestLubeOilStation() throws Exception {
		// No lube-oil promotion runs, so View routes instead.
		AppHost.server.changeRecord("Promotion", 2, "status", 1);
		// AppHost.server is reached through a static field, so the finally block puts the record
		// back whether or not the test passes.
		try {
			launch();
			openSettings();
			// Pausing and stopping puts the activity in the background, so the fired alarm posts a
			// notification.
			controller.pause().stop();

			AppHost.fireAlarm(controller);
			NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification reminder = shadowOf(notifications).getNotification(0);
			assertEquals("Oil Change Reminder", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			// While the notification is waiting, no alarm is scheduled; tapping it arms the alarm
			// again.
			assertNull(alarms().peekNextScheduledAlarm());

			AppHost.tapNotification(controller, reminder);
			assertAlarmOn(fromToday(Calendar.MONTH, 6));
			NearbyMapViewFragment map = (NearbyMapViewFragment) activity.currentMiddleFragment;
			// The tap routes to the lube-oil station chosen from the fix, which is Bishan in the
			// server's data.
			assertEquals("Bishan Service Station", map.stationToRoute.getStationName());
		} finally {
			AppHost.server.changeRecord("Promotion", 2, "status", 0);
		}
	}

	@Test
	public void reminderInACountryTheDataDoesNotKnowFindsNoStationToRouteTo() throws Exception {
		// No lube-oil promotion runs, and the data no longer knows the phone's country.
		AppHost.server.changeRecord("Promotion", 2, "status", 1);
		AppHost.server.changeRecord("ZMRKAdminCountry", 1, "countryCode", "SGP");
		try {
			launch();
			openSettings();

			AppHost.fireAlarm(controller);
			// With the country unknown no station is chosen, so the map opens with nothing to
			// route.
			assertShown("Oil Change Reminder").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.settle();
			NearbyMapViewFragment map = (NearbyMapViewFragment) activity.currentMiddleFragment;
			assertNull(map.stationToRoute);
		} finally {
			AppHost.server.changeRecord("Promotion", 2, "status", 0);
			AppHost.server.changeRecord("ZMRKAdminCountry", 1, "countryCode", "SG");
		}
	}

	@Test
	public void termsOpenAndCloseTheReleaseLineShowsTheManifestAndTheCopyrightLineOpensItsAddress() throws Exception {
		launch();
		SettingFragment settings = openSettings();
		PackageInfo manifest = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		// The release line is built from the installed package's versionName and versionCode.
		assertEquals("Release " + manifest.versionName + " (Build " + manifest.versionCode + ")", settings.releaseTextView.getText().toString());

		settings.copyrightTextView.performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.appmaker.example", web.getDataString());

		settings.termOfUseContainer.performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof TermOfUseFragment);
		// The terms screen hides the bottom container, and Done brings it back.
		assertEquals(View.GONE, activity.bottomContainer.getVisibility());
		AppHost.findViewWithText(activity.getWindow().getDecorView(), "Done").performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof SettingFragment);
		assertEquals(View.VISIBLE, activity.bottomContainer.getVisibility());
	}

	private void launch() {
		controller = AppHost.launch();
		activity = controller.get();
	}

	private SettingFragment openSettings() {
		// Dial position 4 is where the test expects Settings; the cast fails if another fragment
		// is shown.
		DialTap.tapDial(activity, 4);
		return (SettingFragment) activity.currentMiddleFragment;
	}

	/** The speedometer dialog just shown: once its window has focus, the animation it plays; it closes after 2 s. */
	private static int speedometerPlaying() {
		SpeedoAlertDialog dialog = (SpeedoAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The animation is checked only after the dialog's window has been given focus.
		AppHost.focusWindow(dialog);
		AnimationDrawable animation = (AnimationDrawable) dialog.imageView.getBackground();
		assertTrue(animation.isRunning());
		// Advancing the main looper by 2000 ms runs the delayed dismiss.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(dialog.isShowing());
		// Callers tell on (speed-up) from off (slow-down) by the animation resource returned here.
		return shadowOf(animation).getCreatedFromResId();
	}

	/** Whether another device (one of the stub server's) finds this user through WSSocialNetwork.php. */
	private static boolean seenByAnotherDevice() {
		// The list and the one-element flag are final, so the anonymous listener can fill them.
		final List<UserStatus> found = new ArrayList<UserStatus>();
		final boolean[] answered = {false};
		SocialNetworkController social = SocialNetworkController.getSharedInstance();
		// Replaces the shared controller's listener, so any earlier listener is dropped for the
		// rest of the test.
		social.listener = new SocialNetworkControllerListener() {
			public void processReceivedList(List<UserStatus> users) {
				found.addAll(users);
				answered[0] = true;
			}
		};
		social.GetUsers(1000, 50, "stub-device-0001", 1.373219f, 103.829990f);
		// Once the listener has answered, the device counts as seen if any returned user has this
		// device's ID.
		AppHost.waitFor(() -> answered[0]);
		for (UserStatus user : found) {
			if (user.deviceID.equals(AppHost.DEVICE_ID)) {
				return true;
			}
		}
		return false;
	}

	/** The region the app monitors for the station: what ZMRKLocation hands its handlers when a fix falls in it. */
	private static Location region(long stationID) {
		// Matched on the provider string, which holds the station ID of each monitored region; a
		// station that is not monitored fails the test rather than returning null.
		for (Location region : new CaltexLocationDataSource().locationToMonitor()) {
			if (region.getProvider().equals(String.valueOf(stationID))) {
				return region;
			}
		}
		throw new AssertionError("station " + stationID + " is not monitored");
	}

	private static AlertDialog assertShown(String title) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Fails if the latest dialog is closed or has another title; with no dialog at all it
		// fails with a NullPointerException.
		assertTrue(alert.isShowing());
		assertEquals(title, shadowOf(alert).getTitle().toString());
		return alert;
	}

	private void pickFrequency(SettingFragment settings, int position) {
		settings.lubeOilChangeAlertFrequencySpinner.setSelection(position);
		// Settled, so the selection's effects are in place before the caller checks them.
		AppHost.settle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Today moved by AMOUNT of FIELD, with the time of day kept; for example, MONTH and 6 give six
	 * months from now.
	 */
	private static Calendar fromToday(int field, int amount) {
		Calendar day = Calendar.getInstance();
		day.add(field, amount);
		return day;
	}

	/** The one alarm armed goes to AlarmReceiver on that day. */
	private void assertAlarmOn(Calendar day) {
		// Exactly one alarm must be scheduled, so rearming must replace an alarm rather than add
		// one.
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar armed = Calendar.getInstance();
		armed.setTimeInMillis(alarm.triggerAtTime);
		// Only year, month and day are compared, so the alarm's time of day does not matter;
		// months are 0-based in both strings.
		assertEquals(day.get(Calendar.YEAR) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.DAY_OF_MONTH),
				armed.get(Calendar.YEAR) + "-" + armed.get(Calendar.MONTH) + "-" + armed.get(Calendar.DAY_OF_MONTH));
	}

	private static Map<String, Object> uploaded(String table, String key, Object value) {
		for (Map<String, Object> record : AppHost.server.uploaded(AppHost.DEVICE_ID, table)) {
			// Values compare as strings, so a Long ID matches an uploaded Integer or string with
			// the same digits; the first match in upload order is returned, or null if there is
			// none.
			if (String.valueOf(value).equals(String.valueOf(record.get(key)))) {
				return record;
			}
		}
		return null;
	}
}
