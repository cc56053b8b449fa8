/*
 * Maps User objects to the USER table for greenDAO. createTable declares nine columns, with
 * USER_ID as an INTEGER PRIMARY KEY without AUTOINCREMENT. bindValues writes each non-null field,
 * readEntity builds or refills a User from cursor columns starting at offset, and
 * updateKeyAfterInsert copies the row id back into user_id. The Properties ordinals, CREATE TABLE
 * column order, bind indexes and cursor offsets all follow the same order, so adding or moving one
 * column means updating all four.
 */
package com.branoro.msmartsdk.common.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER" (greenDAO 2 DAO layout).
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Names the table; it matches the name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key, so loads and deletes by key go through
         * USER_ID.
         */
        public final static Property User_id = new Property(0, Long.class, "user_id", true, "USER_ID");
        public final static Property User_nick_name = new Property(1, String.class, "user_nick_name", false, "USER_NICK_NAME");
        public final static Property User_account = new Property(2, String.class, "user_account", false, "USER_ACCOUNT");
        public final static Property User_sex = new Property(3, String.class, "user_sex", false, "USER_SEX");
        public final static Property User_age = new Property(4, String.class, "user_age", false, "USER_AGE");
        public final static Property User_address = new Property(5, String.class, "user_address", false, "USER_ADDRESS");
        public final static Property User_head_pic = new Property(6, String.class, "user_head_pic", false, "USER_HEAD_PIC");
        public final static Property User_email = new Property(7, String.class, "user_email", false, "USER_EMAIL");
        public final static Property User_mobile = new Property(8, String.class, "user_mobile", false, "USER_MOBILE");
    };

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, IF NOT EXISTS is added, so a repeat call on a database that already
        // has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite treats an INTEGER PRIMARY KEY as the row id. Without AUTOINCREMENT, a null key
        // gets one more than the current largest, so the id of a deleted top row can be handed out
        // again.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"USER_ID\" INTEGER PRIMARY KEY," + // 0: user_id
                "\"USER_NICK_NAME\" TEXT," + // 1: user_nick_name
                "\"USER_ACCOUNT\" TEXT," + // 2: user_account
                "\"USER_SEX\" TEXT," + // 3: user_sex
                "\"USER_AGE\" TEXT," + // 4: user_age
                "\"USER_ADDRESS\" TEXT," + // 5: user_address
                "\"USER_HEAD_PIC\" TEXT," + // 6: user_head_pic
                "\"USER_EMAIL\" TEXT," + // 7: user_email
                "\"USER_MOBILE\" TEXT);"); // 8: user_mobile
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Every bind skipped below must be NULL, not a value left on the same statement by an
        // earlier entity, so bindings are cleared first.
        stmt.clearBindings();

        Long user_id = entity.getUser_id();
        // A null key stays unbound, so the insert sends NULL and SQLite assigns the id.
        if (user_id != null) {
            stmt.bindLong(1, user_id);
        }

        String user_nick_name = entity.getUser_nick_name();
        if (user_nick_name != null) {
            stmt.bindString(2, user_nick_name);
        }

        String user_account = entity.getUser_account();
        if (user_account != null) {
            stmt.bindString(3, user_account);
        }

        String user_sex = entity.getUser_sex();
        if (user_sex != null) {
            stmt.bindString(4, user_sex);
        }

        String user_age = entity.getUser_age();
        if (user_age != null) {
            stmt.bindString(5, user_age);
        }

        String user_address = entity.getUser_address();
        if (user_address != null) {
            stmt.bindString(6, user_address);
        }

        String user_head_pic = entity.getUser_head_pic();
        if (user_head_pic != null) {
            stmt.bindString(7, user_head_pic);
        }

        String user_email = entity.getUser_email();
        if (user_email != null) {
            stmt.bindString(8, user_email);
        }

        String user_mobile = entity.getUser_mobile();
        if (user_mobile != null) {
            stmt.bindString(9, user_mobile);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset plus 0; the offset lets callers read a User from a cursor whose
        // User columns do not start at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Columns are passed to the constructor by position, so offset + 4 must be user_age. A
        // NULL column becomes null, not an empty string.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // user_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // user_nick_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_account
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_sex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user_age
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // user_address
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // user_head_pic
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // user_email
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // user_mobile
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing object instead of creating one. It sets every field, with null for
        // NULL columns, so no old value survives.
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_nick_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_account(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_sex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_age(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUser_address(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUser_head_pic(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUser_email(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUser_mobile(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Stores SQLite's row id as user_id. Because USER_ID is the row id itself, the two always
        // agree: an insert with a null key that gets row 5 leaves user_id at 5.
        entity.setUser_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        if (entity != null) {
            // A null entity gives a null key instead of throwing.
            return entity.getUser_id();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
