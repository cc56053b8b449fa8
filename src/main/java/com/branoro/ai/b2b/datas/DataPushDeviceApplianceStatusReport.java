/*
 * Status report subtype that takes its appliance id parsing and message decryption unchanged from
 * DataPushDeviceReport.
 */
package com.branoro.ai.b2b.datas;

/**
 * json push body
 *
 */
public class DataPushDeviceApplianceStatusReport extends DataPushDeviceReport {
	private static final long		serialVersionUID	= -1193241516880338472L;
}
