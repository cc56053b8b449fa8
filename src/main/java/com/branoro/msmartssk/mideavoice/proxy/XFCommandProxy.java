/*
 * Turns an ifly device command into device control messages or a text status answer and reports
 * the outcome to a MsmartRecognizerListener. Both handlers match the command's plain text and
 * appliance type against mDeviceList with FucUtil.matchObject. handleCommand builds UART data for
 * each matched device through an IntentDisposer, then either stores the state under "tempState" in
 * the device map or sends the data through DeviceStateManager. handleQueryCommand asks the
 * disposer for state text and joins the text of all devices. Each device map is read for
 * "deviceID", "data", "isOnline", "deviceName", "isCurrent" and "tempState".
 */
package com.branoro.msmartssk.mideavoice.proxy;

import com.google.gson.Gson;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.common.datas.DataUtil;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.exception.ExCode;
import com.branoro.msmartssk.common.exception.RecognitionError;
import com.branoro.msmartssk.common.listener.MsmartRecognizerListener;
import com.branoro.msmartssk.mideavoice.ifly.HoodIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.IntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.RefrigeratorIntentDisposer;
import com.branoro.msmartssk.mideavoice.utility.DeviceControlIntent;
import com.branoro.msmartssk.mideavoice.utility.FucUtil;
import com.branoro.msmartssk.mideavoice.utility.TextCorrectProcess;
import com.branoro.msmartssk.openapi.device.DeviceStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 功能描述：讯飞语音命令处理类<br>
 */
public class XFCommandProxy {

	/**
	 * Read by both handlers. handleCommand adds or removes "tempState" in the matched maps, so a
	 * cached state carries over to later commands.
	 */
	public List<Map<String, Object>> mDeviceList;
	private static final String TAG = "DeviceStateManager";

	public XFCommandProxy(List<Map<String, Object>> deviceList) {
		mDeviceList = deviceList;
	}

