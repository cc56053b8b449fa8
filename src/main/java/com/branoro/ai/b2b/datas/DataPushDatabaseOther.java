/*
 * Subclass of DataPushDatabaseMsg that declares no fields or behavior of its own.
 */
package com.branoro.ai.b2b.datas;

/**
 * json push body
 *
 */
public class DataPushDatabaseOther extends DataPushDatabaseMsg {
	/**
	 * Pins the serialization version for this class.
	 */
	private static final long		serialVersionUID	= 1L;
}
