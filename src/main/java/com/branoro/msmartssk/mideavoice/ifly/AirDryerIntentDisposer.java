/*
 * Turns a recognized voice Command into a UART control frame for a dehumidifier, and renders the
 * dehumidifier's state as reply text. assemblyUart calls autoComplete to settle the operand. While
 * the stored power is 0 it refuses everything except a power-on request. It then writes the
 * requested change into the passed MideaAirDryerState itself and serializes that whole state as
 * message type 2. A null return means no frame is built. getStateText builds its own text only
 * when the base class answers "未知".
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirDryerState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class AirDryerIntentDisposer extends IntentDisposer {

	public AirDryerIntentDisposer() {
		this.mDeviceType = -95;
	}
	
	@Override
	public byte[] assemblyUart(DataDeviceState realState, Command command) {
		byte uartData[] = null;
		if (null != realState && realState instanceof MideaAirDryerState && null != command) {
			// autoComplete has to run first, because it can replace an OPERAND_DEFAULT operand
			// with 2003, 2001 or 2004, and the power check and the switch below both read the
			// operand afterwards.
			autoComplete(command);
			
			int operand = command.getOperand();
			int operator = command.getOperator();
			// While power is 0, only operand 2004 with operator 1001 passes. For example, operand
			// 2003 yields ERROR_SET_PARAMETER_ON_POWER_OFF, and operand 2004 with operator 1002
			// yields ERROR_POWER_OFF_TO_POWER_OFF.
			if (((MideaAirDryerState) realState).getPower() == 0){
				if (operand != 2004) {
					command.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);
					return uartData;
				}
				
				if (operator != 1001) {
					command.setErrorCode(ExCode.ERROR_POWER_OFF_TO_POWER_OFF);
					return uartData;
				}
			}
			
			MideaAirDryerState dryerState =  (MideaAirDryerState) realState;
			switch (operand) {
			case 2004:
				if (operator == 1001) {
					dryerState.setPower((byte) 1);
				} else if (operator == 1002
						|| operator == 1008) {
					dryerState.setPower((byte) 0);
				} else {
					command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
					return uartData;
				}

				break;
			case 2001:
				if (operator == 1100) {
					Bundle bundle = command.getIntent().getBundleExtra(Command.VALUE);
					// Spoken levels 3000, 3001 and 3002 become fan bytes 40, 60 and 80. A missing
					// FANSPEED reads -1 and falls to the error branch.
					int fspespeed = bundle.getInt(Command.FANSPEED, -1);
					switch (fspespeed) {
					case 3000:
						dryerState.setFanspeed((byte) 40);
						break;
					case 3001:
						dryerState.setFanspeed((byte) 60);
						break;
					case 3002:
						dryerState.setFanspeed((byte) 80);
						break;
					default:
						command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
						return uartData;
					}
				} else {
					// Operators other than 1100 produce no frame here and set no error code.
					return uartData;
				}
				break;
			case 2003:
				Bundle bundle = command.getIntent().getBundleExtra(Command.VALUE);
				// A missing MODE reads 0, which matches none of 5011 to 5014, so it is rejected
				// when the operator is 1001 or 1100. With any other operator the mode is left as
				// it is and the current state is still sent.
				int mode = bundle.getInt(Command.MODE, 0);

				if (operator == 1001 || operator == 1100) {
					if (mode == 5011){//设定除湿
						dryerState.setMode((byte) 1);
					} else if (mode == 5012){//连续除湿
						dryerState.setMode((byte) 2);
					} else if (mode == 5013){//自动除湿
						dryerState.setMode((byte) 3);
					}else if (mode == 5014){//干衣除湿
						dryerState.setMode((byte) 4);
					} else {
						command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
						return uartData;
					}
				}

				break;
			case 2030: //负离子
				if (operator == 1001) {
					((MideaAirDryerState) realState).setAnion((byte) 64);
				} else if (operator == 1008
						|| operator == 1002
						|| operator == 1024) {
					((MideaAirDryerState) realState).setAnion((byte) 0);//关闭
				} else {
					command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
					return uartData;
				}
				break;
			default:
				break;
			}

			UartDataFormat format = new UartDataFormat();
			format.deviceType = mDeviceType;
			format.messageTypeCode = 2;
			// The message is the full state snapshot rather than only the changed field, so
			// operands without a case still send the unchanged state.
			format.message = dryerState.getBytes();

			uartData = format.toBytes();
		}

		return uartData;
	}
	
	@Override
	protected void autoComplete(Command command) {
		//命令为全空时自动补齐，如果什么都没有，则直接设置为控制电源
		List<Integer> domainInts = new ArrayList<Integer>();
		int operand = command.getOperand();
		Bundle bundle = command.getValue();
		// An empty operand is inferred in the order mode, then fan speed, then power. A value
		// bundle holding only FANSPEED 3001 gives operand 2001 and funcIds [2001], and an empty
		// bundle gives 2004.
		if (operand == Command.OPERAND_DEFAULT) {
			// 操作项为空的情况下，先检查模式，再检查风速
			int modeValue = bundle.getInt(Command.MODE, -1);
			int fanspeed = bundle.getInt(Command.FANSPEED, -1);

			if (modeValue != -1) {
				command.setOperand(2003);
				domainInts.add(2003);
			} else if (fanspeed != -1) {
				command.setOperand(2001);
				domainInts.add(2001);
			} else {
				command.setOperand(2004);
				domainInts.add(0, 2004);
			}
		} else {
			domainInts.add(operand);
		}
		
		command.setFuncIds(domainInts);
	}
	
	@Override
	public String getStateText(Command command, DataDeviceState realState) {
		String text = super.getStateText(command, realState);
		// Only the base class's "未知" is replaced. autoComplete reruns so that an empty operand
		// resolves to the same case assemblyUart used.
		if (text.equals("未知")) {
			autoComplete(command);
			
			StringBuilder sb = new StringBuilder();
			MideaAirDryerState dryerState = (MideaAirDryerState) realState;
			switch (command.getOperand()) {
			
			case 2003:
				//模式
				if (dryerState.getMode() == 3){
					sb.append("模式:自动除湿,");
				} else if (dryerState.getMode() == 1){
					sb.append("模式:设定除湿,");
				} else if (dryerState.getMode() == 2){
					sb.append("模式:连续除湿,");
				} else if (dryerState.getMode() == 4){
					sb.append("模式:干衣除湿,");
				}
				break;

			case 2004:
				//电源状态
				if (dryerState.getPower() == 1) {
					sb.append("打开");
				} else if (dryerState.getPower() == 0) {
					sb.append("关闭");
				}
				break;

			case 2001:
				//风速
				sb.append("风速：");
				if (dryerState.getFanspeed() == (byte) 80) {
					sb.append("高风，");
				} else if (dryerState.getFanspeed() == (byte) 60) {
					sb.append("中风，");
				} else if (dryerState.getFanspeed() == (byte) 40) {
					sb.append("低风，");
				}
				break;

			case 2014:
				// 当前湿度
				if (dryerState.getCurHumidity() >= 0) {
					sb.append("当前湿度：" + dryerState.getCurHumidity() + "%");
				}
				break;
			case 2015:
				// 水箱容量
				byte tankStatus = dryerState.getTankStatus();
				// A tank reading of 0 reports empty, 100 reports full, and 1 to 99 reports a
				// percentage. Values outside 0 to 100 add nothing.
				if (tankStatus == 0){
					sb.append("水箱缺水");
				} else if (tankStatus == 100){
					sb.append("水箱已满");
				} else if (tankStatus > 0 && tankStatus < 100){
					sb.append("水箱水量：" + dryerState.getTankStatus()+ "%");
				}
				break;

			case 2030: //负离子
				if (dryerState.getAnion() == 0) {
					sb.append("负离子：关闭，");
				} else if (dryerState.getAnion() == 64) {
					sb.append("负离子：打开，");
				}
				break;

			default:
				sb.append("未知");
			}

			text = sb.toString();
		}
		
		return text;
	}
}
