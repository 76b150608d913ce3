// Stand-in for com.google.android.maps.MapView of the Google Maps v1 add-on, which cannot be had:
// only the members the app calls. It needs no MapActivity. It loads and draws no tiles: it draws a
// plain background, its overlays and its children.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map in the spherical Mercator projection. At zoom level 1 the whole world is 256 pixels wide,
 * and each level doubles it, up to level 21. The centre, the zoom level, the spans and the
 * projection hold for the view's size, or for the display's size before the first layout. A drag
 * moves the map; a tap is offered to the overlays.
 */
public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	private static final double MAX_LATITUDE = 85.05112878;
	private static final double EARTH_CIRCUMFERENCE_METERS = 40075016.686;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Projection projection = new MercatorProjection();
	private final int touchSlop;
	private volatile double centerLatitude = 0;
	private volatile double centerLongitude = 0;
	private volatile int zoomLevel = MIN_ZOOM;
	private float lastTouchX;
	private float lastTouchY;
	private boolean dragging;

	/**
	 * The API key is not needed.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint((int) Math.round(centerLatitude * 1E6), (int) Math.round(centerLongitude * 1E6));
	}

	/**
	 * From the bottom edge of the view to its top edge.
	 */
	public int getLatitudeSpan() {
		return latitudeSpan(zoomLevel);
	}

	/**
	 * From the left edge of the view to its right edge, at most the whole world.
	 */
	public int getLongitudeSpan() {
		return longitudeSpan(zoomLevel);
	}

	/**
	 * There are no tiles, so there is nothing to switch.
	 */
	public void setSatellite(boolean on) {
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Called after every change of the centre or the zoom level, with dragging true while a drag
	 * is moving the map and false once the change is complete.
	 */
	protected void onRegionChanged(boolean dragging) {
	}

	void setCenter(GeoPoint point) {
		centerLatitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitudeE6() / 1E6));
		centerLongitude = point.getLongitudeE6() / 1E6;
		regionChanged(false);
	}

	void setZoomLevel(int zoom) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		regionChanged(false);
	}

	private void regionChanged(boolean dragging) {
		requestLayout();
		invalidate();
		onRegionChanged(dragging);
	}

	int latitudeSpan(int zoom) {
		double worldSize = worldSize(zoom);
		double centerY = y(centerLatitude, worldSize);
		double top = Math.max(0, centerY - viewHeight() / 2.0);
		double bottom = Math.min(worldSize, centerY + viewHeight() / 2.0);
		return (int) Math.round((latitude(top, worldSize) - latitude(bottom, worldSize)) * 1E6);
	}

	int longitudeSpan(int zoom) {
		return (int) Math.round(Math.min(360.0, viewWidth() * 360.0 / worldSize(zoom)) * 1E6);
	}

	private static double worldSize(int zoom) {
		return 256.0 * Math.pow(2, zoom - 1);
	}

	private static double x(double longitude, double worldSize) {
		return (longitude / 360.0 + 0.5) * worldSize;
	}

	private static double y(double latitude, double worldSize) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	private static double longitude(double x, double worldSize) {
		return (x / worldSize - 0.5) * 360.0;
	}

	private static double latitude(double y, double worldSize) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
	}

	private int viewWidth() {
		if (getWidth() > 0) {
			return getWidth();
		}
		return getResources().getDisplayMetrics().widthPixels;
	}

	private int viewHeight() {
		if (getHeight() > 0) {
			return getHeight();
		}
		return getResources().getDisplayMetrics().heightPixels;
	}

	private class MercatorProjection implements Projection {

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double worldSize = worldSize(zoomLevel);
			out.x = (int) Math.round(x(in.getLongitudeE6() / 1E6, worldSize) - x(centerLongitude, worldSize) + viewWidth() / 2.0);
			out.y = (int) Math.round(y(in.getLatitudeE6() / 1E6, worldSize) - y(centerLatitude, worldSize) + viewHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double worldSize = worldSize(zoomLevel);
			double longitude = longitude(x(centerLongitude, worldSize) + x - viewWidth() / 2.0, worldSize);
			double latitude = latitude(y(centerLatitude, worldSize) + y - viewHeight() / 2.0, worldSize);
			return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
		}

		public float metersToEquatorPixels(float meters) {
			return (float) (meters * worldSize(zoomLevel) / EARTH_CIRCUMFERENCE_METERS);
		}
	}

	/**
	 * Fills the size offered, whatever the mode. With no size offered, it takes the display's.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? metrics.widthPixels : MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? metrics.heightPixels : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
	}

	/**
	 * A child with MapView.LayoutParams is placed by its alignment at its point, moved by x and y
	 * pixels. Any other child is placed at the top left.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Point point = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				projection.toPixels(params.point, point);
				x = point.x + params.x;
				y = point.y + params.y;
				int horizontal = params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vertical = params.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				if (horizontal == Gravity.CENTER_HORIZONTAL) {
					x -= width / 2;
				}
				else if (horizontal == Gravity.RIGHT) {
					x -= width;
				}
				if (vertical == Gravity.CENTER_VERTICAL) {
					y -= height / 2;
				}
				else if (vertical == Gravity.BOTTOM) {
					y -= height;
				}
			}
			child.layout(x, y, x + width, y + height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 228, 218));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(event.getX() - lastTouchX, event.getY() - lastTouchY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				GeoPoint center = projection.fromPixels(Math.round(viewWidth() / 2f + lastTouchX - event.getX()), Math.round(viewHeight() / 2f + lastTouchY - event.getY()));
				centerLatitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, center.getLatitudeE6() / 1E6));
				centerLongitude = center.getLongitudeE6() / 1E6;
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				regionChanged(true);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				regionChanged(false);
			}
			else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				GeoPoint point = projection.fromPixels(Math.round(event.getX()), Math.round(event.getY()));
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(point, this)) {
						break;
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Places a child on the map: alignment tells which part of the child sits on the point, x and
	 * y move it by pixels.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int CENTER = Gravity.CENTER;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x = 0;
		public int y = 0;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
