/*
 * greenDAO mapping between Account objects and the ACCOUNT table. createTable and dropTable manage
 * the schema, and bindValues writes an entity's fields into an insert or update statement. readKey
 * and the readEntity methods rebuild entities from a query cursor. USER_ID is the key, so the row
 * id SQLite assigns on insert is copied back into the entity.
 */
package com.branoro.msmartsdk.common.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ACCOUNT" (greenDAO 2 DAO layout).
 */
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0–3 must match the column order in createTable, bindValues and readEntity. Bind
         * positions are one higher because SQL parameters start at 1.
         */
        public final static Property User_id = new Property(0, Long.class, "user_id", true, "USER_ID");
        public final static Property User_email = new Property(1, String.class, "user_email", false, "USER_EMAIL");
        public final static Property User_mobile = new Property(2, String.class, "user_mobile", false, "USER_MOBILE");
        public final static Property User_password = new Property(3, String.class, "user_password", false, "USER_PASSWORD");
    };

    public AccountDao(DaoConfig config) {
        super(config);
    }

    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table. With false,
        // SQLite fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"USER_ID\" INTEGER PRIMARY KEY," + // 0: user_id
                "\"USER_EMAIL\" TEXT," + // 1: user_email
                "\"USER_MOBILE\" TEXT," + // 2: user_mobile
                "\"USER_PASSWORD\" TEXT);"); // 3: user_password
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // Statements are reused and a null field is skipped, so without clearing, a null field
        // would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();

        Long user_id = entity.getUser_id();
        if (user_id != null) {
            // A null id stays unbound, so SQLite assigns the key on insert.
            stmt.bindLong(1, user_id);
        }

        String user_email = entity.getUser_email();
        if (user_email != null) {
            stmt.bindString(2, user_email);
        }

        String user_mobile = entity.getUser_mobile();
        if (user_mobile != null) {
            stmt.bindString(3, user_mobile);
        }

        String user_password = entity.getUser_password();
        if (user_password != null) {
            stmt.bindString(4, user_password);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so its columns can follow
        // others in a wider query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Account readEntity(Cursor cursor, int offset) {
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // user_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_email
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_mobile
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // user_password
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_email(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_mobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_password(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // USER_ID is an INTEGER PRIMARY KEY, which SQLite treats as the row id, so the new row id
        // becomes the entity's key.
        entity.setUser_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Account entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getUser_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows update() on Account rows.
        return true;
    }

}
