/*
 * Stores push messages in the SQLite table Table_Push_info and reads them back for the current
 * account. Each static method opens the database through MideaDatabaseHelper, runs one query or
 * update, and closes the cursor, database and helper in finally. Errors are logged and swallowed,
 * so callers get defaults such as -1, 0 or an empty list. Rows stored with user_id '00000' match
 * every account's read queries. insertSingleItem also raises the unread message counter in
 * AppDataSize when it writes a new unread row.
 */
package com.branoro.ai.b2b.datas.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.ai.b2b.datas.DataPushInfo;
import com.branoro.ai.b2b.datas.MideaDatabaseHelper;
import com.branoro.ai.b2b.models.ModelUserManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;

import java.util.ArrayList;

public class PushManager {
	
	private final static String TAG = "PushManager";

	private PushManager() {

	}

	public static long insertSingleItem(DataPushInfo data) {
		HelperLog.log(TAG, "insertSingleItem", data.toString());
		long len = -1;
		MideaDatabaseHelper DBHelper = null;
		SQLiteDatabase db = null;
		ContentValues value = new ContentValues();
		Cursor cursor = null;
		try {
			DBHelper = MideaDatabaseHelper.getInstance(MainApplication.getApplicationInstance());
			db = DBHelper.getWritableDatabase();
			// Messages of pushType 1 are stored under '00000', which the read queries match next
			// to the account id; every other type is stored under the current user id.
			if (data.pushType != 1) {
				value.put("user_id", String.valueOf(ModelUserManager.getInstance().getUserId()));
			}else {
				value.put("user_id", "00000");

			}
			// The primary key is the hash of the message text joined with the receive time in ms,
			// so an identical msg and mReceiveTimeMs always produce the same _id.
			value.put("_id", (data.mMsg+data.mReceiveTimeMs).hashCode());
			value.put("receive_time", data.mReceiveTime);
			value.put("msg", data.mMsg);
			value.put("is_read", data.mIsRead);
			value.put("receive_type", data.mAcceptType);

			String whereClause = "_id=?";
			String tempId = String.valueOf((data.mMsg+data.mReceiveTimeMs).hashCode());
			String[] whereArgs = { tempId };

			// Looks up the computed _id first; an existing row, or a null cursor, skips the insert
			// and leaves len at -1.
			cursor = db.query("Table_Push_info", null, whereClause, whereArgs, null, null, null);
			if (cursor == null || cursor.getCount() > 0) {
				//insert avoid repeat insertion
			} else {
				HelperLog.log(TAG, "insertSingleItem", value.toString());
				len = db.insert("Table_Push_info", null, value);
			}
		} catch (Exception e) {
			HelperLog.log(TAG, "insertSingleItem", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null)
				db.close();
			if (DBHelper != null)
				DBHelper.close();
		}

		// A len of -1 means no row was written, whether because of a duplicate, a failed insert or
		// an exception.
		if (len == -1) {
			HelperLog.log(TAG ,"insertSingleItem", "insert push Info in db failed:"+ data.toString());
		} else {
			// The row id returned by insert becomes the item's id; only a newly written row not
			// marked "true" raises the message counter, which also updates mainSize.
			data.setId(String.valueOf(len));
			if (!data.mIsRead.equals("true")) {
				AppDataSize.getInstanse().addMessageSize(1);
			}
		}

		return len;
	}

	/**
	 * Counts unread rows for the account plus shared '00000' rows with SQL count(*); returns 0
	 * when no row comes back or any exception occurs.
	 */
	public static int getUnReadInfosSize() {
		Cursor c = null;
		MideaDatabaseHelper DBHelper = null;
		SQLiteDatabase db = null;
		int acuunt = 0;
		try {
			DBHelper = MideaDatabaseHelper.getInstance(MainApplication.getApplicationInstance());
			db = DBHelper.getReadableDatabase();
			String whereClause = "user_id in ('00000', ?) and is_read != 'true'";// only unread messages
			String id = String.valueOf(MainApplication.getAcountID());
			String sql1="select count(*) as size from Table_Push_info where " + whereClause;

			// The account id is bound to the single ? placeholder rather than joined into the SQL
			// text.
			c = db.rawQuery(sql1, new String[] { id });// query
			if (c != null && c.moveToFirst()) {
				// Reads the result through the column alias size defined in the SQL.
				acuunt = c.getInt(c.getColumnIndex("size"));
			}
		} catch (Exception E) {
			HelperLog.e(TAG ,"getUnReadInfos exception:"+ E.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null)
				db.close();
			if (DBHelper != null)
				DBHelper.close();
		}
		return acuunt;
	}

