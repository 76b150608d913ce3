package com.solmevex.caltexstationlocator.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Foursquare.FoursquareCommunicator;
import com.solmevex.zmrklibrary.zmrkanalytics.ZMRKAnalyticsDataSyncService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * A search from the Nearby map: stations come from the database the data sync filled from the stub
 * server, POIs from the stub server's venue search in the map's box, and a tapped row reaches
 * MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchListViewFragmentTest {

	private StubServer server;
	private MainActivity activity;

	/**
	 * The host's part, as GUIDE.md's "The host" gives it: the stub server up, location on with a
	 * fix in Singapore, a device id, the sync service's binder handed over, and the terms accepted
	 * so that the start goes straight to the Nearby map.
	 */
	@Before
	public void startApp() throws Exception {
		server = new StubServer();
		server.start();

		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(1.2843);
		fix.setLongitude(103.85195);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);
		ZMRKAnalyticsDataSyncService service = Robolectric.setupService(ZMRKAnalyticsDataSyncService.class);
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, ZMRKAnalyticsDataSyncService.class),
				service.onBind(new Intent(application, ZMRKAnalyticsDataSyncService.class)));
		ApplicationVariables.StoreVariable(application, "accept_term_of_use", "Yes");

		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The set-up runs 1 s after the start; the first sync then brings the stations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> DatabaseController.listAllStation != null && !DatabaseController.listAllStation.isEmpty());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private SearchListViewFragment typeInSearchBar(String text) throws InterruptedException {
		activity.onSearchBarTextChange(text);
		shadowOf(Looper.getMainLooper()).idle();
		SearchListViewFragment search = (SearchListViewFragment) activity.currentMiddleFragment;
		waitFor(() -> search.getListPOI() != null);
		return search;
	}

	@Test
	public void termFindsStationsAndPOIsAndATappedRowReachesTheMap() throws Exception {
		Station someStation = DatabaseController.getAllStations(activity, null, false).get(0);
		String stationWord = someStation.getStationName().split(" ")[0];

		SearchListViewFragment search = typeInSearchBar(stationWord);
		assertEquals(MainActivity.MAIN_ACTIVITY_SUBPAGE.SEARCH_VIEW, activity.currentSubPage);
		assertNotNull(search.northEastGeoPoint);
		assertTrue(search.getListStation().stream().anyMatch(station -> station.getStationName().equals(someStation.getStationName())));

		// A venue of the stub server inside the same box gives the term that finds POIs.
		FoursquareCommunicator communicator = new FoursquareCommunicator();
		communicator.setNorthEastGeoPoint(search.northEastGeoPoint);
		communicator.setSouthWestGeoPoint(search.southWestGeoPoint);
		String venueName = communicator.getListPOI().get(0).getName();
		typeInSearchBar(venueName);
		assertTrue(search.getListPOI().stream().anyMatch(poi -> poi.getName().equals(venueName)));

		typeInSearchBar(stationWord);
		ListView listView = (ListView) search.getView().findViewById(R.id.list_view);
		assertSame(search.getListStation().get(0), listView.getItemAtPosition(0));
		listView.performItemClick(listView.getChildAt(0), 0, listView.getItemIdAtPosition(0));

		assertEquals(MainActivity.MAIN_ACTIVITY_SUBPAGE.MAP_VIEW, activity.currentSubPage);
		assertTrue(activity.viaSearchResult);
		assertEquals(stationWord, activity.mapViewFragment.poiSearchTerm);
		assertSame(search.getListPOI(), activity.mapViewFragment.initialListPOIToDisplay);
	}
}
