package com.sybevo.polaris;

import com.google.android.maps.GeoPoint;

/**
 * Told what happens to a PolarisMapView. onZoom and onPanned are posted to the UI thread after the
 * change has taken effect, so the map already shows the new zoom level and centre.
 */
public interface PolarisMapViewDelegate {

	/**
	 * A tap that hit no marker and no callout.
	 */
	public void onSingleTapOnMap();

	/**
	 * oldZoom is -1 on the first report.
	 */
	public void onZoom(int oldZoom, int newZoom);

	/**
	 * While a drag moves the map.
	 */
	public void onPanning();

	/**
	 * After the centre has moved, by a drag or by the map's controller.
	 */
	public void onPanned(GeoPoint oldCenter, GeoPoint newCenter);
}
