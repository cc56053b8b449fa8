/*
 * Holds the device list it is given and, for any intent command and listener, returns the fixed
 * code 20000 without reading either argument or calling the listener.
 */
package com.branoro.msmartssk.mideavoice.proxy;

import com.branoro.msmartssk.common.datas.voice.CommandTemplete;
import com.branoro.msmartssk.common.listener.MsmartRecognizerListener;

import java.util.List;
import java.util.Map;

public class ASRCommandProxy {

	private List<Map<String,Object>> mDeviceList;
	private static final String TAG = "ASRCommandProxy";
	
	public ASRCommandProxy(List<Map<String, Object>> deviceList) {
		mDeviceList = deviceList;
	}


	public int handleCommand(CommandTemplete.IntentCommand command ,MsmartRecognizerListener listener) {
		int errorCode = 20000;
		
		return errorCode;
	}
}
