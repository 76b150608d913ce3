/*
 * Checks the first-run flow in a Robolectric run. A fresh install first shows the terms of use
 * with the bottom container hidden. Clicking Accept stores "Yes" under accept_term_of_use and
 * swaps in the Nearby map with the dial below it. A second launch then goes straight to that map.
 * Both launches are checked by the same helper, which looks at the middle fragment, the bottom
 * container and the map's annotations.
 */
package com.solmevex.caltexstationlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solmevex.caltexstationlocator.Annotation.MyCarAnnotation;
import com.solmevex.caltexstationlocator.Annotation.StationAnnotation;
import com.solmevex.caltexstationlocator.Dial.DialFragment;
import com.solmevex.caltexstationlocator.NearBy.NearbyMapViewFragment;
import com.solmevex.caltexstationlocator.TermOfUse.TermOfUseFragment;
import com.sybevo.polaris.Annotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	@Test
	public void termsFirstThenAcceptLeadsToTheNearbyMapAndLaterLaunchesGoStraightThere() throws Exception {
		AppHost.prepare();
		MainActivity activity = AppHost.launch().get();
		assertTrue(activity.currentMiddleFragment instanceof TermOfUseFragment);
		assertEquals(View.GONE, activity.bottomContainer.getVisibility());

		// The button is found by the text it shows, so this step depends on its label being
		// exactly "Accept".
		AppHost.findViewWithText(activity.getWindow().getDecorView(), "Accept").performClick();
		AppHost.settle();
		assertEquals("Yes", ApplicationVariables.RetrieveVariable(activity, "accept_term_of_use"));
		assertNearbyMap(activity);

		MainActivity secondLaunch = AppHost.launch().get();
		assertNearbyMap(secondLaunch);
	}

	/**
	 * The first annotation must be the user's car, and more than five station annotations must be
	 * present. The selected annotation must hold the same station that LocationController picks as
	 * nearest to the user from the map's own listStation.
	 */
	private static void assertNearbyMap(MainActivity activity) {
		assertTrue(activity.currentMiddleFragment instanceof NearbyMapViewFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_bottom_container) instanceof DialFragment);
		assertEquals(View.VISIBLE, activity.bottomContainer.getVisibility());
		NearbyMapViewFragment map = (NearbyMapViewFragment) activity.currentMiddleFragment;
		assertTrue(map.listAnnotation.get(0) instanceof MyCarAnnotation);
		int stations = 0;
		for (Annotation annotation : map.listAnnotation) {
			if (annotation instanceof StationAnnotation) {
				stations++;
			}
		}
		assertTrue(stations > 5);
		assertTrue(map.selectedAnnotation instanceof StationAnnotation);
		assertEquals(LocationController.getNearestStationToUserLocation(activity, map.listStation), ((StationAnnotation) map.selectedAnnotation).getStation());
	}
}
