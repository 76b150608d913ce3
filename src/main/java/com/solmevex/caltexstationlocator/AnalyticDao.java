/*
 * Maps Analytic objects to and from rows of the ANALYTIC table for greenDAO. createTable and
 * dropTable run the table's SQL. bindValues copies the seven fields into statement parameters for
 * writes, and the two readEntity methods copy them back out of a cursor row. Column order is
 * shared by the Properties ordinals, the CREATE TABLE text, the bind indexes (one higher) and the
 * cursor offsets, so all four must change together. Unlike DeviceDao, it keeps no session and
 * attaches nothing to entities, since Analytic has no relations to resolve.
 */
package com.solmevex.caltexstationlocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table ANALYTIC.
 */
public class AnalyticDao extends AbstractDao<Analytic, Long> {

    /**
     * The SQL below writes the table name as its own literal rather than using this constant, so a
     * rename has to change both.
     */
    public static final String TABLENAME = "ANALYTIC";

    /**
     * Properties of entity Analytic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position in CREATE TABLE and in the cursor
         * row. The fourth argument marks the primary key, and only AnalyticsID sets it.
         */
        public final static Property AnalyticsID = new Property(0, Long.class, "analyticsID", true, "ANALYTICS_ID");
        public final static Property DeviceID = new Property(1, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property AnalyticsType = new Property(2, String.class, "analyticsType", false, "ANALYTICS_TYPE");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
        public final static Property TimeStamp = new Property(4, String.class, "timeStamp", false, "TIME_STAMP");
        public final static Property DeviceCountryCode = new Property(5, String.class, "deviceCountryCode", false, "DEVICE_COUNTRY_CODE");
        public final static Property DeviceOS = new Property(6, String.class, "deviceOS", false, "DEVICE_OS");
    };


    public AnalyticDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true lets this run against a file that already holds the table, as
        // createAllTables(db, true) does from CaltexOpenHelper for the preloaded database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ANALYTIC' (" + //
                "'ANALYTICS_ID' INTEGER PRIMARY KEY ," + // 0: analyticsID
                "'DEVICE_ID' TEXT," + // 1: deviceID
                "'ANALYTICS_TYPE' TEXT," + // 2: analyticsType
                "'VALUE' TEXT," + // 3: value
                "'TIME_STAMP' TEXT," + // 4: timeStamp
                "'DEVICE_COUNTRY_CODE' TEXT," + // 5: deviceCountryCode
                "'DEVICE_OS' TEXT);"); // 6: deviceOS
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ANALYTIC'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Analytic entity) {
        // After clearing, any parameter left unbound is NULL, so skipping a null field below
        // stores SQL NULL. Without the clear, a reused statement would still carry the previous
        // entity's value in that slot.
        stmt.clearBindings();
 
        Long analyticsID = entity.getAnalyticsID();
        if (analyticsID != null) {
            // SQLite parameters count from one, so column 0 binds at index 1. A null id leaves the
            // key NULL, and SQLite then picks a new key for the INTEGER PRIMARY KEY column.
            stmt.bindLong(1, analyticsID);
        }
 
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
 
        String analyticsType = entity.getAnalyticsType();
        if (analyticsType != null) {
            stmt.bindString(3, analyticsType);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
 
        String timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindString(5, timeStamp);
        }
 
        String deviceCountryCode = entity.getDeviceCountryCode();
        if (deviceCountryCode != null) {
            stmt.bindString(6, deviceCountryCode);
        }
 
        String deviceOS = entity.getDeviceOS();
        if (deviceOS != null) {
            stmt.bindString(7, deviceOS);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row, so the same code
        // works when the row also holds other columns before it. The key is the column at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Analytic readEntity(Cursor cursor, int offset) {
        // Every column is nullable TEXT or INTEGER backing an object field, so each one is
        // null-checked rather than read as a primitive.
        Analytic entity = new Analytic( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // analyticsID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // analyticsType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // value
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // timeStamp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // deviceCountryCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // deviceOS
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Analytic entity, int offset) {
        // Refills an existing instance in place, with the same column layout as the constructor
        // path above.
        entity.setAnalyticsID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAnalyticsType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeStamp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeviceCountryCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDeviceOS(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Analytic entity, long rowId) {
        // ANALYTICS_ID is an INTEGER PRIMARY KEY, so it holds the SQLite row id. Inserting an
        // Analytic whose id is null, and getting row 42 back, leaves the object with analyticsID
        // 42.
        entity.setAnalyticsID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Analytic entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getAnalyticsID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls on this table, which bindValues serves with the same
        // binding as inserts.
        return true;
    }
    
}
