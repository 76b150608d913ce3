/*
 * Registers every DAO of the schema and creates or drops their tables, the library's upload-queue
 * table included. The constructor records one DAO class per entity, and newSession turns these
 * records into a DaoSession with live DAOs. OpenHelper and DevOpenHelper tie table creation and
 * upgrade to SQLiteOpenHelper. CaltexOpenHelper reuses SCHEMA_VERSION and createAllTables for the
 * preloaded file, so the table list here must match what that file expects.
 */
package com.solmevex.caltexstationlocator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataQueueObjectDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs, the upload queue's among them.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper gets this number from OpenHelper and from CaltexOpenHelper. Raising it
     * sends existing files through onUpgrade, and in DevOpenHelper that erases every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Creates fourteen tables. Adding an entity takes a line here, in dropAllTables, in the
        // constructor's registerDaoClass list and in DaoSession.
        ZMRKAdminCountryDao.createTable(db, ifNotExists);
        StationDao.createTable(db, ifNotExists);
        AmenityDao.createTable(db, ifNotExists);
        FuelDao.createTable(db, ifNotExists);
        PromotionDao.createTable(db, ifNotExists);
        Station__AmenityDao.createTable(db, ifNotExists);
        Station__FuelDao.createTable(db, ifNotExists);
        Station__PromotionDao.createTable(db, ifNotExists);
        BroadcastDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        StatusDao.createTable(db, ifNotExists);
        FeedbackDao.createTable(db, ifNotExists);
        AnalyticDao.createTable(db, ifNotExists);
        ZMRKCoreDataQueueObjectDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Drops the same fourteen tables. With ifExists true, a table that is already missing is
        // skipped instead of raising an SQL error.
        ZMRKAdminCountryDao.dropTable(db, ifExists);
        StationDao.dropTable(db, ifExists);
        AmenityDao.dropTable(db, ifExists);
        FuelDao.dropTable(db, ifExists);
        PromotionDao.dropTable(db, ifExists);
        Station__AmenityDao.dropTable(db, ifExists);
        Station__FuelDao.dropTable(db, ifExists);
        Station__PromotionDao.dropTable(db, ifExists);
        BroadcastDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        StatusDao.dropTable(db, ifExists);
        FeedbackDao.dropTable(db, ifExists);
        AnalyticDao.dropTable(db, ifExists);
        ZMRKCoreDataQueueObjectDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false emits plain CREATE TABLE, which fails if a table exists. SQLiteOpenHelper
            // calls onCreate only for a new database.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in every table is lost, the upload queue included, before onCreate
            // rebuilds the empty schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // registerDaoClass builds a DaoConfig for each DAO class into daoConfigMap. DaoSession
        // looks each one up there and clones it.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ZMRKAdminCountryDao.class);
        registerDaoClass(StationDao.class);
        registerDaoClass(AmenityDao.class);
        registerDaoClass(FuelDao.class);
        registerDaoClass(PromotionDao.class);
        registerDaoClass(Station__AmenityDao.class);
        registerDaoClass(Station__FuelDao.class);
        registerDaoClass(Station__PromotionDao.class);
        registerDaoClass(BroadcastDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(StatusDao.class);
        registerDaoClass(FeedbackDao.class);
        registerDaoClass(AnalyticDao.class);
        registerDaoClass(ZMRKCoreDataQueueObjectDao.class);
    }
    
    public DaoSession newSession() {
        // With no argument, sessions use the Session identity scope, so one session hands out the
        // same object each time it loads a given key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
