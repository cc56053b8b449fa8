/*
 * Maps FunctionEntity objects to rows of the function table for greenDAO's AbstractDao. The base
 * class calls these hooks to bind statement parameters, read cursors and write generated keys
 * back. The column order in createTable, the Properties ordinals, the bind indexes (ordinal plus
 * one) and the cursor offsets must all agree.
 */
package com.branoro.msmart.iot.sence.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "function" (greenDAO 2 DAO layout). FunctionDaoMaster seeds it by raw INSERT on
 * device_type and function_desc.
 */
public class FunctionDao extends AbstractDao<FunctionEntity, Long> {

    public static final String TABLENAME = "function";

    /**
     * Properties of entity FunctionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceType = new Property(1, int.class, "deviceType", false, "device_type");
        public final static Property FunctionDesc = new Property(2, String.class, "functionDesc", false, "function_desc");
    };

    public FunctionDao(DaoConfig config) {
        super(config);
    }

    public FunctionDao(DaoConfig config, FunctionDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the call can run again on an existing database without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"function\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"device_type\" INTEGER NOT NULL ," + // 1: deviceType
                "\"function_desc\" TEXT);"); // 2: functionDesc
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FunctionEntity entity) {
        // Clearing first leaves every unbound parameter NULL. A null id therefore lets
        // AUTOINCREMENT pick the key, and a null description stores NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // device_type is NOT NULL, so it is always bound.
        stmt.bindLong(2, entity.getDeviceType());

        String functionDesc = entity.getFunctionDesc();
        if (functionDesc != null) {
            stmt.bindString(3, functionDesc);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, which lets rows be read
        // from wider result sets.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FunctionEntity readEntity(Cursor cursor, int offset) {
        // device_type is read without a null check because the column is NOT NULL.
        FunctionEntity entity = new FunctionEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // deviceType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // functionDesc
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FunctionEntity entity, int offset) {
        // Fills an existing entity in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceType(cursor.getInt(offset + 1));
        entity.setFunctionDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(FunctionEntity entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity, so it can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FunctionEntity entity) {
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
