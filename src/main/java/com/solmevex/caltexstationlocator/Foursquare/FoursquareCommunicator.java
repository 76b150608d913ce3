/*
 * Queries a remote venue search endpoint for stations and turns the JSON reply into POI objects.
 * Callers set the search area through the setters, either as a centre point or as a north-east and
 * south-west corner pair, plus an optional limit, radius and text query. They then call
 * getListPOI, which builds the request URL, reads the whole reply and hands it to parseResponse.
 * Malformed-URL, I/O and JSON failures are printed and yield an empty list.
 */
package com.solmevex.caltexstationlocator.Foursquare;

import com.google.android.maps.GeoPoint;
import com.solmevex.caltexstationlocator.Constant;
import com.solmevex.caltexstationlocator.POI;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoursquareCommunicator {
	public static String LOG_TAG = "FourSquareCommunicator";
	public static String fourSquareCategoryID = "4d4b7105d754a06374d81259";
	
	private float latitude;
	private float longitude;
	private GeoPoint northEastGeoPoint;
	private GeoPoint southWestGeoPoint;
	/**
	 * These optional parameters stay null until set, and only the non-null ones are appended to
	 * the request.
	 */
	private Integer limit = null;
	private Float radius = null;
	private String query = null;
	
	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setNorthEastGeoPoint(GeoPoint northEastGeoPoint) {
		// A new GeoPoint is built from the E6 coordinates, so the argument must be non-null. Once
		// set, a corner cannot be cleared.
		this.northEastGeoPoint = new GeoPoint(northEastGeoPoint.getLatitudeE6(), northEastGeoPoint.getLongitudeE6());
	}

	public void setSouthWestGeoPoint(GeoPoint southWestGeoPoint) {
		this.southWestGeoPoint = new GeoPoint(southWestGeoPoint.getLatitudeE6(), southWestGeoPoint.getLongitudeE6());
	}

	public List<POI> getListPOI() {
		List<POI> listPOI = new ArrayList<POI>();
		String fourSquareURLStr;
		// With both corners set, the centre point is left out and the box alone defines the area.
		// With only one corner set, the centre point is still sent along with that single corner.
		if (this.northEastGeoPoint != null && this.southWestGeoPoint != null) {
			fourSquareURLStr = Constant.fourSquareVenueSearchURL + "client_id=" + Constant.fourSquareClientID + "&client_secret=" + Constant.fourSquareClientSecret + "&v=20121130&categoryID=" + fourSquareCategoryID;		
		} else {
			fourSquareURLStr = Constant.fourSquareVenueSearchURL + "ll=" + this.latitude + "," + this.longitude + "&client_id=" + Constant.fourSquareClientID + "&client_secret=" + Constant.fourSquareClientSecret + "&v=20121130&categoryID=" + fourSquareCategoryID;		
		}
		
		if (this.limit != null) {
			fourSquareURLStr = fourSquareURLStr + "&limit=" + this.limit;		
		}
		
		if (this.radius != null) {
			// The radius is truncated toward zero; for example, 1500.9 becomes 1500.
			fourSquareURLStr = fourSquareURLStr + "&radius=" + (int)this.radius.floatValue();		
		}
		
		if (this.query != null) {
			// The query is URL-encoded, so "gas station" becomes "gas+station".
			fourSquareURLStr = fourSquareURLStr + "&query=" + URLEncoder.encode(this.query);		
		}
		
		if (this.northEastGeoPoint != null) {
			// E6 values are millionths of a degree; for example, 1352083 becomes 1.352083.
			float latitude = (float)(this.northEastGeoPoint.getLatitudeE6()/1e6);
			float longitude = (float)(this.northEastGeoPoint.getLongitudeE6()/1e6);
			fourSquareURLStr = fourSquareURLStr + "&ne=" + latitude + "," + longitude;		
		}

		if (this.southWestGeoPoint != null) {
			float latitude = (float)(this.southWestGeoPoint.getLatitudeE6()/1e6);
			float longitude = (float)(this.southWestGeoPoint.getLongitudeE6()/1e6);
			fourSquareURLStr = fourSquareURLStr + "&sw=" + latitude + "," + longitude;		
		}
		
		fourSquareURLStr = fourSquareURLStr + "&intent=browse";

		
		// The client secret is left out of the logged URL
		ZMRKLog.d(LOG_TAG, fourSquareURLStr.replace("&client_secret=" + Constant.fourSquareClientSecret, ""));
		URL foursquareURL;
		try {
			foursquareURL = new URL(fourSquareURLStr);
			URLConnection connection = foursquareURL.openConnection();

			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			String inputLine;
			StringBuilder sb = new StringBuilder();
			while ((inputLine = br.readLine()) != null) {
				// Lines are rejoined with a newline because readLine strips line terminators.
				sb.append(inputLine + "\n");
			}
			br.close();
			String response = sb.toString();
			ZMRKLog.d(LOG_TAG, "Receive response " + response);
			listPOI = parseResponse(response);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a malformed URL or I/O failure, this is still the empty list created at the top.
		return listPOI;
	}
	
	public List<POI> parseResponse(String responseStr) {
		List<POI> listPOI = new ArrayList<POI>();
		try {
			// If the top-level "response" object or its "venues" array is missing, the
			// JSONException is caught and the list stays empty.
			JSONObject jsonResponse = new JSONObject(responseStr);
			JSONObject response = jsonResponse.getJSONObject("response");
			JSONArray venues = response.getJSONArray("venues");
			for (int i=0; i<venues.length(); i++) {
				// A malformed venue is skipped
				try {
					JSONObject venue = venues.getJSONObject(i);
					// The name, location, lat and lng fields are required, and a venue missing any
					// of them is skipped. A missing address falls back to "".
					String name = venue.getString("name");
					JSONObject locationJSONObj = venue.getJSONObject("location");
					double latitude = locationJSONObj.getDouble("lat");
					double longitude = locationJSONObj.getDouble("lng");
					String address = "";
					if (locationJSONObj.has("address")) {
						address = locationJSONObj.getString("address");
					}
					
					POI poi = new POI();
					poi.setAddress(address);
					poi.setLatitude((float)latitude);
					poi.setLongitude((float)longitude);
					poi.setName(name);
					listPOI.add(poi);
				}catch (Exception e) {
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sorting also runs after a parse failure, ordering whatever venues were collected.
		Collections.sort(listPOI, new POIComparator());
		return listPOI;
	}
	
	/**
	 * Orders POIs by ascending distance; for example, distances 3, 1, 2 sort to 1, 2, 3, and equal
	 * distances compare as 0.
	 */
	public class POIComparator implements Comparator<POI> {

		@Override
		public int compare(POI poi0, POI poi1) {
			return (poi0.getDistance() > poi1.getDistance())?1:((poi0.getDistance() == poi1.getDistance())?0:-1); 
		}

	}
	
}
