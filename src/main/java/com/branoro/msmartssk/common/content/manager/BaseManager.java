/*
 * Gives each subclass a SQLiteDatabase, opened through the shared DBManager instance when the
 * manager is constructed.
 */
package com.branoro.msmartssk.common.content.manager;

import android.database.sqlite.SQLiteDatabase;

import com.branoro.msmartssk.common.content.DBManager;

public class BaseManager {
    protected SQLiteDatabase db;

    public BaseManager() {
        db = DBManager.getInstance().openDB();
    }
}
