/*
 * Exercises the Nearby map against the stub server: station, venue and other-driver annotations,
 * the popovers opened by tapping their markers, routing through Constant.directionURL, the car's
 * status and likes. Each test uses the activity from a second launch, made once
 * DatabaseController.listAllStation has been filled. Taps are real touch events. tapMarker and
 * tapEmptySpot search pixel by pixel, through the map's projection, for a point that coveredAbove
 * finds free of markers drawn later, and tapAt sends a down and an up there. Results are read from
 * the fragment's fields, such as listAnnotation, selectedAnnotation and routeOverlay.
 */
package com.solmevex.caltexstationlocator.NearBy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.Constant;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Status;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.caltexstationlocator.Annotation.MyCarAnnotation;
import com.solmevex.caltexstationlocator.Annotation.OtherCarAnnotation;
import com.solmevex.caltexstationlocator.Annotation.POIAnnotation;
import com.solmevex.caltexstationlocator.Annotation.StationAnnotation;
import com.solmevex.caltexstationlocator.Promotions.PromotionsFragment;
import com.solmevex.caltexstationlocator.StationDetails.StationDetailFragment;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageView;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;
import com.google.android.maps.GeoPoint;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import apphost.AppHost;

/**
 * The Nearby map as the user meets it: the stub server's stations, venues and other drivers on
 * the map, taps on its pins and on the buttons of their popovers.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyMapViewFragmentTest {

	private MainActivity activity;
	/**
	 * Reassigned after each back press, because the map fragment shown afterwards is read again
	 * from currentMiddleFragment.
	 */
	private NearbyMapViewFragment map;
	private PolarisMapView mapView;

	@Before
	public void openTheNearbyMap() throws Exception {
		AppHost.prepare();
		ApplicationVariables.StoreVariable(RuntimeEnvironment.getApplication(), "accept_term_of_use", "Yes");
		// The activity from this first launch is not kept; only the sync it starts is needed, to
		// fill the station list.
		AppHost.launch();
		// No station database ships with the app: the first launch's map is drawn before the
		// first sync has brought the stations, so the user opens the app again.
		AppHost.waitFor(() -> !DatabaseController.listAllStation.isEmpty());
		activity = AppHost.launch().get();
		map = (NearbyMapViewFragment) activity.currentMiddleFragment;
		mapView = activity.getMapView();
	}

	@Test
	public void theMapLoadsTheStationsAroundItGroupsThemZoomedOutReloadsAfterPanningAndLocatesTheUser() throws Exception {
		assertTrue(map.listAnnotation.get(0) instanceof MyCarAnnotation);
		// A GeoPoint prints as latitude and longitude in microdegrees, so the car starts at 1.33
		// N, 103.84 E.
		assertEquals("1330000,103840000", map.listAnnotation.get(0).getPoint().toString());
		// Above the grouping threshold every station is its own annotation. The shown stations
		// must therefore equal, in the same order, all stations within a degree of the centre.
		assertTrue(mapView.getZoomLevel() > NearbyMapViewFragment.zoomThresholdToGroupStation);
		assertEquals(stationsWithin(1.0), stationsShown());

		// Panned a degree east, past the loaded square: the stations around the new centre, and the
		// one whose popover is open.
		for (int i = 0; i < 20; i++) {
			// Each drag moves the finger 300 px to the left, which pans the map east. Twenty of
			// them cover 6000 px.
			drag(-300, 0);
		}
		List<String> shown = stationsShown();
		assertTrue(shown.contains("Tampines Service Station"));
		assertFalse(shown.contains("Jurong West Service Station"));
		// The station whose popover is open stays among the annotations even after the map has
		// reloaded for the new area.
		assertTrue(shown.contains(selectedStation().getStationName()));

		// Zoomed out: one station for each half-degree square, here the nearest for all of them.
		mapView.getController().setZoom(8);
		AppHost.settle();
		assertEquals(Arrays.asList("Toa Payoh Service Station"), stationsShown());

		mapView.getController().setZoom(2);
		AppHost.settle();
		// Asking for zoom 2 leaves the map at level 3, so the map limits the zoom it accepts.
		assertEquals(3, mapView.getZoomLevel());

		AppHost.deliverFix(1.3500, 103.8700);
		// After Locate, the car annotation and the map centre both sit at the delivered fix
		// (1350000,103870000 in microdegrees), and the zoom is back above the grouping threshold.
		tapLocateMe();
		assertEquals("1350000,103870000", map.listAnnotation.get(0).getPoint().toString());
		assertEquals("1350000,103870000", mapView.getMapCenter().toString());
		assertTrue(mapView.getZoomLevel() > NearbyMapViewFragment.zoomThresholdToGroupStation);
		assertEquals(stationsWithin(1.0), stationsShown());
	}

	@Test
	public void aStationPopoverShowsTheStationAndOpensItsPromotionsItsDetailOrItsWebsite() throws Exception {
		// The nearest station's popover is open.
		assertEquals("Toa Payoh Service Station", selectedStation().getStationName());
		assertShown("Toa Payoh Service Station");
		assertShown("2 Lorong 6 Toa Payoh, Singapore, 319379, Singapore");
		assertShown("1.9km");
		assertShown("2min");
		ZMRKAsyncDLImageView promotionImage = (ZMRKAsyncDLImageView) mapView.findViewById(R.id.popover_station_promotion_imageview);
		// The stub server's 96-pixel thumbnail replaces the placeholder.
		AppHost.waitFor(() -> ((BitmapDrawable) promotionImage.imageView.getDrawable()).getBitmap().getWidth() == 96);
		promotionImage.performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof PromotionsFragment);
		assertNotNull(AppHost.findViewWithText(activity.getWindow().getDecorView(), "Free Car Wash with Every Full Tank"));

		activity.onBackPressed();
		AppHost.settle();
		map = (NearbyMapViewFragment) activity.currentMiddleFragment;
		AppHost.findViewWithText(mapView, "Details").performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof StationDetailFragment);
		assertNotNull(AppHost.findViewWithText(activity.getWindow().getDecorView(), "+65 6101 1037"));

		activity.onBackPressed();
		AppHost.settle();
		map = (NearbyMapViewFragment) activity.currentMiddleFragment;
		// This station's Details button starts a VIEW intent for its web address instead of
		// pushing a StationDetailFragment.
		tapMarker(annotationOf(StationAnnotation.class, "Partner Car Care Orchard"));
		AppHost.findViewWithText(mapView, "Details").performClick();
		Intent website = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://www.example.com/partner/orchard", website.getDataString());
	}

	@Test
	public void routesToAStationFromItsPopoverOrItsDetailAndTheCarThenOffersStart() throws Exception {
		Station toaPayoh = selectedStation();
		AppHost.findViewWithText(mapView, "Route").performClick();
		AppHost.settle();
		assertRouteShownTo(toaPayoh);

		// The route's popover on the car: Start hands the drive to the maps app.
		tapMarker(map.listAnnotation.get(0));
		AppHost.findViewWithText(mapView, "Start").performClick();
		Intent drive = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", drive.getComponent().getPackageName());
		assertEquals("d", drive.getData().getQueryParameter("dirflg"));
		// saddr is the car's position with two decimals. daddr is parsed back to numbers and
		// compared within 1E-6 and 1E-5 degrees of the routed station.
		assertEquals("1.33,103.84", drive.getData().getQueryParameter("saddr"));
		String[] destination = drive.getData().getQueryParameter("daddr").split(",");
		assertEquals(1.3343, Double.parseDouble(destination[0]), 1E-6);
		assertEquals(103.8563, Double.parseDouble(destination[1]), 1E-5);

		StationAnnotation bishan = annotationOf(StationAnnotation.class, "Bishan Service Station");
		tapMarker(bishan);
		AppHost.findViewWithText(mapView, "Details").performClick();
		AppHost.settle();
		((StationDetailFragment) activity.currentMiddleFragment).routeContainer.performClick();
		passTime(200);
		map = (NearbyMapViewFragment) activity.currentMiddleFragment;
		assertRouteShownTo(bishan.getStation());
	}

	@Test
	public void aRouteTheDirectionsServiceCannotGiveShowsDirectionsNotAvailable() throws Exception {
		// The directions request is sent to a path other than the directions one. The failure must
		// raise the alert and leave stationBeingRouted null.
		Constant.directionURL = AppHost.server.url() + "maps/api/nowhere/json?";
		AppHost.findViewWithText(mapView, "Route").performClick();
		AppHost.settle();
		assertAlert("Directions Not Available");
		assertEquals(null, map.stationBeingRouted);
	}

	@Test
	public void aRouteThatDoesNotComeInTimeShowsUnableToRetrieveRoute() throws Exception {
		// A ServerSocket that is never accepted lets the connection open but sends nothing back,
		// so the request can end only by the app's timeout. Idling ROUTING_DOWNLOAD_TIMEOUT plus
		// 200 ms of looper time lets that timeout fire.
		ServerSocket silentServer = new ServerSocket(0);
		try {
			Constant.directionURL = "http://localhost:" + silentServer.getLocalPort() + "/maps/api/directions/json?";
			AppHost.findViewWithText(mapView, "Route").performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.ROUTING_DOWNLOAD_TIMEOUT + 200));
			assertAlert("Unable to Retrieve Route");
			assertEquals(null, map.routeOverlay);
		} finally {
			// Closed in finally so the port is freed even if an assertion fails.
			silentServer.close();
		}
	}

	@Test
	public void venuesInTheBoxArePinsAndARouteToOneSuggestsAStationEnRouteUntilASingleTapClearsIt() throws Exception {
		// The venues come from the stub server's search around the map, so a venue far from the
		// map's box must not appear.
		List<String> venues = namesShown(POIAnnotation.class);
		assertTrue(venues.contains("Bishan Coffee House"));
		assertFalse(venues.contains("Maxwell Food Centre"));

		tapMarker(annotationOf(POIAnnotation.class, "Bishan Coffee House"));
		assertShown("9 Bishan Place");
		assertShown("2.4km");
		AppHost.findViewWithText(mapView, "Route").performClick();
		AppHost.settle();
		assertEquals("Bishan Coffee House", map.poiBeingRouted.getName());
		assertTrue(mapView.getOverlays().contains(map.routeOverlay));
		// Routing to a venue also offers a station on the way, held as selectedWayPointAnnotation,
		// before En route is chosen.
		assertEquals("Bishan Service Station", map.selectedWayPointAnnotation.getStation().getStationName());

		// En route: the route now goes through the station, and Start heads there first.
		AppHost.findViewWithText(mapView, "En route").performClick();
		AppHost.settle();
		assertEquals("Bishan Service Station", map.wayPointStation.getStationName());
		// The user moves on: the route is made again through the station.
		moveTo(AppHost.FIX_LATITUDE + 0.003, AppHost.FIX_LONGITUDE);
		tapMarker(map.listAnnotation.get(0));
		AppHost.findViewWithText(mapView, "Start").performClick();
		String[] destination = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("daddr").split(",");
		assertEquals(1.3508, Double.parseDouble(destination[0]), 1E-6);

		// A single tap on a free spot must clear the route, the selection, the waypoint and both
		// popover buttons.
		tapEmptySpot();
		assertEquals(null, map.routeOverlay);
		assertFalse(mapView.getOverlays().contains(map.routeOverlay));
		assertEquals(null, map.selectedAnnotation);
		assertEquals(null, map.selectedWayPointAnnotation);
		assertEquals(null, AppHost.findViewWithText(mapView, "Start"));
		assertEquals(null, AppHost.findViewWithText(mapView, "En route"));
	}

	@Test
	public void tappingTheOwnCarSwitchesItsColourToANewTimeStampedStatusThatIsStoredAndSent() throws Exception {
		Status oldStatus = DatabaseController.getDeviceObject().getStatus();
		long oldStatusID = oldStatus.getStatusID();
		long oldTimeStamp = oldStatus.getTimeStamp();
		// The expected new car type is what Utility.getSwitchCarType gives for the old one.
		int carType = Utility.getSwitchCarType(oldStatus.getCarType());
		// Ten ms of looper time pass before the tap, so the new status's timestamp can be strictly
		// greater than the old one.
		passTime(10);
		tapMarker(map.listAnnotation.get(0));

		Status newStatus = DatabaseController.getDeviceObject().getStatus();
		assertTrue(newStatus.getStatusID() != oldStatusID);
		assertEquals(carType, newStatus.getCarType());
		assertTrue(newStatus.getTimeStamp() > oldTimeStamp);
		ImageView carIcon = (ImageView) mapView.findViewById(R.id.popover_current_location_car_icon);
		// Drawables are compared by the resource they were created from, not by object identity.
		assertEquals(shadowOf(Utility.getCarDrawable(activity, carType, newStatus.getCarLevel())).getCreatedFromResId(), shadowOf(carIcon.getDrawable()).getCreatedFromResId());

		// Queued: the next sync sends it.
		activity.sync();
		// The tapped status waits in the upload queue; an empty ZMRKCoreDataQueueObject table
		// means the sync has sent it.
		AppHost.waitFor(() -> ZMRKCoreDataManager.getSharedInstance().getAllEntities("ZMRKCoreDataQueueObject", "objectID", true).isEmpty());
		List<Map<String, Object>> statuses = AppHost.server.uploaded(AppHost.DEVICE_ID, "Status");
		// The last status uploaded for this device must carry the new car type and the same
		// timestamp as the stored status.
		Map<String, Object> sent = statuses.get(statuses.size() - 1);
		assertEquals(carType, ((Number) sent.get("carType")).intValue());
		assertEquals(newStatus.getTimeStamp(), ((Number) sent.get("timeStamp")).longValue());
	}

	@Test
	public void otherDriversCarsShowTheirStatusAndALikeIsSentAndThenShown() throws Exception {
		List<String> drivers = namesShown(OtherCarAnnotation.class);
		assertTrue(drivers.contains("Alice"));
		assertTrue(drivers.contains("Ben"));
		assertFalse(drivers.contains("Chandra"));

		tapMarker(annotationOf(OtherCarAnnotation.class, "Alice"));
		assertShown("Stuck on the CTE again");
		Button like = (Button) AppHost.findViewWithText(mapView, "Like");
		assertTrue(like.isEnabled());
		like.performClick();
		AppHost.settle();
		// The last like the server received must name this device as liker and the stub driver as
		// likee.
		Map<String, Object> sent = AppHost.server.likes().get(AppHost.server.likes().size() - 1);
		assertEquals(AppHost.DEVICE_ID, sent.get("liker"));
		assertEquals("stub-device-0001", sent.get("likee"));
		assertEquals(1357000000000L, ((Number) sent.get("timeStamp")).longValue());

		tapEmptySpot();
		tapMarker(annotationOf(OtherCarAnnotation.class, "Alice"));
		// Reopening the same driver's popover after a like shows Like disabled, so only one like
		// can be sent.
		assertFalse(AppHost.findViewWithText(mapView, "Like").isEnabled());

		// Drivers are looked for around the user: from Bangkok, Singapore's are too far.
		moveTo(13.7563, 100.5018);
		assertTrue(namesShown(OtherCarAnnotation.class).isEmpty());
	}

	@Test
	public void reloadsLeaveEachVenueAndEachOtherCarOnTheMapOnce() throws Exception {
		// By now the stations have loaded twice: on the map's first zoom and on the next.
		List<String> venues = namesShown(POIAnnotation.class);
		List<String> drivers = namesShown(OtherCarAnnotation.class);
		assertFalse(venues.isEmpty());
		// Turning each list into a set drops repeats, so equal sizes mean no venue or driver
		// appears twice.
		assertEquals(new HashSet<String>(venues).size(), venues.size());
		assertEquals(new HashSet<String>(drivers).size(), drivers.size());
	}

	@Test
	public void theGroupedStationsDoNotKeepAStationOnceItWasSelected() throws Exception {
		tapMarker(annotationOf(StationAnnotation.class, "Bishan Service Station"));
		mapView.getController().setZoom(8);
		AppHost.settle();
		// The selected station stays as its own annotation next to the group's nearest station.
		assertEquals(Arrays.asList("Toa Payoh Service Station", "Bishan Service Station"), stationsShown());

		tapEmptySpot();
		// Zooming in to 9 and back out to 8 rebuilds the groups once nothing is selected.
		mapView.getController().setZoom(9);
		AppHost.settle();
		mapView.getController().setZoom(8);
		AppHost.settle();
		assertEquals(Arrays.asList("Toa Payoh Service Station"), stationsShown());
	}

	// ------------------------------------------------------------------ helpers

	/** The route line is on the map, and the map shows the user and the station it leads to. */
	private void assertRouteShownTo(Station station) {
		assertTrue(mapView.getOverlays().contains(map.routeOverlay));
		assertEquals(station.getStationName(), map.stationBeingRouted.getStationName());
		// The route must fit on screen, with both the car and the station inside the map view.
		assertOnScreen(map.listAnnotation.get(0).getPoint());
		assertOnScreen(Utility.geoPointFromStation(station));
	}

	private void assertOnScreen(GeoPoint geoPoint) {
		Point point = mapView.getProjection().toPixels(geoPoint, null);
		// The projection gives view pixels, and both coordinates must lie within the map view's
		// width and height.
		assertTrue(point + " off the map", point.x >= 0 && point.x < mapView.getWidth() && point.y >= 0 && point.y < mapView.getHeight());
	}

	private void assertAlert(String title) {
		passTime(200);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(title, shadowOf(alert).getTitle().toString());
		// The alert is dismissed with its positive button, so it does not stay showing over later
		// steps.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void assertShown(String text) {
		assertNotNull(text + " not shown", AppHost.findViewWithText(mapView, text));
	}

	private <T extends Annotation> T annotationOf(Class<T> kind, String name) {
		for (Annotation annotation : map.listAnnotation) {
			// Returns the first annotation of that kind with that name in the map's order, and
			// fails the test if none matches.
			if (kind.isInstance(annotation) && name(annotation).equals(name)) {
				return kind.cast(annotation);
			}
		}
		throw new AssertionError(name + " not on the map");
	}

	/** The user moves: a first fix where the user stands, then one from where the user is a week later. */
	private void moveTo(double latitude, double longitude) {
		AppHost.deliverFix(AppHost.FIX_LATITUDE, AppHost.FIX_LONGITUDE);
		ShadowSystemClock.advanceBy(Duration.ofDays(7));
		// The clock moves on seven days and the recorded last-update time is pushed back seven
		// more. The app therefore sees about fourteen days between its last update and the next
		// fix.
		activity.locationManager.lastLocationUpdateMillisecond -= Duration.ofDays(7).toMillis();
		AppHost.deliverFix(latitude, longitude);
	}

	/** Lets the time go by, and the app's work with it. */
	private void passTime(long millis) {
		AppHost.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		AppHost.settle();
	}

	private void tapLocateMe() {
		((View) AppHost.findViewWithText(map.getView(), "Locate").getParent()).performClick();
		AppHost.settle();
	}

	private Station selectedStation() {
		return ((StationAnnotation) map.selectedAnnotation).getStation();
	}

	private List<String> stationsShown() {
		return namesShown(StationAnnotation.class);
	}

	/** The names of the map's annotations of this kind, in the map's order. */
	private List<String> namesShown(Class<? extends Annotation> kind) {
		List<String> names = new ArrayList<String>();
		for (Annotation annotation : map.listAnnotation) {
			if (kind.isInstance(annotation)) {
				names.add(name(annotation));
			}
		}
		return names;
	}

	private static String name(Annotation annotation) {
		if (annotation instanceof StationAnnotation) {
			return ((StationAnnotation) annotation).getStation().getStationName();
		}
		if (annotation instanceof POIAnnotation) {
			return ((POIAnnotation) annotation).getPOI().getName();
		}
		if (annotation instanceof OtherCarAnnotation) {
			return ((OtherCarAnnotation) annotation).getUserStatus().name;
		}
		// Only the car annotation reaches this point.
		return "me";
	}

	/** The names of the stations inside the square of the given half side around the map's centre, nearest to the user first. */
	private List<String> stationsWithin(double degrees) {
		// The map centre comes in microdegrees and is divided by 1E6 to match the stations'
		// degrees.
		double latitude = mapView.getMapCenter().getLatitudeE6() / 1E6;
		double longitude = mapView.getMapCenter().getLongitudeE6() / 1E6;
		List<String> names = new ArrayList<String>();
		for (Station station : DatabaseController.getAllStations(activity, null, false)) {
			// The bounds are strict, so a station exactly one degree away is left out.
			if (Math.abs(station.getLatitude() - latitude) < degrees && Math.abs(station.getLongitude() - longitude) < degrees) {
				names.add(station.getStationName());
			}
		}
		return names;
	}

	/** A finger tap on the annotation's marker, at a spot no marker drawn above it covers. */
	private void tapMarker(Annotation annotation) {
		// The marker's bounds are offsets from the annotation's point, which the projection turns
		// into screen pixels.
		Point point = mapView.getProjection().toPixels(annotation.getPoint(), null);
		Rect bounds = annotation.getMarker().getBounds();
		// The scan starts at the marker's bottom row and moves up, left to right, and taps the
		// first pixel not covered by a later marker. If every pixel is covered, the test fails.
		for (int y = bounds.bottom - 1; y >= bounds.top; y--) {
			for (int x = bounds.left; x < bounds.right; x++) {
				if (!coveredAbove(annotation, point.x + x, point.y + y)) {
					tapAt(point.x + x, point.y + y);
					return;
				}
			}
		}
		throw new AssertionError("marker hidden under others");
	}

	/** A finger tap on the map where no marker is. */
	private void tapEmptySpot() {
		// A grid of every 4th pixel is searched for a point with no marker on it. If there is
		// none, no tap is made.
		for (int y = 0; y < mapView.getHeight(); y += 4) {
			for (int x = 0; x < mapView.getWidth(); x += 4) {
				if (!coveredAbove(null, x, y)) {
					tapAt(x, y);
					return;
				}
			}
		}
	}

	// The map draws its annotations in their order, the user's car last.
	private boolean coveredAbove(Annotation target, int x, int y) {
		// Without a target, every marker counts.
		List<Annotation> above = new ArrayList<Annotation>(map.listAnnotation.subList(map.listAnnotation.indexOf(target) + 1, map.listAnnotation.size()));
		// The car is drawn last, so it covers any other target, but it cannot cover itself.
		if (target != map.listAnnotation.get(0)) {
			above.add(map.listAnnotation.get(0));
		}
		for (Annotation annotation : above) {
			Point point = mapView.getProjection().toPixels(annotation.getPoint(), null);
			// The tap point is made relative to each marker's point before it is checked against
			// that marker's bounds.
			if (annotation.getMarker().getBounds().contains(x - point.x, y - point.y)) {
				return true;
			}
		}
		return false;
	}

	private void tapAt(int x, int y) {
		long time = SystemClock.uptimeMillis();
		mapView.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point, 50 ms apart, with no move between them, count as a
		// tap.
		mapView.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.settle();
	}

	/** A finger drag across the map by dx, dy pixels. */
	private void drag(int dx, int dy) {
		// The start is shifted by half the drag so the gesture is centred on the map. On a 480 px
		// wide view, a -300 px drag runs from x=390 to x=90.
		int x = mapView.getWidth() / 2 - dx / 2;
		int y = mapView.getHeight() / 2 - dy / 2;
		long time = SystemClock.uptimeMillis();
		mapView.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		mapView.onTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Only the main looper is idled here, so twenty drags run back to back without an AppHost
		// settle between them.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
