package com.solmevex.caltexstationlocator.NearBy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * A translucent circle of a radius in metres around a point, such as a fix and its accuracy.
 */
public class MapCircleOverlay extends Overlay {
	private final GeoPoint center;
	private final float radiusMeters;

	public MapCircleOverlay(GeoPoint center, float radiusMeters) {
		this.center = center;
		this.radiusMeters = radiusMeters;
	}

	/**
	 * Mercator stretches a metre by 1 / cos(latitude) away from the equator.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point point = mapView.getProjection().toPixels(center, null);
		float radius = (float)(mapView.getProjection().metersToEquatorPixels(radiusMeters) / Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6)));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(48, 0, 120, 255));
		canvas.drawCircle(point.x, point.y, radius, paint);
	}
}
