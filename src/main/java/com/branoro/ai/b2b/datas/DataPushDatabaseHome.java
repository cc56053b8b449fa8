/*
 * Home subtype of DataPushDatabaseMsg that adds only a serialization version id.
 */
package com.branoro.ai.b2b.datas;

/**
 * json push body
 *
 */
public class DataPushDatabaseHome extends DataPushDatabaseMsg {
	private static final long		serialVersionUID	= 3434408479756301445L;
}
