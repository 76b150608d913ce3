/*
 * Maps Station__Amenity objects to and from rows of STATION___AMENITY through greenDAO's
 * AbstractDao; each row ties a station ID to an amenity ID and carries an ISDELETED flag. Writes
 * go through bindValues, which fills a prepared statement from the entity. Reads go through
 * readKey and readEntity, which take the same four values back from a cursor. After an insert,
 * updateKeyAfterInsert puts the new row ID into the entity. Properties, statement slots and cursor
 * columns all use the order id, station, amenity, isdeleted, so a new column must go in at the
 * same place in each.
 */
package com.solmevex.caltexstationlocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table STATION___AMENITY.
 */
public class Station__AmenityDao extends AbstractDao<Station__Amenity, Long> {

    public static final String TABLENAME = "STATION___AMENITY";

    /**
     * Properties of entity Station__Amenity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name;
         * ordinal 0 to 3 is each column's place counted from the cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property StationID = new Property(1, Long.class, "stationID", false, "STATION_ID");
        public final static Property AmenityID = new Property(2, Long.class, "amenityID", false, "AMENITY_ID");
        public final static Property Isdeleted = new Property(3, Integer.class, "isdeleted", false, "ISDELETED");
    };


    public Station__AmenityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, so SQLite treats it as the row ID and assigns one when an
        // insert binds it as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'STATION___AMENITY' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'STATION_ID' INTEGER," + // 1: stationID
                "'AMENITY_ID' INTEGER," + // 2: amenityID
                "'ISDELETED' INTEGER);"); // 3: isdeleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STATION___AMENITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Station__Amenity entity) {
        // Clearing first makes every slot skipped below NULL, so a null field never reuses the
        // value from an earlier bind of the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Slots count from 1, one above the Property ordinal: slot 1 is ID, slot 4 is
            // ISDELETED.
            stmt.bindLong(1, id);
        }
 
        Long stationID = entity.getStationID();
        if (stationID != null) {
            stmt.bindLong(2, stationID);
        }
 
        Long amenityID = entity.getAmenityID();
        if (amenityID != null) {
            stmt.bindLong(3, amenityID);
        }
 
        Integer isdeleted = entity.getIsdeleted();
        if (isdeleted != null) {
            stmt.bindLong(4, isdeleted);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 4, as when these columns follow four others, the key is read from column 4;
        // a NULL there gives null, not a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Station__Amenity readEntity(Cursor cursor, int offset) {
        Station__Amenity entity = new Station__Amenity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // stationID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // amenityID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // isdeleted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Station__Amenity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStationID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAmenityID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setIsdeleted(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Station__Amenity entity, long rowId) {
        // rowId is the row ID SQLite assigned, which for this table is the ID column.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Station__Amenity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
