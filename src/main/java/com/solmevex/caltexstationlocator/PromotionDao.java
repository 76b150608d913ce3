/*
 * Maps Promotion to the 18-column PROMOTION table through greenDAO's AbstractDao. Column ordinals
 * in Properties, the DDL order in createTable, bind indexes (ordinal plus one) in bindValues and
 * cursor offsets in both readEntity methods must all agree. Unlike FeedbackDao, it keeps its
 * DaoSession and passes it to each entity in attachEntity, so a Promotion can reach its own DAO.
 * HAS_VIEWED, HAS_POP_UP and the two *_OLD image columns are excluded from download by
 * EntityDataSource, so only the app writes them.
 */
package com.solmevex.caltexstationlocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table PROMOTION.
 */
public class PromotionDao extends AbstractDao<Promotion, Long> {

    public static final String TABLENAME = "PROMOTION";

    /**
     * Kept so that attachEntity can hand the same session to every Promotion it attaches.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity Promotion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. For example, CountryID has ordinal 17: it is bound at
         * index 18 and read from offset + 17.
         */
        public final static Property PromotionID = new Property(0, Long.class, "promotionID", true, "PROMOTION_ID");
        public final static Property PromotionName = new Property(1, String.class, "promotionName", false, "PROMOTION_NAME");
        public final static Property Isdeleted = new Property(2, int.class, "isdeleted", false, "ISDELETED");
        /**
         * hasViewed and hasPopUp are int flags that a download does not overwrite, so their values
         * are set on the device.
         */
        public final static Property HasViewed = new Property(3, int.class, "hasViewed", false, "HAS_VIEWED");
        public final static Property HasPopUp = new Property(4, int.class, "hasPopUp", false, "HAS_POP_UP");
        public final static Property PromotionThumbnail = new Property(5, String.class, "promotionThumbnail", false, "PROMOTION_THUMBNAIL");
        /**
         * The *_OLD image paths are likewise excluded from download, so they keep the device's
         * values next to the downloaded promotionThumbnail and promotionImage.
         */
        public final static Property PromotionThumbnailOld = new Property(6, String.class, "promotionThumbnailOld", false, "PROMOTION_THUMBNAIL_OLD");
        public final static Property PromotionImage = new Property(7, String.class, "promotionImage", false, "PROMOTION_IMAGE");
        public final static Property PromotionImageOld = new Property(8, String.class, "promotionImageOld", false, "PROMOTION_IMAGE_OLD");
        /**
         * The time zone and both date-times are stored and read as plain text. Nothing in this DAO
         * parses or compares them.
         */
        public final static Property TimeZone = new Property(9, String.class, "timeZone", false, "TIME_ZONE");
        public final static Property StartDateTime = new Property(10, String.class, "startDateTime", false, "START_DATE_TIME");
        public final static Property EndDateTime = new Property(11, String.class, "endDateTime", false, "END_DATE_TIME");
        public final static Property Status = new Property(12, int.class, "status", false, "STATUS");
        public final static Property PassFileURL = new Property(13, String.class, "passFileURL", false, "PASS_FILE_URL");
        public final static Property LubeOilPromo = new Property(14, int.class, "lubeOilPromo", false, "LUBE_OIL_PROMO");
        public final static Property PromotionBody = new Property(15, String.class, "promotionBody", false, "PROMOTION_BODY");
        public final static Property PromotionTAndC = new Property(16, String.class, "promotionTAndC", false, "PROMOTION_TAND_C");
        /**
         * COUNTRY_ID is a nullable INTEGER with no foreign-key constraint in the table definition.
         */
        public final static Property CountryID = new Property(17, Long.class, "countryID", false, "COUNTRY_ID");
    };


    public PromotionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept alongside the session passed to super so that attachEntity can use it.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the statement becomes "CREATE TABLE IF NOT EXISTS 'PROMOTION' (...)", so
        // repeating it on an existing database is harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The five int fields (ISDELETED, HAS_VIEWED, HAS_POP_UP, STATUS, LUBE_OIL_PROMO) are NOT
        // NULL, matching their primitive types. All other columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'PROMOTION' (" + //
                "'PROMOTION_ID' INTEGER PRIMARY KEY ," + // 0: promotionID
                "'PROMOTION_NAME' TEXT," + // 1: promotionName
                "'ISDELETED' INTEGER NOT NULL ," + // 2: isdeleted
                "'HAS_VIEWED' INTEGER NOT NULL ," + // 3: hasViewed
                "'HAS_POP_UP' INTEGER NOT NULL ," + // 4: hasPopUp
                "'PROMOTION_THUMBNAIL' TEXT," + // 5: promotionThumbnail
                "'PROMOTION_THUMBNAIL_OLD' TEXT," + // 6: promotionThumbnailOld
                "'PROMOTION_IMAGE' TEXT," + // 7: promotionImage
                "'PROMOTION_IMAGE_OLD' TEXT," + // 8: promotionImageOld
                "'TIME_ZONE' TEXT," + // 9: timeZone
                "'START_DATE_TIME' TEXT," + // 10: startDateTime
                "'END_DATE_TIME' TEXT," + // 11: endDateTime
                "'STATUS' INTEGER NOT NULL ," + // 12: status
                "'PASS_FILE_URL' TEXT," + // 13: passFileURL
                "'LUBE_OIL_PROMO' INTEGER NOT NULL ," + // 14: lubeOilPromo
                "'PROMOTION_BODY' TEXT," + // 15: promotionBody
                "'PROMOTION_TAND_C' TEXT," + // 16: promotionTAndC
                "'COUNTRY_ID' INTEGER);"); // 17: countryID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws an SQLiteException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROMOTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Promotion entity) {
        // Null fields below are skipped, not bound. Clearing first makes them NULL instead of
        // carrying over values from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long promotionID = entity.getPromotionID();
        if (promotionID != null) {
            // An unbound id is NULL, so SQLite picks a new row id on insert.
            stmt.bindLong(1, promotionID);
        }
 
        String promotionName = entity.getPromotionName();
        if (promotionName != null) {
            stmt.bindString(2, promotionName);
        }
        // Primitive ints are bound unconditionally, so a promotion that was never marked viewed or
        // popped up stores 0.
        stmt.bindLong(3, entity.getIsdeleted());
        stmt.bindLong(4, entity.getHasViewed());
        stmt.bindLong(5, entity.getHasPopUp());
 
        String promotionThumbnail = entity.getPromotionThumbnail();
        if (promotionThumbnail != null) {
            stmt.bindString(6, promotionThumbnail);
        }
 
        String promotionThumbnailOld = entity.getPromotionThumbnailOld();
        if (promotionThumbnailOld != null) {
            stmt.bindString(7, promotionThumbnailOld);
        }
 
        String promotionImage = entity.getPromotionImage();
        if (promotionImage != null) {
            stmt.bindString(8, promotionImage);
        }
 
        String promotionImageOld = entity.getPromotionImageOld();
        if (promotionImageOld != null) {
            stmt.bindString(9, promotionImageOld);
        }
 
        String timeZone = entity.getTimeZone();
        if (timeZone != null) {
            stmt.bindString(10, timeZone);
        }
 
        String startDateTime = entity.getStartDateTime();
        if (startDateTime != null) {
            stmt.bindString(11, startDateTime);
        }
 
        String endDateTime = entity.getEndDateTime();
        if (endDateTime != null) {
            stmt.bindString(12, endDateTime);
        }
        // status is bound directly because it is an int and cannot be null.
        stmt.bindLong(13, entity.getStatus());
 
        String passFileURL = entity.getPassFileURL();
        if (passFileURL != null) {
            stmt.bindString(14, passFileURL);
        }
        // lubeOilPromo is also a primitive and is always written.
        stmt.bindLong(15, entity.getLubeOilPromo());
 
        String promotionBody = entity.getPromotionBody();
        if (promotionBody != null) {
            stmt.bindString(16, promotionBody);
        }
 
        String promotionTAndC = entity.getPromotionTAndC();
        if (promotionTAndC != null) {
            stmt.bindString(17, promotionTAndC);
        }
 
        Long countryID = entity.getCountryID();
        if (countryID != null) {
            // The last parameter, index 18. It must stay in step with ordinal 17 and the final
            // column in createTable.
            stmt.bindLong(18, countryID);
        }
    }

    @Override
    protected void attachEntity(Promotion entity) {
        // The base class does its own attach work first, and then the entity gets the session.
        // Without the second step the entity would have no DAO of its own.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the primary key from column 0 of this entity's columns, which start at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Promotion readEntity(Cursor cursor, int offset) {
        // Builds the object from the cursor alone and does not set a session. The session arrives
        // when the base DAO attaches the entity through attachEntity.
        Promotion entity = new Promotion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // promotionID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // promotionName
            cursor.getInt(offset + 2), // isdeleted
            cursor.getInt(offset + 3), // hasViewed
            cursor.getInt(offset + 4), // hasPopUp
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // promotionThumbnail
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // promotionThumbnailOld
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // promotionImage
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // promotionImageOld
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // timeZone
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // startDateTime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // endDateTime
            cursor.getInt(offset + 12), // status
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // passFileURL
            cursor.getInt(offset + 14), // lubeOilPromo
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // promotionBody
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // promotionTAndC
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // countryID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Promotion entity, int offset) {
        // Overwrites all 18 fields of an existing object. That includes the device-only flags and
        // *_OLD paths, so their stored values replace what is in memory.
        entity.setPromotionID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPromotionName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsdeleted(cursor.getInt(offset + 2));
        entity.setHasViewed(cursor.getInt(offset + 3));
        entity.setHasPopUp(cursor.getInt(offset + 4));
        entity.setPromotionThumbnail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPromotionThumbnailOld(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPromotionImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPromotionImageOld(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTimeZone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStartDateTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEndDateTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.getInt(offset + 12));
        entity.setPassFileURL(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLubeOilPromo(cursor.getInt(offset + 14));
        entity.setPromotionBody(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPromotionTAndC(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCountryID(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Promotion entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so it matches the stored row.
        entity.setPromotionID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Promotion entity) {
        // Returns null for a null entity, and also for one not yet inserted whose promotionID is
        // still null.
        if(entity != null) {
            return entity.getPromotionID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update() on PROMOTION rows, matched by PROMOTION_ID.
        return true;
    }
    
}
