package com.branoro.ai.b2b.datas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branoro.ai.b2b.content.TablePushInfo;

import java.util.Map;

/**
 * The app's own database: push messages (Table_Push_info) and the cached user profiles
 * (Table_User). PushManager closes it after each use; it opens again on the next getXxxDatabase.
 */
public class MideaDatabaseHelper extends SQLiteOpenHelper {

    /** "Midea.db" is the old database that MainApplication deletes at start. */
    private static final String DB_NAME = "MideaB2b.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_USER = "Table_User";

    private static MideaDatabaseHelper sInstance;

    private MideaDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized MideaDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MideaDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder push = new StringBuilder("CREATE TABLE " + TablePushInfo.TABLE_NAME + " (");
        for (Map.Entry<String, String> field : TablePushInfo.sFields.entrySet()) {
            push.append(field.getKey()).append(field.getValue()).append(',');
        }
        push.setCharAt(push.length() - 1, ')');
        db.execSQL(push.toString());
        db.execSQL("CREATE TABLE " + TABLE_USER + " (user_id TEXT PRIMARY KEY, role_id TEXT, name TEXT,"
                + " nick_name TEXT, age TEXT, sex TEXT, address TEXT, mobile TEXT, phone TEXT, email TEXT,"
                + " register_time TEXT, personal_sig TEXT, head_image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
