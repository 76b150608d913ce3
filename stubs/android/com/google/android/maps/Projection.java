// Stand-in for com.google.android.maps.Projection of the Google Maps v1 add-on, which cannot be
// had: only the members the app calls.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns points on the earth into pixels of the map view as it is now, and back.
 */
public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);

	float metersToEquatorPixels(float meters);
}
