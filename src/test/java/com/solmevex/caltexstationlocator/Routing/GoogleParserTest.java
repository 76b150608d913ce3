package com.solmevex.caltexstationlocator.Routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solmevex.caltexstationlocator.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleParserTest {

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
	public void aRouteThroughAWaypointHasTheStepsOfBothLegsInOrder() {
		// The address as NearbyMapViewFragment builds it. The stub server drives each leg north or
		// south first, then east or west: two steps of two points each.
		String url = Constant.directionURL + "origin=1.3,103.8&destination=1.35,103.9&waypoints=1.32,103.85&sensor=true&mode=driving";
		Route route = new GoogleParser(url).parse();
		assertEquals("[1300000,103800000, 1320000,103800000, 1320000,103800000, 1320000,103850000, "
				+ "1320000,103850000, 1350000,103850000, 1350000,103850000, 1350000,103900000]", route.points.toString());
	}

	@Test
	public void noRouteAndNoAnswerAreNull() {
		// The server finds no such place and answers NOT_FOUND.
		assertNull(new GoogleParser(Constant.directionURL + "origin=nowhere&destination=1.35,103.9&sensor=true&mode=driving").parse());
		// Nothing listens on port 1.
		assertNull(new GoogleParser("http://localhost:1/maps/api/directions/json?origin=1.3,103.8&destination=1.35,103.9").parse());
	}
}
