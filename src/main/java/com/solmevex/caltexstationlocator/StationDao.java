/*
 * Maps Station to the STATION table for greenDAO's AbstractDao, whose base class calls these
 * overrides to create, bind, read and key rows. Column order is the contract that ties everything
 * here together: the Properties ordinals 0 to 20, the CREATE TABLE column list, the cursor offsets
 * 0 to 20 in both readEntity methods and the bind indexes 1 to 21 must all agree. Binding is
 * one-based, so column n is bound at index n + 1. Adding or moving a column means changing all of
 * them together. attachEntity gives each attached Station the session that it needs to load its
 * country and feedback.
 */
package com.solmevex.caltexstationlocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table STATION.
 */
public class StationDao extends AbstractDao<Station, Long> {

    /**
     * Matches the 'STATION' literal written into createTable and dropTable.
     */
    public static final String TABLENAME = "STATION";

    /**
     * Kept here so that attachEntity can hand it to each Station.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity Station.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * only StationID has the flag set.
         */
        public final static Property StationID = new Property(0, long.class, "stationID", true, "STATION_ID");
        public final static Property StationName = new Property(1, String.class, "stationName", false, "STATION_NAME");
        public final static Property Street = new Property(2, String.class, "street", false, "STREET");
        public final static Property City = new Property(3, String.class, "city", false, "CITY");
        public final static Property State = new Property(4, String.class, "state", false, "STATE");
        public final static Property PostalCode = new Property(5, String.class, "postalCode", false, "POSTAL_CODE");
        public final static Property PhoneNumber = new Property(6, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property Email = new Property(7, String.class, "email", false, "EMAIL");
        public final static Property Website = new Property(8, String.class, "website", false, "WEBSITE");
        public final static Property OpeningHours = new Property(9, String.class, "openingHours", false, "OPENING_HOURS");
        public final static Property MetaKeywords = new Property(10, String.class, "metaKeywords", false, "META_KEYWORDS");
        public final static Property StationImage = new Property(11, String.class, "stationImage", false, "STATION_IMAGE");
        /**
         * The float properties map to REAL NOT NULL columns and the int ones to INTEGER NOT NULL.
         */
        public final static Property Latitude = new Property(12, float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(13, float.class, "longitude", false, "LONGITUDE");
        public final static Property DistanceFromUser = new Property(14, float.class, "distanceFromUser", false, "DISTANCE_FROM_USER");
        public final static Property IsSpecialStation = new Property(15, int.class, "isSpecialStation", false, "IS_SPECIAL_STATION");
        public final static Property IsFavourite = new Property(16, int.class, "isFavourite", false, "IS_FAVOURITE");
        public final static Property Status = new Property(17, int.class, "status", false, "STATUS");
        public final static Property Isdeleted = new Property(18, int.class, "isdeleted", false, "ISDELETED");
        /**
         * The Long properties are the only numeric ones whose columns allow NULL.
         */
        public final static Property CountryID = new Property(19, Long.class, "countryID", false, "COUNTRY_ID");
        public final static Property FeedbackID = new Property(20, Long.class, "feedbackID", false, "FEEDBACK_ID");
    };


    public StationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // The session is passed to the base class and also kept locally for attachEntity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS 'STATION' (";
        // with false it begins "CREATE TABLE 'STATION' (".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL is set on the columns for primitive fields; TEXT and COUNTRY_ID or FEEDBACK_ID
        // stay nullable to match the String and Long fields.
        db.execSQL("CREATE TABLE " + constraint + "'STATION' (" + //
                "'STATION_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: stationID
                "'STATION_NAME' TEXT," + // 1: stationName
                "'STREET' TEXT," + // 2: street
                "'CITY' TEXT," + // 3: city
                "'STATE' TEXT," + // 4: state
                "'POSTAL_CODE' TEXT," + // 5: postalCode
                "'PHONE_NUMBER' TEXT," + // 6: phoneNumber
                "'EMAIL' TEXT," + // 7: email
                "'WEBSITE' TEXT," + // 8: website
                "'OPENING_HOURS' TEXT," + // 9: openingHours
                "'META_KEYWORDS' TEXT," + // 10: metaKeywords
                "'STATION_IMAGE' TEXT," + // 11: stationImage
                "'LATITUDE' REAL NOT NULL ," + // 12: latitude
                "'LONGITUDE' REAL NOT NULL ," + // 13: longitude
                "'DISTANCE_FROM_USER' REAL NOT NULL ," + // 14: distanceFromUser
                "'IS_SPECIAL_STATION' INTEGER NOT NULL ," + // 15: isSpecialStation
                "'IS_FAVOURITE' INTEGER NOT NULL ," + // 16: isFavourite
                "'STATUS' INTEGER NOT NULL ," + // 17: status
                "'ISDELETED' INTEGER NOT NULL ," + // 18: isdeleted
                "'COUNTRY_ID' INTEGER," + // 19: countryID
                "'FEEDBACK_ID' INTEGER);"); // 20: feedbackID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this runs "DROP TABLE IF EXISTS 'STATION'", which does not fail when
        // the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Station entity) {
        // Null fields are skipped below rather than bound, so clearing first is what leaves them
        // NULL; on a reused statement they would otherwise keep the previous entity's values.
        stmt.clearBindings();
        // Index 1 is column 0, STATION_ID; every bind index here is the column ordinal plus one.
        stmt.bindLong(1, entity.getStationID());
 
        String stationName = entity.getStationName();
        // A null string is not bound, so the column gets NULL and comes back as null from
        // readEntity.
        if (stationName != null) {
            stmt.bindString(2, stationName);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(3, street);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(4, city);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(5, state);
        }
 
        String postalCode = entity.getPostalCode();
        if (postalCode != null) {
            stmt.bindString(6, postalCode);
        }
 
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(7, phoneNumber);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(9, website);
        }
 
