/*
 * Tests the entity store through the shared ZMRKCoreDataManager, wired as the setup method does: a
 * DaoMaster over "test-db", an entity manager registered for the app package, and an
 * EntityDataSource. The download helper saves one record the way a sync does, and the station
 * helper runs the controllers' station query. Together they check several behaviours: re-downloads
 * update rows in place, relations resolve, and feedback is saved and queued as JSON for upload.
 * They also cover locale-proof number and null handling, a failed create-or-update returning null,
 * and a manager with no setup answering empty, null or false.
 */
package com.solmevex.caltexstationlocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataQueueObject;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKEntityManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private static final String PACKAGE = "com.solmevex.caltexstationlocator";
	private DaoMaster daoMaster;
	private ZMRKCoreDataManager manager;

	@Before
	public void openDatabaseAsMainActivityDoes() {
		daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "test-db", null).getWritableDatabase());
		// The manager is a shared instance, so each test's setup replaces its entity manager and
		// data source rather than making a new one.
		manager = ZMRKCoreDataManager.getSharedInstance();
		manager.setEntityManager(PACKAGE, new ZMRKEntityManager("test-db", daoMaster));
		manager.setDataSource(new EntityDataSource());
	}

	// One downloaded record, handled as PromotionSyncController does: excluded attributes dropped, then create-or-update.
	private void download(String tableName, String entityID, Object... namesAndValues) {
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		// namesAndValues alternates name and value; an odd count makes namesAndValues[i + 1] run
		// past the end and throw.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			attributes.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		// Attributes listed as excluded for the table are dropped before the save, so downloaded
		// values never overwrite them.
		for (String excluded : manager.getListExcludedAttributeForEntity(tableName)) {
			attributes.remove(excluded);
		}
		// entityID names the key attribute, or a comma-separated list for a join table such as
		// "stationID,amenityID"; create-or-update matches existing rows on those attributes.
		manager.createOrUpdateEntityWithNameAndAttributes(tableName, attributes, entityID);
	}

	private Station station(long stationID) {
		// Only live, active stations match. list.get(0) throws when no row matches, so a missing
		// station fails the test at this point.
		List<Station> list = manager.getNEntitiesBySQL("Station", "(ISDELETED = 0 AND STATUS = 1 AND STATION_ID = " + stationID + ")", 0, " DISTANCE_FROM_USER ASC");
		return list.get(0);
	}

	@Test
	public void downloadedStationIsFoundByTheControllersQueriesAndKeepsItsFavourite() {
		download("ZMRKAdminCountry", "countryID", "countryID", 1, "countryCode", "SG", "countryName", "Singapore", "isdeleted", 0);
		download("Station", "stationID", "stationID", 7, "stationName", "Orchard", "latitude", 1.3048, "longitude", 103.8318, "status", 1, "isdeleted", 0, "countryID", 1);
		download("Amenity", "amenityID", "amenityID", 3, "amenityName", "Car Wash", "isdeleted", 0, "sortID", 1, "lubeOilChange", 0, "countryID", 1);
		download("Station__Amenity", "stationID,amenityID", "stationID", 7, "amenityID", 3, "isdeleted", 0);

		Station station = station(7);
		// The favourite is set locally. The re-download below carries isFavourite 0, yet the
		// station stays a favourite and still takes the new name.
		station.setIsFavourite(1);
		manager.updateEntity("Station", station);
		download("Station", "stationID", "stationID", 7, "stationName", "Orchard Road", "isFavourite", 0, "latitude", 1.3048, "longitude", 103.8318, "status", 1, "isdeleted", 0, "countryID", 1);

		// One row after two downloads of station 7: the second download updated the row instead of
		// inserting a copy.
		assertEquals(1, manager.getAllEntities("Station", null, true).size());
		List<Station> favourites = manager.getNEntitiesBySQL("Station", "(ISDELETED = 0 AND IS_FAVOURITE = 1)", 0, " DISTANCE_FROM_USER ASC");
		assertEquals("Orchard Road", favourites.get(0).getStationName());
		// Latitude is kept as a float, so the double 1.3048 is compared as 1.3048f with zero
		// tolerance.
		assertEquals(1.3048f, favourites.get(0).getLatitude(), 0f);

		// The join entity Station__Amenity is stored in the table STATION___AMENITY, with three
		// underscores.
		List<Station> withAmenity = manager.getNEntitiesBySQL("Station", "(STATION_ID IN (Select Distinct STATION_ID from STATION___AMENITY where AMENITY_ID = 3 and ISDELETED = 0) and ISDELETED = 0)", 0, " DISTANCE_FROM_USER ASC");
		assertEquals(7, withAmenity.get(0).getStationID());
		List<Amenity> amenities = manager.getNEntitiesBySQL("Amenity", "(AMENITY_ID IN (Select Distinct AMENITY_ID from STATION___AMENITY where STATION_ID IN (7) and ISDELETED = 0) and ISDELETED = 0)", 0, "SORT_ID ASC");
		assertEquals("Car Wash", amenities.get(0).getAmenityName());

		HashMap<String, Object> byCode = new HashMap<String, Object>();
		byCode.put("countryCode", "SG");
		List<ZMRKAdminCountry> countries = manager.getNEntitiesByAttributes("ZMRKAdminCountry", byCode, 1, null, true);
		assertEquals(countries.get(0).getCountryID(), station(7).getCountryID());
		// getZMRKAdminCountry follows the stored countryID to the country row downloaded first.
		assertEquals("Singapore", station(7).getZMRKAdminCountry().getCountryName());
	}

	@Test
	public void feedbackIsStoredLinkedToItsStationAndQueuedForUpload() throws Exception {
		download("Station", "stationID", "stationID", 7, "stationName", "Orchard", "status", 1, "isdeleted", 0);
		Station station = station(7);

		HashMap<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("deviceID", "device-1");
		attributes.put("feedbackText", "Clean and quick");
		attributes.put("stationID", station.getStationID());
		attributes.put("timeStamp", "2013-05-02 07:37:11");
		attributes.put("rating", 4);
		// createEntityWithNameAndAttributes only builds the object. insertEntity writes it and
		// returns true on success, and addEntityToQueue then records it for upload.
		Feedback feedback = (Feedback) manager.createEntityWithNameAndAttributes("Feedback", attributes);
		assertTrue(manager.insertEntity("Feedback", feedback));
		manager.addEntityToQueue("Feedback", feedback);
		station.setFeedback(feedback);
		manager.updateEntity("Station", station);

		// A new session reads from the database, not from the identity scope.
		manager.setEntityManager(PACKAGE, new ZMRKEntityManager("test-db", daoMaster));
		assertEquals(4, station(7).getFeedback().getRating());
		assertEquals("Clean and quick", station(7).getFeedback().getFeedbackText());

		// Exactly one queue object exists. Its data is JSON holding the table name and the
		// feedback's attributes, including the feedbackID assigned by the insert.
		List<ZMRKCoreDataQueueObject> queue = manager.getAllEntities("ZMRKCoreDataQueueObject", null, true);
		assertEquals(1, queue.size());
		JSONObject data = new JSONObject(queue.get(0).getData());
		assertEquals("Feedback", data.getString("tableName"));
		assertEquals((long) feedback.getFeedbackID(), data.getLong("feedbackID"));
		assertEquals(7, data.getLong("stationID"));
		assertEquals(4, data.getInt("rating"));
		assertEquals("2013-05-02 07:37:11", data.getString("timeStamp"));
	}

	// A null is stored as null and 7.0 as 7, whatever the device's language (Turkish upper-cases i to İ).
	@Test
	public void downloadedNullsAndWholeNumbersAreStoredUnderAnyLanguageAndAFailedInsertIsNoRecord() {
		// The default locale is saved and restored in finally, so the Turkish locale cannot leak
		// into other tests even if the download throws.
		Locale language = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			// The integer columns get the doubles 7.0 and 1.0, and street and countryID get null;
			// the asserts below read them back as 7, null and null.
			download("Station", "stationID", "stationID", 7.0, "stationName", "Orchard", "street", null, "status", 1.0, "isdeleted", 0, "countryID", null);
		} finally {
			Locale.setDefault(language);
		}
		assertEquals("Orchard", station(7).getStationName());
		assertNull(station(7).getStreet());
		assertNull(station(7).getCountryID());

		// Found by name, no record matches; the insert then meets station 7's key.
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("stationID", 7);
		attributes.put("stationName", "Orchard Road");
		// The failed insert makes create-or-update return null instead of throwing.
		assertNull(manager.createOrUpdateEntityWithNameAndAttributes("Station", attributes, "stationName"));
		// Station 7 keeps its old name, so the failed insert left no partial change.
		assertEquals("Orchard", station(7).getStationName());
	}

	@Test
	public void beforeSetupReadsAreEmptyAndWritesDoNothing() {
		// This manager never gets an entity manager or a data source.
		ZMRKCoreDataManager unset = new ZMRKCoreDataManager();
		assertTrue(unset.getAllEntities("Device", null, true).isEmpty());
		assertNull(unset.createEntityWithName("Device"));
		assertFalse(unset.updateEntity("Device", new Device()));
		// Queuing on the unset manager must simply return without throwing.
		unset.addEntityToQueue("Device", new Device());
		assertTrue(unset.getListExcludedAttributeForEntity("Promotion").isEmpty());
	}
}
