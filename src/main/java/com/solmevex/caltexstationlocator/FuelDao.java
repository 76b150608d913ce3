/*
 * Maps Fuel entities to the FUEL SQLite table for the greenDAO framework: it creates and drops the
 * table, binds entity fields into insert and update statements, and reads cursor rows back into
 * new or existing Fuel objects. Column position is the shared contract, so the Properties
 * ordinals, the CREATE TABLE column order, the 1-based bind indexes and the 0-based cursor offsets
 * must all stay in step. The deep-load methods join each fuel row to its ZMRKADMIN_COUNTRY row
 * through COUNTRY_ID and need the DaoSession passed to the two-argument constructor.
 */
package com.solmevex.caltexstationlocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table FUEL.
 */
public class FuelDao extends AbstractDao<Fuel, Long> {

    public static final String TABLENAME = "FUEL";

    /**
     * Properties of entity Fuel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark FUEL_ID as the primary key; every ordinal here equals
         * the column's position in CREATE TABLE and the cursor offset used in readEntity.
         */
        public final static Property FuelID = new Property(0, Long.class, "fuelID", true, "FUEL_ID");
        public final static Property FuelName = new Property(1, String.class, "fuelName", false, "FUEL_NAME");
        public final static Property FuelImage = new Property(2, String.class, "fuelImage", false, "FUEL_IMAGE");
        public final static Property FuelImageOld = new Property(3, String.class, "fuelImageOld", false, "FUEL_IMAGE_OLD");
        /**
         * int.class matches the NOT NULL columns, so these two are always bound and read without
         * null checks.
         */
        public final static Property Isdeleted = new Property(4, int.class, "isdeleted", false, "ISDELETED");
        public final static Property SortID = new Property(5, int.class, "sortID", false, "SORT_ID");
        public final static Property CountryID = new Property(6, Long.class, "countryID", false, "COUNTRY_ID");
    };

    /**
     * Null when the one-argument constructor was used; attachEntity and the deep-load methods read
     * it.
     */
    private DaoSession daoSession;


    public FuelDao(DaoConfig config) {
        super(config);
    }
    
    public FuelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'FUEL' (...), so
        // running it against an existing database does not throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FUEL' (" + //
                "'FUEL_ID' INTEGER PRIMARY KEY ," + // 0: fuelID
                "'FUEL_NAME' TEXT," + // 1: fuelName
                "'FUEL_IMAGE' TEXT," + // 2: fuelImage
                "'FUEL_IMAGE_OLD' TEXT," + // 3: fuelImageOld
                "'ISDELETED' INTEGER NOT NULL ," + // 4: isdeleted
                "'SORT_ID' INTEGER NOT NULL ," + // 5: sortID
                "'COUNTRY_ID' INTEGER);"); // 6: countryID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FUEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Fuel entity) {
        // The compiled statement is reused across entities, so clearing first makes every null
        // field below bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long fuelID = entity.getFuelID();
        if (fuelID != null) {
            stmt.bindLong(1, fuelID);
        }
 
        String fuelName = entity.getFuelName();
        if (fuelName != null) {
            stmt.bindString(2, fuelName);
        }
 
        String fuelImage = entity.getFuelImage();
        if (fuelImage != null) {
            stmt.bindString(3, fuelImage);
        }
 
        String fuelImageOld = entity.getFuelImageOld();
        if (fuelImageOld != null) {
            stmt.bindString(4, fuelImageOld);
        }
        // Primitive fields cannot be null and map to NOT NULL columns, so they are bound
        // unconditionally.
        stmt.bindLong(5, entity.getIsdeleted());
        stmt.bindLong(6, entity.getSortID());
 
        Long countryID = entity.getCountryID();
        if (countryID != null) {
            stmt.bindLong(7, countryID);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(Fuel entity) {
        super.attachEntity(entity);
        // Hands the session to each entity the base class attaches; with the one-argument
        // constructor this passes null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row block starting at offset; a NULL key yields null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Fuel readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull so a SQL NULL becomes a Java null instead of
        // 0.
        Fuel entity = new Fuel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // fuelID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fuelName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fuelImage
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fuelImageOld
            cursor.getInt(offset + 4), // isdeleted
            cursor.getInt(offset + 5), // sortID
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // countryID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Fuel entity, int offset) {
        // Overwrites every field of an existing instance, in the same column order as the
        // constructor call above.
        entity.setFuelID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFuelName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFuelImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFuelImageOld(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsdeleted(cursor.getInt(offset + 4));
        entity.setSortID(cursor.getInt(offset + 5));
        entity.setCountryID(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Fuel entity, long rowId) {
        // FUEL_ID is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid and the returned row
        // id is the new key.
        entity.setFuelID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Fuel entity) {
        if(entity != null) {
            return entity.getFuelID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;
    
    /**
     * Built once and cached; the string ends with a space so callers can append a WHERE clause
     * directly. FUEL columns come first under alias T, then the country columns under T0, and the
     * LEFT JOIN keeps fuels whose COUNTRY_ID has no match.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getZMRKAdminCountryDao().getAllColumns());
            builder.append(" FROM FUEL T");
            builder.append(" LEFT JOIN ZMRKADMIN_COUNTRY T0 ON T.'COUNTRY_ID'=T0.'COUNTRY_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Fuel loadCurrentDeep(Cursor cursor, boolean lock) {
        Fuel entity = loadCurrent(cursor, 0, lock);
        // Country columns start right after the fuel columns; with the seven FUEL columns the
        // country entity is read from offset 7.
        int offset = getAllColumns().length;

        ZMRKAdminCountry zMRKAdminCountry = loadCurrentOther(daoSession.getZMRKAdminCountryDao(), cursor, offset);
        entity.setZMRKAdminCountry(zMRKAdminCountry);

        return entity;    
    }

    public Fuel loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Produces a placeholder comparison on the T-qualified primary key column, filled from
        // keyArray below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows returns null, more than one row throws, and exactly one row is loaded with
            // the identity scope locked.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Fuel objects. */
    public List<Fuel> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Fuel> list = new ArrayList<Fuel>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole loop and sized for count rows, which is why
            // each row is loaded with lock set to false; an empty cursor skips locking and returns
            // an empty list.
            if(identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if(identityScope != null) {
                    // Unlocking in finally keeps the scope usable if reading a row throws.
                    identityScope.unlock();
                }
            }
        }
        // The cursor is left open here; loadDeepAllAndCloseCursor is the variant that closes it.
        return list;
    }
    
    protected List<Fuel> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Fuel> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the joined SELECT, so it must start with WHERE or
        // another clause and qualify columns with T or T0, for example queryDeep("WHERE
        // T.'SORT_ID' > ?", "3"); the cursor is always closed.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