	/**
	 * Returns SUCCESS_RECOGNITION whenever at least one device matched, even if every device then
	 * failed. Per-device failures reach the listener only as onError calls, made after
	 * onRecognizerResult. A null command or appliance 0 returns ERROR_RECOGNITION_FAILED, and no
	 * match returns RECOGNITION_SUCCESS_NOT_MATCHED_DEVICE.
	 */
	public int handleCommand(com.branoro.msmartssk.mideavoice.ifly.Command command, MsmartRecognizerListener listener) {

		int errorCode = ExCode.SUCCESS_RECOGNITION;

		if (command == null) {
			RecognitionError error = new RecognitionError(ExCode.ERROR_RECOGNITION_FAILED, ExCode.getMessage(ExCode.ERROR_RECOGNITION_FAILED),null);
			if (listener != null) {
				listener.onError(error);
			}
			errorCode = ExCode.ERROR_RECOGNITION_FAILED;
		} else {
			
			// 语义
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("resultJson", command.getResultJson());
			resultMap.put("recognitionTimeCost", String.valueOf(command.getTimeCost()));
			resultMap.put("asrScore", command.getScore());
			resultMap.put("plainText", TextCorrectProcess.correctPlainText(command.getPlainText()));
			resultMap.put("domain", "house.device.control");
			resultMap.put("dataType", "text");

			// The listener still gets the result map before the UNKOWN_OBJECT error, but the
			// returned code is ERROR_RECOGNITION_FAILED, not the object error.
			if (command.getAppliance() == 0) {
				RecognitionError error = new RecognitionError(ExCode.ERROR_RECOGNITION_UNKOWN_OBJECT,ExCode.getMessage(ExCode.ERROR_RECOGNITION_UNKOWN_OBJECT), null);
				if(listener!=null){
					listener.onRecognizerResult(resultMap);
					listener.onError(error);
				}
				errorCode = ExCode.ERROR_RECOGNITION_FAILED;
			} else {
				// Narrowing keeps only the low 8 bits, and values above 127 become negative bytes.
				byte deviceType = (byte) command.getAppliance();

				// 从设备列表中匹配出所要操作的设备Map
				List<Map<String, Object>> matchDevices = FucUtil.matchObject(mDeviceList, command.getPlainText(),deviceType);

				if (matchDevices == null || matchDevices.size() == 0) {
					errorCode = ExCode.RECOGNITION_SUCCESS_NOT_MATCHED_DEVICE;
					if (listener != null) {
						listener.onRecognizerResult(resultMap);
						RecognitionError error = new RecognitionError(
								ExCode.RECOGNITION_SUCCESS_NOT_MATCHED_DEVICE,ExCode.getMessage(ExCode.RECOGNITION_SUCCESS_NOT_MATCHED_DEVICE),
								null);
						error.deviceType = deviceType;
						listener.onError(error);
					}
				} else {

					if (matchDevices != null) {
						LogUtils.d(TAG,"语音命令匹配到设备："+ matchDevices.size() + "个");
					}
					
					List<DeviceControlIntent> intentLists = new ArrayList<DeviceControlIntent>();
					List<RecognitionError> errorList = new ArrayList<RecognitionError>();
					
					// 首先从匹配列表中筛选当前设备(isCurrent)，没有则使用全部匹配设备
					List<Map<String,Object>> tempMatchDevices = new ArrayList<Map<String,Object>>();					
					// Example: of three matches, one with isCurrent true gives a one-device list;
					// a missing or false flag is skipped.
					for (int i = 0; i < matchDevices.size(); i++) {											
						Boolean isCurrent =  (Boolean) matchDevices.get(i).get("isCurrent");
						if(isCurrent!=null && isCurrent){
							tempMatchDevices.add(matchDevices.get(i));	
						}
					}

					// When no match is flagged current, the command goes to every matched device.
					if( tempMatchDevices.size() <= 0 ){
						
						tempMatchDevices = matchDevices;
					}
					
					for (int i = 0; i < tempMatchDevices.size(); i++) {
						// 组包
						String deviceID = (String) tempMatchDevices.get(i).get("deviceID");
						byte[] tempMatchData = (byte[]) tempMatchDevices.get(i).get("data");
						// Each matched map must hold a Boolean under "isOnline"; unboxing a
						// missing value throws.
						boolean isOnline = (Boolean) tempMatchDevices.get(i).get("isOnline");
						
						// 离线返回
						if( !isOnline ){
							
							RecognitionError error =new RecognitionError(ExCode.RECOGNITION_SUCCESS_DEVICE_OFFLINE,ExCode.getMessage(ExCode.RECOGNITION_SUCCESS_DEVICE_OFFLINE),deviceID);
							error.deviceType = deviceType;
							errorList.add(error);
							continue;
						}
						
						// 没有设备状态数据
						if (tempMatchData == null) {
							RecognitionError error = new RecognitionError(ExCode.ERROR_RECOGNITION_UNVALID_PARAMS,ExCode.getMessage(ExCode.ERROR_RECOGNITION_UNVALID_PARAMS),deviceID);
							error.deviceType = deviceType;
							errorList.add(error);
							continue;
						}	
						
						// The test depends only on deviceType, so an unsupported type adds one
						// error at the first online device that has data and stops the whole loop.
						if (!FucUtil.isRecognitionSupportType(deviceType)) {
							RecognitionError error = new RecognitionError(ExCode.ERROR_UNSUPPORT_DEVICETYPE,ExCode.getMessage(ExCode.ERROR_UNSUPPORT_DEVICETYPE), deviceID);
							error.deviceType = deviceType;
							errorList.add(error);
							break;
						}		
						
						if( isOnline && tempMatchData != null ){
							byte[] data = null;
							// 获取当前的state 解析data
							DataDeviceState tempState = (DataDeviceState) tempMatchDevices.get(i).get("tempState");
							DataDeviceState tempState2 = DataUtil.fromUartData(tempMatchData);
							if( tempState == null ){
								tempState = tempState2;
							}
							IntentDisposer disposer = FucUtil.getIntentDisposer(deviceType);
							data = disposer.assemblyUart(tempState,command);
							// A null result means no data could be built. The command's error code
							// is checked against three known codes in order, and any other value
							// reports UNVALID_PARAMS.
							if (data == null) {
								RecognitionError error;
								if( command.getErrorCode() == ExCode.ERROR_RECOGNITION_COMMAND_ERROR ){
									error = new RecognitionError(ExCode.ERROR_RECOGNITION_COMMAND_ERROR, ExCode.getMessage(ExCode.ERROR_RECOGNITION_COMMAND_ERROR), deviceID);
									error.deviceType = deviceType;
								}else if( command.getErrorCode() == ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF ){
									error = new RecognitionError(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF, ExCode.getMessage(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF), deviceID);
									error.deviceType = deviceType;
								}else if( command.getErrorCode() == ExCode.ERROR_POWER_OFF_TO_POWER_OFF ){
									error = new RecognitionError(ExCode.ERROR_POWER_OFF_TO_POWER_OFF, ExCode.getMessage(ExCode.ERROR_POWER_OFF_TO_POWER_OFF), deviceID);
									error.deviceType = deviceType;
								}else{
									error = new RecognitionError(ExCode.ERROR_RECOGNITION_UNVALID_PARAMS,ExCode.getMessage(ExCode.ERROR_RECOGNITION_UNVALID_PARAMS),deviceID);
									error.deviceType = deviceType;
								}					
								errorList.add(error);
								continue;
							}
							// A cached state is not sent. It is stored back under "tempState" so
							// the next command builds on it, and the intent carries this state
							// instead of a message id.
							if( tempState.isCache() ){
								
								tempMatchDevices.get(i).put("tempState", tempState);								
								
								List funcIds = command.getFuncIds();
								DeviceControlIntent intent = new DeviceControlIntent();
								intent.deviceId = deviceID;
								intent.funcIds = funcIds;
								intent.deviceType = deviceType;
								intent.tempState = tempState;
								intent.deviceName = (String) tempMatchDevices.get(i).get("deviceName");
								intentLists.add(intent);		
								LogUtils.d(TAG, "组包成功，缓存命令 deviceID=" + deviceID+",funcIds="+new Gson().toJson(funcIds));
								
							}else{
								// Dropping the cached state makes the next command start again
								// from the device's own data.
								tempMatchDevices.get(i).remove("tempState");
								// For hood disposers the same data is sent one extra time with a
								// one-second pause before the send below, so the device receives
								// it twice.
								if( disposer instanceof HoodIntentDisposer ){				
									DeviceStateManager.getInstance().sendDataMessage(deviceID, (short) (new Random().nextInt(10000) + 1), data, false);
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
								}
								// For refrigerator operand 2003 with mode 5084, the data is
								// likewise sent an extra time with a 1.5-second pause before the
								// send below.
								if( disposer instanceof RefrigeratorIntentDisposer 
										&& command.getOperand() == 2003 ){
									
									int mode = command.getValue().getInt("mode", 0);
									if( mode == 5084 ){
										DeviceStateManager.getInstance().sendDataMessage(deviceID, (short) (new Random().nextInt(10000) + 1), data, false);
										try {
											Thread.sleep(1500);
										} catch (Exception e) {
										}
									}
								}
								
								// The message id is random from 1 to 10000, which fits in a short.
								int messageID = DeviceStateManager.getInstance().sendDataMessage(deviceID, (short) (new Random().nextInt(10000) + 1), data, false);
								// A positive id is reported as an intent carrying that id, and -1
								// adds ERROR_SEND_MESSAGE_FAILED. Any other non-positive value is
								// neither reported nor recorded.
								if (messageID > 0) {
									List funcIds = command.getFuncIds();
									DeviceControlIntent intent = new DeviceControlIntent();
									intent.deviceId = deviceID;
									intent.messageId = (short) messageID;
									intent.funcIds = funcIds;
									intent.deviceType = deviceType;
									intent.deviceName = (String) tempMatchDevices.get(i).get("deviceName");
									intentLists.add(intent);
									LogUtils.d(TAG, "组包成功，发送控制命令 deviceID="+ deviceID + ",messageId=" + messageID+",funcIds="+new Gson().toJson(funcIds));
								} else if( messageID == -1 ){
									RecognitionError error = new RecognitionError(ExCode.ERROR_SEND_MESSAGE_FAILED,ExCode.getMessage(ExCode.ERROR_SEND_MESSAGE_FAILED),deviceID);
									errorList.add(error);
								}
							}						
						}
					}

					// Holds one DeviceControlIntent for each device that was sent or cached. It
					// can be empty when every device failed, and the code is still
					// SUCCESS_RECOGNITION.
					resultMap.put("data", intentLists);
					errorCode = ExCode.SUCCESS_RECOGNITION;

					if(listener != null ){				
						listener.onRecognizerResult(resultMap);
						for(RecognitionError e : errorList){
							listener.onError(e);
						}
					}
				}
			}
		}
		return errorCode;
	}

