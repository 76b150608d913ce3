/*
 * Map annotation that links a marker to its Station. Its constructors only fill in the base
 * Annotation's coordinate, title, snippet and marker. The station reference stays null until
 * setStation is called, so readers must allow for a missing station.
 */
package com.solmevex.caltexstationlocator.Annotation;

import android.graphics.drawable.Drawable;

import com.sybevo.polaris.Annotation;
import com.google.android.maps.GeoPoint;
import com.solmevex.caltexstationlocator.Station;

public class StationAnnotation extends Annotation {

	private Station station;
	
	public StationAnnotation(GeoPoint coord, String title) {
		super(coord, title);
	}
	public StationAnnotation(GeoPoint coord, String title, String snippet) {
		super(coord, title, snippet);
	}
	public StationAnnotation(GeoPoint coord, String title, String snippet, Drawable marker) {
		super(coord, title, snippet, marker);
	}

	public Station getStation() {
		return station;
	}
	public void setStation(Station station) {
		this.station = station;
	}
}
