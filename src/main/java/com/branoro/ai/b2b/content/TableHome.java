/*
 * Describes the home table: column names, a base content URI plus sub-paths for items, update and
 * create, and the ordered column map used by TableBase.createTable. The sub-path URIs only extend
 * the base path.
 */
package com.branoro.ai.b2b.content;

import android.net.Uri;

import java.util.LinkedHashMap;

public class TableHome extends TableBase implements MideaContent {

	public static final String TABLE_NAME = "Table_Home";
	public static final String FILED_HOME_ID = "home_id";
	public static final String FIELD_HOME_NUMBER = "home_number"; 
	public static final String FIELD_HOME_NAME = "home_name"; 
	public static final String FIELD_HOME_NICK_NAME = "home_nickname"; 
	public static final String FIELD_HOME_DESCRIPTION = "home_description"; 
	public static final String FIELD_HOME_ADDRESS = "home_address"; 
	public static final String FIELD_HOME_COORDINATE = "home_coordinate";
	public static final String FIELD_HOME_CREATE_TIME = "home_create_time";  
	public static final String FIELD_HOME_PASSWORD = "home_password"; //家庭密码
	public static final String FIELD_HOME_CREATE = "is_creator";

	public static final Uri URI_TABLE_HOME = Uri.withAppendedPath(CONTENT_URI, TABLE_NAME);
	public static final Uri URI_TABLE_HOME_ITEMS = Uri.withAppendedPath(URI_TABLE_HOME, ITEMS);

	// 家庭信息更新
	public static final Uri URI_TABLE_HOME_UPDATE = Uri.withAppendedPath(URI_TABLE_HOME, "UPDATE");
	//增加家庭信息
	public static final Uri URI_TABLE_CREATE_HOME= Uri.withAppendedPath(URI_TABLE_HOME, "CREATE");
	
	
	/**
	 * Column order of the created table follows these put calls.
	 */
	protected static LinkedHashMap<String, String> sFields = new LinkedHashMap<>();
	static {
		// home_id is the INTEGER primary key.
		sFields.put(FILED_HOME_ID, SQL_TYPE_INT + SQL_ATTRIBUTE_PRIMARY_KEY);
		sFields.put(FIELD_HOME_NUMBER, SQL_TYPE_TEXT);
		sFields.put(FIELD_HOME_NAME, SQL_TYPE_TEXT);
		sFields.put(FIELD_HOME_NICK_NAME, SQL_TYPE_TEXT);
		sFields.put(FIELD_HOME_DESCRIPTION, SQL_TYPE_TEXT);
		sFields.put(FIELD_HOME_ADDRESS, SQL_TYPE_TEXT);
		sFields.put(FIELD_HOME_COORDINATE, SQL_TYPE_TEXT);
		sFields.put(FIELD_HOME_CREATE_TIME, SQL_TYPE_TEXT);
		sFields.put(FIELD_HOME_PASSWORD, SQL_TYPE_TEXT);
		// The creator flag is an INTEGER column, unlike the other fields, which are all TEXT.
		sFields.put(FIELD_HOME_CREATE, SQL_TYPE_INT);
		
	}
	
}
