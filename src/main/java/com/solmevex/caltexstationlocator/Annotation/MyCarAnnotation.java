/*
 * Map annotation that adds no fields or behaviour of its own; each of its three constructors
 * passes the GeoPoint, title and optional snippet and marker drawable straight to the base
 * Annotation.
 */
package com.solmevex.caltexstationlocator.Annotation;

import android.graphics.drawable.Drawable;

import com.sybevo.polaris.Annotation;
import com.google.android.maps.GeoPoint;

public class MyCarAnnotation extends Annotation {

	public MyCarAnnotation(GeoPoint coord, String title) {
		super(coord, title);
	}
	public MyCarAnnotation(GeoPoint coord, String title, String snippet) {
		super(coord, title, snippet);
	}
	public MyCarAnnotation(GeoPoint coord, String title, String snippet, Drawable marker) {
		super(coord, title, snippet, marker);
	}
}
