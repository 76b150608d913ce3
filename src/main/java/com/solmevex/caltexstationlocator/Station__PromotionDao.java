/*
 * Persists Station__Promotion entities in STATION___PROMOTION through greenDAO's AbstractDao; each
 * entity links a station ID to a promotion ID and carries an ISDELETED flag. The static
 * createTable and dropTable set up and remove the table. The instance methods bind an entity into
 * a statement, rebuild one from a cursor, and read or set its ID key. The four columns keep one
 * fixed order across Properties, bind slots and cursor offsets.
 */
package com.solmevex.caltexstationlocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table STATION___PROMOTION.
 */
public class Station__PromotionDao extends AbstractDao<Station__Promotion, Long> {

    public static final String TABLENAME = "STATION___PROMOTION";

    /**
     * Properties of entity Station__Promotion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * PromotionID is column 2 of the cursor counted from offset and slot 3 of the bound
         * statement.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property StationID = new Property(1, Long.class, "stationID", false, "STATION_ID");
        public final static Property PromotionID = new Property(2, Long.class, "promotionID", false, "PROMOTION_ID");
        public final static Property Isdeleted = new Property(3, Integer.class, "isdeleted", false, "ISDELETED");
    };


    public Station__PromotionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'STATION___PROMOTION' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'STATION_ID' INTEGER," + // 1: stationID
                "'PROMOTION_ID' INTEGER," + // 2: promotionID
                "'ISDELETED' INTEGER);"); // 3: isdeleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the statement fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STATION___PROMOTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Station__Promotion entity) {
        // A slot skipped below stays NULL only because of this clear; without it a statement used
        // before would keep its old value there.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null ID is left unbound, so the insert gets NULL and SQLite assigns a new row ID
            // to the INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }
 
        Long stationID = entity.getStationID();
        if (stationID != null) {
            stmt.bindLong(2, stationID);
        }
 
        Long promotionID = entity.getPromotionID();
        if (promotionID != null) {
            stmt.bindLong(3, promotionID);
        }
 
        Integer isdeleted = entity.getIsdeleted();
        if (isdeleted != null) {
            stmt.bindLong(4, isdeleted);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is always the first of the entity's columns, at offset + 0; a NULL key yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Station__Promotion readEntity(Cursor cursor, int offset) {
        Station__Promotion entity = new Station__Promotion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // stationID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // promotionID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // isdeleted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Station__Promotion entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStationID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPromotionID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setIsdeleted(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Station__Promotion entity, long rowId) {
        // The assigned row ID becomes the entity's ID, so later getKey calls find it; the same
        // value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Station__Promotion entity) {
        // A null entity yields a null key instead of an exception.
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
