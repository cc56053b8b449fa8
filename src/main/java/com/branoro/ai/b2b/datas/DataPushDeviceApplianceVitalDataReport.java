/*
 * Vital data report subtype that takes its parsing and decryption unchanged from
 * DataPushDeviceReport.
 */
package com.branoro.ai.b2b.datas;

/**
 * json push body
 *
 */
public class DataPushDeviceApplianceVitalDataReport extends DataPushDeviceReport {
	private static final long		serialVersionUID	= -994985458125982208L;
}
