/*
 * Holds one live DAO per entity, each built over the DaoMaster's database with its own copy of the
 * DAO's config. The constructor works in three fixed steps: clone and scope every config, build
 * every DAO with this session, then register each DAO under its entity class. Passing the session
 * into the DAOs is what lets DeviceDao attach it to Device objects so their relations can load.
 * The getters only hand out DAOs built in the constructor, and no field changes after
 * construction.
 */
package com.solmevex.caltexstationlocator;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataQueueObject;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataQueueObjectDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * ZMRKEntityManager finds each DAO by the entity's name, through get&lt;Entity&gt;Dao().
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each a private clone of the master's, so the identity cache it carries
     * belongs to this session alone.
     */
    private final DaoConfig zMRKAdminCountryDaoConfig;
    private final DaoConfig stationDaoConfig;
    private final DaoConfig amenityDaoConfig;
    private final DaoConfig fuelDaoConfig;
    private final DaoConfig promotionDaoConfig;
    private final DaoConfig station__AmenityDaoConfig;
    private final DaoConfig station__FuelDaoConfig;
    private final DaoConfig station__PromotionDaoConfig;
    private final DaoConfig broadcastDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig statusDaoConfig;
    private final DaoConfig feedbackDaoConfig;
    private final DaoConfig analyticDaoConfig;
    private final DaoConfig zMRKCoreDataQueueObjectDaoConfig;

    /**
     * Final and set once in the constructor; the getters at the bottom return them unchanged.
     */
    private final ZMRKAdminCountryDao zMRKAdminCountryDao;
    private final StationDao stationDao;
    private final AmenityDao amenityDao;
    private final FuelDao fuelDao;
    private final PromotionDao promotionDao;
    private final Station__AmenityDao station__AmenityDao;
    private final Station__FuelDao station__FuelDao;
    private final Station__PromotionDao station__PromotionDao;
    private final BroadcastDao broadcastDao;
    private final DeviceDao deviceDao;
    private final StatusDao statusDao;
    private final FeedbackDao feedbackDao;
    private final AnalyticDao analyticDao;
    private final ZMRKCoreDataQueueObjectDao zMRKCoreDataQueueObjectDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps the database handle shared by all DAOs below.
        super(db);

        // If DaoMaster had not registered ZMRKAdminCountryDao, get would return null and clone
        // would throw a NullPointerException. Cloning keeps two sessions from the same DaoMaster
        // out of each other's identity caches. initIdentityScope then sets up the cache kind given
        // by type for this copy.
        zMRKAdminCountryDaoConfig = daoConfigMap.get(ZMRKAdminCountryDao.class).clone();
        zMRKAdminCountryDaoConfig.initIdentityScope(type);

        stationDaoConfig = daoConfigMap.get(StationDao.class).clone();
        stationDaoConfig.initIdentityScope(type);

        amenityDaoConfig = daoConfigMap.get(AmenityDao.class).clone();
        amenityDaoConfig.initIdentityScope(type);

        fuelDaoConfig = daoConfigMap.get(FuelDao.class).clone();
        fuelDaoConfig.initIdentityScope(type);

        promotionDaoConfig = daoConfigMap.get(PromotionDao.class).clone();
        promotionDaoConfig.initIdentityScope(type);

        station__AmenityDaoConfig = daoConfigMap.get(Station__AmenityDao.class).clone();
        station__AmenityDaoConfig.initIdentityScope(type);

        station__FuelDaoConfig = daoConfigMap.get(Station__FuelDao.class).clone();
        station__FuelDaoConfig.initIdentityScope(type);

        station__PromotionDaoConfig = daoConfigMap.get(Station__PromotionDao.class).clone();
        station__PromotionDaoConfig.initIdentityScope(type);

        broadcastDaoConfig = daoConfigMap.get(BroadcastDao.class).clone();
        broadcastDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        statusDaoConfig = daoConfigMap.get(StatusDao.class).clone();
        statusDaoConfig.initIdentityScope(type);

        feedbackDaoConfig = daoConfigMap.get(FeedbackDao.class).clone();
        feedbackDaoConfig.initIdentityScope(type);

        analyticDaoConfig = daoConfigMap.get(AnalyticDao.class).clone();
        analyticDaoConfig.initIdentityScope(type);

        zMRKCoreDataQueueObjectDaoConfig = daoConfigMap.get(ZMRKCoreDataQueueObjectDao.class).clone();
        zMRKCoreDataQueueObjectDaoConfig.initIdentityScope(type);


        // DAOs are built only after every config has been scoped. Each DAO receives this session,
        // which DeviceDao keeps and attaches to loaded Device objects.
        zMRKAdminCountryDao = new ZMRKAdminCountryDao(zMRKAdminCountryDaoConfig, this);
        stationDao = new StationDao(stationDaoConfig, this);
        amenityDao = new AmenityDao(amenityDaoConfig, this);
        fuelDao = new FuelDao(fuelDaoConfig, this);
        promotionDao = new PromotionDao(promotionDaoConfig, this);
        station__AmenityDao = new Station__AmenityDao(station__AmenityDaoConfig, this);
        station__FuelDao = new Station__FuelDao(station__FuelDaoConfig, this);
        station__PromotionDao = new Station__PromotionDao(station__PromotionDaoConfig, this);
        broadcastDao = new BroadcastDao(broadcastDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        statusDao = new StatusDao(statusDaoConfig, this);
        feedbackDao = new FeedbackDao(feedbackDaoConfig, this);
        analyticDao = new AnalyticDao(analyticDaoConfig, this);
        zMRKCoreDataQueueObjectDao = new ZMRKCoreDataQueueObjectDao(zMRKCoreDataQueueObjectDaoConfig, this);


        // Maps each entity class to its DAO, so the base class's generic methods pick the DAO from
        // the class of the object passed in. A missing line here leaves that entity without a DAO
        // for those generic calls, though its getter still works.
        registerDao(ZMRKAdminCountry.class, zMRKAdminCountryDao);
        registerDao(Station.class, stationDao);
        registerDao(Amenity.class, amenityDao);
        registerDao(Fuel.class, fuelDao);
        registerDao(Promotion.class, promotionDao);
        registerDao(Station__Amenity.class, station__AmenityDao);
        registerDao(Station__Fuel.class, station__FuelDao);
        registerDao(Station__Promotion.class, station__PromotionDao);
        registerDao(Broadcast.class, broadcastDao);
        registerDao(Device.class, deviceDao);
        registerDao(Status.class, statusDao);
        registerDao(Feedback.class, feedbackDao);
        registerDao(Analytic.class, analyticDao);
        registerDao(ZMRKCoreDataQueueObject.class, zMRKCoreDataQueueObjectDao);
    }

    /**
     * The getters keep the get plus entity name plus Dao pattern. Renaming one breaks the
     * name-based lookup described in the class comment.
     */
    public ZMRKAdminCountryDao getZMRKAdminCountryDao() {
        return zMRKAdminCountryDao;
    }

    public StationDao getStationDao() {
        return stationDao;
    }

    public AmenityDao getAmenityDao() {
        return amenityDao;
    }

    public FuelDao getFuelDao() {
        return fuelDao;
    }

    public PromotionDao getPromotionDao() {
        return promotionDao;
    }

    public Station__AmenityDao getStation__AmenityDao() {
        return station__AmenityDao;
    }

    public Station__FuelDao getStation__FuelDao() {
        return station__FuelDao;
    }

    public Station__PromotionDao getStation__PromotionDao() {
        return station__PromotionDao;
    }

    public BroadcastDao getBroadcastDao() {
        return broadcastDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public StatusDao getStatusDao() {
        return statusDao;
    }

    public FeedbackDao getFeedbackDao() {
        return feedbackDao;
    }

    public AnalyticDao getAnalyticDao() {
        return analyticDao;
    }

    /**
     * Returns the DAO for the library's upload-queue objects, built and registered like the app's
     * own entities.
     */
    public ZMRKCoreDataQueueObjectDao getZMRKCoreDataQueueObjectDao() {
        return zMRKCoreDataQueueObjectDao;
    }

}
