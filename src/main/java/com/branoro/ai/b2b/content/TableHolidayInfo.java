/*
 * Describes the holiday-notice table: its column names, its content URI and the ordered column map
 * from which TableBase.createTable builds its schema.
 */
package com.branoro.ai.b2b.content;

import android.net.Uri;

import java.util.LinkedHashMap;

public class TableHolidayInfo extends TableBase implements MideaContent {

	public static final String TABLE_NAME = "Table_Holiday_info";
	public static final String FIELD_ID = "_id"; 
	public static final String FIELD_TITLE = "title"; 
	public static final String FIELD_MESSAGE = "message"; 
	public static final String FIELD_START_TIME = "starttime";
	public static final String FIELD_END_TIME = "endtime";
	public static final String FIELD_URI = "uri";  
	public static final String FIELD_IS_READ = "is_read"; // 0:未读，1：已读
	public static final String FIELD_IS_CLICK = "is_click"; // 是否被点击过，0：未被点击，1：是被点击过的
	public static final String FIELD_RECEIVE_TIME = "receive_time";
	public static final String FIELD_IS_DELETE = "is_delete"; // 0:否，1：是

	public static final Uri URI_TABLE_HOLIDAY_INFO = Uri.withAppendedPath(CONTENT_URI, TABLE_NAME);

	
	/**
	 * Insertion order here, not the order of the constants above, fixes the column order of the
	 * created table; for instance, uri comes before message.
	 */
	protected static LinkedHashMap<String, String> sFields = new LinkedHashMap<>();
	static {
		sFields.put(FIELD_ID, SQL_TYPE_INT + SQL_ATTRIBUTE_PRIMARY_KEY);
		sFields.put(FIELD_TITLE, SQL_TYPE_TEXT);
		sFields.put(FIELD_URI, SQL_TYPE_TEXT);
		sFields.put(FIELD_MESSAGE, SQL_TYPE_TEXT);
		sFields.put(FIELD_START_TIME, SQL_TYPE_TEXT);
		sFields.put(FIELD_END_TIME, SQL_TYPE_TEXT);
		// The read and click flags are stored as TEXT even though they hold 0/1, while is_delete
		// is INTEGER.
		sFields.put(FIELD_IS_READ, SQL_TYPE_TEXT);
		sFields.put(FIELD_IS_DELETE, SQL_TYPE_INT);
		sFields.put(FIELD_RECEIVE_TIME, SQL_TYPE_TEXT);
		sFields.put(FIELD_IS_CLICK, SQL_TYPE_TEXT);
	}	
}
