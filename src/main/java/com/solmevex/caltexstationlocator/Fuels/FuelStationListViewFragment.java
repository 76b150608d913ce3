/*
 * Lists the stations that offer one fuel by reusing the nearby station list screen, filled from
 * DatabaseController.getStationsForFuel with the current search term. setFuel has to be called
 * before onCreateView, because setParentActivityPage copies the fuel into the activity's
 * currentFuel.
 */
package com.solmevex.caltexstationlocator.Fuels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.Fuel;
import com.solmevex.caltexstationlocator.LocationController;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.NearBy.NearbyListViewFragment;
import com.solmevex.caltexstationlocator.NearBy.StationListViewAdapter;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.util.ArrayList;

public class FuelStationListViewFragment extends NearbyListViewFragment
{
	public Fuel fuel;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Each fragment instance gets a fresh list. refreshListView keeps this same instance and
		// refills it, because the adapter is built over it.
		this.listStation = new ArrayList<>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		setParentActivityPage();
		
		return view;
	}
	
	@Override
	public void setParentActivityPage()
	{
		parentActivity.currentPage = MainActivity.MAIN_ACTIVITY_PAGE.FUEL_VIEW;
		parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.STATION_LIST_VIEW;
		parentActivity.currentMiddleFragment = FuelStationListViewFragment.this;
		parentActivity.currentFuel = this.fuel;
	}
	
	public void setFuel(Fuel fuel)
	{
		this.fuel = fuel;
	}

	@Override
	public void refreshListView(boolean shouldNotifyDatasetChange)
	{
		if( this.isDestroyed ) return;

		// Distances to the user's location are updated before the stations are read.
		LocationController.updateStationDistanceToUserLocation(parentActivity);

		ZMRKCoreDataManager coreDataManager = parentActivity.coreDataManager;
		listStation.clear();
		listStation.addAll(DatabaseController.getStationsForFuel(parentActivity, this.fuel, this.searchTerm));

		parentActivity.setCurrentListStationToDisplay(listStation);

		if( stationListViewAdapter == null )
		{
			stationListViewAdapter = new StationListViewAdapter(parentActivity, listStation);
			stationListViewAdapter.setDelegate(this);
			pullToRefreshListView.setAdapter(stationListViewAdapter);
		}

		// With false, the list is still refilled and passed to the activity, but the adapter is
		// not told of the change.
		if(shouldNotifyDatasetChange)
		{
			stationListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setSearchTerm(String aSearchTerm)
	{
		// Only stores the term; the station list changes on the next refreshListView call.
		this.searchTerm = aSearchTerm;
	}
}
