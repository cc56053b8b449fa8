/*
 * Converts Manager objects to and from MANAGER rows for the greenDAO base class. The three columns
 * are bound at indexes 1 to 3 and read from offset to offset + 2. This is the same order as the
 * Properties ordinals and the CREATE TABLE columns. Every column is nullable, so bindValues binds
 * only the fields that are set.
 */
package com.branoro.msmartsdk.common.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MANAGER" (greenDAO 2 DAO layout).
 */
public class ManagerDao extends AbstractDao<Manager, Long> {

    public static final String TABLENAME = "MANAGER";

    /**
     * Properties of entity Manager.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Manager_chs_name = new Property(1, String.class, "manager_chs_name", false, "MANAGER_CHS_NAME");
        public final static Property Manager_eng_name = new Property(2, String.class, "manager_eng_name", false, "MANAGER_ENG_NAME");
    };

    public ManagerDao(DaoConfig config) {
        super(config);
    }

    public ManagerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column besides _id has a constraint, so a row with both names NULL is accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"MANAGER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"MANAGER_CHS_NAME\" TEXT," + // 1: manager_chs_name
                "\"MANAGER_ENG_NAME\" TEXT);"); // 2: manager_eng_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MANAGER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Manager entity) {
        // Clearing first makes a null name write NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so _id gets NULL and SQLite assigns the next AUTOINCREMENT
        // value.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String manager_chs_name = entity.getManager_chs_name();
        if (manager_chs_name != null) {
            stmt.bindString(2, manager_chs_name);
        }

        String manager_eng_name = entity.getManager_eng_name();
        if (manager_eng_name != null) {
            stmt.bindString(3, manager_eng_name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor, for example after another
        // entity's columns in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Manager readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull, so NULL comes back as null rather than as a
        // converted value.
        Manager entity = new Manager( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // manager_chs_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // manager_eng_name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Manager entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setManager_chs_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setManager_eng_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Manager entity, long rowId) {
        // Writes the rowid into the entity so the object now carries its primary key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Manager entity) {
        // Returns null for a null entity or one that was never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class issue UPDATE statements for Manager rows.
        return true;
    }

}
