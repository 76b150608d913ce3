/*
 * Thins a station list so that no kept station lies within MAX_DISTANCE_TO_CENTER_IN_DEGREE of
 * another on both axes, then sorts the kept ones by user location. The result is cached in
 * listFilteredStation until a forced regeneration. If no input list has been set, the static
 * context must be set before the first call so stations can be loaded from the database.
 */
package com.solmevex.caltexstationlocator.NearBy;

import android.content.Context;

import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.LocationController;
import com.solmevex.caltexstationlocator.Station;

import java.util.ArrayList;
import java.util.List;

public class StationGroupingController {
	
	public static Context context;
	/**
	 * A station is dropped when both its latitude and longitude differences to a kept station are
	 * under this value. For example, with (1.30, 103.80) kept, (1.60, 103.90) is dropped, but
	 * (1.90, 103.80) is kept because its latitude differs by 0.6.
	 */
	public static double MAX_DISTANCE_TO_CENTER_IN_DEGREE = 0.5;
	
	private List<Station> listStationToFilter = null;
	
	public List<Station> getListStationToFilter() {
		return listStationToFilter;
	}

	public void setListStationToFilter(List<Station> listStationToFilter) {
		this.listStationToFilter = listStationToFilter;
	}

	public List<Station> listFilteredStation = null;
	
	public void generateListFilteredStation(boolean shouldForceGenerate) {
		
		// The input list is loaded from the database once and reused by later forced
		// regenerations.
		if (this.listFilteredStation == null || shouldForceGenerate) {
			if (this.listStationToFilter == null) {
				this.listStationToFilter = DatabaseController.getAllStations(StationGroupingController.context, null, false);
			}
			
			this.listFilteredStation = new ArrayList<Station>();
			// The result depends on input order: the first station met in each cluster becomes the
			// kept one.
			for (Station station: this.listStationToFilter) {
				double stationLatitude = station.getLatitude();
				double stationLongitude = station.getLongitude();
			
				boolean canAddToCurrentCenters = false;
			
				for (int i = this.listFilteredStation.size() - 1; i >= 0; i--) {
					Station center = this.listFilteredStation.get(i);
					double centerLatitude = center.getLatitude();
					double centerLongitude = center.getLongitude();
					if (Math.abs(centerLatitude - stationLatitude) < MAX_DISTANCE_TO_CENTER_IN_DEGREE
							&& Math.abs(centerLongitude - stationLongitude) < MAX_DISTANCE_TO_CENTER_IN_DEGREE) {
						canAddToCurrentCenters = true;
						break;
					}
				}
			
				if (!canAddToCurrentCenters) {
					this.listFilteredStation.add(station);
				}
			}
			LocationController.sortListStationBasedOnUserLocation(this.listFilteredStation);
		}
	}
}