        String openingHours = entity.getOpeningHours();
        if (openingHours != null) {
            stmt.bindString(10, openingHours);
        }
 
        String metaKeywords = entity.getMetaKeywords();
        if (metaKeywords != null) {
            stmt.bindString(11, metaKeywords);
        }
 
        String stationImage = entity.getStationImage();
        if (stationImage != null) {
            stmt.bindString(12, stationImage);
        }
        // Floats are widened to double for bindDouble; the int flags below are bound as long.
        stmt.bindDouble(13, entity.getLatitude());
        stmt.bindDouble(14, entity.getLongitude());
        stmt.bindDouble(15, entity.getDistanceFromUser());
        stmt.bindLong(16, entity.getIsSpecialStation());
        stmt.bindLong(17, entity.getIsFavourite());
        stmt.bindLong(18, entity.getStatus());
        stmt.bindLong(19, entity.getIsdeleted());
 
        // Left unbound when null, so the row stores NULL and the relation reads as unlinked.
        Long countryID = entity.getCountryID();
        if (countryID != null) {
            stmt.bindLong(20, countryID);
        }
 
        Long feedbackID = entity.getFeedbackID();
        if (feedbackID != null) {
            stmt.bindLong(21, feedbackID);
        }
    }

    @Override
    protected void attachEntity(Station entity) {
        super.attachEntity(entity);
        // The base attach runs first; the session is then set so that the entity can resolve its
        // relations.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0; offset lets a row whose Station columns do not start at 0 be read.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Station readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull, so a NULL comes back as null instead of a value
        // read from it. NOT NULL columns are read directly.
        Station entity = new Station( //
            cursor.getLong(offset + 0), // stationID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // stationName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // street
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // city
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // state
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // postalCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // phoneNumber
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // email
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // website
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // openingHours
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // metaKeywords
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // stationImage
            cursor.getFloat(offset + 12), // latitude
            cursor.getFloat(offset + 13), // longitude
            cursor.getFloat(offset + 14), // distanceFromUser
            cursor.getInt(offset + 15), // isSpecialStation
            cursor.getInt(offset + 16), // isFavourite
            cursor.getInt(offset + 17), // status
            cursor.getInt(offset + 18), // isdeleted
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // countryID
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20) // feedbackID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Station entity, int offset) {
        // Refills an existing instance using the same offsets. Cached relations are not cleared,
        // but a changed countryID or feedbackID makes the getters reload.
        entity.setStationID(cursor.getLong(offset + 0));
        entity.setStationName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStreet(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCity(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setState(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPostalCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhoneNumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWebsite(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOpeningHours(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMetaKeywords(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStationImage(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLatitude(cursor.getFloat(offset + 12));
        entity.setLongitude(cursor.getFloat(offset + 13));
        entity.setDistanceFromUser(cursor.getFloat(offset + 14));
        entity.setIsSpecialStation(cursor.getInt(offset + 15));
        entity.setIsFavourite(cursor.getInt(offset + 16));
        entity.setStatus(cursor.getInt(offset + 17));
        entity.setIsdeleted(cursor.getInt(offset + 18));
        entity.setCountryID(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setFeedbackID(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Station entity, long rowId) {
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so the rowId of the insert is the
        // new STATION_ID.
        entity.setStationID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Station entity) {
        // A null entity gives a null key; any other gives its primitive ID, which is 0 for a
        // station whose ID was never set.
        if(entity != null) {
            return entity.getStationID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows updates of existing rows through this DAO.
        return true;
    }
    
}
