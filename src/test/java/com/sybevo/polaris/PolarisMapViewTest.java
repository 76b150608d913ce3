/*
 * Tests PolarisMapView on a 360x640 mdpi display. The delegate and the selection listener append
 * each callback to events as text, so a test can check the order of calls in one string. The first
 * test checks that zoomToSpan and animateTo set the zoom, centre and spans for the view's size,
 * and that the callbacks and the runnable are held back until the main looper runs. The second
 * checks that tapping a pin selects it, that its callout takes taps and passes clicks to its
 * button, and that a tap elsewhere reaches the map. The third checks which selections are reported
 * when setAnnotations rebuilds the list.
 */
package com.sybevo.polaris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PolarisMapViewTest {

	/**
	 * Entries end in ";" so a whole sequence of calls can be compared as one string.
	 */
	private final StringBuilder events = new StringBuilder();
	private Activity activity;
	private PolarisMapView mapView;

	private final PolarisMapViewDelegate delegate = new PolarisMapViewDelegate() {
		public void onSingleTapOnMap() { events.append("tap;"); }
		public void onZoom(int oldZoom, int newZoom) { events.append("zoom " + oldZoom + ">" + newZoom + ";"); }
		public void onPanning() { events.append("panning;"); }
		public void onPanned(GeoPoint oldCenter, GeoPoint newCenter) { events.append("panned " + oldCenter + ">" + newCenter + ";"); }
	};

	private final PolarisMapView.OnAnnotationSelectionChangedListener listener = new PolarisMapView.OnAnnotationSelectionChangedListener() {
		public void onAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
			events.append("selected " + position + ";");
			// A 100x50 view with a 40x50 button on its left.
			FrameLayout view = new FrameLayout(activity);
			// Each selected callout gets a custom view whose left 40 px are a button, and the tap
			// test aims at that layout.
			view.setLayoutParams(new FrameLayout.LayoutParams(100, 50));
			Button button = new Button(activity);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { events.append("button;"); }
			});
			view.addView(button, new FrameLayout.LayoutParams(40, 50));
			calloutView.setCustomView(view);
		}
		public void onAnnotationDeselected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
			events.append("deselected " + position + ";");
		}
		public void onAnnotationClicked(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation) {
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		mapView = new PolarisMapView(activity, null);
		mapView.setDelegate(delegate);
		mapView.setOnAnnotationSelectionChangedListener(listener);
	}

	@Test
	public void zoomToSpanAndAnimateToSetTheRegionForTheViewSizeAndReportItAfterwards() {
		// Before the first layout the display's 360x640 pixels count: at zoom 16 the world is
		// 256 * 2^15 px wide, so 360 px hold 0.01545 degrees of longitude, too few for 0.02.
		mapView.getController().zoomToSpan(20000, 20000);
		assertEquals(15, mapView.getZoomLevel());

		mapView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		mapView.layout(0, 0, 480, 800);
		final List<GeoPoint> centerSeenByRunnable = new ArrayList<GeoPoint>();
		mapView.getController().animateTo(new GeoPoint(1373219, 103829990), new Runnable() {
			public void run() { centerSeenByRunnable.add(mapView.getMapCenter()); }
		});
		mapView.getController().zoomToSpan(20000, 20000);

		// Now the view is 480 px wide, and at zoom 16 it holds 480 / (256 * 2^15) * 360 = 0.0206
		// degrees, enough for 0.02.
		assertEquals(16, mapView.getZoomLevel());
		assertEquals("1373219,103829990", mapView.getMapCenter().toString());
		// 0.020599 degrees, truncated to microdegrees, gives 20599.
		assertEquals(20599, mapView.getLongitudeSpan());
		// 800 px of latitude near the equator: 800/480 of the longitude span, times cos(1.37°).
		assertEquals(34322, mapView.getLatitudeSpan());
		// No delegate callback and no runnable has run yet: both wait for the main looper.
		assertEquals("", events.toString());
		assertTrue(centerSeenByRunnable.isEmpty());

		ShadowLooper.idleMainLooper();
		// The two zoomToSpan calls give a single zoom report, from -1 to the final 16. The pan is
		// reported from 0,0.
		assertEquals("zoom -1>16;panned 0,0>1373219,103829990;", events.toString());
		// The runnable runs only after the looper is idled, and by then it sees the new centre.
		assertEquals("[1373219,103829990]", centerSeenByRunnable.toString());
	}

	@Test
	public void aTapOnAMarkerSelectsItsAnnotationAndItsCalloutTakesTapsAndPassesClicks() {
		List<Annotation> annotations = new ArrayList<Annotation>();
		annotations.add(pin(new GeoPoint(1373219, 103829990)));
		annotations.add(pin(new GeoPoint(1383219, 103839990)));
		mapView.setAnnotations(annotations, null);
		activity.setContentView(mapView);
		// The centre is the midpoint of the two pins, (1373219 + 1383219) / 2 and (103829990 +
		// 103839990) / 2, so both pins are on screen.
		mapView.getController().setZoom(15);
		mapView.getController().animateTo(new GeoPoint(1378219, 103834990));
		ShadowLooper.idleMainLooper();
		// Clears whatever setup reported, so the assertions below see only the taps.
		events.setLength(0);

		Point second = mapView.getProjection().toPixels(annotations.get(1).getPoint(), null);
		// 15 px above the point falls inside the marker, whose bounds run from 30 px above the
		// point down to the point.
		tap(second.x, second.y - 15);
		ShadowLooper.idleMainLooper();
		assertEquals("selected 1;", events.toString());

		// The callout is centred on the pin and stands on its top edge, 30 px above the point.
		tap(second.x - 30, second.y - 30 - 25);
		ShadowLooper.idleMainLooper();
		// The callout is 100 px wide and centred, so its button spans x-50 to x-10 and x-30 hits
		// it. x+30 lands on the callout outside the button, and the test expects no event from
		// that tap. y-55 is halfway up the 50 px callout, which spans y-80 to y-30.
		tap(second.x + 30, second.y - 30 - 25);
		ShadowLooper.idleMainLooper();
		assertEquals("selected 1;button;", events.toString());

		tap(second.x, second.y + 100);
		// A tap 100 px below the pin misses both the pin and the callout. It is reported as a map
		// tap with no idle needed and with no deselection.
		assertEquals("selected 1;button;tap;", events.toString());
	}

	@Test
	public void theSelectionKeptBySetAnnotationsIsNotReportedAgain() {
		List<Annotation> annotations = new ArrayList<Annotation>();
		annotations.add(pin(new GeoPoint(1373219, 103829990)));
		annotations.add(pin(new GeoPoint(1383219, 103839990)));
		mapView.setAnnotations(annotations, null);
		mapView.setSelectedAnnotation(1);
		// The view has two selection slots, set by setSelectedAnnotation and
		// setSelectedAnnotation2.
		mapView.setSelectedAnnotation2(0);

		// Rebuilt annotations: the one at index 1 moved to 2, the one at index 0 moved away.
		List<Annotation> rebuilt = new ArrayList<Annotation>();
		rebuilt.add(pin(new GeoPoint(1000000, 103000000)));
		rebuilt.add(pin(new GeoPoint(1393219, 103849990)));
		rebuilt.add(pin(new GeoPoint(1383219, 103839990)));
		mapView.setAnnotations(rebuilt, null);
		mapView.setSelectedAnnotation(2);
		mapView.setSelectedAnnotation2(0);
		mapView.deselectBothAnnotation();
		mapView.setSelectedAnnotation(2);

		// After the rebuild, selecting index 2 (the same point that was at index 1) reports
		// nothing. Index 0 now holds a new pin, so selecting it reports again.
		// deselectBothAnnotation reports the first slot and then the second, and selecting 2 again
		// is reported afresh.
		assertEquals("selected 1;selected 0;selected 0;deselected 2;deselected 0;selected 2;", events.toString());
	}

	private Annotation pin(GeoPoint point) {
		Drawable marker = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888));
		// The bounds put the 20x30 marker's bottom centre on the point.
		marker.setBounds(-10, -30, 10, 0);
		return new Annotation(point, "", null, marker);
	}

	private void tap(int x, int y) {
		long time = SystemClock.uptimeMillis();
		// A down and an up at the same spot 50 ms apart make a tap.
		mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
