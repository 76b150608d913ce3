/*
 * Maps ZMRKCoreDataQueueObject to a four-column SQLite table keyed by an autoincrement OBJECT_ID.
 * createTable and dropTable manage the schema. AbstractDao calls bindValues to write an entity
 * into a statement, and readKey and readEntity to turn cursor columns back into objects. Column
 * order is shared by Properties, the CREATE statement, the bind positions and the cursor offsets,
 * so changing one means changing all.
 */
package com.solmevex.zmrklibrary.zmrkdatasync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

public class ZMRKCoreDataQueueObjectDao extends AbstractDao<ZMRKCoreDataQueueObject, Long> {

    public static final String TABLENAME = "ZMRKCORE_DATA_QUEUE_OBJECT";

    /**
     * Properties of entity ZMRKCoreDataQueueObject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, matching the cursor offsets in readEntity and,
         * plus one, the bind positions in bindValues; true marks ObjectID as the primary key.
         */
        public final static Property ObjectID = new Property(0, Long.class, "objectID", true, "OBJECT_ID");
        public final static Property AppIndex = new Property(1, Integer.class, "appIndex", false, "APP_INDEX");
        public final static Property Data = new Property(2, String.class, "data", false, "DATA");
        public final static Property ModifiedIndex = new Property(3, Integer.class, "modifiedIndex", false, "MODIFIED_INDEX");
    };


    public ZMRKCoreDataQueueObjectDao(DaoConfig config) {
        super(config);
    }
    
    public ZMRKCoreDataQueueObjectDao(DaoConfig config, de.greenrobot.dao.AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does not
        // fail on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ZMRKCORE_DATA_QUEUE_OBJECT' (" + //
                "'OBJECT_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: objectID
                "'APP_INDEX' INTEGER," + // 1: appIndex
                "'DATA' TEXT," + // 2: data
                "'MODIFIED_INDEX' INTEGER);"); // 3: modifiedIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ZMRKCORE_DATA_QUEUE_OBJECT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ZMRKCoreDataQueueObject entity) {
        // A statement can be bound for several entities in turn, and a null field is simply left
        // unbound. Clearing first makes such a field fall back to SQL NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long objectID = entity.getObjectID();
        if (objectID != null) {
            // Bind positions are 1-based; leaving a null objectID unbound lets AUTOINCREMENT
            // assign the key on insert.
            stmt.bindLong(1, objectID);
        }
 
        Integer appIndex = entity.getAppIndex();
        if (appIndex != null) {
            stmt.bindLong(2, appIndex);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(3, data);
        }
 
        Integer modifiedIndex = entity.getModifiedIndex();
        if (modifiedIndex != null) {
            stmt.bindLong(4, modifiedIndex);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ZMRKCoreDataQueueObject readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so with offset 2 objectID comes from column 2 and
        // modifiedIndex from column 5.
        ZMRKCoreDataQueueObject entity = new ZMRKCoreDataQueueObject( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // objectID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // appIndex
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // data
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // modifiedIndex
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ZMRKCoreDataQueueObject entity, int offset) {
        entity.setObjectID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppIndex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModifiedIndex(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ZMRKCoreDataQueueObject entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so that later updates and
        // deletes of the same object find its row by key.
        entity.setObjectID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ZMRKCoreDataQueueObject entity) {
        if(entity != null) {
            return entity.getObjectID();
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
