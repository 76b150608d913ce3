/*
 * Maps ZMRKAdminCountry entities to the SQLite table ZMRKADMIN_COUNTRY for greenDAO's AbstractDao.
 * The property ordinals 0–4 fix one column order that is shared by the CREATE TABLE statement, the
 * statement bindings (shifted by one, since SQLite parameters start at 1) and the cursor reads at
 * offset plus ordinal. COUNTRY_ID is an INTEGER PRIMARY KEY, so an entity with a null id gets a
 * row id from SQLite on insert, and updateKeyAfterInsert copies it back.
 */
package com.solmevex.caltexstationlocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table ZMRKADMIN_COUNTRY.
 */
public class ZMRKAdminCountryDao extends AbstractDao<ZMRKAdminCountry, Long> {

    public static final String TABLENAME = "ZMRKADMIN_COUNTRY";

    /**
     * Properties of entity ZMRKAdminCountry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks this as the primary key property; ordinal 0 matches the first table
         * column.
         */
        public final static Property CountryID = new Property(0, Long.class, "countryID", true, "COUNTRY_ID");
        public final static Property CountryCode = new Property(1, String.class, "countryCode", false, "COUNTRY_CODE");
        public final static Property CountryName = new Property(2, String.class, "countryName", false, "COUNTRY_NAME");
        public final static Property CountryNetworkCode = new Property(3, String.class, "countryNetworkCode", false, "COUNTRY_NETWORK_CODE");
        /**
         * A primitive int, so it can never be null, which matches the NOT NULL column.
         */
        public final static Property Isdeleted = new Property(4, int.class, "isdeleted", false, "ISDELETED");
    };


    public ZMRKAdminCountryDao(DaoConfig config) {
        super(config);
    }
    
    public ZMRKAdminCountryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ZMRKADMIN_COUNTRY' (" + //
                "'COUNTRY_ID' INTEGER PRIMARY KEY ," + // 0: countryID
                "'COUNTRY_CODE' TEXT," + // 1: countryCode
                "'COUNTRY_NAME' TEXT," + // 2: countryName
                "'COUNTRY_NETWORK_CODE' TEXT," + // 3: countryNetworkCode
                "'ISDELETED' INTEGER NOT NULL );"); // 4: isdeleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZMRKADMIN_COUNTRY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ZMRKAdminCountry entity) {
        // A compiled statement can be reused across entities, so clearing first makes a null field
        // bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long countryID = entity.getCountryID();
        if (countryID != null) {
            // Bind index is the property ordinal plus one: countryID ordinal 0 binds to parameter
            // 1, isdeleted ordinal 4 to parameter 5.
            stmt.bindLong(1, countryID);
        }
 
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(2, countryCode);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(3, countryName);
        }
 
        String countryNetworkCode = entity.getCountryNetworkCode();
        if (countryNetworkCode != null) {
            stmt.bindString(4, countryNetworkCode);
        }
        // Always bound, since the int cannot be null.
        stmt.bindLong(5, entity.getIsdeleted());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a cursor row, as when
        // several tables are read together.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ZMRKAdminCountry readEntity(Cursor cursor, int offset) {
        ZMRKAdminCountry entity = new ZMRKAdminCountry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // countryID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // countryCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // countryName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // countryNetworkCode
            cursor.getInt(offset + 4) // isdeleted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ZMRKAdminCountry entity, int offset) {
        // Refills an existing entity in place, using the same column order and null handling as
        // the constructor form above.
        entity.setCountryID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountryCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountryName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCountryNetworkCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsdeleted(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ZMRKAdminCountry entity, long rowId) {
        // In SQLite an INTEGER PRIMARY KEY column is the row id, so the insert's row id is the
        // entity's new key.
        entity.setCountryID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ZMRKAdminCountry entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getCountryID() : null;
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