	/**
	 * Maps every row for the account and the shared rows to DataPushInfo, newest receive_time
	 * first; after an exception the list keeps the rows already read.
	 */
	public static ArrayList<DataPushInfo> getAllItems() {
		Cursor c = null;
		ArrayList<DataPushInfo> items = new ArrayList<DataPushInfo>();
		MideaDatabaseHelper DBHelper = null;
		SQLiteDatabase db = null;
		try {
			DBHelper = MideaDatabaseHelper.getInstance(MainApplication.getApplicationInstance());
			db = DBHelper.getReadableDatabase();
			String selection = "user_id in ('00000',?)";
			String[] selectionArgs = { String.valueOf(MainApplication.getAcountID()) };

			c = db.query("Table_Push_info", null, selection,
					selectionArgs, null, null, "receive_time DESC");
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					String msg = c.getString(c.getColumnIndex("msg"));
					String isRead = c.getString(c.getColumnIndex("is_read"));
					String receiveTime = c.getString(c.getColumnIndex("receive_time"));
					String id = c.getString(c.getColumnIndex("_id"));
					int accessType = c.getInt(c.getColumnIndex("receive_type"));

					DataPushInfo pushData = new DataPushInfo(id, msg, isRead, receiveTime, accessType);
					HelperLog.log(TAG, "getItems", pushData.toString());
					items.add(pushData);
				}
			}
		} catch (Exception E) {
			HelperLog.e(TAG ,"getItems exception:"+ E.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null)
				db.close();
			if (DBHelper != null)
				DBHelper.close();
		}
		return items;
	}

	/**
	 * Uses the same mapping and ordering as getAllItems, limited to unread rows whose msg contains
	 * one of the two icebox fault paths; a read error returns the rows gathered so far.
	 */
	public static ArrayList<DataPushInfo> getAllUnreadBxPush() {
		Cursor c = null;
		ArrayList<DataPushInfo> items = new ArrayList<DataPushInfo>();
		MideaDatabaseHelper DBHelper = null;
		SQLiteDatabase db = null;
		try {
			DBHelper = MideaDatabaseHelper.getInstance(MainApplication.getApplicationInstance());
			db = DBHelper.getReadableDatabase();
			String selection = "user_id in ('00000',?) and is_read != 'true' and ( msg like('%icebox/fault/remaid%') or msg like('%icebox/fault/repair%'))";// unread icebox fault messages
			String[] selectionArgs = { String.valueOf(MainApplication.getAcountID()) };

			c = db.query("Table_Push_info", null, selection,
					selectionArgs, null, null, "receive_time DESC");
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					String msg = c.getString(c.getColumnIndex("msg"));
					String isRead = c.getString(c.getColumnIndex("is_read"));
					String receiveTime = c.getString(c.getColumnIndex("receive_time"));
					String id = c.getString(c.getColumnIndex("_id"));
					int accessType = c.getInt(c.getColumnIndex("receive_type"));

					DataPushInfo pushData = new DataPushInfo(id, msg, isRead, receiveTime, accessType);
					HelperLog.log(TAG, "getItems", pushData.toString());
					items.add(pushData);
				}
			}
		} catch (Exception E) {
			HelperLog.e(TAG ,"getItems exception:"+ E.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null)
				db.close();
			if (DBHelper != null)
				DBHelper.close();
		}
		return items;
	}

	/**
	 * Deletes every row in the table for all users, not only the current account.
	 */
	public static void clearAll() {
		MideaDatabaseHelper helper = null;
		SQLiteDatabase db = null;
		try {
			helper = MideaDatabaseHelper.getInstance(MainApplication.getApplicationInstance());
			db = helper.getWritableDatabase();
			db.delete("Table_Push_info", null, null);
		} catch (Exception e) {
			HelperLog.log(TAG, "clearAll", e.getMessage());
		} finally {
			if (db != null)
				db.close();
			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Sets is_read to "true" for the row with this _id; an unknown id updates nothing, and
	 * AppDataSize is not touched here.
	 */
	public static void setReaded(String id) {
		HelperLog.log(TAG, "setReaded", "push info id=" + id);
		MideaDatabaseHelper helper = null;
		SQLiteDatabase db = null;
		String whereClause = "_id=?";
		String[] whereArgs = { id };
		ContentValues value = new ContentValues();
		value.put("is_read", "true");

		try {
			helper = MideaDatabaseHelper.getInstance(MainApplication.getApplicationInstance());
			db = helper.getWritableDatabase();
			db.update("Table_Push_info", value, whereClause,whereArgs);
		} catch (Exception e) {
			HelperLog.log(TAG, "setReaded", e.getMessage());
		} finally {
			if (db != null)
				db.close();
			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Stores the item's accept type and marks it read in one update keyed by data.getId().
	 */
	public static void setAcceptType(DataPushInfo data) {
		MideaDatabaseHelper helper = null;
		SQLiteDatabase db = null;
		String whereClause = "_id=?";
		String[] whereArgs = { data.getId() };

		ContentValues value = new ContentValues();
		value.put("receive_type", data.mAcceptType);
		value.put("is_read", "true");

		try {
			helper = MideaDatabaseHelper.getInstance(MainApplication.getApplicationInstance());
			db = helper.getWritableDatabase();
			db.update("Table_Push_info", value, whereClause,whereArgs);
		} catch (Exception e) {
			HelperLog.log(TAG, "setAcceptType", e.getMessage());
		} finally {
			if (db != null)
				db.close();
			if (helper != null)
				helper.close();
		}
	}

	/**
	 * Marks every row read, whatever its user_id.
	 */
	public static void setAllReaded() {
		MideaDatabaseHelper helper = null;
		SQLiteDatabase db = null;

		ContentValues values = new ContentValues();
		values.put("is_read", "true");

		try {
			helper = MideaDatabaseHelper.getInstance(MainApplication.getApplicationInstance());
			db = helper.getWritableDatabase();
			db.update("Table_Push_info", values, null, null);
		} catch (Exception e) {
			HelperLog.log(TAG, "setAllReaded", e.getMessage());
		} finally {
			if (db != null)
				db.close();
			if (helper != null)
				helper.close();
		}
	}
}
