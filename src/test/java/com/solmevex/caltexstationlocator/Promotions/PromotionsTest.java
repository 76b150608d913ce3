/*
 * Drives the Promotions screen through the launched main activity. Each test stores the terms
 * flag, launches through AppHost and opens the screen the way a tapped notification would. It then
 * clicks, swipes and advances the main looper's clock to check paging, view counts, the alert
 * checkbox, and the Done and Go buttons. A third test checks that a launch downloads promotions
 * only when the stored last sync time is more than a day old. Helpers deliver the notification
 * intent, replay a slow left drag, let app time pass and find a stored promotion by ID.
 */
package com.solmevex.caltexstationlocator.Promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.Promotion;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.NearBy.NearbyMapViewFragment;
import com.solmevex.caltexstationlocator.StationDetails.StationDetailFragment;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import apphost.AppHost;

/**
 * The Promotions screen, opened as a tapped promotion or oil-change notification opens it, and
 * the promotion download at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PromotionsTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		AppHost.prepare();
		// Stored before AppHost.launch so it is already in place when the activity starts.
		ApplicationVariables.StoreVariable(RuntimeEnvironment.getApplication(), "accept_term_of_use", "Yes");
		controller = AppHost.launch();
		activity = controller.get();
	}

	@Test
	public void pagesShowThePromotionsCountViewsAndDoneCloses() {
		// For station 1 the gallery holds two pages, and the first is shown at once.
		PromotionsFragment promotions = openFromNotification("Promotion", "1");
		SwipeInterceptingGallery gallery = (SwipeInterceptingGallery) promotions.getView().findViewById(R.id.promotion_gallery);
		assertEquals(2, gallery.getCount());
		assertTrue(AppHost.describe(gallery).startsWith("Free Car Wash with Every Full Tank\nFill up your tank and get a free car wash at participating stations.\nWhile stocks last. One wash per receipt.\n"));
		// Once page one is shown, its stored image and old image are equal.
		assertEquals(promotion(1).getPromotionImage(), promotion(1).getPromotionImageOld());
		// Showing page one counts one view on the device and marks only promotion 1 as viewed.
		assertEquals(1, DatabaseController.getDeviceObject().getPromosViewed());
		assertEquals(1, promotion(1).getHasViewed());
		assertEquals(0, promotion(2).getHasViewed());

		CheckBox alerts = (CheckBox) promotions.getView().findViewById(R.id.promotionCheckBox);
		assertTrue(alerts.isShown() && alerts.isChecked());
		// Unchecking the alerts box stores "0" under allow_promotion_alert.
		alerts.performClick();
		assertEquals("0", ApplicationVariables.RetrieveVariable(activity, "allow_promotion_alert"));

		// Turning to the second page raises the device count to 2 and marks promotion 2 as viewed.
		swipeLeft(gallery);
		assertEquals(1, gallery.getSelectedItemPosition());
		// Each page's size check ran once; none is left on the window.
		assertEquals(0, AppHost.preDrawListeners(activity, PromotionAdapter.class));
		assertEquals(2, DatabaseController.getDeviceObject().getPromosViewed());
		assertEquals(1, promotion(2).getHasViewed());
		assertEquals("Lube Oil Change at 20% Off", promotions.getPromotionBeingShown().getPromotionName());

		// Done leaves the screen for the station details, with the bottom container visible again.
		AppHost.findViewWithText(activity.getWindow().getDecorView(), "Done").performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof StationDetailFragment);
		assertEquals(View.VISIBLE, activity.bottomContainer.getVisibility());
	}

	@Test
	public void goOnALubeOilPromotionRoutesToItsFirstStation() {
		openFromNotification("LubeOilChangeFromBackground", null);
		AppHost.findViewWithText(activity.getWindow().getDecorView(), "Go").performClick();
		// Gives the Go handling 300 ms, then waits until the map fragment has drawn a route.
		pass(300);
		AppHost.waitFor(() -> activity.currentMiddleFragment instanceof NearbyMapViewFragment && ((NearbyMapViewFragment) activity.currentMiddleFragment).routeOverlay != null);
		assertEquals("Bishan Service Station", ((NearbyMapViewFragment) activity.currentMiddleFragment).stationBeingRouted.getStationName());
	}

	@Test
	public void promotionsAreDownloadedAtStartOncePerDay() throws Exception {
		// The launch in setup has already downloaded the server's three promotions.
		assertEquals(3, ZMRKCoreDataManager.getSharedInstance().getAllEntities("Promotion", null, true).size());
		Promotion gone = (Promotion) ZMRKCoreDataManager.getSharedInstance().createEntityWithName("Promotion");
		gone.setPromotionID(99L);
		gone.setPromotionName("No longer listed");
		ZMRKCoreDataManager.getSharedInstance().insertEntity("Promotion", gone);

		// A second launch on the same day does no sync, so the extra promotion 99 stays and the
		// count is 4.
		AppHost.launch();
		assertEquals(4, ZMRKCoreDataManager.getSharedInstance().getAllEntities("Promotion", null, true).size());

		// 25 hours back, in the same pattern as the stored sync time; being more than a day old,
		// it makes the next launch sync, which drops 99 and leaves 3.
		String dayAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L));
		ApplicationVariables.StoreVariable(activity, "promotion_last_sync_time", dayAgo);
		AppHost.launch();
		assertEquals(3, ZMRKCoreDataManager.getSharedInstance().getAllEntities("Promotion", null, true).size());
	}

	/** The user taps a notification whose intent carries ACTION (and STATIONID). */
	private PromotionsFragment openFromNotification(String action, String stationID) {
		Intent notification = new Intent(activity, MainActivity.class);
		notification.putExtra("Action", action);
		if (stationID != null) {
			notification.putExtra("StationID", stationID);
		}
		AppHost.deliverIntent(controller, notification);
		// 600 ms of app time lets the screen open before the middle fragment is read.
		pass(600);
		return (PromotionsFragment) activity.currentMiddleFragment;
	}

	/** A slow drag from right to left; the gallery's scroll then runs frame by frame. */
	private static void swipeLeft(View gallery) {
		long downTime = SystemClock.uptimeMillis();
		float y = gallery.getHeight() / 2;
		// For a 360-pixel width the x values are 340, 270, 180, 90, 20, 20; the last point repeats
		// the one before, so the lift has no speed and no fling starts.
		float[] xs = {gallery.getWidth() - 20, gallery.getWidth() * 3 / 4, gallery.getWidth() / 2, gallery.getWidth() / 4, 20, 20};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events are 300 ms apart, which keeps the drag slow.
			MotionEvent event = MotionEvent.obtain(downTime, downTime + 300 * i, action, xs[i], y, 0);
			gallery.dispatchTouchEvent(event);
			event.recycle();
		}
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// One task and 16 ms of clock per frame, up to 200 frames, stops early once the looper is
		// idle.
		for (int frame = 0; frame < 200 && !looper.isIdle(); frame++) {
			looper.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
		AppHost.settle();
	}

	/** Lets MILLIS of the app's time pass, and its background work finish. */
	private static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		AppHost.settle();
	}

	private static Promotion promotion(long promotionID) {
		// A linear scan over all stored promotions; returns null when none has the ID.
		for (Object promotion : ZMRKCoreDataManager.getSharedInstance().getAllEntities("Promotion", null, true)) {
			if (((Promotion) promotion).getPromotionID() == promotionID) {
				return (Promotion) promotion;
			}
		}
		return null;
	}
}
