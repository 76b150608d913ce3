/*
 * Maps Amenity objects to the AMENITY SQLite table for greenDAO. Properties gives each column's
 * index and name, and createTable and dropTable manage the schema. bindValues writes an entity
 * into a prepared statement, while readKey and readEntity read one back from a cursor. The "deep"
 * methods add a LEFT JOIN to ZMRKADMIN_COUNTRY, so a single query fills both an amenity and its
 * country. getSelectDeep builds and caches that SELECT, loadCurrentDeep splits each row at the
 * amenity's column count, and loadDeep and queryDeep run the SELECT for one key or for a caller's
 * WHERE clause. The deep methods reach the country DAO through daoSession, so they need the
 * two-argument constructor.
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
 * DAO for table AMENITY.
*/
public class AmenityDao extends AbstractDao<Amenity, Long> {

    public static final String TABLENAME = "AMENITY";

    private DaoSession daoSession;

    /**
     * Cached join SELECT, built on the first getSelectDeep call and reused afterwards.
     */
    private String selectDeep;

    /**
     * Properties of entity Amenity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * */
    public static class Properties {
        /**
         * Each ordinal matches the column's position in createTable and the cursor offset used in
         * readEntity. The true flag marks AMENITY_ID as the primary key.
         */
        public final static Property AmenityID = new Property(0, Long.class, "amenityID", true, "AMENITY_ID");
        public final static Property AmenityName = new Property(1, String.class, "amenityName", false, "AMENITY_NAME");
        public final static Property Isdeleted = new Property(2, int.class, "isdeleted", false, "ISDELETED");
        public final static Property SortID = new Property(3, int.class, "sortID", false, "SORT_ID");
        public final static Property LubeOilChange = new Property(4, int.class, "lubeOilChange", false, "LUBE_OIL_CHANGE");
        public final static Property CountryID = new Property(5, Long.class, "countryID", false, "COUNTRY_ID");
    };

    /**
     * Leaves daoSession null, so entities attached by this DAO stay detached and the deep queries
     * cannot reach the country DAO.
     */
    public AmenityDao(DaoConfig config) {
        super(config);
    }
    
    public AmenityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the call can run on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so inserting with a null
        // AMENITY_ID gets a generated key, which updateKeyAfterInsert then copies back into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "'AMENITY' (" + //
                "'AMENITY_ID' INTEGER PRIMARY KEY ," + // 0: amenityID
                "'AMENITY_NAME' TEXT," + // 1: amenityName
                "'ISDELETED' INTEGER NOT NULL ," + // 2: isdeleted
                "'SORT_ID' INTEGER NOT NULL ," + // 3: sortID
                "'LUBE_OIL_CHANGE' INTEGER NOT NULL ," + // 4: lubeOilChange
                "'COUNTRY_ID' INTEGER);"); // 5: countryID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'AMENITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Amenity entity) {
        // Null fields are skipped rather than bound. Clearing first stops a reused statement from
        // keeping the previous entity's value in those slots. Statement indexes are 1-based, so
        // property n binds at n+1.
        stmt.clearBindings();
 
        Long amenityID = entity.getAmenityID();
        if (amenityID != null) {
            stmt.bindLong(1, amenityID);
        }
 
        String amenityName = entity.getAmenityName();
        if (amenityName != null) {
            stmt.bindString(2, amenityName);
        }
        // Primitive fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(3, entity.getIsdeleted());
        stmt.bindLong(4, entity.getSortID());
        stmt.bindLong(5, entity.getLubeOilChange());
 
        Long countryID = entity.getCountryID();
        if (countryID != null) {
            stmt.bindLong(6, countryID);
        }
    }

    @Override
    protected void attachEntity(Amenity entity) {
        // Hands the entity this DAO's session so its lazy country lookup and its
        // delete/update/refresh calls work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. It is 0 for plain
        // queries and larger when the row also holds joined columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Amenity readEntity(Cursor cursor, int offset) {
        Amenity entity = new Amenity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // amenityID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // amenityName
            cursor.getInt(offset + 2), // isdeleted
            cursor.getInt(offset + 3), // sortID
            cursor.getInt(offset + 4), // lubeOilChange
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // countryID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Amenity entity, int offset) {
        // Overwrites an existing instance in place instead of creating a new one. A changed
        // countryID makes the entity's next getZMRKAdminCountry call reload the country.
        entity.setAmenityID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAmenityName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsdeleted(cursor.getInt(offset + 2));
        entity.setSortID(cursor.getInt(offset + 3));
        entity.setLubeOilChange(cursor.getInt(offset + 4));
        entity.setCountryID(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Amenity entity, long rowId) {
        // The SQLite rowid returned by the insert becomes the entity's amenityID.
        entity.setAmenityID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Amenity entity) {
        if(entity != null) {
            return entity.getAmenityID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns a String for selecting all allowed columns from the table plus FK joins. */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The amenity columns get alias T and the country columns get T0, which tells apart
            // the COUNTRY_ID column that both tables have.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getZMRKAdminCountryDao().getAllColumns());
            builder.append(" FROM AMENITY T");
            // LEFT JOIN keeps amenities whose COUNTRY_ID is null or has no match; their T0 columns
            // come back NULL.
            builder.append(" LEFT JOIN ZMRKADMIN_COUNTRY T0 ON T.'COUNTRY_ID'=T0.'COUNTRY_ID'");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Amenity loadCurrentDeep(Cursor cursor, boolean lock) {
        // The amenity fills columns from 0 and the country columns follow straight after. With the
        // six AMENITY columns, the country starts at cursor index 6.
        Amenity entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        ZMRKAdminCountry zMRKAdminCountry = loadCurrentOther(daoSession.getZMRKAdminCountryDao(), cursor, offset);
        // Besides storing the country, this rewrites countryID from the loaded country and marks
        // it resolved, so a later getZMRKAdminCountry does not query again.
        entity.setZMRKAdminCountry(zMRKAdminCountry);

        return entity;    
    }

    public Amenity loadDeep(Long key) {
        // This lookup binds exactly one key value, so the table must have a single-column primary
        // key.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Produces T.'AMENITY_ID'=?, which is bound below to the key's decimal string.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Returns null when no row matches and throws when more than one comes back.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true because no identity-scope lock is held here, whereas
            // loadAllDeepFromCursor takes the lock around its whole loop and passes false.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the throw above.
            cursor.close();
        }
    }
    

    /** Reads all available rows from the given cursor and returns a list of new Amenity objects. */
    public List<Amenity> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Amenity> list = new ArrayList<Amenity>(count);
        
        // An empty cursor gives an empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                // The lock is held for the entire loop and is released in the finally block even
                // if reading a row fails.
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Unlike loadAllDeepFromCursor, which leaves the cursor open for its caller, this closes it
     * once the rows are read.
     */
    protected List<Amenity> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Amenity> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the join, so it must carry its own WHERE keyword and
        // use T or T0 prefixes, for example "WHERE T.'SORT_ID'=?". selectionArg fills its ?
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
