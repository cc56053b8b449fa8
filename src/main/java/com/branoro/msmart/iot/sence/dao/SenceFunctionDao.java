/*
 * Maps SenceFunctionEntity objects, each linking one sence id to one function id, to rows of the
 * sence_function table for greenDAO's AbstractDao. Values are bound to the statement only when
 * they are non-null and are null-checked when read. The key SQLite generates is written back into
 * the entity after an insert.
 */
package com.branoro.msmart.iot.sence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "sence_function" (greenDAO 2 DAO layout).
 */
public class SenceFunctionDao extends AbstractDao<SenceFunctionEntity, Long> {

    public static final String TABLENAME = "sence_function";

    /**
     * Properties of entity SenceFunctionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ids of rows in the sence and function tables. The table declares no foreign keys and no
         * uniqueness, so the same pair can be stored twice.
         */
        public final static Property SenceId = new Property(1, Long.class, "senceId", false, "sence_id");
        public final static Property FunctionId = new Property(2, Long.class, "functionId", false, "function_id");
    };

    public SenceFunctionDao(DaoConfig config) {
        super(config);
    }

    public SenceFunctionDao(DaoConfig config, FunctionDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the call can run again on an existing database without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"sence_function\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"sence_id\" INTEGER," + // 1: senceId
                "\"function_id\" INTEGER);"); // 2: functionId
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SenceFunctionEntity entity) {
        // Clearing first leaves every skipped parameter NULL, so a null id lets AUTOINCREMENT pick
        // the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long senceId = entity.getSenceId();
        if (senceId != null) {
            stmt.bindLong(2, senceId);
        }

        Long functionId = entity.getFunctionId();
        if (functionId != null) {
            stmt.bindLong(3, functionId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SenceFunctionEntity readEntity(Cursor cursor, int offset) {
        // Both link columns may be NULL, so each is null-checked.
        SenceFunctionEntity entity = new SenceFunctionEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // senceId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // functionId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SenceFunctionEntity entity, int offset) {
        // Fills an existing entity in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSenceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFunctionId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(SenceFunctionEntity entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity, so it can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SenceFunctionEntity entity) {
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
