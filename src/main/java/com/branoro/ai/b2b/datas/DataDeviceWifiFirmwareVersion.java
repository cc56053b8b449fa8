/*
 * Holds a Wi-Fi module firmware version and its download URL, and renders the version as the
 * comma-separated body of a message. The no-argument and URL constructors start firmwareUrl as an
 * empty string, and the URL one keeps that default when given null. The copy constructor
 * duplicates every field.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.data.DataPhrase;

public class DataDeviceWifiFirmwareVersion extends DataPhrase {
	public String firmwareUrl = "";
	public byte hasNewVersion;
	public byte functionCode;
	public short hardwareAndProtocol;
	public byte version;
	public byte release_year;
	public byte release_weeks;
	public int framesOfFirmware;
	public static final int FRAME_SIZE = 512;

	public DataDeviceWifiFirmwareVersion(){
		firmwareUrl = "";
	}
	public DataDeviceWifiFirmwareVersion(DataDeviceWifiFirmwareVersion dd){
		firmwareUrl = dd.firmwareUrl;
		hasNewVersion = dd.hasNewVersion;
		framesOfFirmware = dd.framesOfFirmware;
		functionCode = dd.functionCode;
		hardwareAndProtocol = dd.hardwareAndProtocol;
		version = dd.version;
		release_weeks = dd.release_weeks;
		release_year =  dd.release_year;
	}

	public DataDeviceWifiFirmwareVersion(String url){
		if (url != null){
			firmwareUrl = url;
		}
	}
	/**
	 * Packs a two-digit decimal into BCD, with the tens digit in the high nibble and the ones
	 * digit in the low nibble: 42 gives (4<<4)|2 = 0x42.
	 */
	private byte toBcd(byte dec){
		return (byte)((dec/10 << 4) | dec % 10);
	}
	
	public String getBodyData() {
		StringBuffer sb = new StringBuffer();
		/*
		 Start Length(Byte) Message_Name
		 0     1            Function_Code
		 1     2            Hardware
		 3     1            Version
		 4     1            Release_Year
		 5     1            Release_Weeks
		 6     13           IP Address    全0x00
		 19    1            Health status
		*/
		sb.append(String.format("%02d,",functionCode));
		// Splits hardwareAndProtocol into two decimal parts, so 1203 gives 12 and 03. The byte
		// cast holds the quotient correctly only while it is at most 127.
		sb.append(String.format("%02d,",(byte)(hardwareAndProtocol/100)));
		sb.append(String.format("%02d,",(byte)(hardwareAndProtocol%100)));
		sb.append(String.format("%02d,",version));
		sb.append(String.format("%02d,",release_year));
		sb.append(String.format("%02d,",release_weeks));

		// Writes thirteen zero fields for the IP address, then the health-status field without a
		// trailing comma, for 20 fields in total.
		for (int i = 0 ; i < 13; i++){
			sb.append(String.format("%02d,",0x00));
		}
		sb.append(String.format("%02d",0x00));
		return sb.toString();
	}
	
	@Override
	public String toString(){
		return new StringBuffer()
		.append("DataDeviceWifiFirmwareVersion:")
		.append("functionCode:").append(String.valueOf(functionCode))
		.append(",hardwareAndProtocol:").append(String.valueOf(hardwareAndProtocol))
		.append(",version:").append(String.valueOf(version))
		.append(",release_year:").append(String.valueOf(release_year))
		.append(",release_weeks:").append(String.valueOf(release_weeks))		
		.append(",firmwareUrl:").append(firmwareUrl)		
		.toString();
	}
}
