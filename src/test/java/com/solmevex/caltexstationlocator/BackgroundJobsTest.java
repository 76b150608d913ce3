/*
 * Drives the app's background work end to end under Robolectric: each test launches MainActivity
 * through AppHost, lets the main looper's clock run, and then checks the local database, the
 * screens, dialogs and notifications shown, and the records AppHost.server holds. setUp gives
 * every test a fresh device ID through the telephony shadow, and uploaded and valuesUploaded read
 * the server's records by that ID. Time moves in two ways: pass idles the main looper, while
 * anHourLater and fiveMinutesLater change ZMRKLocation's fields. Most tests store the terms-of-use
 * acceptance through launchAccepted before the first launch.
 */
package com.solmevex.caltexstationlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Analytic.AnalyticController;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.NearBy.NearbyListViewFragment;
import com.solmevex.caltexstationlocator.NearBy.NearbyMapViewFragment;
import com.solmevex.caltexstationlocator.NearBy.NearbyMapViewNavigationBarFragment;
import com.solmevex.caltexstationlocator.Promotions.PromotionsFragment;
import com.solmevex.caltexstationlocator.StationFeedback.StationFeedbackFragment;
import com.solmevex.caltexstationlocator.ZMRKLocation.ZMRKLocation;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import apphost.AppHost;

