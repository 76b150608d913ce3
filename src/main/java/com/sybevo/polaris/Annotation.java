package com.sybevo.polaris;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * Map overlay item that can carry its own marker drawable. Only the four-argument constructor
 * stores a marker; the shorter ones leave it null, and getMarker returns the stored drawable.
 */
public class Annotation extends OverlayItem {

    public boolean isMarkerCentered = false;

    public Annotation(GeoPoint point, String title) {
        this(point, title, null, null);
    }

    public Annotation(GeoPoint point, String title, String snippet) {
        this(point, title, snippet, null);
    }

    @SuppressWarnings("deprecation")
    public Annotation(GeoPoint point, String title, String snippet, Drawable marker) {
        super(point, title, snippet);
        mMarker = marker;
    }

    public Drawable getMarker() {
        return mMarker;
    }
}
