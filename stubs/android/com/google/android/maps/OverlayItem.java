// Stand-in for com.google.android.maps.OverlayItem of the Google Maps v1 add-on, which cannot be
// had: only the members the app calls.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * A point on the map with a title, a snippet and a marker. The marker's bounds are relative to
 * the point: (0, 0) is drawn on it.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}
}
