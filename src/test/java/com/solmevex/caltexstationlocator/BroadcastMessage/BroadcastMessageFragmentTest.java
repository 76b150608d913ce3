/*
 * Robolectric tests that deliver broadcast pushes to a launched MainActivity through AppHost and
 * check what the user sees. When the app is in front, a "Received Broadcast" alert appears with
 * the broadcast screen already current underneath. After the alert closes, that screen shows the
 * text, the page, or both. When the app is in the background, a notification is posted instead,
 * and tapping it opens the page. Each test closes the screen with "Done" or Back and checks which
 * middle fragment the activity then names as current, and how Back behaves next.
 */
package com.solmevex.caltexstationlocator.BroadcastMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.NearBy.NearbyMapViewFragment;
import com.solmevex.caltexstationlocator.Settings.SettingFragment;
import com.solmevex.caltexstationlocator.TermOfUse.TermOfUseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BroadcastMessageFragmentTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		AppHost.prepare();
		// The terms acceptance is stored after AppHost.prepare and before AppHost.launch, so the
		// value is already saved when the activity is created.
		ApplicationVariables.StoreVariable(RuntimeEnvironment.getApplication(), "accept_term_of_use", "Yes");
		controller = AppHost.launch();
		activity = controller.get();
	}

	@Test
	public void pushInFrontShowsTheTextOrPageAndBackWalksThePagesFirst() {
		// deliverPush takes the push data as key, value pairs; this push carries text and no url.
		AppHost.deliverPush(controller, "action", "broadcast", "text", "Road works on the CTE tonight");
		closeReceivedBroadcast("Road works on the CTE tonight");
		assertEquals("Road works on the CTE tonight", ((TextView) activity.findViewById(R.id.messageTextView)).getText().toString());
		// A text-only broadcast creates no web view at all.
		assertNull(activity.findViewById(R.id.broadcast_webview));
		// The bottom container is hidden while the broadcast screen is up.
		assertEquals(View.GONE, activity.bottomContainer.getVisibility());
		AppHost.findViewWithText(activity.getWindow().getDecorView(), "Done").performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof NearbyMapViewFragment);

		// The page comes from AppHost's local test server, so loading it and following links
		// within it need no outside network.
		String page = AppHost.server.url() + "news/1";
		AppHost.deliverPush(controller, "action", "broadcast", "text", "Prices fall", "url", page);
		closeReceivedBroadcast("Prices fall");
		assertEquals("Prices fall", ((TextView) activity.findViewById(R.id.messageTextView)).getText().toString());
		WebView webView = (WebView) activity.findViewById(R.id.broadcast_webview);
		assertEquals(page, webView.getUrl());
		// tapLink follows a link inside the web view, so the web view now has one page of history
		// behind it.
		AppHost.tapLink(webView, page + "/more");
		assertEquals(page + "/more", webView.getUrl());

		// The first Back goes back one page in the web view and stays on the broadcast screen;
		// only the second Back leaves it.
		activity.onBackPressed();
		AppHost.settle();
		assertEquals(page, webView.getUrl());
		assertTrue(activity.currentMiddleFragment instanceof BroadcastMessageFragment);
		activity.onBackPressed();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof NearbyMapViewFragment);
	}

	@Test
	public void pushInTheBackgroundPostsANotificationWhoseTapOpensThePageOnce() {
		// Pausing and stopping sends the activity to the background, so the push is posted as a
		// notification rather than shown as an alert.
		controller.pause().stop();
		String page = AppHost.server.url() + "news/2";
		// This push has a url and no text, so the screen opened later has a web view and no
		// message text view.
		AppHost.deliverPush(controller, "action", "broadcast", "url", page);
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("Message from Caltex", notification.tickerText.toString());
		assertEquals("Message from Caltex", shadowOf(notification).getContentTitle().toString());

		// Tapping notification 0 opens the broadcast screen directly, with no "Received Broadcast"
		// alert first.
		AppHost.tapNotification(controller, 0);
		assertTrue(activity.currentMiddleFragment instanceof BroadcastMessageFragment);
		assertEquals(page, ((WebView) activity.findViewById(R.id.broadcast_webview)).getUrl());
		assertNull(activity.findViewById(R.id.messageTextView));
		AppHost.findViewWithText(activity.getWindow().getDecorView(), "Done").performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof NearbyMapViewFragment);

		// A full stop and restart after "Done" must land on the nearby map, so the tapped
		// notification does not reopen the page a second time.
		controller.pause().stop().restart().resume();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof NearbyMapViewFragment);
	}

	@Test
	public void afterABroadcastOverTheTermsBackStillLeavesTheApp() {
		((Gallery) activity.findViewById(R.id.dial_gallery)).setSelection(4);
		// The dial selection set above brings up the screen that holds the terms-of-use entry
		// clicked next.
		AppHost.settle();
		activity.findViewById(R.id.setting_term_of_use_container).performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof TermOfUseFragment);

		AppHost.deliverPush(controller, "action", "broadcast", "text", "Hello");
		closeReceivedBroadcast("Hello");
		AppHost.findViewWithText(activity.getWindow().getDecorView(), "Done").performClick();
		AppHost.settle();
		// The container still holds the terms page after "Done", while the activity's
		// current-fragment field names a different screen.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_middle_container) instanceof TermOfUseFragment);
		// The closed broadcast screen is still named current, so Back goes to its goBack, which
		// closes the terms page; Back from Settings then leaves the app.
		assertTrue(activity.currentMiddleFragment instanceof BroadcastMessageFragment);

		activity.onBackPressed();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof SettingFragment);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Checks that the alert's title is "Received Broadcast", that its message is the pushed text,
	 * and that the broadcast screen is already current behind it. It then taps the positive button
	 * and settles so the screen is ready to inspect.
	 */
	private void closeReceivedBroadcast(String text) {
		AlertDialog received = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Received Broadcast", shadowOf(received).getTitle().toString());
		assertEquals(text, shadowOf(received).getMessage().toString());
		assertTrue(activity.currentMiddleFragment instanceof BroadcastMessageFragment);
		received.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
	}
}
