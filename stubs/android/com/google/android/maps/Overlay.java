// Stand-in for com.google.android.maps.Overlay of the Google Maps v1 add-on, which cannot be had:
// only the members the app calls.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map, in the order of MapView.getOverlays(). A tap on the map is
 * offered to the overlays from the last to the first until one takes it.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
