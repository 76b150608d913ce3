/*
 * Drives the Nearby list end to end. The app launches with the terms already accepted and waits
 * for the stations to load. The map's switch button then opens the list, whose sort order, first
 * row, detail button, pull-to-refresh and row tap are checked in turn. Time moves only through
 * passTime, which idles the main looper between two AppHost settles, so the app's delayed posts
 * run only when a step asks for them.
 */
package com.solmevex.caltexstationlocator.NearBy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Annotation.StationAnnotation;
import com.solmevex.caltexstationlocator.StationDetails.StationDetailFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;

/**
 * The Nearby list, opened with the LIST switch of the map's top bar.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyListViewFragmentTest {

	private MainActivity activity;

	@Test
	public void theListIsSortedByDistanceLeadsToTheMapOrTheDetailAndAPullSyncsAndReloads() throws Exception {
		AppHost.prepare();
		ApplicationVariables.StoreVariable(RuntimeEnvironment.getApplication(), "accept_term_of_use", "Yes");
		activity = AppHost.launch().get();
		// The list's size is compared with the static DatabaseController.listAllStation below, so
		// that list must already hold the synced stations before the switch is tapped.
		AppHost.waitFor(() -> !DatabaseController.listAllStation.isEmpty());
		NearbyListViewFragment list = openList();
		ListView listView = list.pullToRefreshListView.getRefreshableView();
		// Header rows come before the data rows, so every adapter position used below adds this
		// count.
		int headers = listView.getHeaderViewsCount();

		assertEquals(DatabaseController.listAllStation.size(), list.listStation.size());
		// Each neighbouring pair must be in non-decreasing distance, so stations at equal
		// distances may come in either order.
		for (int i = 1; i < list.listStation.size(); i++) {
			assertTrue(list.listStation.get(i - 1).getDistanceFromUser() <= list.listStation.get(i).getDistanceFromUser());
		}
		View firstRow = row(listView, headers);
		assertEquals("Toa Payoh Service Station", text(firstRow, R.id.list_view_cell_station_name_textview));
		assertEquals("1.9 km", text(firstRow, R.id.list_view_cell_station_distance_textview));
		assertEquals("2 min", text(firstRow, R.id.list_view_cell_station_time_textview));

		firstRow.findViewById(R.id.list_view_cell_station_detail_button).performClick();
		AppHost.settle();
		assertTrue(activity.currentMiddleFragment instanceof StationDetailFragment);
		assertTrue(AppHost.findViewWithText(activity.getWindow().getDecorView(), "+65 6101 1037") != null);
		activity.onBackPressed();
		passTime(100);
		// After going back from the detail, the list is read again from currentMiddleFragment, and
		// the rest of the test works only on that instance.
		NearbyListViewFragment shownAgain = (NearbyListViewFragment) activity.currentMiddleFragment;

		// A pull brings the server's change.
		Station toaPayoh = shownAgain.listStation.get(0);
		AppHost.server.changeRecord("Station", toaPayoh.getStationID(), "street", "8 Lorong 6 Toa Payoh");
		// The street is put back in finally, even when the wait times out, because AppHost.server
		// is static and keeps its records for later tests.
		try {
			pullDown(shownAgain.pullToRefreshListView);
			// The sync starts about 3 s after the pull is let go, so 3100 ms of looper time lets
			// it begin before the wait polls for the new address.
			passTime(3100);
			AppHost.waitFor(() -> AppHost.findViewWithText(shownAgain.pullToRefreshListView, "8 Lorong 6 Toa Payoh, Singapore, 319379, Singapore") != null);
		} finally {
			AppHost.server.changeRecord("Station", toaPayoh.getStationID(), "street", "2 Lorong 6 Toa Payoh");
		}

		listView = shownAgain.pullToRefreshListView.getRefreshableView();
		View secondRow = row(listView, headers + 1);
		// The second station is read from the adapter before the tap, so its name can later be
		// compared with the station behind the map's selected annotation.
		Station second = (Station) listView.getItemAtPosition(headers + 1);
		listView.performItemClick(secondRow, headers + 1, listView.getItemIdAtPosition(headers + 1));
		passTime(200);
		NearbyMapViewFragment map = (NearbyMapViewFragment) activity.currentMiddleFragment;
		assertEquals(second.getStationName(), ((StationAnnotation) map.selectedAnnotation).getStation().getStationName());
	}

	private NearbyListViewFragment openList() {
		activity.findViewById(R.id.navigation_bar_switch_button).performClick();
		passTime(200);
		return (NearbyListViewFragment) activity.currentMiddleFragment;
	}

	/** The row shown for this position of the list. */
	private static View row(ListView listView, int position) {
		// ListView has children only for the rows it has laid out, so the adapter position is
		// shifted by the first visible position; a row outside the visible range gives null.
		return listView.getChildAt(position - listView.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void passTime(long millis) {
		AppHost.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		AppHost.settle();
	}

	/** A finger pulling the list down from its top. */
	private static void pullDown(View view) {
		long time = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Twenty moves, 20 px apart from y=30 to y=410, drag the finger 400 px down. Each move is
		// timestamped y ms after the down event, and the up event follows at 500 ms.
		for (int y = 30; y <= 410; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, x, 410, 0));
	}
}
