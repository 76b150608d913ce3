// Stand-in for com.google.android.maps.MapController of the Google Maps v1 add-on, which cannot
// be had: only the members the app calls.
package com.google.android.maps;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves and zooms its map view. Nothing is animated: a change takes effect at once.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/**
	 * The runnable runs afterwards on the UI thread.
	 */
	public void animateTo(GeoPoint point, Runnable runnable) {
		mapView.setCenter(point);
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Picks the largest zoom level whose visible spans, at the current centre, hold the given
	 * spans. Spans wider than the whole world give zoom 1.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (mapView.latitudeSpan(zoom) < latSpanE6 || mapView.longitudeSpan(zoom) < lonSpanE6)) {
			zoom--;
		}
		mapView.setZoomLevel(zoom);
	}

	/**
	 * Levels outside 1..21 are brought inside.
	 */
	public int setZoom(int zoomLevel) {
		mapView.setZoomLevel(zoomLevel);
		return mapView.getZoomLevel();
	}
}
