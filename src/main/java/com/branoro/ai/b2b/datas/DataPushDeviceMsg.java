/*
 * Device subtype of DataPushMsg, separate from the database branch, adding only a version id.
 */
package com.branoro.ai.b2b.datas;

/**
 * json push body
 *
 */
public class DataPushDeviceMsg extends DataPushMsg {
	private static final long		serialVersionUID	= 2872375689636279712L;
}
