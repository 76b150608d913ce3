/*
 * Maps Status objects to the STATUS table for greenDAO. It creates and drops the table, binds an
 * entity's fields into insert and update statements, and rebuilds entities from cursor rows. One
 * column order runs through all of these: the Property ordinals, the column list in createTable,
 * the bind indexes (ordinal plus one) and the cursor offsets (offset plus ordinal) must agree.
 * Adding or moving a column therefore means changing each of them. After an insert, the base DAO
 * calls updateKeyAfterInsert to put the new row id into the entity.
 */
package com.solmevex.caltexstationlocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table "STATUS".
 */
public class StatusDao extends AbstractDao<Status, Long> {

    public static final String TABLENAME = "STATUS";

    /**
     * Properties of entity Status.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks this property as the primary key, and its ordinal 0 places it first
         * in every bind and read.
         */
        public final static Property StatusID = new Property(0, Long.class, "statusID", true, "STATUS_ID");
        public final static Property DeviceID = new Property(1, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property StatusText = new Property(3, String.class, "statusText", false, "STATUS_TEXT");
        public final static Property CarType = new Property(4, int.class, "carType", false, "CAR_TYPE");
        public final static Property CarLevel = new Property(5, int.class, "carLevel", false, "CAR_LEVEL");
        public final static Property Direction = new Property(6, float.class, "direction", false, "DIRECTION");
        public final static Property Latitude = new Property(7, float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(8, float.class, "longitude", false, "LONGITUDE");
        public final static Property Isdeleted = new Property(9, int.class, "isdeleted", false, "ISDELETED");
        public final static Property TimeStamp = new Property(10, long.class, "timeStamp", false, "TIME_STAMP");
    }


    public StatusDao(DaoConfig config) {
        super(config);
    }

    public StatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating an existing table is a no-op, so repeating the call does
        // not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite assign a new id when none is bound, and never reuse the ids
        // of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'STATUS' (" + //
                "'STATUS_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: statusID
                "'DEVICE_ID' TEXT NOT NULL ," + // 1: deviceID
                "'NAME' TEXT," + // 2: name
                "'STATUS_TEXT' TEXT," + // 3: statusText
                "'CAR_TYPE' INTEGER NOT NULL ," + // 4: carType
                "'CAR_LEVEL' INTEGER NOT NULL ," + // 5: carLevel
                "'DIRECTION' REAL NOT NULL ," + // 6: direction
                "'LATITUDE' REAL NOT NULL ," + // 7: latitude
                "'LONGITUDE' REAL NOT NULL ," + // 8: longitude
                "'ISDELETED' INTEGER NOT NULL ," + // 9: isdeleted
                "'TIME_STAMP' INTEGER NOT NULL );"); // 10: timeStamp
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STATUS'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Status entity) {
        // The statement is reused across entities. Clearing first stops a skipped null field from
        // keeping the previous entity's bound value.
        stmt.clearBindings();

        Long statusID = entity.getStatusID();
        // An unbound key stays NULL, which lets SQLite generate the id on insert.
        if (statusID != null) {
            stmt.bindLong(1, statusID);
        }
        // Bound without a null check, matching the NOT NULL column, so a null deviceID cannot be
        // stored.
        stmt.bindString(2, entity.getDeviceID());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String statusText = entity.getStatusText();
        if (statusText != null) {
            stmt.bindString(4, statusText);
        }
        // Primitive fields are always bound. Each index is the Property ordinal plus one, because
        // SQLite bind positions start at 1.
        stmt.bindLong(5, entity.getCarType());
        stmt.bindLong(6, entity.getCarLevel());
        // The floats widen to double for the REAL columns.
        stmt.bindDouble(7, entity.getDirection());
        stmt.bindDouble(8, entity.getLatitude());
        stmt.bindDouble(9, entity.getLongitude());
        stmt.bindLong(10, entity.getIsdeleted());
        stmt.bindLong(11, entity.getTimeStamp());
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where the Status columns start in the cursor row; with offset 3, STATUS_ID is
        // column 3 and TIME_STAMP is column 13.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Status readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so they map back to null rather than a default.
        // deviceID and the primitives are read directly, since their columns are NOT NULL.
        Status entity = new Status( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // statusID
                cursor.getString(offset + 1), // deviceID
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // statusText
                cursor.getInt(offset + 4), // carType
                cursor.getInt(offset + 5), // carLevel
                cursor.getFloat(offset + 6), // direction
                cursor.getFloat(offset + 7), // latitude
                cursor.getFloat(offset + 8), // longitude
                cursor.getInt(offset + 9), // isdeleted
                cursor.getLong(offset + 10) // timeStamp
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Status entity, int offset) {
        // Fills an existing object in place, using the same offsets as the constructing form.
        entity.setStatusID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceID(cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatusText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCarType(cursor.getInt(offset + 4));
        entity.setCarLevel(cursor.getInt(offset + 5));
        entity.setDirection(cursor.getFloat(offset + 6));
        entity.setLatitude(cursor.getFloat(offset + 7));
        entity.setLongitude(cursor.getFloat(offset + 8));
        entity.setIsdeleted(cursor.getInt(offset + 9));
        entity.setTimeStamp(cursor.getLong(offset + 10));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Status entity, long rowId) {
        // Copies the generated row id into the entity so it can later be updated or deleted by
        // key.
        entity.setStatusID(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Status entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getStatusID();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true permits update calls for this entity type.
        return true;
    }

}
