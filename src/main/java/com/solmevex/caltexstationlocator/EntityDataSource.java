package com.solmevex.caltexstationlocator;

import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManagerDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Names, per entity, the attributes that go up with a queued record and the attributes that only
 * the app writes, which a download must leave alone. Neither list is ever null.
 */
public class EntityDataSource implements ZMRKCoreDataManagerDataSource {
	@Override
	public List<String> getAttributesToUploadForEntity(String entityName) {
		if (entityName.equals("Device")) {
			return Arrays.asList("deviceID", "macAddress", "pushToken", "deviceName", "deviceCountryCode", "deviceOS", "allowLocationShare", "latitude", "longitude", "direction", "stationsVisited", "stationsRouted", "promosViewed", "userPoints", "statusID");
		}
		else if (entityName.equals("Status")) {
			return Arrays.asList("statusID", "deviceID", "name", "statusText", "carType", "carLevel", "direction", "latitude", "longitude", "isdeleted", "timeStamp");
		}
		else if (entityName.equals("Feedback")) {
			return Arrays.asList("feedbackID", "deviceID", "stationID", "feedbackText", "rating", "timeStamp");
		}
		else if (entityName.equals("Analytic")) {
			return Arrays.asList("analyticsID", "deviceID", "analyticsType", "value", "timeStamp", "deviceCountryCode", "deviceOS");
		}
		return new ArrayList<String>();
	}

	@Override
	public List<String> getAttributesToExcludeForDownloadForEntity(String entityName) {
		// Seen, popped-up and cached-image marks, favourites, distances and the link to the
		// feedback given are kept on the device only.
		if (entityName.equals("Promotion")) {
			return Arrays.asList("hasViewed", "hasPopUp", "promotionImageOld", "promotionThumbnailOld");
		}
		else if (entityName.equals("Fuel")) {
			return Arrays.asList("fuelImageOld");
		}
		else if (entityName.equals("Station")) {
			return Arrays.asList("isFavourite", "distanceFromUser", "feedbackID");
		}
		return new ArrayList<String>();
	}
}
