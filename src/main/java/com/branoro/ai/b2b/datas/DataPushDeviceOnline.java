/*
 * Device message carrying an appliance id, which the online and offline status subclasses fill in
 * their parseBody.
 */
package com.branoro.ai.b2b.datas;

/**
 * json push body
 *
 */
public class DataPushDeviceOnline extends DataPushDeviceMsg {
	private static final long		serialVersionUID	= -921852317896672037L;
	
	public String mApplianceId;
}
