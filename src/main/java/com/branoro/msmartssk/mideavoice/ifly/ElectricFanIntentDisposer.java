/*
 * Turns a recognized voice command for an electric fan into a UART control frame and into spoken
 * feedback. assemblyUart first lets autoComplete fill in the target function (operand) from the
 * value bundle. It then refuses every command except power-on while the fan is off. Otherwise it
 * writes the requested power, mode, gear or swing value into the passed-in state object and
 * serializes that same object as the frame body. getStateText reuses autoComplete, so it picks the
 * same function and describes the state after the change. Rejected commands return null, usually
 * with an error code set on the command.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaElectricFanState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

/*
 * 描述：风扇意图处理
 */

public class ElectricFanIntentDisposer extends IntentDisposer {

    public ElectricFanIntentDisposer() {
        // Device type written into every frame this disposer builds.
        mDeviceType = -6;
    }

    @Override
    public byte[] assemblyUart(DataDeviceState old_state, Command command) {

        // A state of another class, or a null command, yields null without setting any error code.
        if (old_state == null || !(old_state instanceof MideaElectricFanState) || command == null) {
            return null;
        }

        // Must run before operand is read, because it can replace operand 0 or a fanspeed-3005
        // request with a concrete function id.
        autoComplete(command);

        // Holds a byte-sized gear sum; the initial -1 is always overwritten before it is compared.
        byte sumValue = -1;

        int operand = command.getOperand();
        int operator = command.getOperator();

        // The cast aliases old_state, so every setter below changes the caller's object, and that
        // object is what getBytes later serializes.
        MideaElectricFanState fanState = (MideaElectricFanState) old_state;

        // Power 0 means off here. Only operand 2004 with operator 1001 gets through: a gear
        // command on an off fan gets ERROR_SET_PARAMETER_ON_POWER_OFF, and a second power-off gets
        // ERROR_POWER_OFF_TO_POWER_OFF.
        if (fanState.getPower() == 0) {//当前设备关机状态，下断
            if (operand != 2004) {
                command.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);//默认纠错码（关机后不允许除打开指令外其他指令）
                return null;
            }
            if (operator != 1001) {
                command.setErrorCode(ExCode.ERROR_POWER_OFF_TO_POWER_OFF);
                return null;
            }
        }

