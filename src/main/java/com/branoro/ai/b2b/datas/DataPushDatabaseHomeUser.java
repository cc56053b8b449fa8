/*
 * Base for the home-user pushes, adding only a serialization version id to DataPushDatabaseMsg.
 */
package com.branoro.ai.b2b.datas;

/**
 * json push body
 *
 */
public class DataPushDatabaseHomeUser extends DataPushDatabaseMsg {
	private static final long		serialVersionUID	= -8866305404081693211L;
}
