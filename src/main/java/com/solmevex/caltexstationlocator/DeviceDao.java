/*
 * Maps Device objects to and from rows of the DEVICE table and attaches the owning DaoSession to
 * each entity it handles. Nullable string and key fields are bound only when non-null and
 * null-checked on read, while the primitive fields map to NOT NULL columns and are always bound
 * and read directly. Column order is shared by the Properties ordinals, the CREATE TABLE text, the
 * bind indexes (one higher) and the cursor offsets. Keeping the session is what makes
 * Device.getStatus work: attachEntity passes it on, and getStatus uses it to reach StatusDao.
 */
package com.solmevex.caltexstationlocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table DEVICE.
 */
public class DeviceDao extends AbstractDao<Device, Long> {

    /**
     * The SQL below writes the table name as its own literal, so a rename must change both.
     */
    public static final String TABLENAME = "DEVICE";

    /**
     * Held only so attachEntity can give it to each Device, which needs it to resolve its Status.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 16 match the column positions in createTable and the cursor offsets used
         * in readEntity. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property DeviceID = new Property(1, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property MacAddress = new Property(2, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property PushToken = new Property(3, String.class, "pushToken", false, "PUSH_TOKEN");
        public final static Property DeviceName = new Property(4, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DeviceCountryCode = new Property(5, String.class, "deviceCountryCode", false, "DEVICE_COUNTRY_CODE");
        public final static Property DeviceOS = new Property(6, String.class, "deviceOS", false, "DEVICE_OS");
        public final static Property AllowLocationShare = new Property(7, int.class, "allowLocationShare", false, "ALLOW_LOCATION_SHARE");
        public final static Property Latitude = new Property(8, float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(9, float.class, "longitude", false, "LONGITUDE");
        public final static Property Direction = new Property(10, float.class, "direction", false, "DIRECTION");
        public final static Property StationsVisited = new Property(11, long.class, "stationsVisited", false, "STATIONS_VISITED");
        public final static Property StationsRouted = new Property(12, long.class, "stationsRouted", false, "STATIONS_ROUTED");
        public final static Property PromosViewed = new Property(13, long.class, "promosViewed", false, "PROMOS_VIEWED");
        public final static Property UserPoints = new Property(14, long.class, "userPoints", false, "USER_POINTS");
        public final static Property LikeGained = new Property(15, long.class, "likeGained", false, "LIKE_GAINED");
        /**
         * Plain Long property. Nothing here marks it as a relation; Device.getStatus is the only
         * code that follows it.
         */
        public final static Property StatusID = new Property(16, Long.class, "statusID", false, "STATUS_ID");
    };


    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // The base class also receives the session, but this copy is the one attachEntity uses.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true gives CREATE TABLE IF NOT EXISTS, as used on the preloaded file.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns, matching Java types that cannot be null.
        // STATUS_ID has no REFERENCES clause, so the database does not check that the Status row
        // exists.
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'DEVICE_ID' TEXT," + // 1: deviceID
                "'MAC_ADDRESS' TEXT," + // 2: macAddress
                "'PUSH_TOKEN' TEXT," + // 3: pushToken
                "'DEVICE_NAME' TEXT," + // 4: deviceName
                "'DEVICE_COUNTRY_CODE' TEXT," + // 5: deviceCountryCode
                "'DEVICE_OS' TEXT," + // 6: deviceOS
                "'ALLOW_LOCATION_SHARE' INTEGER NOT NULL ," + // 7: allowLocationShare
                "'LATITUDE' REAL NOT NULL ," + // 8: latitude
                "'LONGITUDE' REAL NOT NULL ," + // 9: longitude
                "'DIRECTION' REAL NOT NULL ," + // 10: direction
                "'STATIONS_VISITED' INTEGER NOT NULL ," + // 11: stationsVisited
                "'STATIONS_ROUTED' INTEGER NOT NULL ," + // 12: stationsRouted
                "'PROMOS_VIEWED' INTEGER NOT NULL ," + // 13: promosViewed
                "'USER_POINTS' INTEGER NOT NULL ," + // 14: userPoints
                "'LIKE_GAINED' INTEGER NOT NULL ," + // 15: likeGained
                "'STATUS_ID' INTEGER);"); // 16: statusID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS is added only when asked, so a plain drop of a missing table raises an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // Any parameter left unbound after clearing is NULL, so a null field skipped below is
        // stored as SQL NULL instead of a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameters count from one: column 0 binds at 1. A null id lets SQLite choose the
            // key.
            stmt.bindLong(1, id);
        }
 
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(3, macAddress);
        }
 
        String pushToken = entity.getPushToken();
        if (pushToken != null) {
            stmt.bindString(4, pushToken);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(5, deviceName);
        }
 
        String deviceCountryCode = entity.getDeviceCountryCode();
        if (deviceCountryCode != null) {
            stmt.bindString(6, deviceCountryCode);
        }
 
        String deviceOS = entity.getDeviceOS();
        if (deviceOS != null) {
            stmt.bindString(7, deviceOS);
        }
        // Primitives are bound without checks because they cannot be null and their columns are
        // NOT NULL.
        stmt.bindLong(8, entity.getAllowLocationShare());
        // The float widens to double for the REAL column and readEntity narrows it back with
        // getFloat. For example, 1.3f is stored as 1.2999999523162842 and reads back as 1.3f.
        stmt.bindDouble(9, entity.getLatitude());
        stmt.bindDouble(10, entity.getLongitude());
        stmt.bindDouble(11, entity.getDirection());
        stmt.bindLong(12, entity.getStationsVisited());
        stmt.bindLong(13, entity.getStationsRouted());
        stmt.bindLong(14, entity.getPromosViewed());
        stmt.bindLong(15, entity.getUserPoints());
        stmt.bindLong(16, entity.getLikeGained());
 
        Long statusID = entity.getStatusID();
        if (statusID != null) {
            // Column 16 binds at index 17. A null statusID stores NULL, meaning no linked Status.
            stmt.bindLong(17, statusID);
        }
    }

    @Override
    protected void attachEntity(Device entity) {
        // The base class does its attach work first; only then does the entity get the session
        // that getStatus needs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset; a NULL key reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Columns 7 to 15 are read without null checks, relying on their NOT NULL constraints. The
        // arguments follow the Device constructor's parameter order.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // macAddress
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pushToken
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // deviceCountryCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // deviceOS
            cursor.getInt(offset + 7), // allowLocationShare
            cursor.getFloat(offset + 8), // latitude
            cursor.getFloat(offset + 9), // longitude
            cursor.getFloat(offset + 10), // direction
            cursor.getLong(offset + 11), // stationsVisited
            cursor.getLong(offset + 12), // stationsRouted
            cursor.getLong(offset + 13), // promosViewed
            cursor.getLong(offset + 14), // userPoints
            cursor.getLong(offset + 15), // likeGained
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // statusID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Refreshes an existing Device in place. The cached Status is not cleared here, but
        // getStatus compares statusID with the recorded key, so a changed STATUS_ID still triggers
        // a reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMacAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPushToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeviceCountryCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeviceOS(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAllowLocationShare(cursor.getInt(offset + 7));
        entity.setLatitude(cursor.getFloat(offset + 8));
        entity.setLongitude(cursor.getFloat(offset + 9));
        entity.setDirection(cursor.getFloat(offset + 10));
        entity.setStationsVisited(cursor.getLong(offset + 11));
        entity.setStationsRouted(cursor.getLong(offset + 12));
        entity.setPromosViewed(cursor.getLong(offset + 13));
        entity.setUserPoints(cursor.getLong(offset + 14));
        entity.setLikeGained(cursor.getLong(offset + 15));
        entity.setStatusID(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Device entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so the insert's row id becomes the entity's id. For
        // example, row 3 gives id 3.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Device entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows updates, which reuse bindValues for the column values.
        return true;
    }
    
}