        switch (operand) {
            case 2004: // 电源
                if (operator == 1001) {
                    fanState.setPower((byte) 1);

                } else if (operator == 1002 || operator == 1008) {
                    // Operators 1002 and 1008 both switch the fan off.
                    fanState.setPower((byte) 0);
                } else {
                    command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
                break;
            case 2003: // 模式

                int mode = command.getValue().getInt("mode");
                // fanspeed defaults to -1 so that only an explicit 3005 selects mode 10, matching
                // the redirect done in autoComplete.
                int fanspeed = command.getValue().getInt("fanspeed", -1);
                // Each recognized mode code maps to an even device mode byte; an unknown code ends
                // with a recognition error.
                if (operator == 1001 || operator == 1100) {
                    if (mode == 5015) {
                        fanState.setMode((byte) 2);
                    } else if (mode == 5018) {
                        fanState.setMode((byte) 8);
                    } else if (mode == 5016) {
                        fanState.setMode((byte) 4);
                    } else if (mode == 5017) {
                        fanState.setMode((byte) 6);
                    } else if (mode == 3005 || fanspeed == 3005) {
                        fanState.setMode((byte) 10);
                    } else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                }
                break;
            case 2007: // 档位

                // Defaults to 0, so an increase or decrease without a number leaves the sum equal
                // to the current gear.
                int number = command.getValue().getInt("number", 0);//获取语义“档位”的数值参数

                if (operator == 1001 || operator == 1100) {

                    // Absolute values outside 1..26 are ignored without an error, and the frame
                    // still carries the old gear.
                    if (number > 0 && number <= 26) {
                        fanState.setGear((byte) number);
                    }

                } else if (operator == 1003) {
                    // Relative up: gear 20 plus 5 gives 25 and is stored; gear 24 plus 5 gives 29,
                    // which is 27 or more and fails.
                    sumValue = (byte) (fanState.getGear() + number);
                    if (sumValue < 27) {
                        fanState.setGear(sumValue);
                    } else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);//超出范围（设定档位大于最大档位）
                        return null;
                    }

                } else if (operator == 1004) {
                    // Relative down must stay at 1 or above: gear 3 minus 2 gives 1, but gear 3
                    // minus 3 gives 0 and fails.
                    sumValue = (byte) (fanState.getGear() - number);
                    if (sumValue > 0) {
                        fanState.setGear(sumValue);
                    } else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);//超出范围（设定档位小于1档）
                        return null;
                    }
                } else {
                    command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
                break;
            case 2002: // 摇头

                // There is no default here, so a missing key reads as 0 and falls to the
                // recognition error in the set branch.
                int swing = command.getValue().getInt("swing");// 获取摇头角度

                if (operator == 1001 || operator == 1100) {
                    // Swing codes map to angle bytes 17, 33 and 49, and code 4013 maps to 0;
                    // getStateText turns these bytes back into spoken angles.
                    if (swing == 4008) {
                        fanState.setSwingAngle((byte) 17);

                    } else if (swing == 4009) {
                        fanState.setSwingAngle((byte) 33);

                    } else if (swing == 4010) {
                        fanState.setSwingAngle((byte) 49);

                    } else if (swing == 4013) {
                        fanState.setSwingAngle((byte) 0);

                    } else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                } else if (operator == 1002 || operator == 1008) {
                    // Turning swing off clears the angle to 0 whatever value was sent.
                    fanState.setSwingAngle((byte) 0);
                } else {
                    command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
                break;
            default:
                break;
        }

        // Every accepted command reaches this point, including operands with no case that change
        // nothing. The frame body is the whole updated state, with message type 2.
        UartDataFormat uartFormat = new UartDataFormat();
        uartFormat.deviceType = mDeviceType;
        uartFormat.message = old_state.getBytes();
        uartFormat.messageTypeCode = 2;

        // 返回对应的实时状态
        return uartFormat.toBytes();
    }

    /**
     * Picks exactly one function id and stores it as funcIds. When operand is 0, the bundle keys
     * decide, checked in the order mode, swing, unit 6001, with power as the fallback. A nonzero
     * operand is kept unless fanspeed is 3005, which is redirected to the mode function. A second
     * run gives the same result, which getStateText relies on.
     */
    @Override
    protected void autoComplete(Command result) {

        List<Integer> funcIds = new ArrayList<Integer>();
        int operand = result.getOperand();
        Bundle value = result.getValue();
        if (operand == 0) {

            int mode = value.getInt("mode", -1);
            int angle = value.getInt("swing", -1);
            int degree = value.getInt("unit", -1);

            if (mode != -1) {
                result.setOperand(2003);
                funcIds.add(2003);
            } else if (angle != -1) {
                result.setOperand(2002);
                funcIds.add(2002);
            } else if (degree == 6001) {
                result.setOperand(2007);
                funcIds.add(2007);
            } else {
                result.setOperand(2004);
                // On the empty list this is the same as add(2004).
                funcIds.add(0, 2004);
            }

        } else {

            int fanspeed = value.getInt("fanspeed", -1);
            if (fanspeed == 3005) {
                result.setOperand(2003);
                funcIds.add(2003);
            } else {
                funcIds.add(operand);
            }
        }
        result.setFuncIds(funcIds);
    }

    /**
     * Returns the parent's text unless that text is exactly the unknown marker.
     */
    @Override
    public String getStateText(Command command, DataDeviceState newDataDeviceState) {
        // 获取父类状态文字
        String speechText = super.getStateText(command, newDataDeviceState);
        if (!speechText.equals("未知")) {
            return speechText;
        }
        // Resolves operand the same way assemblyUart did, so an inferred command is described by
        // the function it changed.
        autoComplete(command);
        StringBuilder builder = new StringBuilder();
        // Unchecked cast: a state of another class throws ClassCastException.
        MideaElectricFanState state = (MideaElectricFanState) newDataDeviceState;

        switch (command.getOperand()) {
            case 2004: // 电源
                if (state.getPower() == 1) {
                    builder.append("打开");

                } else if (state.getPower() == 0) {
                    builder.append("关闭");
                }
                break;
            case 2007: // 档位

                // Gears 1..26, the range accepted above, are spoken.
                if (state.getGear() >= 1 && state.getGear() <= 26) {
                    builder.append("档位是" + state.getGear() + " 档");

                }
                break;
            case 2002: // 摇头

                // Only the four angle bytes set by assemblyUart produce text; any other value
                // leaves the result empty.
                if (state.getSwingAngle() == 0) {
                    builder.append("不摇头，");

                } else if (state.getSwingAngle() == 17) {
                    builder.append("30度摇头");

                } else if (state.getSwingAngle() == 33) {
                    builder.append("60度摇头");

                } else if (state.getSwingAngle() == 49) {
                    builder.append("90度摇头");

                }
                break;
            case 2003:
                //风扇模式控制
                if (state.getMode() == 2) {
                    // Modes other than the five set by assemblyUart give an empty string, not the
                    // unknown marker.
                    builder.append("模式:正常风,");
                } else if (state.getMode() == 4) {
                    builder.append("模式:自然风,");
                } else if (state.getMode() == 6) {
                    builder.append("模式:睡眠风,");
                } else if (state.getMode() == 8) {
                    builder.append("模式:舒适风,");
                } else if (state.getMode() == 10) {
                    builder.append("模式:静音风,");
                }
                break;
            default:
                // Operands with no case here are answered with the unknown marker itself.
                builder.append("未知");
        }
        return builder.toString();
    }

}
