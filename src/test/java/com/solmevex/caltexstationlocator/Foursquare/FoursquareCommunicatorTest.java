/*
 * Runs FoursquareCommunicator against a local stub server, which starts on a free port before each
 * test and stops after it. The test checks that a query limited to a bounding box turns the
 * matching venues into POIs. Each POI keeps its name, address and coordinates, in the order the
 * communicator returns them.
 */
package com.solmevex.caltexstationlocator.Foursquare;

import static org.junit.Assert.assertEquals;

import com.google.android.maps.GeoPoint;
import com.solmevex.caltexstationlocator.POI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FoursquareCommunicatorTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.pointAppHere();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theVenuesInsideTheMapsBoxThatMatchTheQueryBecomePOIs() {
		FoursquareCommunicator communicator = new FoursquareCommunicator();
		communicator.setLimit(10);
		// GeoPoint takes microdegrees, so the north-east corner is 1.31 N, 103.86 E and the
		// south-west corner is 1.28 N, 103.83 E: a box 0.03 degrees on each side.
		communicator.setNorthEastGeoPoint(new GeoPoint(1310000, 103860000));
		communicator.setSouthWestGeoPoint(new GeoPoint(1280000, 103830000));
		communicator.setQuery("r");

		// Lau Pa Sat is in the box but has no "r"; Newton Food Centre lies north of the box; Orchard
		// Pizza Bar has no address.
		StringBuilder pois = new StringBuilder();
		for (POI poi : communicator.getListPOI()) {
			pois.append(poi.getName() + " (" + poi.getAddress() + ") " + poi.getLatitude() + "," + poi.getLongitude() + "; ");
		}
		assertEquals("Maxwell Food Centre (1 Kadayanallur Street) 1.2803,103.8448; "
				+ "Chinatown Complex Food Centre (335 Smith Street) 1.2822,103.843; "
				+ "Tiong Bahru Bakery (56 Eng Hoon Street) 1.2849,103.832; "
				+ "Orchard Pizza Bar () 1.305,103.832; ", pois.toString());
	}
}
