package com.solmevex.caltexstationlocator.Search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.POI;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.caltexstationlocator.Foursquare.FoursquareCommunicator;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of the search bar's term: the stations that DatabaseController matches, then the points
 * of interest Foursquare finds inside the map's box, asked for only when the search starts from a
 * map. Each new term runs the search again. Tapping a row hands its station or POI to MainActivity.
 */
public class SearchListViewFragment extends Fragment {

	public static final String LOG_TAG = "SearchListViewFragment";
	public MainActivity parentActivity = null;
	/**
	 * The map's box when the search starts from a map, otherwise null.
	 */
	public GeoPoint northEastGeoPoint = null;
	public GeoPoint southWestGeoPoint = null;
	private String searchTerm = null;
	private List<Station> listStation = null;
	/**
	 * Null until the POIs of the current term have arrived, and always without a box, so that a
	 * map handed this list looks POIs up itself.
	 */
	private List<POI> listPOI = null;
	private List<Object> listResult = new ArrayList<Object>();
	private ListView listView = null;
	private GetPOITask getPOITask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ZMRKLog.d(LOG_TAG, "onCreateView");
		View layout = inflater.inflate(R.layout.search_list_view_fragment, container, false);
		parentActivity = (MainActivity) getActivity();
		parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.SEARCH_VIEW;
		parentActivity.currentMiddleFragment = this;

		listView = (ListView) layout.findViewById(R.id.list_view);
		listView.setAdapter(new SearchListViewAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Object result = adapter.getItemAtPosition(position);

				if (result instanceof Station)
					parentActivity.onSearchBarSelectStation(searchTerm, (Station) result);
				else
					parentActivity.onSearchBarSelectPOI(searchTerm, (POI) result);
			}
		});

		search();
		parentActivity.pushMiddleViewUp();

		return layout;
	}

	@Override
	public void onDestroyView() {
		listView = null;
		super.onDestroyView();
	}

	/**
	 * Called once before the fragment is shown, then on every keystroke. Before the view exists the
	 * term is only kept; onCreateView searches it.
	 */
	public void setSearchTerm(String searchTerm) {
		ZMRKLog.d(LOG_TAG, "setSearchTerm " + searchTerm);
		this.searchTerm = searchTerm;

		if (listView != null)
			search();
	}

	public List<Station> getListStation() {
		return listStation;
	}

	public List<POI> getListPOI() {
		return listPOI;
	}

	private void search() {
		listStation = DatabaseController.getAllStations(parentActivity, searchTerm, false);
		listPOI = null;
		getPOITask = null;
		refreshListView();

		if (northEastGeoPoint != null && southWestGeoPoint != null) {
			getPOITask = new GetPOITask(searchTerm);
			getPOITask.execute();
		}
	}

	private void refreshListView() {
		listResult.clear();
		listResult.addAll(listStation);

		if (listPOI != null)
			listResult.addAll(listPOI);

		((SearchListViewAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	private class GetPOITask extends AsyncTask<Void, Void, List<POI>> {
		private final String query;

		GetPOITask(String query) {
			this.query = query;
		}

		@Override
		protected List<POI> doInBackground(Void... params) {
			FoursquareCommunicator communicator = new FoursquareCommunicator();
			communicator.setLimit(10);
			communicator.setNorthEastGeoPoint(northEastGeoPoint);
			communicator.setSouthWestGeoPoint(southWestGeoPoint);
			communicator.setQuery(query);
			return communicator.getListPOI();
		}

		@Override
		protected void onPostExecute(List<POI> result) {
			// A newer term has started its own search, or the view is gone.
			if (this != getPOITask || listView == null)
				return;

			ZMRKLog.d(LOG_TAG, "POIs for " + query + ": " + result.size());
			listPOI = result;
			refreshListView();
		}
	}

	private class SearchListViewAdapter extends ArrayAdapter<Object> {

		SearchListViewAdapter() {
			super(parentActivity, R.layout.list_view_cell_search, listResult);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			if (rowView == null)
				rowView = parentActivity.getLayoutInflater().inflate(R.layout.list_view_cell_search, parent, false);

			TextView nameTextView = (TextView) rowView.findViewById(R.id.list_view_cell_search_name_textview);
			TextView addressTextView = (TextView) rowView.findViewById(R.id.list_view_cell_search_address_textview);
			Object result = getItem(position);

			if (result instanceof Station) {
				Station station = (Station) result;
				nameTextView.setText(station.getStationName());
				addressTextView.setText(Utility.generateStationAddress(station));
			}
			else {
				POI poi = (POI) result;
				nameTextView.setText(poi.getName());
				addressTextView.setText(poi.getAddress());
			}

			return rowView;
		}
	}
}