	/**
	 * Builds one text answer for all matched devices, without the isCurrent filter used for
	 * control. Unlike handleCommand, appliance 0 reports only the error with no result map, and
	 * the map carries no resultJson. Returns SUCCESS_RECOGNITION once any device matched.
	 */
	public int handleQueryCommand(com.branoro.msmartssk.mideavoice.ifly.Command command,MsmartRecognizerListener listener) {

		int errorCode = ExCode.ERROR_RECOGNITION_FAILED;

		if (command == null) {
			RecognitionError error = new RecognitionError(ExCode.ERROR_RECOGNITION_FAILED, ExCode.getMessage(ExCode.ERROR_RECOGNITION_FAILED),null);
			if (listener != null) {
				listener.onError(error);
			}
			errorCode = ExCode.ERROR_RECOGNITION_FAILED;
		} else {

			if (command.getAppliance() == 0) {
				RecognitionError error = new RecognitionError(ExCode.ERROR_RECOGNITION_UNKOWN_OBJECT, ExCode.getMessage(ExCode.ERROR_RECOGNITION_UNKOWN_OBJECT),null);
				if (listener != null) {
					listener.onError(error);
				}
				errorCode = ExCode.ERROR_RECOGNITION_FAILED;
			} else {

				// 语义
				Map<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put("recognitionTimeCost", String.valueOf(command.getTimeCost()));
				resultMap.put("asrScore", command.getScore());
				resultMap.put("plainText", TextCorrectProcess.correctPlainText(command.getPlainText()));
				resultMap.put("domain", "house.device.query");

				byte deviceType = (byte) command.getAppliance();

				// 从设备列表中匹配出所要操作的设备Map
				List<Map<String, Object>> matchDevices = FucUtil.matchObject(mDeviceList, command.getPlainText(),deviceType);

				if (matchDevices == null || matchDevices.size() == 0) {
					errorCode = ExCode.RECOGNITION_SUCCESS_NOT_MATCHED_DEVICE;
					if (listener != null) {
						listener.onRecognizerResult(resultMap);
						RecognitionError error = new RecognitionError(ExCode.RECOGNITION_SUCCESS_NOT_MATCHED_DEVICE, ExCode.getMessage(ExCode.RECOGNITION_SUCCESS_NOT_MATCHED_DEVICE),null);
						error.deviceType = deviceType;
						listener.onError(error);
					}
				} else {

					if (matchDevices != null) {
						LogUtils.d(TAG,"语音命令匹配到设备："+ matchDevices.size() + "个");
					}
					
					// Device sentences are appended without separators. Example: an offline device
					// A and a device B whose state text is T give "A已离线。BT".
					StringBuilder sb = new StringBuilder();					
					for (int i = 0; i < matchDevices.size(); i++) {

						String deviceID = (String) matchDevices.get(i).get("deviceID");
						byte[] tempState = (byte[]) matchDevices.get(i).get("data");
						boolean isOnline = (Boolean) matchDevices.get(i).get("isOnline");
						
						if( !isOnline ){
							String info = matchDevices.get(i).get("deviceName") + "已离线。";
							sb.append(info);									
							continue;
						}	
						
						if (tempState == null) {
							
							String info = matchDevices.get(i).get("deviceName") + "在线，您问询的状态未知。";
							sb.append(info);	
							continue;
						}	
						
						if( isOnline && tempState != null ){
							// 获取当前的state 解析data
							DataDeviceState currState = (DataDeviceState) matchDevices.get(i).get("tempState");
							DataDeviceState currState2 = DataUtil.fromUartData(tempState);
							if( currState == null ){
								currState = currState2;
							}
							// When neither a cached state nor a parsed one exists, the
							// unknown-state sentence is used instead of calling a disposer.
							if( currState == null ){
								String info = matchDevices.get(i).get("deviceName") + "在线，您问询的状态未知。";
								sb.append(info);									
								continue;
							}
							// The disposer is chosen from the parsed state's own device type, not
							// from the command's appliance type as in handleCommand.
							IntentDisposer disposer = FucUtil.getIntentDisposer(currState.getDeviceType());
							String info = disposer.getStateText(command, currState);
							// The disposer's "未知" answer is replaced by the full unknown-state
							// sentence with the device name.
							if( "未知".equals(info) ){
								info = matchDevices.get(i).get("deviceName") + "在线，您问询的状态未知。";
								sb.append(info);									
								continue;
							}
							// Any other state text is prefixed with the device name.
							info = matchDevices.get(i).get("deviceName") + info;
							sb.append(info);
						}
					}
					resultMap.put("dataType", "text");
					resultMap.put("data", sb.toString());
					errorCode = ExCode.SUCCESS_RECOGNITION;
					
					if (listener != null) {
						listener.onRecognizerResult(resultMap);
					}
				}
			}
		}
		return errorCode;
	}
}