/**
 * The app's background jobs run from the start against the stub server: the data sync, the push,
 * the first start, points and car level, location alerts, analytics and the background/foreground
 * switch.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	/**
	 * A fix at this point is expected to enter a monitored station's region: the tests assert that
	 * it counts a visit and offers a promotion, and the feedback sent afterwards carries stationID
	 * 2.
	 */
	private static final double TOA_PAYOH_LATITUDE = 1.3343;
	private static final double TOA_PAYOH_LONGITUDE = 103.8563;
	/**
	 * Static, so it keeps counting across the tests of one run; added to System.nanoTime so that
	 * two IDs made in the same nanosecond still differ.
	 */
	private static int devices = 0;
	private String deviceID;
	private Context app;

	@Before
	public void setUp() throws Exception {
		AppHost.prepare();
		app = RuntimeEnvironment.getApplication();
		// Each test is a device of its own, so what the shared stub server keeps from another test's
		// device does not count here.
		deviceID = "background-" + System.nanoTime() + "-" + (++devices);
		// The app reads its device ID from this shadowed TelephonyManager, which is why firstStart
		// can compare the stored Device's ID with deviceID.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceID);
	}

	@Test
	public void dataSyncSendsTheQueueBringsServerChangesAndTellsTheWaitingList() throws Exception {
		// Thirteen stations must arrive and ten locations must be monitored before the list is
		// refreshed, so the refresh is the only sync that brings the changed name.
		MainActivity activity = launchAccepted().get();
		AppHost.waitFor(() -> !uploaded("Device").isEmpty() && !uploaded("Status").isEmpty());
		AppHost.waitFor(() -> DatabaseController.listAllStation != null && DatabaseController.listAllStation.size() == 13);
		ZMRKLocation location = activity.locationManager;
		// Lets 300 ms of delayed main-looper work run, so the monitored locations are set up
		// before they are counted.
		pass(300);
		assertEquals(10, location.locationsToMonitor.size());

		((NearbyMapViewNavigationBarFragment) activity.currentTopFragment).switchButton.performClick();
		AppHost.settle();
		NearbyListViewFragment list = (NearbyListViewFragment) activity.currentMiddleFragment;
		// The server's record is changed only after the first sync, so the new name can arrive
		// only through the pull-to-refresh.
		AppHost.server.changeRecord("Station", 2, "stationName", "Toa Payoh Express");
		pullDown(list.pullToRefreshListView);
		// Refreshing must already be on right after the finger lifts, and off once 3000 ms of
		// looper time have run and the new name is shown.
		assertTrue(list.pullToRefreshListView.isRefreshing());
		pass(3000);
		AppHost.waitFor(() -> AppHost.describe(activity).contains("Toa Payoh Express"));
		assertFalse(list.pullToRefreshListView.isRefreshing());
		assertEquals("Toa Payoh Express", DatabaseController.getStationWithID(2).getStationName());
		assertTrue(valuesUploaded("Analytic").contains(AnalyticController.ANALYTIC_VALUE_LISTVIEW));
	}

	@Test
	public void datasyncPushInFrontStartsTheActivityWhichSyncs() throws Exception {
		// The controller is kept because deliverStartedActivities needs it to hand the started
		// intent to the running activity.
		ActivityController<MainActivity> controller = launchAccepted();
		AppHost.waitFor(() -> DatabaseController.listAllStation != null && DatabaseController.listAllStation.size() == 13);
		AppHost.server.changeRecord("Station", 7, "stationName", "Bishan North");

		AppHost.deliverPush("action", "datasync");
		// The service's worker thread syncs nothing itself: it hands the push to the activity.
		assertEquals("Bishan Service Station", DatabaseController.getStationWithID(7).getStationName());
		// peekNextStartedActivity leaves the intent in the list of started activities, so
		// deliverStartedActivities can still deliver it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals("Datasync", started.getStringExtra("Action"));

		AppHost.deliverStartedActivities(controller);
		// syncFinish reloads the station lists the screens read.
		AppHost.waitFor(() -> stationNames(DatabaseController.listAllStation).contains("Bishan North"));
	}

	@Test
	public void firstStartCreatesTheDeviceRegistersForPushAndAddsTheServerCountsOnce() throws Exception {
		// Six earlier records: two PromoView, one StationRouted and three StationVisited, which is
		// why assertCounts expects 2, 1 and 3.
		uploadEarlierAnalytics("PromoView", "PromoView", "StationRouted", "StationVisited", "StationVisited", "StationVisited");
		// Launched without storing the terms acceptance: the Device and its Status are still
		// expected to exist right after the launch.
		ActivityController<MainActivity> controller = AppHost.launch();
		Device device = DatabaseController.getDeviceObject();
		assertEquals(deviceID, device.getDeviceID());
		assertEquals(1, device.getStatus().getCarLevel());
		assertTrue(device.getStatus().getCarType() >= 1 && device.getStatus().getCarType() <= 5);
		// The counts are checked only after the download flag reads "1", since before that they
		// need not include the earlier records.
		AppHost.waitFor(() -> "1".equals(ApplicationVariables.RetrieveVariable(app, "did_download_analytics")));
		assertCounts(2, 1, 3);

		AppHost.runStartedServices();
		AppHost.deliverStartedActivities(controller);
		// The push token the app keeps in shared preferences must match both the stored Device and
		// the Device record uploaded first.
		String token = app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("regId", null);
		assertEquals(token, DatabaseController.getDeviceObject().getPushToken());
		AppHost.waitFor(() -> !uploaded("Device").isEmpty() && token.equals(uploaded("Device").get(0).get("pushToken")));
		assertEquals(1, uploaded("Status").size());

		// A second launch must neither make a second Device nor add the server's counts again: one
		// Device, still 2, 1 and 3.
		AppHost.launch();
		AppHost.settle();
		assertEquals(1, ZMRKCoreDataManager.getSharedInstance().getAllEntities("Device", null, true).size());
		assertCounts(2, 1, 3);
	}

	@Test
	public void pointsAtEachLaunchAndANewCarDesignWhenTheLevelRises() throws Exception {
		uploadEarlierAnalytics("PromoView", "PromoView", "StationRouted", "StationVisited", "StationVisited", "StationVisited");
		// Location sharing and promotion alerts are both stored as off before the launch, which
		// sets the multipliers the point sums below use.
		Utility.setAllowLocationShare(app, 0);
		ApplicationVariables.StoreVariable(app, "allow_promotion_alert", "0");
		launchAccepted();
		// 5 for the launch, x1.2 for two alert kinds on, x1.1 for sharing: 6. The counts come later.
		assertEquals(6, DatabaseController.getDeviceObject().getUserPoints());
		AppHost.waitFor(() -> "1".equals(ApplicationVariables.RetrieveVariable(app, "did_download_analytics")));
		Status firstStatus = DatabaseController.getDeviceObject().getStatus();

		// A day later the user is back.
		ApplicationVariables.StoreVariable(app, "last_used_time", hoursAgo(30));
		// Every MediaPlayer made from here on is kept, so the last one can be checked for the
		// unlock sound and its state.
		List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		MainActivity activity = AppHost.launch().get();

		// 15 time points (5, 5 and 5 for the return), 3 visits 45, 1 route 2, 2 promotions 4: 66,
		// x1.2 = 79, x1.1 = 86: level 2.
		Device device = DatabaseController.getDeviceObject();
		assertEquals(86, device.getUserPoints());
		Status status = device.getStatus();
		assertEquals(2, status.getCarLevel());
		// The level rises but the car type stays; a new Status with its own ID is made, and it is
		// uploaded as the second Status record.
		assertEquals(firstStatus.getCarType(), status.getCarType());
		assertFalse(status.getStatusID().equals(firstStatus.getStatusID()));
		assertEquals(R.raw.unlocked, shadowOf(sounds.get(sounds.size() - 1)).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(sounds.size() - 1)).getState());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof AlertInAppDialog && alert.isShowing());
		assertEquals("You've unlocked a new car design!", ((TextView) alert.findViewById(R.id.alert_in_app_textview)).getText().toString());
		AppHost.waitFor(() -> uploaded("Status").size() == 2);
		pass(3000);
		// After 3000 ms the in-app alert is gone and the last player has reached END.
		assertFalse(alert.isShowing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(sounds.size() - 1)).getState());
		// The car marker on the map must show the level 2 design of the device's car type, not the
		// level 1 one.
		assertTrue(carOnMap(activity).sameAs(carDesign(activity, 2)));
		assertFalse(carOnMap(activity).sameAs(carDesign(activity, 1)));
	}

	@Test
	public void eachAcceptedFixMovesTheSharedDeviceAndTheCarOnTheMap() throws Exception {
		// Location sharing is stored as 0 before the launch.
		Utility.setAllowLocationShare(app, 0);
		MainActivity activity = launchAccepted().get();
		ZMRKLocation location = regionsMonitored(activity);
		AppHost.deliverFix(1.3200, 103.8300);
		// One kilometre twenty seconds later is faster than a car: the fix is dropped.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		AppHost.deliverFix(1.3290, 103.8300);
		assertEquals(1.3300, DatabaseController.getDeviceObject().getLatitude(), 0.0001);

		// Moving the last accepted fix an hour back makes the next fix, 1.3280, slow enough to be
		// kept.
		anHourLater(location);
		AppHost.deliverFix(1.3280, 103.8300);
		assertEquals(1.3280, DatabaseController.getDeviceObject().getLatitude(), 0.0001);
		AppHost.waitFor(() -> Math.abs(((Number) uploaded("Device").get(0).get("latitude")).doubleValue() - 1.3280) < 0.0001);
		NearbyMapViewFragment map = (NearbyMapViewFragment) activity.currentMiddleFragment;
		// The first annotation holds the car; 1.3280 degrees times one million gives a latitudeE6
		// of 1328000.
		assertEquals(1328000, map.listAnnotation.get(0).getPoint().getLatitudeE6());
	}

	@Test
	public void enteringAStationsRegionInFrontCountsAVisitOffersThePromotionAndLaterAsksForARating() throws Exception {
		MainActivity activity = launchAccepted().get();
		ZMRKLocation location = regionsMonitored(activity);
		AppHost.deliverFix(TOA_PAYOH_LATITUDE, TOA_PAYOH_LONGITUDE);
		assertEquals(1, DatabaseController.getDeviceObject().getStationsVisited());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Caltex Promotions", shadowOf(alert).getTitle().toString());
		assertEquals("Check out 'Free Car Wash with Every Full Tank'", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof PromotionsFragment);
		assertTrue(AppHost.describe(activity).contains("Free Car Wash with Every Full Tank"));

		// Runs the pending feedback check now, which is expected to ask for a rating while the
		// device is still in the region.
		fiveMinutesLater(location);
		alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Rate Our Service", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof StationFeedbackFragment);

		// The user rates the station and sends it: the Feedback goes up with the sync.
		((RatingBar) activity.findViewById(R.id.station_feedback_rating_bar)).setRating(4);
		((EditText) activity.findViewById(R.id.station_feedback_edittext)).setText("Quick and friendly");
		// Lets 600 ms of delayed main-looper work run before the Send button is searched for and
		// clicked.
		pass(600);
		AppHost.findViewWithText(activity.getWindow().getDecorView(), "Send").performClick();
		// Confirms the dialog that follows Send; the Feedback record is expected on the server
		// only after that.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> !uploaded("Feedback").isEmpty());
		assertEquals("Quick and friendly", uploaded("Feedback").get(0).get("feedbackText"));
		assertEquals(4, ((Number) uploaded("Feedback").get(0).get("rating")).intValue());
		assertEquals(2, ((Number) uploaded("Feedback").get(0).get("stationID")).intValue());
		assertTrue(valuesUploaded("Analytic").contains(AnalyticController.ANALYTIC_VALUE_RATING));
		assertTrue(valuesUploaded("Analytic").contains(AnalyticController.ANALYTIC_VALUE_FEEDBACK));

		// Back at the station later, with the rating given and the promotion seen: nothing is asked.
		anHourLater(location);
		AppHost.deliverFix(1.3200, 103.8300);
		anHourLater(location);
		AppHost.deliverFix(TOA_PAYOH_LATITUDE, TOA_PAYOH_LONGITUDE);
		assertEquals(2, DatabaseController.getDeviceObject().getStationsVisited());
		fiveMinutesLater(location);
		// With the rating given and the promotion seen, no dialog may be showing after the
		// feedback check.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void behindARegionPromotionAndARatingRequestComeAsNotificationsThatOpenTheirScreens() throws Exception {
		ActivityController<MainActivity> controller = launchAccepted();
		ZMRKLocation location = regionsMonitored(controller.get());
		// In the background, the promotion and the rating request must come as two notifications
		// instead of dialogs.
		AppHost.sendToBackground(controller);
		AppHost.deliverFix(TOA_PAYOH_LATITUDE, TOA_PAYOH_LONGITUDE);
		assertEquals(1, DatabaseController.getDeviceObject().getStationsVisited());
		fiveMinutesLater(location);
		assertEquals(2, AppHost.notifications().size());
		Notification promotion = notification("Caltex Promotions");
		Notification rating = notification("Rate Our Service");
		assertEquals("Free Car Wash with Every Full Tank", promotion.extras.getString(Notification.EXTRA_TEXT));

		// Tapping each notification must open its screen in the same activity, the promotion
		// first.
		AppHost.tapNotification(controller, promotion);
		assertTrue(controller.get().currentMiddleFragment instanceof PromotionsFragment);
		assertTrue(AppHost.describe(controller.get()).contains("Free Car Wash with Every Full Tank"));
		AppHost.tapNotification(controller, rating);
		assertTrue(controller.get().currentMiddleFragment instanceof StationFeedbackFragment);
	}

	@Test
	public void threeCancelledPromotionAlertsTurnThemOff() throws Exception {
		MainActivity activity = launchAccepted().get();
		ZMRKLocation location = regionsMonitored(activity);
		double[][] stations = {{TOA_PAYOH_LATITUDE, TOA_PAYOH_LONGITUDE}, {1.3508, 103.8485}, {1.3691, 103.8454}};
		for (double[] station : stations) {
			// Each station is entered an hour after the one before, so no fix is dropped; the
			// negative button cancels its promotion alert.
			anHourLater(location);
			AppHost.deliverFix(station[0], station[1]);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing());
			alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AppHost.settle();
		}
		// After three cancels the promotion alert setting reads off, and a fourth station's entry
		// shows no alert.
		assertFalse(Utility.didAllowPromotionAlert(app));

		anHourLater(location);
		AppHost.deliverFix(1.3554, 103.8679);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aLevelDropAfterALongAbsenceShowsTheNeglectedCar() throws Exception {
		// Three earlier visits, 45 points in the sums below.
		uploadEarlierAnalytics("StationVisited", "StationVisited", "StationVisited");
		launchAccepted();
		AppHost.waitFor(() -> "1".equals(ApplicationVariables.RetrieveVariable(app, "did_download_analytics")));
		// Again the same day: 10 time points and 3 visits, (10 + 45) x 1.3 = 71, level 2.
		MainActivity activity = AppHost.launch().get();
		assertEquals(2, DatabaseController.getDeviceObject().getStatus().getCarLevel());
		assertTrue(carOnMap(activity).sameAs(carDesign(activity, 2)));

		// Twenty days later: 10 + 5 - 50 = -35 time points, (45 - 35) x 1.3 = 13, level 1.
		ApplicationVariables.StoreVariable(app, "last_used_time", hoursAgo(480));
		activity = AppHost.launch().get();
		// The absence leaves 13 points, below level 2, so the car drops to level 1 and the neglect
		// message is shown.
		assertEquals(13, DatabaseController.getDeviceObject().getUserPoints());
		assertEquals(1, DatabaseController.getDeviceObject().getStatus().getCarLevel());
		assertEquals("You've neglected your car.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_in_app_textview)).getText().toString());
		assertTrue(carOnMap(activity).sameAs(carDesign(activity, 1)));
	}

	@Test
	public void screenEventsAreStoredAndTheFiftyFirstSendsThemAllWithTheSync() throws Exception {
		MainActivity activity = launchAccepted().get();
		AppHost.waitFor(() -> !uploaded("Device").isEmpty());
		AppHost.settle();
		// Counted after the first sync has settled, so only records sent from here on add to the
		// difference.
		int uploadedBefore = uploaded("Analytic").size();
		// The user flips between the map and the list until the next event is the 51st since the
		// count was last cleared.
		while (AnalyticController.nPendingAnalytic < 50) {
			((NearbyMapViewNavigationBarFragment) activity.currentTopFragment).switchButton.performClick();
			// Idling after each click stores the event before nPendingAnalytic is read again by
			// the loop.
			shadowOf(Looper.getMainLooper()).idle();
		}
		AppHost.settle();
		// Up to the fiftieth pending event nothing more is sent: the server's count must be
		// unchanged.
		assertEquals(uploadedBefore, uploaded("Analytic").size());
		List<?> stored = ZMRKCoreDataManager.getSharedInstance().getAllEntities("Analytic", null, true);
		Analytic last = (Analytic) stored.get(stored.size() - 1);
		assertEquals(AnalyticController.ANALYTIC_TYPE_PAGE_ID, last.getAnalyticsType());
		assertEquals(deviceID, last.getDeviceID());
		assertEquals("SG", last.getDeviceCountryCode());
		assertEquals("Android", last.getDeviceOS());

		((NearbyMapViewNavigationBarFragment) activity.currentTopFragment).switchButton.performClick();
		AppHost.waitFor(() -> uploaded("Analytic").size() > uploadedBefore);
		AppHost.settle();
		// The 51st event sends every stored record along with itself: stored.size() plus one.
		assertEquals(stored.size() + 1, uploaded("Analytic").size());
	}

	@Test
	public void eventsRecordedInTheSameMillisecondAreAllKeptAndSent() throws Exception {
		ActivityController<MainActivity> controller = launchAccepted();
		AppHost.waitFor(() -> !uploaded("Device").isEmpty());
		AppHost.settle();
		// Counted before the loop, so the forty new events can be checked on their own.
		int storedBefore = ZMRKCoreDataManager.getSharedInstance().getAllEntities("Analytic", null, true).size();
		// Twenty ratings sent with a text, each recording two events back to back as
		// StationFeedbackFragment does; leaving the app then syncs.
		for (int i = 0; i < 20; i++) {
			// Each turn records two events back to back, twenty turns forty events, many of them
			// in the same millisecond.
			AnalyticController.addAnalyticsRating();
			AnalyticController.addAnalyticsFeedback();
		}
		AppHost.sendToBackground(controller);
		// Waits until no queued records remain locally, meaning the sync started by going to the
		// background has sent them.
		AppHost.waitFor(() -> ZMRKCoreDataManager.getSharedInstance().getAllEntities("ZMRKCoreDataQueueObject", null, true).isEmpty());
		// All forty must be kept locally and on the server: events sharing a millisecond may not
		// replace each other.
		assertEquals(storedBefore + 40, ZMRKCoreDataManager.getSharedInstance().getAllEntities("Analytic", null, true).size());
		assertEquals(storedBefore + 40, uploaded("Analytic").size());
	}

	@Test
	public void inTheBackgroundOthersLoseSightOfTheUserComingBackShowsThemAndAsksForLocation() throws Exception {
		Utility.setAllowLocationShare(app, 0);
		ActivityController<MainActivity> controller = launchAccepted();
		// Another device's query must see this one in front, lose it in the background and see it
		// again on return.
		AppHost.waitFor(() -> seenByOthers());
		AppHost.sendToBackground(controller);
		AppHost.waitFor(() -> !seenByOthers());
		AppHost.bringToFront(controller);
		AppHost.waitFor(() -> seenByOthers());

		AppHost.sendToBackground(controller);
		// With location off, coming back to the front must ask for it; the negative button opens
		// the location settings screen.
		AppHost.setLocationOn(false);
		AppHost.bringToFront(controller);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Turn On Location", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
	}

	// ------------------------------------------------------------------------------------------

	private ActivityController<MainActivity> launchAccepted() {
		// Stored before AppHost.launch, so the acceptance is already set when the activity starts.
		ApplicationVariables.StoreVariable(app, "accept_term_of_use", "Yes");
		return AppHost.launch();
	}

	// The user's finger drags the view down from its top and lets go.
	private static void pullDown(View view) {
		// A down at y 10, ten moves 60 px apart every 16 ms reaching y 610 at 160 ms, and the lift
		// at 200 ms.
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 16 * i, MotionEvent.ACTION_MOVE, x, 10 + 60 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, 610, 0));
	}

	// After the first sync the stored stations are the monitored regions.
	private static ZMRKLocation regionsMonitored(MainActivity activity) {
		// Thirteen stations must be stored and ten monitored locations set up before any fix is
		// delivered.
		AppHost.waitFor(() -> DatabaseController.listAllStation != null && DatabaseController.listAllStation.size() == 13);
		pass(300);
		assertEquals(10, activity.locationManager.locationsToMonitor.size());
		// Each location's proximity alert carries that location.
		List<PendingIntent> alerts = ReflectionHelpers.getField(activity.locationManager, "proximityAlertPendingIntents");
		for (int i = 0; i < 10; i++) {
			Location alerted = shadowOf(alerts.get(i)).getSavedIntent().getParcelableExtra("com.ZMRKLocation.ProximityIntent.LocationValue");
			assertEquals(activity.locationManager.locationsToMonitor.get(i).getLatitude(), alerted.getLatitude(), 0);
		}
		return activity.locationManager;
	}

	// An hour passes on the device's clock. The app measures speed and delays on the wall clock,
	// which a test cannot move: the time of the fix it last accepted is put an hour back instead.
	private static void anHourLater(ZMRKLocation location) {
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		// 3600000 ms is one hour; the speed between the last fix and the next is then measured
		// over an extra hour.
		location.lastLocationUpdateMillisecond -= 3600000;
	}

	// The five minutes of the feedback timer cannot pass here either: once a check is pending,
	// what the timer runs then runs now, on a thread of its own.
	private static void fiveMinutesLater(final ZMRKLocation location) throws InterruptedException {
		Timer timer = ReflectionHelpers.getField(location, "feedbackTimer");
		assertNotNull(timer);
		// The timer is cancelled and its field cleared, so the check runs once, here, and not
		// again when the timer fires.
		timer.cancel();
		ReflectionHelpers.setField(location, "feedbackTimer", null);
		final Location region = ReflectionHelpers.getField(location, "lastMonitoredRegion");
		Thread thread = new Thread(() -> location.checkIfInRegion(region), "Timer-0");
		thread.start();
		// join makes the test wait until the check has finished before settling and reading
		// dialogs.
		thread.join();
		AppHost.settle();
	}

	// What another user near by is shown of the users around (WSSocialNetwork.php): this device?
	private boolean seenByOthers() throws Exception {
		// Asks as a different device at AppHost's fix point, with radius and maximum users both
		// 50.
		JSONObject body = new JSONObject().put("deviceID", "someone-else").put("lat", AppHost.FIX_LATITUDE).put("long", AppHost.FIX_LONGITUDE).put("radius", 50).put("maximumUsers", 50);
		// True when this test's device ID appears anywhere in the returned List.
		return new JSONObject(post("WSSocialNetwork.php", body)).getJSONArray("List").toString().contains(deviceID);
	}

	private static String post(String service, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server.url() + "ws/" + service).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// Anything but HTTP 200 fails the test before the reply is read.
		assertEquals(200, connection.getResponseCode());
		String reply = new String(connection.getInputStream().readAllBytes(), "UTF-8");
		connection.disconnect();
		return reply;
	}

	private static Bitmap carOnMap(MainActivity activity) {
		NearbyMapViewFragment map = (NearbyMapViewFragment) activity.currentMiddleFragment;
		// The test takes the first annotation's marker as the car and compares bitmaps with
		// sameAs.
		return ((BitmapDrawable) map.listAnnotation.get(0).getMarker()).getBitmap();
	}

	private static Bitmap carDesign(MainActivity activity, int level) {
		int carType = DatabaseController.getDeviceObject().getStatus().getCarType();
		// The expected design comes from the device's stored car type and the given level.
		return ((BitmapDrawable) Utility.getCarDrawable(activity, carType, level)).getBitmap();
	}

	private static Notification notification(String title) {
		for (Notification notification : AppHost.notifications()) {
			if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
				return notification;
			}
		}
		// Reached only when no notification has that title, failing the test there.
		throw new AssertionError("no notification " + title);
	}

	// Time passes on the device's clock (the app's Handler delays).
	private static void pass(long millis) {
		// Runs the main-looper tasks due within millis, then lets AppHost settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		AppHost.settle();
	}

	// What this device sent the server from an earlier installation: Analytic records of these types.
	private void uploadEarlierAnalytics(String... types) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < types.length; i++) {
			// analyticsID counts from 1, one record per type, all for this test's device.
			list.put(new JSONObject().put("tableName", "Analytic").put("analyticsID", i + 1).put("analyticsType", types[i]).put("deviceID", deviceID));
		}
		post("ZMRKWSSync.php", new JSONObject().put("DeviceID", deviceID).put("ServerRecordLastModifiedTime", "9999").put("List", list));
	}

	private static void assertCounts(long promosViewed, long stationsRouted, long stationsVisited) {
		Device device = DatabaseController.getDeviceObject();
		assertEquals(promosViewed, device.getPromosViewed());
		assertEquals(stationsRouted, device.getStationsRouted());
		assertEquals(stationsVisited, device.getStationsVisited());
	}

	private static String hoursAgo(int hours) {
		// The long factor keeps the product from overflowing an int: 600 hours is 2160000000 ms,
		// above Integer.MAX_VALUE.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
	}

	private static List<String> stationNames(List<Station> stations) {
		List<String> names = new ArrayList<String>();
		for (Station station : stations) {
			names.add(station.getStationName());
		}
		return names;
	}

	private List<Map<String, Object>> uploaded(String table) {
		// Only records sent with this test's device ID, so other tests' uploads are not counted.
		return AppHost.server.uploaded(deviceID, table);
	}

	private List<Object> valuesUploaded(String table) {
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> record : uploaded(table)) {
			// Each record's "value" field, which the tests compare with AnalyticController's
			// values.
			values.add(record.get("value"));
		}
		return values;
	}
}
