/*
 * Supplies the ZMRKLocation component with points to monitor. It loads every station from
 * DatabaseController, drops stations flagged as special, and converts the remaining stations, in
 * list order, into Location objects carrying each station's coordinates.
 */
package com.solmevex.caltexstationlocator;

import android.content.Context;
import android.location.Location;

import com.solmevex.caltexstationlocator.ZMRKLocation.ZMRKLocationDataSource;

import java.util.ArrayList;
import java.util.List;

public class CaltexLocationDataSource implements ZMRKLocationDataSource {
	@Override
	public Context alertContext() {
		return null;
	}

	@Override
	public ArrayList<Location> locationToMonitor() {
		ArrayList<Location> locations = new ArrayList<Location>();
		List<Station> validStations = new ArrayList<Station>();
		List<Station> stationList = DatabaseController.getAllStations(null, null, true);
		for (Station station : stationList) {
			// skip special stations
			if (station.getIsSpecialStation()==0) {
				validStations.add(station);
			}
		}
		// The limit check runs before each add, so i goes from 0 through 30 and at most 31
		// stations are returned.
		int i = 0;
		for (Station station : validStations) {
			if (i > 30) {
				break;
			}
			String stationID = String.valueOf(station.getStationID());
			// The station ID is stored as the Location's provider name, which is the only label
			// the Location carries.
			Location location = new Location(stationID);

			location.setLongitude(station.getLongitude());
			location.setLatitude(station.getLatitude());

			locations.add(location);
			i++;
		}
		return locations;
	}

	@Override
	public boolean shouldUpdateRegionsForLocationManager() {
		return true;
	}
}
