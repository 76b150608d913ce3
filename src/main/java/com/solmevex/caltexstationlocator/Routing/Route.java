package com.solmevex.caltexstationlocator.Routing;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A driving route as the points of its line, from the start to the end.
 */
public class Route {
	public List<GeoPoint> points = new ArrayList<GeoPoint>();
}
