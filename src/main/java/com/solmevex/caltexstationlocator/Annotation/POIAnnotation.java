/*
 * Map annotation that links a point on the map to a POI object. Its constructors pass through to
 * the base Annotation. The POI is not set by any constructor, so getPOI returns null until setPOI
 * is called.
 */
package com.solmevex.caltexstationlocator.Annotation;

import android.graphics.drawable.Drawable;

import com.sybevo.polaris.Annotation;
import com.google.android.maps.GeoPoint;
import com.solmevex.caltexstationlocator.POI;

public class POIAnnotation extends Annotation {

	private POI poi;

	public POIAnnotation(GeoPoint coord, String title) {
		super(coord, title);
	}
	public POIAnnotation(GeoPoint coord, String title, String snippet) {
		super(coord, title, snippet);
	}
	public POIAnnotation(GeoPoint coord, String title, String snippet, Drawable marker) {
		super(coord, title, snippet, marker);
	}
	
	public POI getPOI() {
		return poi;
	}
	public void setPOI(POI poi) {
		this.poi = poi;
	}
}
