/*
 * Drives a search from the Nearby map through MainActivity and checks the SearchListViewFragment
 * it puts in the middle container. Each test starts from an app launched through AppHost with the
 * terms of use already accepted. Each also waits until DatabaseController.listAllStation holds
 * stations, so search terms can be taken from real data. The first test types through
 * onSearchBarTextChange. The second works the real search-bar EditText with Enter, Clear and
 * Cancel, and reads the map's annotations through namesShown.
 */
package com.solmevex.caltexstationlocator.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Annotation.POIAnnotation;
import com.solmevex.caltexstationlocator.Annotation.StationAnnotation;
import com.solmevex.caltexstationlocator.Foursquare.FoursquareCommunicator;
import com.solmevex.caltexstationlocator.NearBy.NearbyMapViewFragment;
import com.sybevo.polaris.Annotation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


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

	/**
	 * Set afresh in startApp before each test; both tests read currentMiddleFragment,
	 * currentSubPage and mapViewFragment from it.
	 */
	private MainActivity activity;

	@Before
	public void startApp() throws Exception {
		AppHost.prepare();
		// Stored before launch, so the accepted terms are already in place when the activity
		// starts.
		ApplicationVariables.StoreVariable(RuntimeEnvironment.getApplication(), "accept_term_of_use", "Yes");
		activity = AppHost.launch().get();
		// The search terms below come from the stations table, so nothing may run until the data
		// sync has filled it; both checks are needed because the list can exist and still be
		// empty.
		AppHost.waitFor(() -> DatabaseController.listAllStation != null && !DatabaseController.listAllStation.isEmpty());
	}

	/**
	 * Feeds TEXT to the activity as typed input, runs the posted main-looper work so the search
	 * fragment is in place, then waits until its POI list is set, the test's sign that the search
	 * has answered.
	 */
	private SearchListViewFragment typeInSearchBar(String text) throws InterruptedException {
		activity.onSearchBarTextChange(text);
		shadowOf(Looper.getMainLooper()).idle();
		// Fails with ClassCastException if the text did not bring up the search screen.
		SearchListViewFragment search = (SearchListViewFragment) activity.currentMiddleFragment;
		AppHost.waitFor(() -> search.getListPOI() != null);
		return search;
	}

	@Test
	public void termFindsStationsAndPOIsAndATappedRowReachesTheMap() throws Exception {
		// The first word of a station's name is a term that must find that station; for example, a
		// name beginning "Bishan Service" gives "Bishan".
		Station someStation = DatabaseController.getAllStations(activity, null, false).get(0);
		String stationWord = someStation.getStationName().split(" ")[0];

		SearchListViewFragment search = typeInSearchBar(stationWord);
		assertEquals(MainActivity.MAIN_ACTIVITY_SUBPAGE.SEARCH_VIEW, activity.currentSubPage);
		// The fragment has taken the map's visible box, and its two corners are reused below so
		// the venue search looks in the same area.
		assertNotNull(search.northEastGeoPoint);
		assertTrue(search.getListStation().stream().anyMatch(station -> station.getStationName().equals(someStation.getStationName())));

		// A venue of the stub server inside the same box gives the term that finds POIs.
		FoursquareCommunicator communicator = new FoursquareCommunicator();
		communicator.setNorthEastGeoPoint(search.northEastGeoPoint);
		communicator.setSouthWestGeoPoint(search.southWestGeoPoint);
		// Index 0 needs at least one venue in the box; an empty answer fails here with
		// IndexOutOfBoundsException.
		String venueName = communicator.getListPOI().get(0).getName();
		// The returned fragment is not kept: the checks below read search, the fragment from the
		// first call.
		typeInSearchBar(venueName);
		assertTrue(search.getListPOI().stream().anyMatch(poi -> poi.getName().equals(venueName)));

		// Searched again with the station word, so that row 0 of the list is a station.
		typeInSearchBar(stationWord);
		ListView listView = (ListView) search.getView().findViewById(R.id.list_view);
		// Row 0 holds the very station object of the fragment's list, so the click below acts on
		// that station.
		assertSame(search.getListStation().get(0), listView.getItemAtPosition(0));
		// performItemClick reaches the list's OnItemClickListener as a tap on the row would.
		listView.performItemClick(listView.getChildAt(0), 0, listView.getItemIdAtPosition(0));

		assertEquals(MainActivity.MAIN_ACTIVITY_SUBPAGE.MAP_VIEW, activity.currentSubPage);
		assertTrue(activity.viaSearchResult);
		assertEquals(stationWord, activity.mapViewFragment.poiSearchTerm);
		// The map is handed the search's POI list as the same object.
		assertSame(search.getListPOI(), activity.mapViewFragment.initialListPOIToDisplay);
		// The map opens on the station, its popover open.
		AppHost.settle();
		// The selected annotation must be a StationAnnotation; any other kind fails the cast.
		assertEquals(search.getListStation().get(0).getStationName(), ((StationAnnotation) activity.mapViewFragment.selectedAnnotation).getStation().getStationName());
		assertNotNull(AppHost.findViewWithText(activity.getMapView(), search.getListStation().get(0).getStationName()));
	}

	@Test
	public void theMapsSearchBarListsWhatIsTypedEnterShowsItOnTheMapAndClearOrCancelReturn() throws Exception {
		// Works through the search bar's own widget, so typing must bring up the search list
		// without a direct call to onSearchBarTextChange.
		EditText field = (EditText) activity.findViewById(R.id.searchbar_edittext);
		field.performClick();
		// "Bishan" matches one station and one venue in the server's data, as the two checks below
		// expect.
		field.setText("Bishan");
		SearchListViewFragment search = (SearchListViewFragment) activity.currentMiddleFragment;
		AppHost.waitFor(() -> search.getListPOI() != null);
		assertNotNull(AppHost.findViewWithText(search.getView(), "Bishan Service Station"));
		assertNotNull(AppHost.findViewWithText(search.getView(), "Bishan Coffee House"));

		// Enter leaves the search for the map; the main looper runs for 200 ms between the settles
		// so delayed posted work can run.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppHost.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		AppHost.settle();
		NearbyMapViewFragment map = (NearbyMapViewFragment) activity.currentMiddleFragment;
		// Only the matched station and the matched venue remain as annotations, each listed once.
		assertEquals(Arrays.asList("Bishan Service Station"), namesShown(map, StationAnnotation.class));
		assertEquals(Arrays.asList("Bishan Coffee House"), namesShown(map, POIAnnotation.class));

		// Clear on the map brings back every station from the database.
		activity.findViewById(R.id.searchbar_clear_button).performClick();
		AppHost.settle();
		assertEquals(DatabaseController.listAllStation.size(), namesShown(map, StationAnnotation.class).size());

		field.setText("Toa");
		// Typing while on the map brings the search list back.
		assertTrue(activity.currentMiddleFragment instanceof SearchListViewFragment);
		// Cleared on the search screen, the term lists every station there; Cancel then leaves it.
		activity.findViewById(R.id.searchbar_clear_button).performClick();
		AppHost.settle();
		assertEquals(DatabaseController.listAllStation.size(), ((SearchListViewFragment) activity.currentMiddleFragment).getListStation().size());
		activity.findViewById(R.id.searchbar_cancel_button).performClick();
		AppHost.settle();
		// Cancel returns the very map fragment from before, both as the activity's field and in
		// the fragment manager.
		assertSame(map, activity.currentMiddleFragment);
		assertSame(map, activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_middle_container));
		assertEquals(MainActivity.MAIN_ACTIVITY_SUBPAGE.MAP_VIEW, activity.currentSubPage);
	}

	/**
	 * Collects, in the map's annotation order, the names of one kind: station names for
	 * StationAnnotation, POI names for POIAnnotation; any other kind gives an empty list.
	 */
	private static List<String> namesShown(NearbyMapViewFragment map, Class<? extends Annotation> kind) {
		List<String> names = new ArrayList<String>();
		for (Annotation annotation : map.listAnnotation) {
			if (annotation instanceof StationAnnotation && kind == StationAnnotation.class) {
				names.add(((StationAnnotation) annotation).getStation().getStationName());
			}
			else if (annotation instanceof POIAnnotation && kind == POIAnnotation.class) {
				names.add(((POIAnnotation) annotation).getPOI().getName());
			}
		}
		return names;
	}
}
