package com.solmevex.caltexstationlocator.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Foursquare.FoursquareCommunicator;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;


/**
 * A search from the Nearby map: stations come from the database the data sync filled from the stub
 * server, POIs from the stub server's venue search in the map's box, and a tapped row reaches
 * MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchListViewFragmentTest {

	private MainActivity activity;

	@Before
	public void startApp() throws Exception {
		AppHost.prepare();
		ApplicationVariables.StoreVariable(RuntimeEnvironment.getApplication(), "accept_term_of_use", "Yes");
		activity = AppHost.launch().get();
		AppHost.waitFor(() -> DatabaseController.listAllStation != null && !DatabaseController.listAllStation.isEmpty());
	}

	private SearchListViewFragment typeInSearchBar(String text) throws InterruptedException {
		activity.onSearchBarTextChange(text);
		shadowOf(Looper.getMainLooper()).idle();
		SearchListViewFragment search = (SearchListViewFragment) activity.currentMiddleFragment;
		AppHost.waitFor(() -> search.getListPOI() != null);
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
