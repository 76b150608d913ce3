/*
 * Lists the stations that offer one amenity, reusing the nearby station list fragment but changing
 * how its list is loaded. Each refresh recomputes station distances from the user's location and
 * reloads listStation for the amenity and search term. It then hands that list to MainActivity and
 * creates the adapter on first use. The amenity has to be set before the view is built so
 * setParentActivityPage can record it as the activity's current amenity.
 */
package com.solmevex.caltexstationlocator.Amenities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmevex.caltexstationlocator.Amenity;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.LocationController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.NearBy.NearbyListViewFragment;
import com.solmevex.caltexstationlocator.NearBy.StationListViewAdapter;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.util.ArrayList;

public class AmenityStationListViewFragment
	extends NearbyListViewFragment
{
	public final static String LOG_TAG = "AmenityStationListViewFragment";
	public Amenity amenity; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		listStation = new ArrayList<>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{	
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after the base view is built, so this page's values are the ones left in the
		// activity.
		setParentActivityPage();
		return v;
	}
	
	@Override
	public void setParentActivityPage()
	{
		parentActivity.currentPage = MainActivity.MAIN_ACTIVITY_PAGE.AMENITY_VIEW;
		parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.STATION_LIST_VIEW;
		parentActivity.currentMiddleFragment = this;
		
		parentActivity.currentAmenity = amenity;
	}
	
	public void setAmenity(Amenity value)
	{
		amenity = value;
	}
	
	@Override
	public void refreshListView(boolean notifyDataSetChange)
	{
		// Does nothing once isDestroyed is set, when the list view may no longer exist.
		if (isDestroyed == false)
		{
			ZMRKLog.d(LOG_TAG, "refreshListView");
			LocationController.updateStationDistanceToUserLocation(parentActivity);
			
			ZMRKCoreDataManager cdm = parentActivity.coreDataManager;
			listStation.clear();
			// Clear plus addAll keeps the same list object the adapter and MainActivity hold.
			listStation.addAll(DatabaseController.getStationsForAmenity(parentActivity, amenity, this.searchTerm));
			
			ZMRKLog.d(LOG_TAG, "setCurrentListStationToDisplay");
			parentActivity.setCurrentListStationToDisplay(listStation);
			
			if (stationListViewAdapter == null)
			{
				stationListViewAdapter = new StationListViewAdapter(parentActivity, listStation);
				stationListViewAdapter.setDelegate(this);
				pullToRefreshListView.setAdapter(stationListViewAdapter);
			}
			
			// Passing false updates the data without asking the list to redraw.
			if (notifyDataSetChange == true)
			{				
				stationListViewAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void setSearchTerm(String searchTerm)
	{
		// Only stores the term, with no reload; it takes effect on the next refreshListView.
		this.searchTerm = searchTerm;
	}
}
