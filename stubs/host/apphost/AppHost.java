package apphost;

import Analytic.AnalyticController;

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
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.GCMIntentService;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.ErrorDisplayer.ErrorDisplayer;
import com.solmevex.caltexstationlocator.ZMRKLocation.ZMRKLocation;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKImageManager;
import com.solmevex.zmrklibrary.zmrkanalytics.ZMRKAnalyticsDataSyncService;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKBasicDataSyncManager;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKDataRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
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

	/** Sets up the device, and a new process for the app, before MainActivity starts. */
	public static void prepare() throws IOException {
		newProcess();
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

	/**
	 * The phone moves with both its location providers on: GPS and the network provider (cell
	 * towers and Wi-Fi) each take the new position as their last known one, and each passes it on
	 * to the app only after the time and distance the app asked of that provider since the last
	 * fix it passed on.
	 */
	public static void deliverFix(double latitude, double longitude) {
		ShadowLocationManager locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		Location network = fix(latitude, longitude);
		network.setProvider(LocationManager.NETWORK_PROVIDER);
		locationManager.simulateLocation(fix(latitude, longitude));
		locationManager.simulateLocation(network);
		settle();
	}

	public static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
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
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
			text.append("[web page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("]\n");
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
	 * start it asks for reaches MainActivity.
	 */
	public static void fireAlarm(ActivityController<MainActivity> controller) {
		android.app.AlarmManager alarmManager = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		deliverStartedActivities(controller);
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
	 * A GCM push whose data are the given key/value pairs (for this app "action", "text", "url"):
	 * the app's GCMIntentService gets it as a device hands it over, created for the intent and
	 * running onHandleIntent on its own worker thread.
	 */
	public static void deliverPush(String... data) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i + 1 < data.length; i += 2) {
			intent.putExtra(data[i], data[i + 1]);
		}
		runGCMIntentService(intent);
	}

	/** A push (see above), and then the activity start it asks for reaches the running MainActivity. */
	public static void deliverPush(ActivityController<MainActivity> controller, String... data) {
		deliverPush(data);
		deliverStartedActivities(controller);
	}

	/**
	 * The services the app started since the last call: intents to GCMIntentService (the
	 * registration GCMRegistrar.register sends) are run; others (ZMRKLocation, which is not
	 * declared) are dropped, as the system drops them.
	 */
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".GCMIntentService")) {
				runGCMIntentService(intent);
			}
		}
	}

	private static void runGCMIntentService(final Intent intent) {
		final IntentServiceController<GCMIntentService> service = Robolectric.buildIntentService(GCMIntentService.class, intent).create();
		final RuntimeException[] failure = new RuntimeException[1];
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					ReflectionHelpers.callInstanceMethod(IntentService.class, service.get(), "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
				} catch (RuntimeException e) {
					failure[0] = e;
				}
			}
		}, "IntentService[GCMIntentService]");
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		service.destroy();
		if (failure[0] != null) {
			throw failure[0];
		}
		settle();
	}

	/**
	 * Activity starts aimed at MainActivity (from a service or a receiver) reach the running one
	 * through onNewIntent, as its singleTask launch mode makes a device do.
	 */
	public static void deliverStartedActivities(ActivityController<MainActivity> controller) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
				deliverIntent(controller, intent);
			}
		}
		settle();
	}

	/** The notifications the app has posted (in no particular order). */
	public static List<Notification> notifications() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The user taps the notification posted under ID: its content intent starts MainActivity. */
	public static void tapNotification(ActivityController<MainActivity> controller, int id) {
		Application app = RuntimeEnvironment.getApplication();
		tapNotification(controller, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id));
	}

	/** The user taps NOTIFICATION: its content intent starts MainActivity. */
	public static void tapNotification(ActivityController<MainActivity> controller, Notification notification) {
		deliverIntent(controller, shadowOf(notification.contentIntent).getSavedIntent());
	}

	/**
	 * The system hands INTENT to the running MainActivity (launchMode singleTask): a resumed one
	 * pauses, gets onNewIntent and resumes; a stopped one gets onNewIntent and comes to the front.
	 */
	public static void deliverIntent(ActivityController<MainActivity> controller, Intent intent) {
		if ((Boolean) ReflectionHelpers.getField(controller.get(), "mStopped")) {
			controller.newIntent(intent);
			bringToFront(controller);
		} else {
			controller.pause().newIntent(intent).resume();
			settle();
		}
	}

	/** The user leaves the app with Home: the activity is paused and stopped. */
	public static void sendToBackground(ActivityController<MainActivity> controller) {
		controller.pause().stop();
		settle();
	}

	/** The user comes back to the app from the launcher or the recent apps. */
	public static void bringToFront(ActivityController<MainActivity> controller) {
		controller.restart().resume();
		settle();
	}

	/** The user turns location off (or on) in the device's settings. */
	public static void setLocationOn(boolean on) {
		ShadowLocationManager locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	/** After a frame has passed, how many listeners of OWNER's inner classes the activity's window runs before each frame. */
	public static int preDrawListeners(Activity activity, Class<?> owner) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Object listeners = ReflectionHelpers.getField(activity.getWindow().getDecorView().getViewTreeObserver(), "mOnPreDrawListeners");
		int count = 0;
		for (Object listener : (List<?>) ReflectionHelpers.getField(listeners, "mData")) {
			count += listener.getClass().getName().startsWith(owner.getName() + "$") ? 1 : 0;
		}
		return count;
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

	/**
	 * A new process for the app, as a device starts one: what Robolectric would otherwise carry
	 * over from an earlier test in this JVM goes, namely the location singleton (with its
	 * LocationManager of an earlier test's device and its pending timer), the data sync's
	 * singletons (with a sync of an earlier test still marked running), the count of analytics
	 * events since the last sync, the image loader (with its queue and cache) and the alert gate.
	 */
	private static void newProcess() {
		Object location = ReflectionHelpers.getStaticField(ZMRKLocation.class, "sharedInstance");
		if (location != null && ReflectionHelpers.getField(location, "feedbackTimer") != null) {
			((java.util.Timer) ReflectionHelpers.getField(location, "feedbackTimer")).cancel();
		}
		ReflectionHelpers.setStaticField(ZMRKLocation.class, "sharedInstance", null);
		ReflectionHelpers.setStaticField(ZMRKLocation.class, "locationManager", null);
		ZMRKLocation.oldLocation = null;
		ZMRKLocation.delegate = null;
		ZMRKLocation.dataSource = null;
		ReflectionHelpers.setStaticField(ZMRKBasicDataSyncManager.class, "sharedInstance", null);
		// A request of an earlier test still under way ends first, and its answer, meant for that
		// test's app, is not handed to this one.
		Object request = ReflectionHelpers.getStaticField(ZMRKDataRequest.class, "sharedInstance");
		if (request != null) {
			java.util.concurrent.ExecutorService sender = ReflectionHelpers.getField(request, "sender");
			sender.shutdown();
			try {
				sender.awaitTermination(60, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			((android.os.Handler) ReflectionHelpers.getField(request, "mainHandler")).removeCallbacksAndMessages(null);
		}
		ReflectionHelpers.setStaticField(ZMRKDataRequest.class, "sharedInstance", null);
		ReflectionHelpers.setStaticField(ZMRKCoreDataManager.class, "sharedInstance", null);
		AnalyticController.nPendingAnalytic = 0;
		ZMRKImageManager.sharedInstance = null;
		ErrorDisplayer.freeDialogAlertInstance();
	}
}
