package com.solmevex.caltexstationlocator.Routing;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a route from a Google Directions JSON address: the polylines of every step of every leg
 * of the first route, in order. A waypoint makes two legs.
 */
public class GoogleParser implements Parser {
	private final String url;

	public GoogleParser(String url) {
		this.url = url;
	}

	/**
	 * Null on any failure: the address cannot be read, the status is not "OK", there is no route,
	 * or the route has no points.
	 */
	@Override
	public Route parse() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
			reader.close();
			JSONObject json = new JSONObject(text.toString());
			if (!"OK".equals(json.getString("status"))) {
				return null;
			}
			Route route = new Route();
			JSONArray legs = json.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");
			for (int i = 0; i < legs.length(); i++) {
				JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
				for (int j = 0; j < steps.length(); j++) {
					decodePolyline(steps.getJSONObject(j).getJSONObject("polyline").getString("points"), route);
				}
			}
			if (route.points.isEmpty()) {
				return null;
			}
			return route;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Google's encoded polyline: each value is the difference from the one before in 1E-5
	 * degrees, sign in the lowest bit, sent in 5-bit groups from the lowest, each plus 63 and with
	 * 0x20 set while more groups follow.
	 */
	private static void decodePolyline(String encoded, Route route) {
		int index = 0;
		int latitude = 0;
		int longitude = 0;
		while (index < encoded.length()) {
			int[] values = new int[2];
			for (int k = 0; k < 2; k++) {
				int result = 0;
				int shift = 0;
				int b;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				values[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			latitude += values[0];
			longitude += values[1];
			route.points.add(new GeoPoint(latitude * 10, longitude * 10));
		}
	}
}
