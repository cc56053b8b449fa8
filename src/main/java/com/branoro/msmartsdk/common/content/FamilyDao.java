/*
 * Moves Family objects between Java and the FAMILY table for the greenDAO base class. Writes go
 * through bindValues, which binds the ten fields at indexes 1 to 10. Reads go through readEntity,
 * which takes them from offset to offset + 9 in the same order. The Properties ordinals and the
 * CREATE TABLE columns follow that order too, so all of them must change together. Nullable Long
 * and String fields map to nullable columns, while role_id and is_default map to NOT NULL columns.
 */
package com.branoro.msmartsdk.common.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAMILY" (greenDAO 2 DAO layout).
 */
public class FamilyDao extends AbstractDao<Family, Long> {

    public static final String TABLENAME = "FAMILY";

    /**
     * Properties of entity Family.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * FAMILY_ID and USER_ID are plain INTEGER columns with no foreign-key clause, so the
         * schema does not tie them to any other table.
         */
        public final static Property Family_id = new Property(1, Long.class, "family_id", false, "FAMILY_ID");
        public final static Property User_id = new Property(2, Long.class, "user_id", false, "USER_ID");
        public final static Property Role_id = new Property(3, int.class, "role_id", false, "ROLE_ID");
        public final static Property Is_default = new Property(4, boolean.class, "is_default", false, "IS_DEFAULT");
        public final static Property Family_name = new Property(5, String.class, "family_name", false, "FAMILY_NAME");
        public final static Property Family_description = new Property(6, String.class, "family_description", false, "FAMILY_DESCRIPTION");
        public final static Property Family_address = new Property(7, String.class, "family_address", false, "FAMILY_ADDRESS");
        public final static Property Family_coordinate = new Property(8, String.class, "family_coordinate", false, "FAMILY_COORDINATE");
        public final static Property Family_number = new Property(9, String.class, "family_number", false, "FAMILY_NUMBER");
    };

    public FamilyDao(DaoConfig config) {
        super(config);
    }

    public FamilyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true this can run on every start without failing when FAMILY is already
        // present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id means a row inserted with a NULL id gets a rowid above every one
        // used before, even after deletions.
        db.execSQL("CREATE TABLE " + constraint + "\"FAMILY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"FAMILY_ID\" INTEGER," + // 1: family_id
                "\"USER_ID\" INTEGER," + // 2: user_id
                "\"ROLE_ID\" INTEGER NOT NULL," + // 3: role_id
                "\"IS_DEFAULT\" INTEGER NOT NULL," + // 4: is_default
                "\"FAMILY_NAME\" TEXT," + // 5: family_name
                "\"FAMILY_DESCRIPTION\" TEXT," + // 6: family_description
                "\"FAMILY_ADDRESS\" TEXT," + // 7: family_address
                "\"FAMILY_COORDINATE\" TEXT," + // 8: family_coordinate
                "\"FAMILY_NUMBER\" TEXT);"); // 9: family_number
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this throws if FAMILY does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAMILY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Family entity) {
        // The statement is reused, so clearing ensures that each null field below is written as
        // NULL rather than as the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id inserts NULL into _id, so SQLite picks the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long family_id = entity.getFamily_id();
        // family_id and user_id are Long, so they are bound only when set; left unbound, they are
        // stored as NULL.
        if (family_id != null) {
            stmt.bindLong(2, family_id);
        }

        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(3, user_id);
        }
        // role_id is an int widened to long, and is_default becomes 1L or 0L. Both are bound every
        // time because their columns are NOT NULL.
        stmt.bindLong(4, entity.getRole_id());
        stmt.bindLong(5, entity.getIs_default() ? 1L : 0L);

        String family_name = entity.getFamily_name();
        if (family_name != null) {
            stmt.bindString(6, family_name);
        }

        String family_description = entity.getFamily_description();
        if (family_description != null) {
            stmt.bindString(7, family_description);
        }

        String family_address = entity.getFamily_address();
        if (family_address != null) {
            stmt.bindString(8, family_address);
        }

        String family_coordinate = entity.getFamily_coordinate();
        if (family_coordinate != null) {
            stmt.bindString(9, family_coordinate);
        }

        String family_number = entity.getFamily_number();
        if (family_number != null) {
            stmt.bindString(10, family_number);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is nonzero when they
        // follow another entity's columns in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Family readEntity(Cursor cursor, int offset) {
        // role_id is read with getInt and is_default with getShort != 0, so a stored 2 in
        // IS_DEFAULT reads as true. Nullable columns are checked with isNull first, so NULL
        // becomes null rather than a converted value.
        Family entity = new Family( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // family_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // user_id
            cursor.getInt(offset + 3), // role_id
            cursor.getShort(offset + 4) != 0, // is_default
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // family_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // family_description
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // family_address
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // family_coordinate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // family_number
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Family entity, int offset) {
        // Uses the same mapping as the other readEntity, but writes into an existing instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFamily_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRole_id(cursor.getInt(offset + 3));
        entity.setIs_default(cursor.getShort(offset + 4) != 0);
        entity.setFamily_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFamily_description(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFamily_address(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFamily_coordinate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFamily_number(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(Family entity, long rowId) {
        // Copies the new rowid into the entity. For example, if 7 is the highest _id ever used,
        // the next insert with a null id gets 8, and getId() then returns 8.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Family entity) {
        // A null entity or one that was never inserted gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to update existing FAMILY rows.
        return true;
    }

}
