/*
 * Checks that a promotion sync against a stub server brings the stored promotions into line with
 * the server's list. Setup gives the shared core data manager a fresh "test-db" database and data
 * source before each test. The test stores two promotions, runs the sync controller and pumps the
 * main looper until the delegate reports it has finished. It then reads the promotions back sorted
 * by ID and checks which rows were kept, added, renamed and linked to stations.
 */
package com.solmevex.caltexstationlocator.Promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solmevex.caltexstationlocator.DaoMaster;
import com.solmevex.caltexstationlocator.EntityDataSource;
import com.solmevex.caltexstationlocator.Promotion;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKEntityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionSyncControllerTest {
	private StubServer server;
	private Application application;
	private ZMRKCoreDataManager coreDataManager;
	/**
	 * Set only by the delegate callback; the wait loop in the test polls it.
	 */
	private boolean finished;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.pointAppHere();
		application = RuntimeEnvironment.getApplication();
		DaoMaster daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(application, "test-db", null).getWritableDatabase());
		// The data manager is shared and static, so each test points its context, entity manager
		// and data source at this test's database.
		ZMRKCoreDataManager.context = application;
		coreDataManager = ZMRKCoreDataManager.getSharedInstance();
		coreDataManager.setEntityManager("com.solmevex.caltexstationlocator", new ZMRKEntityManager("test-db", daoMaster));
		coreDataManager.setDataSource(new EntityDataSource());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadUpdatesAddsAndDeletesPromotions() throws Exception {
		// Promotion 1 is also on the server's list; marking it viewed lets the test show that the
		// sync renames it but keeps the local viewed flag.
		Promotion listed = storePromotion(1, "Old name");
		listed.setHasViewed(1);
		coreDataManager.updateEntity("Promotion", listed);
		// ID 99 is not on the server's list, so the sync should delete it.
		storePromotion(99, "No longer listed");

		PromotionSyncController controller = new PromotionSyncController();
		controller.setContext(application);
		controller.setDeviceID("test-device-1");
		controller.setDelegate(new PromotionSyncControllerDelegate() {
			public void onPromotionSyncFinish() {
				finished = true;
			}
		});
		controller.syncPromotion();
		// Waits up to ten seconds, idling the main looper every 10 ms so callbacks posted there
		// can run; if the sync never finishes, the assertions below fail.
		long end = System.currentTimeMillis() + 10000;
		while (!finished && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		List<Long> ids = new ArrayList<Long>();
		for (Object promotion : coreDataManager.getAllEntities("Promotion", "promotionID", true)) {
			ids.add(((Promotion) promotion).getPromotionID());
		}
		// Sorted ascending by promotionID: 99 is gone and 2 and 3 were added next to the kept 1.
		assertEquals("[1, 2, 3]", ids.toString());
		Promotion updated = (Promotion) coreDataManager.getAllEntities("Promotion", "promotionID", true).get(0);
		assertEquals("Free Car Wash with Every Full Tank", updated.getPromotionName());
		assertEquals(1, updated.getHasViewed());
		// The synced image path points at the stub server.
		assertTrue(updated.getPromotionImage().startsWith(server.url() + "images/"));
		assertEquals(9, coreDataManager.getAllEntities("Station__Promotion", null, true).size());
	}

	private Promotion storePromotion(long promotionID, String name) {
		Promotion promotion = (Promotion) coreDataManager.createEntityWithName("Promotion");
		promotion.setPromotionID(promotionID);
		promotion.setPromotionName(name);
		promotion.setStartDateTime("2013-01-01 00:00:00");
		promotion.setEndDateTime("2099-12-31 23:59:59");
		coreDataManager.insertEntity("Promotion", promotion);
		return promotion;
	}
}
