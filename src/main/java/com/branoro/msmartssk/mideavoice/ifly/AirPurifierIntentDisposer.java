/*
 * Turns a recognized voice Command into a UART frame for an air purifier, and renders the
 * purifier's state as reply text. assemblyUart settles the operand through autoComplete and allows
 * only power-on while power is 0. It then writes the change into the passed MideaAirPurifierState
 * and serializes the whole state as message type 2. An explicit fan speed depends on the stored
 * mode, and relative speed steps are also supported. getStateText returns "未知" whenever it has
 * nothing to add.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirPurifierState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class AirPurifierIntentDisposer extends IntentDisposer {

	public AirPurifierIntentDisposer() {
		mDeviceType = -4;
	}
	
	@Override
	public byte[] assemblyUart(DataDeviceState realState, Command command) {
		byte[] uartData = null;
		if (null != realState && realState instanceof MideaAirPurifierState && null != command) {
			autoComplete(command);
			
			int operator = command.getOperator();
			int operand = command.getOperand();
			// While power is 0, only operand 2004 with operator 1001 gets through. Every other
			// pair returns null with one of the two power error codes.
			if (((MideaAirPurifierState) realState).getPower() == 0){
				if (operand != 2004) {
					command.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);
					return uartData;
				}
				
				if (operator != 1001) {
					command.setErrorCode(ExCode.ERROR_POWER_OFF_TO_POWER_OFF);
					return uartData;
				}
			}
			
			switch (operand) {
			case 2004:
				if (operator == 1001) {
					((MideaAirPurifierState) realState).setPower((byte) 1);
				} else if (operator == 1008
						|| operator == 1002) {
					((MideaAirPurifierState) realState).setPower((byte) 0);
				} else {
					command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
					return uartData;
				}
				break;
			case 2001:
				if (operator == 1100) {
					Bundle bundle = command.getIntent().getBundleExtra(Command.VALUE);
					int fanspeed = bundle.getInt(Command.FANSPEED, -1);
					int mode = ((MideaAirPurifierState) realState).getMode();
					
					// An explicit speed is accepted only in mode 32. For example, mode 16 with
					// FANSPEED 3001 is rejected before the speed switch runs, while a missing
					// FANSPEED (-1) fails in the switch instead.
					if (fanspeed != -1 && mode != (byte) 32) {
						command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
						return uartData;
					}
					
					// Spoken levels 3000, 3001, 3002, 3004 and 3005 become fan bytes 40, 60, 80,
					// 102 and 20.
					switch (fanspeed) {
					case 3000:
						((MideaAirPurifierState) realState).setFanspeed((byte) 40);
						break;
					case 3001:
						((MideaAirPurifierState) realState).setFanspeed((byte) 60);
						break;
					case 3002:
						((MideaAirPurifierState) realState).setFanspeed((byte) 80);
						break;
					case 3004://自动风
						((MideaAirPurifierState) realState).setFanspeed((byte) 102);
						break;
					case 3005://静音风
						((MideaAirPurifierState) realState).setFanspeed((byte) 20);
						break;
					default:
						command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
						return uartData;
					}

				} else if (operator == 1003) {
					// Steps up by 20 only while the speed is below 80: 20→40, 40→60 and 60→80,
					// while 80 and 102 stay. Neither step checks the mode, unlike an explicit
					// speed.
					if (((MideaAirPurifierState) realState).getFanspeed() < 80) {
						((MideaAirPurifierState) realState).setFanspeed((byte) (((MideaAirPurifierState) realState).getFanspeed() + 20));
					}
				} else if (operator == 1004) {
					// Steps down by 20 only from above 20 up to 80: 80→60, 40→20, and 20, 101 and 102 stay.
					if (((MideaAirPurifierState) realState).getFanspeed() > 20 && ((MideaAirPurifierState) realState).getFanspeed() <= 80) {
						((MideaAirPurifierState) realState).setFanspeed((byte) (((MideaAirPurifierState) realState).getFanspeed() - 20));
					}
				}

				break;
			case 2003:
				Bundle bundle = command.getIntent().getBundleExtra(Command.VALUE);
				// A missing MODE reads -1 and is rejected for operators 1001 and 1100. Modes 5004,
				// 5008 and 5007 map to mode bytes 16, 32 and 48, and 32 is the mode that allows
				// explicit fan speeds.
				int mode = bundle.getInt(Command.MODE, -1);

				if (operator == 1001
						|| operator == 1100) {
					if (mode == 5004) {
						((MideaAirPurifierState) realState).setMode((byte) 16);
					} else if (mode == 5008) {
						((MideaAirPurifierState) realState).setMode((byte) 32);
					} else if (mode == 5007) {
						((MideaAirPurifierState) realState).setMode((byte) 48);
					} else {
						command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
						return uartData;
					}

				}

				break;
			case 2030: //负离子
				if (operator == 1001) {
					((MideaAirPurifierState) realState).setAnion((byte) 64);
				} else if (operator == 1008
						|| operator == 1002
						|| operator == 1024) {
					((MideaAirPurifierState) realState).setAnion((byte) 0);//关闭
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
			// The whole state is serialized, so a stepped fan speed is sent along with every other
			// field. Operators that no case handles still send the unchanged state.
			format.message = realState.getBytes();
			format.messageTypeCode = 2;
			uartData = format.toBytes();
		}
		return uartData;
	}

	@Override
	protected void autoComplete(Command command) {
		List<Integer> domainInts = new ArrayList<Integer>();
		int operand = command.getOperand();
		Bundle bundle = command.getIntent().getBundleExtra(Command.VALUE);
		// An empty operand is inferred in the order mode, fan speed, unit, then power. Unit 6000
		// sets operand 2000 but leaves funcIds empty, and 6001 acts like a fan speed. Any other
		// unit leaves the operand at OPERAND_DEFAULT with no ids.
		if (operand == Command.OPERAND_DEFAULT) {
			int modeValue = bundle.getInt(Command.MODE, -1);
			int unit = bundle.getInt(Command.UNIT, -1);
			int fanspeed = bundle.getInt(Command.FANSPEED, -1);

			if (modeValue != -1) {
				command.setOperand(2003);
				domainInts.add(2003);
			} else if (fanspeed != -1) {
				command.setOperand(2001);
				if (!domainInts.contains(2001)) {
					domainInts.add(2001);
				}
			} else if (unit != -1) {
				if (unit == 6000) {
					command.setOperand(2000);
				} else if (unit == 6001) {
					command.setOperand(2001);
					if (!domainInts.contains(2001)) {
						domainInts.add(2001);
					}
				}
			} else {
				command.setOperand(2004);
				// An empty bundle, with none of MODE, FANSPEED or UNIT, gives operand 2004 and
				// funcIds [2004].
				domainInts.add(0,2004);
			}
		} else {
			domainInts.add(operand);
		}
		command.setFuncIds(domainInts);
	}
	
	@Override
	public String getStateText(Command command, DataDeviceState realState) {
		String text = super.getStateText(command, realState);
		// The base class's answer is kept unless it is "未知". autoComplete reruns so that an empty
		// operand resolves the same way it did in assemblyUart.
		if (text.equals("未知")) {
			autoComplete(command);
			StringBuilder sb = new StringBuilder();
			// realState must be a MideaAirPurifierState, since every branch casts it without a
			// check.
			switch (command.getOperand()) {
			case 2003:
				//模式
				sb.append("模式：");
				if (((MideaAirPurifierState) realState).getMode() == 16){
					sb.append("自动，");
				} else if (((MideaAirPurifierState) realState).getMode() == 32){
					sb.append("手动，");
				} else if (((MideaAirPurifierState) realState).getMode() == 48){
					sb.append("睡眠，");
				}
				break;

			case 2004:
				//电源状态
				if (((MideaAirPurifierState) realState).getPower() == 1) {
					sb.append("打开，");
				} else if (((MideaAirPurifierState) realState).getPower() == 0) {
					sb.append("关闭，");
				}
				break;

			case 2001:
				//风速
				sb.append("风速：");
				if (((MideaAirPurifierState) realState).getFanspeed() == (byte) 102) {
					sb.append("自动风，");
				} else if (((MideaAirPurifierState) realState).getFanspeed() == (byte) 101) {
					sb.append("固定风，");
				} else if (((MideaAirPurifierState) realState).getFanspeed() == (byte) 80) {
					sb.append("高风，");
				} else if (((MideaAirPurifierState) realState).getFanspeed() == (byte) 60) {
					sb.append("中风，");
				} else if (((MideaAirPurifierState) realState).getFanspeed() == (byte) 40) {
					sb.append("低风，");
				}else if (((MideaAirPurifierState) realState).getFanspeed() == (byte) 20) {
					sb.append("静音风，");
				}
				break;

			case 2030://负离子
				if (((MideaAirPurifierState) realState).getAnion() == 0) {
					sb.append("负离子：关闭，");
				} else if (((MideaAirPurifierState) realState).getAnion() == 64) {
					sb.append("负离子：打开，");
				}
				break;

			case 2018:
				// PM2.5
				sb.append("PM2.5：" + ((MideaAirPurifierState) realState).getPm25() + ",");
				break;
			case 2019:
				// tvoc
				sb.append("挥发性气体指数：" + ((MideaAirPurifierState) realState).getTvoc() + ",");
				break;
			default:
			}
			// Any case that appended nothing ends as "未知" rather than an empty string, such as an
			// unmatched mode byte or an unknown operand.
			if (sb.toString().isEmpty()) {
				text = "未知";
			} else {
				text = sb.toString() ;
			}
		}
		return text;
	}
}
