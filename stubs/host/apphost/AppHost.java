package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.GCMIntentService;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.zmrklibrary.zmrkanalytics.ZMRKAnalyticsDataSyncService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The host's part of Android, which Robolectric plays here, for the start (AppStart) and the
 * tests: the stub server up and the app pointed at it, location on with a fix near the data's
 * stations, a device id with READ_PHONE_STATE granted, sounds playable, the declared data sync
 * service bound, and the deliveries a device makes (page loads finished, location fixes, pushes,
 * alarms). It does nothing that is the app's own work.
 */
public class AppHost {
	public static final double FIX_LATITUDE = 1.3300;
	public static final double FIX_LONGITUDE = 103.8400;
	public static final String DEVICE_ID = "356938035643809";

	public static StubServer server;
	public static MainActivity activity;

	/** Sets up the device before MainActivity starts. */
	public static void prepare() throws IOException {
		if (server == null) {
			server = StubServer.start(0);
		}
		server.pointAppHere();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locationManager.setLocationEnabled(true);
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = fix(FIX_LATITUDE, FIX_LONGITUDE);
		locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		LocationManager kept = keptLocationManager(app);
		if (kept != null) {
			shadowOf(kept).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
			shadowOf(kept).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		}
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ZMRKAnalyticsDataSyncService service = Robolectric.setupService(ZMRKAnalyticsDataSyncService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZMRKAnalyticsDataSyncService.class), service.onBind(new Intent(app, ZMRKAnalyticsDataSyncService.class)));
	}

	/** Starts MainActivity as the launcher does and lets its one-second set-up run. */
	public static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		settle();
		return controller;
	}

	/** Runs the main looper until the app's background work (requests to the stub server) is done. */
	public static void settle() {
		for (int i = 0; i < 5; i++) {
			sleep(150);
			finishPageLoads();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for the app");
				}
				sleep(20);
				finishPageLoads();
				shadowOf(Looper.getMainLooper()).idle();
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A WebView's page load ends here, as the device's browser engine would end it, and the page
	 * enters the WebView's history.
	 */
	public static void finishPageLoads() {
		if (activity != null && activity.getWindow() != null) {
			finishPageLoads(activity.getWindow().getDecorView());
		}
	}

	private static void finishPageLoads(View view) {
		if (view instanceof WebView) {
			WebView webView = (WebView) view;
			String url = shadowOf(webView).getLastLoadedUrl();
			if (url != null && !url.equals(webView.getTag(R_TAG_FINISHED)) && shadowOf(webView).getWebViewClient() != null) {
				webView.setTag(R_TAG_FINISHED, url);
				shadowOf(webView).pushEntryToHistory(url);
				shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				finishPageLoads(group.getChildAt(i));
			}
		}
	}

	private static final int R_TAG_FINISHED = 0x7f7f0001;

	/** A new location fix from the device's location provider. */
	public static void deliverFix(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(latitude, longitude));
		LocationManager kept = keptLocationManager(app);
		if (kept != null) {
			shadowOf(kept).simulateLocation(fix(latitude, longitude));
		}
		settle();
	}

	// The app's ZMRKLocation is a singleton: it outlives each test's Application in this JVM and
	// keeps the location manager of the first, so the device's fixes go there as well.
	private static LocationManager keptLocationManager(Application app) {
		if (activity == null || activity.locationManager == null || activity.locationManager.getLocationManager() == app.getSystemService(Context.LOCATION_SERVICE)) {
			return null;
		}
		return activity.locationManager.getLocationManager();
	}

	public static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The shown view whose text is TEXT (a button's label, say), or null. */
	public static View findViewWithText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findViewWithText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts the screen shows, one line each, in drawing order. */
	public static String describe(Activity activity) {
		StringBuilder text = new StringBuilder();
		describe(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void describe(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), text);
			}
		}
	}

	/** Draws the activity's window into target/NAME.png. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The window manager gives a shown dialog's window the focus, as a device does once it is up. */
	public static void focusWindow(android.app.Dialog dialog) {
		dialog.getWindow().getDecorView().dispatchWindowFocusChanged(true);
	}

	/**
	 * The alarm that AlarmManager holds next goes off: its broadcast is sent, and an activity
	 * start it asks for reaches MainActivity (see bringToFront).
	 */
	public static void fireAlarm(ActivityController<MainActivity> controller) {
		android.app.AlarmManager alarmManager = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		bringToFront(controller);
	}

	/** The next activity start the app asked for, if it is MainActivity's, reaches the running instance (see deliverIntent). */
	public static void bringToFront(ActivityController<MainActivity> controller) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
			deliverIntent(controller, intent);
		}
	}

	/**
	 * The share apps a device commonly has (Gmail, a mail app, Twitter, Facebook, Bluetooth),
	 * installed as the package manager lists them: each takes ACTION_SEND of text and of images.
	 */
	public static void installShareApps() {
		Application app = RuntimeEnvironment.getApplication();
		String[][] apps = {
				{"com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"},
				{"com.android.email", "com.android.email.activity.MessageCompose"},
				{"com.twitter.android", "com.twitter.android.composer.ComposerActivity"},
				{"com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"},
				{"com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"}};
		for (String[] share : apps) {
			ComponentName component = new ComponentName(share[0], share[1]);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			try {
				filter.addDataType("text/plain");
				filter.addDataType("image/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new RuntimeException(e);
			}
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
		}
	}

	/**
	 * A GCM push whose data are the KEY, VALUE pairs given: the app's GCMIntentService handles it
	 * as its worker thread would, and an activity it starts reaches the running MainActivity.
	 */
	public static void deliverPush(ActivityController<MainActivity> controller, String... data) {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < data.length; i += 2) {
			push.putExtra(data[i], data[i + 1]);
		}
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, push).create().get();
		ReflectionHelpers.callInstanceMethod(IntentService.class, service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, push));
		bringToFront(controller);
		settle();
	}

	/** The user taps the notification posted under ID: its content intent starts MainActivity. */
	public static void tapNotification(ActivityController<MainActivity> controller, int id) {
		Application app = RuntimeEnvironment.getApplication();
		tapNotification(controller, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id));
	}

	/** The user taps NOTIFICATION: its content intent starts MainActivity. */
	public static void tapNotification(ActivityController<MainActivity> controller, Notification notification) {
		deliverIntent(controller, shadowOf(notification.contentIntent).getSavedIntent());
		settle();
	}

	/**
	 * The system hands INTENT to the running MainActivity (launchMode singleTask): it pauses, or
	 * restarts if it was stopped, gets onNewIntent, and resumes.
	 */
	public static void deliverIntent(ActivityController<MainActivity> controller, Intent intent) {
		if ((Boolean) ReflectionHelpers.getField(controller.get(), "mStopped")) {
			controller.restart();
		} else {
			controller.pause();
		}
		controller.newIntent(intent);
		controller.resume();
	}

	/** The texts VIEW and its children show, one line each, in drawing order. */
	public static String describe(View view) {
		StringBuilder text = new StringBuilder();
		describe(view, text);
		return text.toString();
	}

	/**
	 * The user taps a link to URL in the page WEBVIEW shows: the browser engine offers it to the
	 * page's WebViewClient, and loads it itself if the client does not take it.
	 */
	public static void tapLink(WebView webView, String url) {
		if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
			webView.loadUrl(url);
		}
		settle();
	}
}
