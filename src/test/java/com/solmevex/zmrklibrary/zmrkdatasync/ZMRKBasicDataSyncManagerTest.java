/*
 * Runs full syncs against a StubServer that the app is pointed at. setUp grants READ_PHONE_STATE,
 * gives the telephony service a fixed device id and opens a database. It then rewires the shared
 * core data manager, basic sync manager and data request to that database and server, so sync()
 * goes through the analytics decorator. syncAndWait starts a sync and pumps the main looper until
 * the delegate's syncFinish count rises. The tests check the uploaded Device rows, the stations
 * brought down, the ServerRecordLastModifiedTime mark, the upload queue, and that syncFinish comes
 * exactly once on the main thread, even when the server is down.
 */
package com.solmevex.zmrklibrary.zmrkdatasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.solmevex.caltexstationlocator.DaoMaster;
import com.solmevex.caltexstationlocator.Device;
import com.solmevex.caltexstationlocator.EntityDataSource;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.zmrklibrary.zmrkanalytics.ZMRKAnalyticsDataSyncManager;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The data sync wired as MainActivity wires it (the basic manager inside the analytics decorator,
 * which the data request reports to), against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ZMRKBasicDataSyncManagerTest {
	private static final String DEVICE_ID = "test-device-1";

	private StubServer server;
	private Application application;
	private ZMRKCoreDataManager coreDataManager;
	private ZMRKAnalyticsDataSyncManager dataSyncManager;
	private int finishes;
	/**
	 * Starts true and is ANDed on every finish, so a single call off the main thread leaves it
	 * false for good.
	 */
	private boolean finishedOnMainThread = true;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.pointAppHere();
		application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) application.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);

		DaoMaster daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(application, "test-db", null).getWritableDatabase());
		// The static context is set before the shared instance is fetched. The singletons are
		// rewired in every setUp, so each test uses its own server and database.
		ZMRKCoreDataManager.context = application;
		coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		coreDataManager.setEntityManager("com.solmevex.caltexstationlocator", new ZMRKEntityManager("test-db", daoMaster));
		coreDataManager.setDataSource(new EntityDataSource());

		ZMRKBasicDataSyncManager basicDataSyncManager = ZMRKBasicDataSyncManager.getSharedInstance();
		basicDataSyncManager.setContext(application);
		ZMRKDataRequest dataRequest = ZMRKDataRequest.getSharedInstance();
		dataRequest.setWebServiceURL(server.url() + "ws/");
		basicDataSyncManager.setDataRequest(dataRequest);
		basicDataSyncManager.setDataSyncDelegate(new ZMRKDataSyncDelegate() {
			public void syncFinish() {
				finishes++;
				finishedOnMainThread &= Looper.myLooper() == Looper.getMainLooper();
			}
		});
		basicDataSyncManager.setCoreDataManager(coreDataManager);
		dataSyncManager = new ZMRKAnalyticsDataSyncManager(basicDataSyncManager);
		dataSyncManager.setDataRequest(dataRequest);
		// The request's delegate is the decorator, not the basic manager.
		dataRequest.setDelegate(dataSyncManager);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void syncSendsTheQueuedDeviceAndBringsTheStations() throws Exception {
		queueDevice();

		syncAndWait();

		List<Map<String, Object>> uploaded = server.uploaded(DEVICE_ID, "Device");
		assertEquals(1, uploaded.size());
		assertEquals(DEVICE_ID, uploaded.get(0).get("deviceID"));
		// The test expects the first sync to leave 13 Station rows.
		assertEquals(13, coreDataManager.getAllEntities("Station", null, true).size());
		assertFalse(ZMRKApplicationVariables.retrieveVariable(application, "ServerRecordLastModifiedTime").equals(""));
		// After a successful upload the queue holds no entries.
		assertEquals(0, coreDataManager.getAllEntities("ZMRKCoreDataQueueObject", null, true).size());
		assertEquals(1, finishes);
		assertTrue(finishedOnMainThread);
	}

	@Test
	public void nextSyncBringsOnlyWhatChangedOnTheServer() throws Exception {
		syncAndWait();
		String firstMark = ZMRKApplicationVariables.retrieveVariable(application, "ServerRecordLastModifiedTime");
		// Station 2 is renamed only locally and never queued. Station 1 is changed only on the
		// server. The second sync must bring the server change and leave the local one alone.
		Station untouched = station(2);
		untouched.setStationName("Renamed here");
		coreDataManager.updateEntity("Station", untouched);
		server.changeRecord("Station", 1, "stationName", "Renamed on the server");

		syncAndWait();

		assertEquals("Renamed on the server", station(1).getStationName());
		assertEquals("Renamed here", station(2).getStationName());
		// The marks are compared as strings, so the test relies on a later mark sorting after an
		// earlier one.
		assertTrue(ZMRKApplicationVariables.retrieveVariable(application, "ServerRecordLastModifiedTime").compareTo(firstMark) > 0);
	}

	@Test
	public void syncFinishArrivesWhenTheServerIsDown() throws Exception {
		queueDevice();
		server.stop();

		syncAndWait();

		assertEquals(1, finishes);
		assertTrue(finishedOnMainThread);
		// With the server down, the queued device stays queued and no mark is stored.
		assertEquals(1, coreDataManager.getAllEntities("ZMRKCoreDataQueueObject", null, true).size());
		assertEquals("", ZMRKApplicationVariables.retrieveVariable(application, "ServerRecordLastModifiedTime"));
		// A fresh server is started so that tearDown has a running server to stop.
		server = StubServer.start(0);
	}

	private void queueDevice() {
		Device device = (Device) coreDataManager.createEntityWithName("Device");
		device.setDeviceID(DEVICE_ID);
		device.setDeviceOS("Android");
		coreDataManager.insertEntity("Device", device);
		coreDataManager.addEntityToQueue("Device", device);
	}

	private Station station(long stationID) {
		// The id goes straight into the WHERE clause. get(0) throws if no row matches.
		List<?> stations = coreDataManager.getNEntitiesBySQL("Station", "STATION_ID = " + stationID, 1, null);
		return (Station) stations.get(0);
	}

	private void syncAndWait() throws InterruptedException {
		// The count is compared against its value before this call, so finishes from earlier syncs
		// don't end the wait.
		int before = finishes;
		dataSyncManager.sync();
		long end = System.currentTimeMillis() + 10000;
		// Idling runs callbacks posted to the main thread, and the sleep gives background work
		// time to run. After 10000 ms the loop gives up without failing and leaves that to the
		// assertions.
		while (finishes == before && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
