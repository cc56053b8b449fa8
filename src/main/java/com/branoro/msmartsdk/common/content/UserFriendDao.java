/*
 * Maps UserFriend objects to USER_FRIEND for greenDAO, with Void as the key type. The table has no
 * primary key column, so readKey, getKey and updateKeyAfterInsert all return null. Writing goes
 * through bindValues and reading through the readEntity pair, both using the column order user_id,
 * friend_id, friend_note_name. A row can be told apart only by its column values.
 */
package com.branoro.msmartsdk.common.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_FRIEND" (greenDAO 2 DAO layout).
 */
public class UserFriendDao extends AbstractDao<UserFriend, Void> {

    public static final String TABLENAME = "USER_FRIEND";

    /**
     * Properties of entity UserFriend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Every property has its primary-key flag set to false, which matches the Void key type.
         */
        public final static Property User_id = new Property(0, Long.class, "user_id", false, "USER_ID");
        public final static Property Friend_id = new Property(1, Long.class, "friend_id", false, "FRIEND_ID");
        public final static Property Friend_note_name = new Property(2, String.class, "friend_note_name", false, "FRIEND_NOTE_NAME");
    };

    public UserFriendDao(DaoConfig config) {
        super(config);
    }

    public UserFriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // There is no PRIMARY KEY and no UNIQUE constraint, so inserting the same user and friend
        // twice stores two rows.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_FRIEND\" (" + //
                "\"USER_ID\" INTEGER," + // 0: user_id
                "\"FRIEND_ID\" INTEGER," + // 1: friend_id
                "\"FRIEND_NOTE_NAME\" TEXT);"); // 2: friend_note_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_FRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserFriend entity) {
        // Old bindings are cleared so that a null field below is written as NULL, not as the
        // previous entity's value.
        stmt.clearBindings();

        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(1, user_id);
        }

        Long friend_id = entity.getFriend_id();
        if (friend_id != null) {
            stmt.bindLong(2, friend_id);
        }

        String friend_note_name = entity.getFriend_note_name();
        if (friend_note_name != null) {
            stmt.bindString(3, friend_note_name);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always returns null, because no column holds a key to read.
        return null;
    }

    @Override
    public UserFriend readEntity(Cursor cursor, int offset) {
        // Reads columns 0 to 2 after offset, in the same order bindValues uses for parameters 1 to
        // 3.
        UserFriend entity = new UserFriend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // user_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // friend_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // friend_note_name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserFriend entity, int offset) {
        // Refills all three fields in place, with NULL columns becoming null.
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFriend_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFriend_note_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * The row id that SQLite returns is dropped; the entity has no field to hold it, so the entity
     * is unchanged after the insert.
     */
    @Override
    protected Void updateKeyAfterInsert(UserFriend entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(UserFriend entity) {
        // Returns null for every entity, including a null one.
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
