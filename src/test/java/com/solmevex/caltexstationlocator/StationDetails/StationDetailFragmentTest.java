/*
 * Opens a station's detail from the station list in a launched MainActivity and checks what it
 * shows and where each control leads: calls, promotions, favourites, feedback, routing on the map
 * and sharing to installed apps. The fixed screen qualifier gives views definite sizes, so taps at
 * fractions of a view's width land on known stars and gallery items. Each test starts with share
 * apps installed and terms accepted. openDetail finds a row by its text and climbs to the row's
 * Details button. pass advances the main looper and then settles background work.
 */
package com.solmevex.caltexstationlocator.StationDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RatingBar;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.Fuel;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Favourites.FavouriteFragment;
import com.solmevex.caltexstationlocator.NearBy.NearbyMapViewFragment;
import com.solmevex.caltexstationlocator.Promotions.PromotionsFragment;
import com.solmevex.caltexstationlocator.StationFeedback.StationFeedbackFragment;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StationDetailFragmentTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		AppHost.prepare();
		// Share targets are installed before launch, so the share dialog can list them.
		AppHost.installShareApps();
		ApplicationVariables.StoreVariable(RuntimeEnvironment.getApplication(), "accept_term_of_use", "Yes");
		controller = AppHost.launch();
		activity = controller.get();
	}

	@Test
	public void detailShowsTheStationCallsItAndOpensItsPromotions() {
		StationDetailFragment detail = openDetailFromList("Bishan Service Station");
		// describe flattens the visible texts into lines; the page must begin with name, street,
		// city and postcode, country, phone and hours.
		assertTrue(AppHost.describe(activity).startsWith("Bishan Service Station\n5 Bishan Street 11\nSingapore, 579784\nSingapore\n+65 6106 1222\n24 hours\n"));
		assertEquals("Unleaded 95\nUnleaded 98\nDiesel\n", AppHost.describe(detail.fuelContainer));
		// For every fuel at the station, the two image fields hold the same value.
		for (Object item : DatabaseController.getListFuelForStation(null, null, station("Bishan Service Station"))) {
			Fuel fuel = (Fuel) item;
			assertEquals(fuel.getFuelImage(), fuel.getFuelImageOld());
		}
		assertEquals("Convenience Store\nATM\nLube Oil Change\nAir and Water\nToilets\nVacuum\nBattery Service\n", AppHost.describe(detail.amenityContainer));

		// The phone container dials directly with ACTION_CALL, the number stripped of its spaces.
		detail.phoneContainer.performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+6561061222", call.getDataString());

		Gallery gallery = detail.promotionGallery;
		assertEquals(1, gallery.getCount());
		// Its thumbnail in, the page no longer asks the window to run its sizing before each frame.
		assertEquals(0, AppHost.preDrawListeners(activity, StationDetailPromotionGalleryAdapter.class));
		// Tapping the centre of the one-item gallery opens that promotion.
		tap(gallery, gallery.getWidth() / 2, gallery.getHeight() / 2);
		AppHost.settle();
		PromotionsFragment promotions = (PromotionsFragment) activity.currentMiddleFragment;
		assertEquals("Lube Oil Change at 20% Off", promotions.getPromotionBeingShown().getPromotionName());
	}

	/** The system restarts the activity (a change of the device's settings): the detail is rebuilt for its station. */
	@Test
	public void aRestartedActivityShowsTheSameStationsDetail() {
		openDetailFromList("Bishan Service Station");
		// recreate destroys and rebuilds the activity as a configuration change would.
		controller.recreate();
		AppHost.settle();
		assertTrue(AppHost.describe(controller.get()).startsWith("Bishan Service Station\n5 Bishan Street 11\n"));
	}

	@Test
	public void favouriteShowsInFavouritesRatingOpensFeedbackAndRouteRoutes() {
		StationDetailFragment detail = openDetailFromList("Toa Payoh Service Station");
		assertEquals("Add Favourite", detail.addToFavouriteTextView.getText().toString());
		// Toggle: "Add Favourite" turns to "Remove", and the stored station's isFavourite becomes
		// 1.
		detail.addToFavouriteContainer.performClick();
		assertEquals("Remove", detail.addToFavouriteTextView.getText().toString());
		assertEquals(1, station("Toa Payoh Service Station").getIsFavourite());

		Gallery dial = (Gallery) activity.findViewById(R.id.dial_gallery);
		// Dial item 0 leads to favourites; 200 ms pass for the screen to switch.
		dial.setSelection(0);
		pass(200);
		FavouriteFragment favourites = (FavouriteFragment) activity.currentMiddleFragment;
		assertTrue(AppHost.describe(favourites.getView()).contains("Details\nToa Payoh Service Station\n"));
		detail = openDetail("Toa Payoh Service Station");
		assertEquals("Remove", detail.addToFavouriteTextView.getText().toString());

		RatingBar stars = detail.ratingBar;
		// A tap three quarters along the bar is expected to open feedback at 4 stars.
		tap(stars, stars.getWidth() * 3 / 4, stars.getHeight() / 2);
		AppHost.settle();
		StationFeedbackFragment feedback = (StationFeedbackFragment) activity.currentMiddleFragment;
		assertEquals(4, ((RatingBar) feedback.getView().findViewById(R.id.station_feedback_rating_bar)).getRating(), 0);

		// Back returns to the detail screen.
		activity.onBackPressed();
		AppHost.settle();
		detail = (StationDetailFragment) activity.currentMiddleFragment;
		detail.routeContainer.performClick();
		pass(300);
		// Routing finishes in the background, so the test waits until the map is shown and has a
		// route overlay.
		AppHost.waitFor(() -> activity.currentMiddleFragment instanceof NearbyMapViewFragment && ((NearbyMapViewFragment) activity.currentMiddleFragment).routeOverlay != null);
		assertEquals("Toa Payoh Service Station", ((NearbyMapViewFragment) activity.currentMiddleFragment).stationBeingRouted.getStationName());
		// The route is counted once on the device record.
		assertEquals(1, DatabaseController.getDeviceObject().getStationsRouted());
	}

	@Test
	public void shareFromTheDetailAndFromAPromotionSendsToThePickedApp() {
		StationDetailFragment detail = openDetailFromList("Toa Payoh Service Station");
		AlertDialog share = openShare(R.id.navigation_bar_right_containter);
		// The items' order is fixed as asserted, so indices 0 to 3 pick the apps in that order.
		assertEquals("Gmail,Email,Facebook,Twitter", String.join(",", shadowOf(share).getItems()));
		shadowOf(share).clickOnItem(3);
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.twitter.android.composer.ComposerActivity", tweet.getComponent().getClassName());
		// The station text joins name, full address, email and hours on separate lines, followed
		// by the app's store link.
		assertEquals("Toa Payoh Service Station\n2 Lorong 6 Toa Payoh, Singapore, 319379, Singapore\nstation2@example.com\n24 hours\n" + com.solmevex.caltexstationlocator.Constant.googlePlayStoreAppURLZimi,
				tweet.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(openShare(R.id.navigation_bar_right_containter)).clickOnItem(2);
		// The post is read back from the log under the "Facebook" tag, whose message records the
		// request's parameters.
		String post = ShadowLog.getLogsForTag("Facebook").get(0).msg;
		assertTrue(post, post.startsWith("stream.publish not sent"));
		assertTrue(post, post.contains("name=Toa Payoh Service Station"));
		// In the post, the address, email and hours are joined with <center></center> instead of
		// newlines.
		assertTrue(post, post.contains("caption=2 Lorong 6 Toa Payoh, Singapore, 319379, Singapore<center></center>station2@example.com<center></center>24 hours"));

		// From the promotion screen, the share icon sits in the bar's left container.
		tap(detail.promotionGallery, detail.promotionGallery.getWidth() / 2, detail.promotionGallery.getHeight() / 2);
		AppHost.settle();
		String name = "Free Car Wash with Every Full Tank";
		String thumbnail = ((PromotionsFragment) activity.currentMiddleFragment).getPromotionBeingShown().getPromotionThumbnail();
		shadowOf(openShare(R.id.navigation_bar_left_containter)).clickOnItem(1);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.email.activity.MessageCompose", mail.getComponent().getClassName());
		assertEquals(name, mail.getStringExtra(Intent.EXTRA_TEXT));
		// The email intent attaches the promotion image as a file that must exist on disk.
		assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
		shadowOf(openShare(R.id.navigation_bar_left_containter)).clickOnItem(0);
		Intent gmail = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.gm.ComposeActivityGmail", gmail.getComponent().getClassName());
		// The Gmail intent puts the name and the thumbnail address in the text instead of
		// attaching a file.
		assertEquals(name + "\n" + thumbnail, gmail.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(openShare(R.id.navigation_bar_left_containter)).clickOnItem(2);
		post = ShadowLog.getLogsForTag("Facebook").get(1).msg;
		assertTrue(post, post.contains("name=" + name));
		assertTrue(post, post.contains("link=" + thumbnail));
	}

	@Test
	public void feedbackNeedsStarsOrTextAndOkSendsItToTheServer() {
		// Builds the intent a feedback notification carries, with the station ID as a string, and
		// delivers it to the running activity.
		Intent notification = new Intent(activity, MainActivity.class);
		notification.putExtra("Action", "Feedback");
		notification.putExtra("StationID", "2");
		AppHost.deliverIntent(controller, notification);
		pass(600);
		StationFeedbackFragment feedback = (StationFeedbackFragment) activity.currentMiddleFragment;
		View view = feedback.getView();
		RatingBar stars = (RatingBar) view.findViewById(R.id.station_feedback_rating_bar);
		EditText text = (EditText) view.findViewById(R.id.station_feedback_edittext);
		View send = AppHost.findViewWithText(activity.getWindow().getDecorView(), "Send");
		assertEquals(0, stars.getRating(), 0);
		// With no stars and no text, Send does nothing, so no dialog appears.
		send.performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		text.setText("Friendly staff");
		pass(600);
		send.performClick();
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your feedback has been sent.", shadowOf(thanks).getMessage().toString());
		// Closed with Back rather than its positive button; the first upload found later carries
		// the stars, so this send left nothing on the server.
		thanks.onBackPressed();
		pass(0);

		text.setText("");
		pass(600);
		// With the text cleared and no stars, Send is disabled.
		assertFalse(send.isEnabled());
		// A tap at 11/20 of the bar's width is expected to give 3 stars, the rating later checked
		// on the server.
		tap(stars, stars.getWidth() * 11 / 20, stars.getHeight() / 2);
		pass(600);
		assertTrue(send.isEnabled());
		text.setText("Friendly staff");
		((CheckBox) view.findViewById(R.id.station_feedback_checkbox)).performClick();
		// The form's checkbox, clicked just above, turns region feedback prompts off and stores
		// "0".
		assertEquals("0", ApplicationVariables.RetrieveVariable(activity, "allow_feedback_alert"));
		send.performClick();
		AlertDialog thanksAgain = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(thanksAgain != thanks && thanksAgain.isShowing());
		thanksAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the upload; the sent record then holds the text, rating 3 and station 2, and
		// the local station's feedback is updated too.
		AppHost.waitFor(() -> !AppHost.server.uploaded(AppHost.DEVICE_ID, "Feedback").isEmpty());
		Map<String, Object> sent = AppHost.server.uploaded(AppHost.DEVICE_ID, "Feedback").get(0);
		assertEquals("Friendly staff", sent.get("feedbackText"));
		assertEquals("3", String.valueOf(sent.get("rating")));
		assertEquals("2", String.valueOf(sent.get("stationID")));
		assertEquals(3, station("Toa Payoh Service Station").getFeedback().getRating());

		// After sending, the app is back on the detail of the same station, now showing the new
		// rating.
		StationDetailFragment detail = (StationDetailFragment) activity.currentMiddleFragment;
		assertEquals(3, detail.ratingBar.getRating(), 0);
		// A tap near the bar's start still opens feedback, and Cancel there returns to the detail.
		tap(detail.ratingBar, detail.ratingBar.getWidth() / 10, detail.ratingBar.getHeight() / 2);
		pass(600);
		assertTrue(activity.currentMiddleFragment instanceof StationFeedbackFragment);
		AppHost.findViewWithText(activity.getWindow().getDecorView(), "Cancel").performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof StationDetailFragment);
	}

	/** Taps the share icon in the bar's container CONTAINERID. */
	private AlertDialog openShare(int containerID) {
		((ViewGroup) activity.findViewById(containerID)).getChildAt(0).performClick();
		// The latest alert dialog is the share list the click just opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private StationDetailFragment openDetailFromList(String name) {
		// The switch button shows the station list that openDetail searches.
		activity.findViewById(R.id.navigation_bar_switch_button).performClick();
		return openDetail(name);
	}

	/** Taps the Details button of the list row that shows the station named NAME. */
	private StationDetailFragment openDetail(String name) {
		pass(200);
		View row = AppHost.findViewWithText(activity.getWindow().getDecorView(), name);
		// Climbs the parents from the text view until one holds the Details button, which is the
		// row cell; a text outside any row climbs past the root and fails with an exception.
		while (row.findViewById(R.id.list_view_cell_station_detail_button) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.list_view_cell_station_detail_button).performClick();
		AppHost.settle();
		return (StationDetailFragment) activity.currentMiddleFragment;
	}

	/** Lets MILLIS of the app's time pass, and its background work finish. */
	private static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		AppHost.settle();
	}

	private static Station station(String name) {
		// Reads the core data store afresh on each call, so values the app has saved are seen;
		// returns null if no station has the name.
		for (Object station : ZMRKCoreDataManager.getSharedInstance().getAllEntities("Station", null, true)) {
			if (((Station) station).getStationName().equals(name)) {
				return (Station) station;
			}
		}
		return null;
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap; both events are recycled
		// after dispatch.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}
}
