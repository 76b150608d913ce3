/*
 * Reuses the nearby-station list screen to show the stations stored as favourites. It registers
 * itself with the main activity as the current page and reloads its rows from the database on each
 * refresh.
 */
package com.solmevex.caltexstationlocator.Favourites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.NearBy.NearbyListViewFragment;
import com.solmevex.caltexstationlocator.NearBy.StationListViewAdapter;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

/**
 * 
 * FavouriteFragment implements the Favourite View where the user can see his favorite stations
 *
 */
public class FavouriteFragment extends NearbyListViewFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// This runs after the superclass builds the view, so the activity records this fragment as
		// the favourites list page every time its view is created.
		setParentActivityPage();
		return view;
	}
	
	@Override
	public void setParentActivityPage() {
		ZMRKLog.d("FavouriteFragment", "setParentActivityPage");
		parentActivity.currentPage = MainActivity.MAIN_ACTIVITY_PAGE.FAVORITE_VIEW;
		parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.STATION_LIST_VIEW;
		parentActivity.currentMiddleFragment = this;
	}	
	
	@Override
	public void refreshListView(boolean shouldNotifyDatasetChange) {
		// Refreshes that arrive after the fragment is torn down are ignored.
		if (isDestroyed == false) {
			listStation.clear();
			// The same list object is cleared and refilled rather than replaced. It is also the
			// list handed to the adapter when the adapter is first created.
			listStation.addAll(DatabaseController.getListFavoriteStation(parentActivity));
			// With no favourites, the list view is hidden entirely.
			if (listStation.size() == 0) {
				pullToRefreshListView.setVisibility(View.GONE);
			} else {
				pullToRefreshListView.setVisibility(View.VISIBLE);
			}
			parentActivity.setCurrentListStationToDisplay(listStation);
			
			// The adapter is created once, on the first refresh, and reused afterwards.
			if (stationListViewAdapter == null) {
				stationListViewAdapter = new StationListViewAdapter(parentActivity, listStation);
				stationListViewAdapter.setDelegate(this);
				pullToRefreshListView.setAdapter(stationListViewAdapter);
			}
			// When the flag is false, rows already on screen are not redrawn until a later notify.
			if (shouldNotifyDatasetChange == true) {
				stationListViewAdapter.notifyDataSetChanged();
			}
		}
	}

}
