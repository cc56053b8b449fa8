/*
 * Handles voice commands for a drum washing machine. It resolves the target function, writes power
 * or work-status changes directly onto the MideaDurmWasherState it receives, and sends that
 * state's full byte image as a UART frame. It also renders the state as Chinese text. autoComplete
 * maps bundle keys and operators to an operand and runs first in both assemblyUart and
 * getStateText, since both switch on the operand it leaves. Only operands 2004 and 2011 can be
 * sent. The other operands autoComplete can infer are described by getStateText but refused by
 * assemblyUart.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.content.Intent;
import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaDurmWasherState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚筒洗衣机智能解析器
 */
public class DurmWasherIntentDisposer extends IntentDisposer {

	public DurmWasherIntentDisposer() {
		// Device type written into each frame that assemblyUart builds.
		mDeviceType = -37;
	}

	/**
	 * Returns null with no error code when dataState is not a MideaDurmWasherState or command is
	 * null. It expects a non-null "value" bundle on the Intent, because that bundle is read
	 * directly.
	 */
	@Override
	public byte[] assemblyUart(DataDeviceState dataState, Command command) {
		byte[] msgBytes = null;

		if (dataState != null && (dataState instanceof MideaDurmWasherState) && command != null) {
			MideaDurmWasherState dataWasherState = (MideaDurmWasherState) dataState;

			autoComplete(command);

			int operator = command.getOperator();
			int operand = command.getOperand();
			Intent intent = command.getIntent();
			Bundle bundle = intent.getBundleExtra("value");
			int number = bundle.getInt("number", -1);
			int unit = bundle.getInt("unit", -1);

			// With power 0, only operand 2004 combined with operator 1001 gets past this check.
			if (dataWasherState.getPower() == 0) {
				// 如果洗衣机处于关闭状态，则只识别打开指令
				if (2004 != operand) {
					command.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);
					return msgBytes;
				} else if (1001 != operator) {
					command.setErrorCode(ExCode.ERROR_POWER_OFF_TO_POWER_OFF);
					return msgBytes;
				}
			}

			switch (operand) {
				case 2004:
					// Clears the cache flag and sets the power field on the passed state object
					// itself, so the getBytes() call below serializes the new value.
					dataWasherState.setCache(false);
					if (1001 == operator) {
						dataWasherState.setPower((byte) 1);
					} else if (1002 == operator) {
						dataWasherState.setPower((byte) 0);
					} else {
						command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
						return msgBytes;
					}
				break;
				case 2011:
					dataWasherState.setCache(false);
					// Operators 1007, 1009 and 1010 set work status 1, and 1006 sets it to 0.
					// Other operators get a recognition error, including 1008, which autoComplete
					// maps to this operand.
					if (1007 == operator || 1010 == operator || 1009 == operator){
						dataWasherState.setWorkStatus((byte) 1);
					}else if(1006 == operator){
						dataWasherState.setWorkStatus((byte) 0);
					} else {
						command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
						return msgBytes;
					}
					break;
				default:
					command.setErrorCode(ExCode.ERROR_COMMAND_UNSUPPORT);
					return msgBytes;
			}

			UartDataFormat uartDataFormat = new UartDataFormat();
			uartDataFormat.deviceType = mDeviceType;
			// The message is the whole state serialized after the edit above rather than a
			// per-command payload, so every other field is resent at its stored value.
			msgBytes = dataState.getBytes();
			uartDataFormat.message = msgBytes;
			uartDataFormat.messageTypeCode = 2;

			msgBytes = uartDataFormat.toBytes();
		}
		return msgBytes;
	}

	/**
	 * When operand is 0, it checks mode, then unit (6000, 6005, 6006), then general (29001,
	 * 29002), then the operator, and the first match decides. A command that matches nothing
	 * becomes 2004. Exactly one id, the final operand, is stored as the function id list.
	 */
	@Override
	protected void autoComplete(Command command) {

		List<Integer> ids = new ArrayList<Integer>();
		int operand = command.getOperand();
		int operator = command.getOperator();
		Bundle bundle = command.getIntent().getBundleExtra("value");

		if (0 == operand) {
			int mode = bundle.getInt("mode", -1);
			int unit = bundle.getInt("unit", -1);
			int general = bundle.getInt("general", -1);
			if (mode != -1) {
				//程序
				command.setOperand(2003);
			} else if (unit == 6000) {
				// 温度
				command.setOperand(2000);
			} else if (unit == 6005) {
				// 漂洗次数
				command.setOperand(2021);
			} else if (unit == 6006) {
				// 脱水速度
				command.setOperand(2022);
			} else if (general == 29001) {
				// 水位
				command.setOperand(2020);
			} else if (general == 29002) {
				// 温度
				command.setOperand(2000);
			} else if(operator == 1020 || operator == 1021){
				//童锁
				command.setOperand(2006);
			}else if(operator == 1007 || operator == 1010 || operator == 1008 || operator == 1006){
				//启/停
				command.setOperand(2011);
			}else{
				//开关
				command.setOperand(2004);
			}
		} else {
			if (operand == 2003) {
				int mode = bundle.getInt("mode", -1);
				// A program request with mode 5004 is redirected to operand 2020, and number 29001
				// is written into the same bundle it was read from.
				if (mode == 5004) {
					command.setOperand(2020);
					bundle.putInt("number", 29001);
				}
			}
		}

		ids.add(command.getOperand());
		command.setFuncIds(ids);

	}

	/**
	 * When the base text is "未知", this casts the state to MideaDurmWasherState and labels the
	 * field for the operand. A value with no label gives an empty string. Operand 2004 is answered
	 * from the work status field, not from the power field, and lock value 32 reads as locked.
	 */
	@Override
	public String getStateText(Command command, DataDeviceState dataDeviceState) {
		String text = super.getStateText(command, dataDeviceState);
		if (text.equals("未知")) {
			autoComplete(command);
			StringBuilder builder = new StringBuilder();
			MideaDurmWasherState state = (MideaDurmWasherState) dataDeviceState;
			switch (command.getOperand()) {
				// 程序
				case 2003:
					int program = state.getProgram();
					if (program == 0) {
						// 程序设为：棉麻
						builder.append("程序：棉麻");
					} else if (program == 1) {
						// 程序设为：节能
						builder.append("程序：节能");
					} else if (program == 2) {
						// 程序设为：快洗15分钟
						builder.append("程序：快洗15分钟");
					} else if (program == 3) {
						// 程序设为：混合洗
						builder.append("程序：混合洗");
					} else if (program == 5) {
						// 程序设为：羊毛
						builder.append("程序：羊毛");
					} else if (program == 7) {
						// 程序设为：简自洁
						builder.append("程序：简自洁");
					} else if (program == 8) {
						// 程序设为：运动服
						builder.append("程序：运动服");
					} else if (program == 9) {
						// 程序设为：单脱水
						builder.append("程序：单脱水");
					} else if (program == 10) {
						// 程序设为：漂洗加脱水
						builder.append("程序：漂洗加脱水");
					} else if (program == 11) {
						// 程序设为：大件
						builder.append("程序：大件");
					} else if (program == 12) {
						// 程序设为：婴儿服
						builder.append("程序：婴儿服");
					} else if (program == 15) {
						// 程序设为：羽绒服
						builder.append("程序：羽绒服");
					} else if (program == 16) {
						// 程序设为：护色
						builder.append("程序：护色");
					} else if (program == 17) {
						// 程序设为：智能洗
						builder.append("程序：智能洗");
					} else if (program == 18) {
						// 程序设为：速洗45分钟
						builder.append("程序：速洗45分钟");
					} else if (program == 28) {
						// 程序设为：衬衫
						builder.append("程序：衬衫");
					}
				break;
				// 温度
				case 2000:
					int temperature = state.getTemperature();
					if (temperature == 1) {
						// 温度设为：冷水
						builder.append("温度：冷水");
					} else if (temperature == 2) {
						// 温度设为：20度
						builder.append("温度：20度");
					} else if (temperature == 3) {
						// 温度设为：30度
						builder.append("温度：30度");
					} else if (temperature == 4) {
						// 温度设为：40度
						builder.append("温度：40度");
					} else if (temperature == 5) {
						// 温度设为：60度
						builder.append("温度：60度");
					} else if (temperature == 6) {
						// 温度设为：95度
						builder.append("温度：95度");
					}
				break;
				// 水位
				case 2020:
					// Level 5 reads as automatic, and any other value is printed as its raw
					// number, so 3 gives "水位为3".
					int waterLevel = state.getWaterLevel();
					if (waterLevel == 5) {
						builder.append("水位自动");
					} else {
						builder.append("水位为" + waterLevel);
					}
				break;
				// 漂洗次数
				case 2021:
					int soakCount = state.getSoakCount();
					if (soakCount == 1) {
						// 漂洗次数设为：1次
						builder.append("漂洗次数1次");
					} else if (soakCount == 2) {
						// 漂洗次数设为：2次
						builder.append("漂洗次数2次");
					} else if (soakCount == 3) {
						// 漂洗次数设为：3次
						builder.append("漂洗次数3次");
					} else if (soakCount == 4) {
						// 漂洗次数设为：4次
						builder.append("漂洗次数4次");
					}
				break;
				// 脱水速度
				case 2022:
					int dehydrationSpeed = state.getDehydrationSpeed();
					if (dehydrationSpeed == 0) {
						// 脱水速度设为：0转
						builder.append("脱水速度0转");
					} else if (dehydrationSpeed == 2) {
						// 脱水速度设为：600转
						builder.append("脱水速度600转");
					} else if (dehydrationSpeed == 3) {
						// 脱水速度设为：800转
						builder.append("脱水速度800转");
					} else if (dehydrationSpeed == 4) {
						// 脱水速度设为：1000转
						builder.append("脱水速度1000转");
					} else if (dehydrationSpeed == 6) {
						// 脱水速度设为：1400转
						builder.append("脱水速度1400转");
					}
				break;
				// 童锁
				case 2006:
					// 判断童锁状态
					if (state.getLock() == 32) {
						// 童锁上锁
						builder.append("童锁上锁");
					} else if (state.getLock() == 0) {
						builder.append("童锁解锁");
					}
				break;
				// 开关
				case 2004:
					// 判断工作状态
					if (state.getWorkStatus() == 0) {
						// 洗衣机关闭
						builder.append("工作状态：已关机");
					} else if (state.getWorkStatus() == 1) {
						// 洗衣机待机
						builder.append("工作状态：待机中");
					} else if (state.getWorkStatus() == 2) {
						// 洗衣机启动
						builder.append("工作状态：启动中");
					} else if (state.getWorkStatus() == 2) {
						// 洗衣机暂停
						builder.append("工作状态：暂停中");
					}
				break;
				default:
					builder.append("未知");
					break;
			}
			text = builder.toString();

		}
		return text;
	}

}
