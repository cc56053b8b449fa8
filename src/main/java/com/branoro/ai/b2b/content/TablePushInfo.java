/*
 * Describes the push-message table: its columns, its content URI, a CLEAR sub-path and the column
 * map passed to TableBase.createTable.
 */
package com.branoro.ai.b2b.content;

import android.net.Uri;

import java.util.LinkedHashMap;

public class TablePushInfo extends TableBase implements MideaContent {

	public static final String TABLE_NAME = "Table_Push_info";
	public static final String FIELD_ID = "_id"; 
	public static final String FIELD_USER_ID = "user_id"; 
	public static final String FIELD_MSG = "msg";
	public static final String FIELD_RECEIVE_TIME = "receive_time";
	public static final String FIELD_IS_READ = "is_read";
	public static final String FIELD_ACCEPT_TYPE= "receive_type";// 收到消息类型 ：0：邮件1：polling推送

	public static final Uri URI_TABLE_PUSH_INFO = Uri.withAppendedPath(CONTENT_URI, TABLE_NAME);

	public static final Uri URI_CLEAR_DATA = Uri.withAppendedPath(URI_TABLE_PUSH_INFO, "CLEAR"); //清空数据接口
	
	/**
	 * Unlike the other table classes, this map is public, so classes outside the package can reach
	 * it directly.
	 */
	public static LinkedHashMap<String, String> sFields = new LinkedHashMap<>();
	static {
		sFields.put(FIELD_ID, SQL_TYPE_INT + SQL_ATTRIBUTE_PRIMARY_KEY);
		sFields.put(FIELD_USER_ID, SQL_TYPE_TEXT);
		sFields.put(FIELD_MSG, SQL_TYPE_TEXT);
		sFields.put(FIELD_RECEIVE_TIME, SQL_TYPE_TEXT);
		sFields.put(FIELD_IS_READ, SQL_TYPE_TEXT);
		// receive_type is an INTEGER holding 0 for mail and 1 for polling push; the read flag
		// stays TEXT.
		sFields.put(FIELD_ACCEPT_TYPE, SQL_TYPE_INT);
	}
	
}
