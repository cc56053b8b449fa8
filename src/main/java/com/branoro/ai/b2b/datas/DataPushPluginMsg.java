/*
 * Wraps a DataPushMsg together with a one-byte device type. Constructors set neither, one or both.
 * toString nests the wrapped message's own output and prints "null" when none is attached.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.data.Data;

public class DataPushPluginMsg extends Data {

	private static final long serialVersionUID = 2604021753968590347L;
	/**
	 * A Java byte is signed, so it holds values from -128 to 127.
	 */
	public byte mDeviceType;
	public DataPushMsg mDataPush;

	public DataPushPluginMsg() {
	}

	public DataPushPluginMsg(byte deviceType) {
		mDeviceType = deviceType;
	}

	public DataPushPluginMsg(byte deviceType, DataPushMsg dataPush) {
		mDeviceType = deviceType;
		mDataPush = dataPush;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DataPushPluginMsg").append("<")
				.append(" mDeviceType:").append(mDeviceType)
				.append(", mDataPush:").append(mDataPush)
				.append(super.toString())
				.append(" >");

		return sb.toString();
	}
}
