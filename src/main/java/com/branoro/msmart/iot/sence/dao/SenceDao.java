/*
 * Maps SenceEntity objects to rows of the sence table for greenDAO's AbstractDao, which calls
 * these hooks to bind statements, read cursors and store generated keys. Every column except the
 * key may be NULL, so each value is bound only when present and is null-checked when read. The
 * creation time goes to the database as a millisecond count and comes back as a new Date.
 */
package com.branoro.msmart.iot.sence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "sence" (greenDAO 2 DAO layout).
 */
public class SenceDao extends AbstractDao<SenceEntity, Long> {

    public static final String TABLENAME = "sence";

    /**
     * Properties of entity SenceEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SenceName = new Property(1, String.class, "senceName", false, "sence_name");
        /**
         * Stored as an INTEGER holding milliseconds since the epoch.
         */
        public final static Property CreateTime = new Property(2, java.util.Date.class, "createTime", false, "create_time");
        /**
         * A plain number column; the table declares no foreign key on it.
         */
        public final static Property UserId = new Property(3, Long.class, "userId", false, "user_id");
    };

    public SenceDao(DaoConfig config) {
        super(config);
    }

    public SenceDao(DaoConfig config, FunctionDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the call can run again on an existing database without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"sence\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"sence_name\" TEXT," + // 1: senceName
                "\"create_time\" INTEGER," + // 2: createTime
                "\"user_id\" INTEGER);"); // 3: userId
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SenceEntity entity) {
        // Clearing first leaves every skipped parameter NULL, so a null id lets AUTOINCREMENT pick
        // the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String senceName = entity.getSenceName();
        if (senceName != null) {
            stmt.bindString(2, senceName);
        }

        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Date.getTime gives milliseconds since the epoch, the same value readEntity passes
            // back to new Date.
            stmt.bindLong(3, createTime.getTime());
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SenceEntity readEntity(Cursor cursor, int offset) {
        // Each column is null-checked, so a NULL create_time becomes a null Date rather than the
        // epoch.
        SenceEntity entity = new SenceEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // senceName
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // userId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SenceEntity entity, int offset) {
        // Fills an existing entity in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSenceName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(SenceEntity entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity, so it can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SenceEntity entity) {
        // A null entity has no key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
