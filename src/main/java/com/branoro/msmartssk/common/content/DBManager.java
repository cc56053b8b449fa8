/*
 * Owns one lazily opened SQLite database, livingnow.db. The single instance is built when the
 * class loads and takes whatever context MsmartSSK holds at that moment, so MsmartSSK.initialize
 * has to run first. openDB creates the helper and a writable handle on first use and returns the
 * cached handle after that. closeDB drops both, so the next openDB reopens them. The inner helper
 * creates the mode, appointment and relative-environment tables in a new database.
 */
package com.branoro.msmartssk.common.content;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branoro.msmartssk.MsmartSSK;

public class DBManager {

	public static final String TAG = "DBManager";
	private Context mCtx = null;
	private DatabaseHelper mDbHelper = null;
	private SQLiteDatabase db = null;
	public static final String DATABASE_NAME = "livingnow.db";
	public static int dbVersion = 1;
	
	/**
	 * The instance is built eagerly here, and mCtx is set only in the constructor, so a null
	 * context at class-load time stays null for the life of the process.
	 */
	private static DBManager dbManager = new DBManager(MsmartSSK.getInstance().getAppContext());
	
	private DBManager(Context ctx) {
        this.mCtx = ctx;
    }
	public static DBManager getInstance() {
		
		return dbManager;
	}

	
	/**
	 * Clearing both references after closing lets a later openDB rebuild the helper and handle.
	 */
	public void closeDB() {
		if(db != null) {
			db.close();
			db = null;
		}
		if(mDbHelper != null){
			mDbHelper.close();
			mDbHelper = null;
		}
	}
	/**
	 * Both steps are null-guarded, so repeated calls share one handle; getWritableDatabase runs
	 * onCreate when the database is new.
	 */
	public SQLiteDatabase openDB() throws SQLException {
		if(mDbHelper == null){
			mDbHelper = new DatabaseHelper(this.mCtx,DBManager.DATABASE_NAME,dbVersion);
		}
		if(db == null) {
			db = mDbHelper.getWritableDatabase();
		}
        return db;
    }
	
	public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context,String name,int version) {
            super(context,name,null,version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// mode table
    		db.execSQL("CREATE TABLE IF NOT EXISTS" + " " + "tb_mode"
    				+ " " + "(mode_id INTEGER," 
    				+ "mode_name VARCHAR(20)," 
    				+ "homegroup_id INTEGER,"
    				+ "status INTEGER," 
    				+ "type INTEGER,"
    				+ "desc VARCHAR(150),"
    				+ "frequency INTEGER,"
    				+ "start_time VARCHAR(50),"
    				+ "finish_time VARCHAR(50),"
    				+ "weekday VARCHAR(50));");
    		
    		// appointment table
    		db.execSQL("CREATE TABLE IF NOT EXISTS" + " " + "tb_appointment"
    				+ " " + "(appointment_id INTEGER PRIMARY KEY," 
    				+ "mode_id INTEGER," 
    				+ "dev_id INTEGER,"
    				+ "conditions VARCHAR(150)," 
    				+ "start_time VARCHAR(150),"
    				+ "finish_time VARCHAR(150),"
    				+ "weekday VARCHAR(50)," 
    				+ "action_index INTEGER," 
    				+ "action TEXT," 
    				+ "finish_action TEXT,"
    				+ "finish_action_index INTEGER,"
    				+ "status INTEGER);");
    		// relative environment table
    		db.execSQL("CREATE TABLE IF NOT EXISTS" + " " + "tb_relative_enviro"
    				+ " " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," 
    				+ "red_id INTEGER," 
    				+ "param_code INTEGER,"
    				+ "tar_dev_id INTEGER," 
    				+ "src_dev_id INTEGER,"
    				+ "homegroup_id INTEGER,"
    				+ "status INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        };
}
}
