package com.sybevo.polaris;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that shows annotations as markers, each drawn with its bounds relative to its point, the
 * focused one on top. A tap on a marker selects its annotation; a selection shows a callout above
 * the marker, holding the view the listener gives it. Two selections are kept apart, each with its
 * own callout: the primary (setSelectedAnnotation) and a second one (setSelectedAnnotation2).
 * Selecting what is already selected only puts its callout back in place and tells nobody.
 * setAnnotations keeps a selection when the new list holds an annotation of the same class at the
 * same point, so selecting that one again afterwards tells nobody either.
 */
public class PolarisMapView extends MapView {

	public interface OnAnnotationSelectionChangedListener {

		/**
		 * Called before the callout is shown, so the listener can give it its view.
		 */
		public void onAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation);

		public void onAnnotationDeselected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation);

		public void onAnnotationClicked(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AnnotationsOverlay annotationsOverlay = new AnnotationsOverlay();
	private final MapCalloutView calloutView;
	private final MapCalloutView calloutView2;
	private PolarisMapViewDelegate delegate;
	private OnAnnotationSelectionChangedListener listener;
	private List<Annotation> annotations = new ArrayList<Annotation>();
	private Drawable defaultMarker;
	private Annotation focus;
	private int selectedPosition = -1;
	private int selectedPosition2 = -1;
	private int reportedZoom = -1;
	private GeoPoint reportedCenter;

	private final Runnable reportRegion = new Runnable() {
		@Override
		public void run() {
			int zoom = getZoomLevel();
			GeoPoint center = getMapCenter();
			if (zoom != reportedZoom) {
				int oldZoom = reportedZoom;
				reportedZoom = zoom;
				if (delegate != null) {
					delegate.onZoom(oldZoom, zoom);
				}
			}
			if (!isSamePoint(center, reportedCenter)) {
				GeoPoint oldCenter = reportedCenter;
				reportedCenter = center;
				if (delegate != null) {
					delegate.onPanned(oldCenter, center);
				}
			}
		}
	};

	public PolarisMapView(Context context, String apiKey) {
		super(context, apiKey);
		calloutView = new MapCalloutView(context);
		calloutView2 = new MapCalloutView(context);
		reportedCenter = getMapCenter();
		getOverlays().add(annotationsOverlay);
	}

	/**
	 * Nothing to start: the map follows no location of its own.
	 */
	public void onStart() {
	}

	public void onStop() {
	}

	public void setDelegate(PolarisMapViewDelegate delegate) {
		this.delegate = delegate;
	}

	public void setOnAnnotationSelectionChangedListener(OnAnnotationSelectionChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * The map keeps its own copy of the list, so position i is annotations.get(i) as passed here.
	 * defaultMarker is drawn for annotations without a marker of their own.
	 */
	public void setAnnotations(List<Annotation> annotations, Drawable defaultMarker) {
		List<Annotation> oldAnnotations = this.annotations;
		this.annotations = new ArrayList<Annotation>(annotations);
		this.defaultMarker = defaultMarker;
		selectedPosition = keepSelection(oldAnnotations, selectedPosition, calloutView);
		selectedPosition2 = keepSelection(oldAnnotations, selectedPosition2, calloutView2);
		invalidate();
	}

	public void setSelectedAnnotation(int position) {
		if (position != selectedPosition) {
			selectedPosition = position;
			if (listener != null) {
				listener.onAnnotationSelected(this, calloutView, position, annotations.get(position));
			}
		}
		if (position == selectedPosition) {
			showCallout(calloutView, position);
		}
	}

	/**
	 * The second selection, independent of the primary one, with its own callout.
	 */
	public void setSelectedAnnotation2(int position) {
		if (position != selectedPosition2) {
			selectedPosition2 = position;
			if (listener != null) {
				listener.onAnnotationSelected(this, calloutView2, position, annotations.get(position));
			}
		}
		if (position == selectedPosition2) {
			showCallout(calloutView2, position);
		}
	}

	/**
	 * Hides both callouts and tells the listener of each selection cleared, the primary first.
	 */
	public void deselectBothAnnotation() {
		int position = selectedPosition;
		int position2 = selectedPosition2;
		selectedPosition = -1;
		selectedPosition2 = -1;
		calloutView.setVisibility(GONE);
		calloutView2.setVisibility(GONE);
		if (listener != null) {
			if (position != -1) {
				listener.onAnnotationDeselected(this, calloutView, position, annotations.get(position));
			}
			if (position2 != -1) {
				listener.onAnnotationDeselected(this, calloutView2, position2, annotations.get(position2));
			}
		}
	}

	/**
	 * Draws this annotation above the others. It selects nothing.
	 */
	public void setFocus(Annotation annotation) {
		focus = annotation;
		invalidate();
	}

	/**
	 * The markers stay above every overlay added here.
	 */
	public void addOverlay(int index, Overlay overlay) {
		getOverlays().add(index, overlay);
		invalidate();
	}

	public void removeOverlay(Overlay overlay) {
		getOverlays().remove(overlay);
		invalidate();
	}

	public void removeAllOverlays() {
		getOverlays().clear();
		getOverlays().add(annotationsOverlay);
		invalidate();
	}

	@Override
	protected void onRegionChanged(boolean dragging) {
		if (dragging) {
			if (delegate != null) {
				delegate.onPanning();
			}
		}
		else {
			handler.removeCallbacks(reportRegion);
			handler.post(reportRegion);
		}
	}

	/**
	 * The new position of the selection at position in oldAnnotations, or -1 when the new list
	 * holds no annotation of its class at its point. The callout follows the selection, or is
	 * hidden.
	 */
	private int keepSelection(List<Annotation> oldAnnotations, int position, MapCalloutView callout) {
		if (position != -1) {
			Annotation selected = oldAnnotations.get(position);
			for (int i = 0; i < annotations.size(); i++) {
				Annotation annotation = annotations.get(i);
				if (annotation.getClass() == selected.getClass() && isSamePoint(annotation.getPoint(), selected.getPoint())) {
					showCallout(callout, i);
					return i;
				}
			}
		}
		callout.setVisibility(GONE);
		return -1;
	}

	/**
	 * The callout's bottom centre sits on the top edge of the marker. The callout is added to the
	 * map again when the map's views have been removed.
	 */
	private void showCallout(MapCalloutView callout, int position) {
		Annotation annotation = annotations.get(position);
		Drawable marker = getMarker(annotation);
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, annotation.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		if (marker != null) {
			params.y = marker.getBounds().top;
		}
		if (indexOfChild(callout) == -1) {
			addView(callout, params);
		}
		else {
			callout.setLayoutParams(params);
		}
		callout.setVisibility(VISIBLE);
	}

	private Drawable getMarker(Annotation annotation) {
		if (annotation.getMarker() != null) {
			return annotation.getMarker();
		}
		return defaultMarker;
	}

	private static boolean isSamePoint(GeoPoint point1, GeoPoint point2) {
		return point1.getLatitudeE6() == point2.getLatitudeE6() && point1.getLongitudeE6() == point2.getLongitudeE6();
	}

	/**
	 * The annotations in the order they are drawn: as listed, the focused one last.
	 */
	private List<Annotation> getDrawingOrder() {
		List<Annotation> order = new ArrayList<Annotation>(annotations);
		if (order.remove(focus)) {
			order.add(focus);
		}
		return order;
	}

	/**
	 * Draws the markers, and takes every tap: a tap on a marker selects its annotation, the
	 * topmost marker first; any other tap goes to the delegate as a single tap on the map.
	 */
	private class AnnotationsOverlay extends Overlay {

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Point point = new Point();
			for (Annotation annotation : getDrawingOrder()) {
				Drawable marker = getMarker(annotation);
				if (marker != null) {
					getProjection().toPixels(annotation.getPoint(), point);
					canvas.save();
					canvas.translate(point.x, point.y);
					marker.draw(canvas);
					canvas.restore();
				}
			}
		}

		@Override
		public boolean onTap(GeoPoint tapPoint, MapView mapView) {
			Point tap = getProjection().toPixels(tapPoint, null);
			Point point = new Point();
			List<Annotation> order = getDrawingOrder();
			for (int i = order.size() - 1; i >= 0; i--) {
				Annotation annotation = order.get(i);
				Drawable marker = getMarker(annotation);
				if (marker != null) {
					getProjection().toPixels(annotation.getPoint(), point);
					if (marker.getBounds().contains(tap.x - point.x, tap.y - point.y)) {
						setSelectedAnnotation(annotations.indexOf(annotation));
						return true;
					}
				}
			}
			if (delegate != null) {
				delegate.onSingleTapOnMap();
			}
			return true;
		}
	}
}
