/*
 * Maps Feedback to the FEEDBACK table through greenDAO's AbstractDao. The column order is the
 * contract shared by Properties, createTable, bindValues and both readEntity methods. Each ordinal
 * is the cursor offset, and the bind index is the ordinal plus one, so one change has to be made
 * in all of them. FEEDBACK_ID is an INTEGER PRIMARY KEY, so an insert with a null id gets a fresh
 * row id, which updateKeyAfterInsert copies into the entity. attachEntity is not overridden, so no
 * DAO session is handed to Feedback objects.
 */
package com.solmevex.caltexstationlocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table FEEDBACK.
 */
public class FeedbackDao extends AbstractDao<Feedback, Long> {

    public static final String TABLENAME = "FEEDBACK";

    /**
     * Properties of entity Feedback.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 also marks the primary key. For example, Rating has ordinal 4: it is bound at
         * index 5 and read from offset + 4.
         */
        public final static Property FeedbackID = new Property(0, Long.class, "feedbackID", true, "FEEDBACK_ID");
        public final static Property DeviceID = new Property(1, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property StationID = new Property(2, Long.class, "stationID", false, "STATION_ID");
        public final static Property FeedbackText = new Property(3, String.class, "feedbackText", false, "FEEDBACK_TEXT");
        public final static Property Rating = new Property(4, int.class, "rating", false, "RATING");
        public final static Property TimeStamp = new Property(5, String.class, "timeStamp", false, "TIME_STAMP");
    };


    public FeedbackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the statement becomes "CREATE TABLE IF NOT EXISTS 'FEEDBACK' (...)", so
        // calling it on an existing database does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only RATING is NOT NULL, because it backs a primitive int. Every other column may hold
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "'FEEDBACK' (" + //
                "'FEEDBACK_ID' INTEGER PRIMARY KEY ," + // 0: feedbackID
                "'DEVICE_ID' TEXT," + // 1: deviceID
                "'STATION_ID' INTEGER," + // 2: stationID
                "'FEEDBACK_TEXT' TEXT," + // 3: feedbackText
                "'RATING' INTEGER NOT NULL ," + // 4: rating
                "'TIME_STAMP' TEXT);"); // 5: timeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws an SQLiteException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEEDBACK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Feedback entity) {
        // The statement is reused between entities, and null fields below are skipped rather than
        // bound. Clearing resets every index to NULL so that a value left over from the previous
        // entity is not written.
        stmt.clearBindings();
 
        Long feedbackID = entity.getFeedbackID();
        if (feedbackID != null) {
            // Left unbound when null, so SQLite assigns the row id.
            stmt.bindLong(1, feedbackID);
        }
 
        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
 
        Long stationID = entity.getStationID();
        if (stationID != null) {
            stmt.bindLong(3, stationID);
        }
 
        String feedbackText = entity.getFeedbackText();
        if (feedbackText != null) {
            stmt.bindString(4, feedbackText);
        }
        // Always bound, because an int cannot be null.
        stmt.bindLong(5, entity.getRating());
 
        String timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindString(6, timeStamp);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of the entity's columns, starting at offset. The offset is non-zero
        // when the cursor holds other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Feedback readEntity(Cursor cursor, int offset) {
        // Builds a new object, and reads each nullable column as null instead of letting getLong
        // or getString turn it into 0 or throw.
        Feedback entity = new Feedback( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // feedbackID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // stationID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // feedbackText
            cursor.getInt(offset + 4), // rating
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // timeStamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Feedback entity, int offset) {
        // Refreshes an existing object in place with the same column mapping as the
        // constructor-based readEntity above.
        entity.setFeedbackID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStationID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFeedbackText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRating(cursor.getInt(offset + 4));
        entity.setTimeStamp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Feedback entity, long rowId) {
        // Keeps the in-memory entity's id equal to the row that was just written.
        entity.setFeedbackID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Feedback entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getFeedbackID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update() on Feedback rows, matched by FEEDBACK_ID.
        return true;
    }
    
}
