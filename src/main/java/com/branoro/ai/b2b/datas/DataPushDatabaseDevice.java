/*
 * Device subtype of DataPushDatabaseMsg that adds only a serialization version id.
 */
package com.branoro.ai.b2b.datas;

/**
 * json push body
 *
 */
public class DataPushDatabaseDevice extends DataPushDatabaseMsg {
	private static final long		serialVersionUID	= 8834510960451075308L;
}
