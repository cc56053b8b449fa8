package com.branoro.ai.b2b.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.ai.b2b.utilitys.MainApplication;

/**
 * The local copy of user profiles in Table_User, keyed by user id. The database stays open
 * between calls (the helper reopens it after PushManager closes it).
 */
public class UserManager {

    private static final String[] COLUMNS = {"user_id", "role_id", "name", "nick_name", "age", "sex",
            "address", "mobile", "phone", "email", "register_time", "personal_sig", "head_image"};

    private UserManager() {
    }

    /**
     * The stored user, or null when there is none.
     */
    public static DataUser getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        Cursor c = writable().query(MideaDatabaseHelper.TABLE_USER, COLUMNS, "user_id=?", new String[]{userId},
                null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new DataUser(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                    c.getString(10), c.getString(11), c.getString(12));
        } finally {
            c.close();
        }
    }

    public static void insertUser(DataUser user) {
        writable().insertWithOnConflict(MideaDatabaseHelper.TABLE_USER, null, toValues(user),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateUser(DataUser user) {
        writable().update(MideaDatabaseHelper.TABLE_USER, toValues(user), "user_id=?", new String[]{user.mUserId});
    }

    /**
     * Runs one statement; its values go in as bound arguments for the "?" in sql.
     */
    public static void execSql(String sql, Object... args) {
        writable().execSQL(sql, args);
    }

    private static SQLiteDatabase writable() {
        return MideaDatabaseHelper.getInstance(MainApplication.getApplicationInstance()).getWritableDatabase();
    }

    private static ContentValues toValues(DataUser user) {
        String[] values = {user.mUserId, user.mRoleId, user.mName, user.mNickName, user.mAge, user.mSex,
                user.mAddress, user.mMobile, user.mPhone, user.mEmail, user.mRegisterTime,
                user.mPersonalSignature, user.mHeadImageUrl};
        ContentValues cv = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            cv.put(COLUMNS[i], values[i]);
        }
        return cv;
    }
}
