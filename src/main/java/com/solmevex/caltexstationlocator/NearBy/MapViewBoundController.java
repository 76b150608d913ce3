/*
 * Keeps a map center and a square half-width in degrees, and derives a latitude/longitude box from
 * them. getListStationWithinViewBound passes that box to DatabaseController to fetch stations.
 * isInBound checks whether a point's viewport rectangle fits wholly inside the box. The center
 * starts at (0, 0) and the radius at 0, so both should be set before either query.
 */
package com.solmevex.caltexstationlocator.NearBy;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;

import java.util.List;

public class MapViewBoundController {

	public static final String LOG_CAT = "MapViewBoundController";
	/**
	 * Floor enforced by setBoundRadiusInDegree; it is a mutable static, so every instance shares
	 * it.
	 */
	public static double MIN_BOUND_RADIUS_IN_DEGREE = 1;
	
	private GeoPoint centerPoint;
	public GeoPoint getCenterPoint() {
		return centerPoint;
	}
	public void setCenterPoint(GeoPoint centerPoint) {
		this.centerPoint = centerPoint;
	}
	
	/**
	 * Stays 0 until the setter runs, which shrinks the box to the center point itself.
	 */
	private double boundRadiusInDegree = 0;
	public double getBoundRadiusInDegree() {
		return boundRadiusInDegree;
	}
	/**
	 * Values below the floor are raised to it: with the floor at 1, passing 0.4 stores 1, while
	 * 2.5 is stored as is.
	 */
	public void setBoundRadiusInDegree(double boundRadiusInDegree) {
		if (boundRadiusInDegree >= MIN_BOUND_RADIUS_IN_DEGREE) {
			this.boundRadiusInDegree = boundRadiusInDegree;
		}
		else {
			this.boundRadiusInDegree = MIN_BOUND_RADIUS_IN_DEGREE;
		}
	}
	
	public MapViewBoundController() {
		this.centerPoint = new GeoPoint(0, 0);
	}
	
	public List<Station> getListStationWithinViewBound(Context context) {
		int centerLatitudeE6 = this.centerPoint.getLatitudeE6();
		int centerLongitudeE6 = this.centerPoint.getLongitudeE6();
		
		// E6 values are integer millionths of a degree, e.g. 1352000 becomes 1.352.
		double centerLatitude = centerLatitudeE6 * 1.0 / 1e6;
		double centerLongitude = centerLongitudeE6 * 1.0 / 1e6;
		
		// The box is a square of center ± radius on both axes, not a circle. For example, center
		// (1.352, 103.8) with radius 1 gives latitude 0.352..2.352 and longitude 102.8..104.8.
		double minLatitude = centerLatitude - this.boundRadiusInDegree;
		double maxLatitude = centerLatitude + this.boundRadiusInDegree;
		double minLongitude = centerLongitude - this.boundRadiusInDegree;
		double maxLongitude = centerLongitude + this.boundRadiusInDegree;
		
		return DatabaseController.getStationWithinViewBound(context, minLatitude, maxLatitude, minLongitude, maxLongitude);
	}

	/**
	 * Treats the point with its spans as a rectangle centered on it and returns true only if that
	 * rectangle lies fully inside the bound box; touching an edge counts as inside.
	 */
	public boolean isInBound(GeoPoint point, int latitudeSpanE6, int longitudeSpanE6) {
		
		double boundMinLatitude = centerPoint.getLatitudeE6() * 1.0 / 1e6 - boundRadiusInDegree;
		double boundMaxLatitude = centerPoint.getLatitudeE6() * 1.0 / 1e6 + boundRadiusInDegree;
		double boundMinLongitude = centerPoint.getLongitudeE6() * 1.0 / 1e6 - boundRadiusInDegree;
		double boundMaxLongitude = centerPoint.getLongitudeE6() * 1.0 / 1e6 + boundRadiusInDegree;
		
		// The span is halved with integer division before the degree conversion, so an odd span of
		// 3 gives a half of 1 millionth.
		double pointMinLatitude = (point.getLatitudeE6() - latitudeSpanE6 / 2) * 1.0 / 1e6;
		double pointMaxLatitude = (point.getLatitudeE6() + latitudeSpanE6 / 2) * 1.0 / 1e6;
		double pointMinLongitude = (point.getLongitudeE6() - longitudeSpanE6 / 2) * 1.0 / 1e6;
		double pointMaxLongitude = (point.getLongitudeE6() + longitudeSpanE6 / 2) * 1.0 / 1e6;
		
		ZMRKLog.d(LOG_CAT, "Bound = (" + boundMinLatitude + ", " + boundMinLongitude + ") - (" + boundMaxLatitude + ", " + boundMaxLongitude + ")");
		ZMRKLog.d(LOG_CAT, "Point = (" + pointMinLatitude + ", " + pointMinLongitude + ") - (" + pointMaxLatitude + ", " + pointMaxLongitude + ")");
		
		// Any one side sticking out of the box is enough to fail.
		if (pointMinLatitude < boundMinLatitude || pointMaxLatitude > boundMaxLatitude || pointMinLongitude < boundMinLongitude || pointMaxLongitude > boundMaxLongitude) {
			return false;
		}
		else {
			return true;
		}
	}
}
