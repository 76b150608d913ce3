package com.solmevex.caltexstationlocator.Routing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Draws a route as a line of one colour through its points.
 */
public class RouteOverlay extends Overlay {
	/**
	 * The line's width in pixels, set once by the activity for the screen's density.
	 */
	public static float STROKE = 6;

	private final Route route;
	private final int color;

	public RouteOverlay(Route route, int color) {
		this.route = route;
		this.color = color;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Path path = new Path();
		Point point = new Point();
		for (GeoPoint geoPoint : route.points) {
			projection.toPixels(geoPoint, point);
			if (path.isEmpty()) {
				path.moveTo(point.x, point.y);
			}
			else {
				path.lineTo(point.x, point.y);
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawPath(path, paint);
	}
}
