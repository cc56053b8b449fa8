/*
 * Builds SQLite statements as plain strings for the table classes that extend it. Those subclasses
 * pass their ordered column maps to createTable. The other helpers wrap single table names into
 * drop, rename and copy statements. No statement is run here; callers execute the returned text.
 */
package com.branoro.ai.b2b.content;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TableBase {

	/**
	 * Most type and keyword constants carry their own padding spaces, because they are
	 * concatenated straight onto column names without separators.
	 */
	public static final String SQL_TYPE_INT = " INTEGER ";
	public static final String SQL_TYPE_BYTE = " BYTE ";
	public static final String SQL_TYPE_BLOB = " BLOB ";
	public static final String SQL_TYPE_TEXT = " TEXT ";
	public static final String SQL_TYPE_NUMERIC = " NUMERIC ";
	public static final String SQL_TYPE_TIME = "TIME";
	public static final String SQL_TYPE_DATE = "DATETIME";
	public static final String SQL_ATTRIBUTE_PRIMARY_KEY = " PRIMARY KEY ";
	public static final String SQL_ASC = "ASC"; // 升序
	public static final String SQL_DESC = "DESC"; // 降序
	public static final String SQL_LIMIT = "LIMIT";
	public static final String SQL_OFFSET = "OFFSET";
	public static final String SQL_FROM = "FROM ";
	public static final String SQL_DEFALUT = "DEFAULT";
	public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS ";
	public static final String SQL_ALTER_TABLE = " ALTER TABLE ";
	public static final String SQL_RENAME_TO = "  RENAME TO  ";
	public static final String SQL_INSERT_INTO = "INSERT INTO ";
	public static final String SQL_SELECT = " SELECT ";
	public static final String SQL_COMMA = " , ";
	public static final String SQL_SEMICOLON = " ; ";
	public static final String SQL_CREATE_TABLE = "CREATE TABLE ";
	public static final String SQL_BRACKET_LEFT = " ( ";
	public static final String SQL_BRACKET_RIGHT = " ) ";

	/**
	 * Emits each key followed directly by its type string, in the map's iteration order. With a
	 * LinkedHashMap the column order matches insertion order. For example, {_id: " INTEGER
	 * PRIMARY KEY ", title: " TEXT "} and table T give "CREATE TABLE T ( _id INTEGER  PRIMARY KEY
	 * , title TEXT  ) ". No semicolon is appended here.
	 */
	protected static String createTable(String table, Map<String, String> fields) {
		StringBuilder strBuilder = new StringBuilder();
		Set<String> fieldsSet = fields.keySet();
		strBuilder.append(SQL_CREATE_TABLE);
		strBuilder.append(table);
		strBuilder.append(SQL_BRACKET_LEFT);
		Iterator<String> it = fieldsSet.iterator();
		String field = null;
		while (it.hasNext()) {
			field = it.next();
			strBuilder.append(field);
			strBuilder.append(fields.get(field));
			// The separator goes only between columns, so there is no trailing comma. An empty map
			// yields just the two brackets.
			if (it.hasNext()) {
				strBuilder.append(SQL_COMMA);
			}
		}
		strBuilder.append(SQL_BRACKET_RIGHT);

		return strBuilder.toString();
	}
	protected static String dropTable(String table){
		return SQL_DROP_TABLE + table + SQL_SEMICOLON;
	}
	protected static String renameTable(String oldTableName, String newTableName) {
		return SQL_ALTER_TABLE + oldTableName + SQL_RENAME_TO + newTableName + SQL_SEMICOLON;
	}

	/**
	 * SELECT * fills the target by column position, so both tables need the same number and order
	 * of columns.
	 */
	protected static String copyTable(String targetTableName, String sourceTableName) {
		return SQL_INSERT_INTO + targetTableName + SQL_SELECT + "* " + SQL_FROM + sourceTableName + SQL_SEMICOLON;
	}
}
