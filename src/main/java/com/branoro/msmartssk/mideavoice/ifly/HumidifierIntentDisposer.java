/*
 * Turns a parsed voice command into a UART frame for a humidifier, and builds state text for
 * targeted queries. assemblyUart runs autoComplete so that an operand of 0 is inferred from the
 * mode or fanspeed extras, then applies the power-off gate. Control operands write into the passed
 * MideaHumidifierState, which is then encoded whole with message type code 2. The two query
 * operands instead return at once with a fixed query message and type code 3, leaving the state
 * untouched. getStateText uses the base class result unless that result is UNKNOWN, in which case
 * it formats the single field named by the operand.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaHumidifierState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class HumidifierIntentDisposer extends IntentDisposer {

    public HumidifierIntentDisposer() {
        // Device type written into every frame this class builds, both control and query frames.
        mDeviceType = -3;
    }

    @Override
    protected void autoComplete(Command cmd) {
        List<Integer> operands = new ArrayList<>();
        int operand = cmd.getOperand();
        Bundle bundle = cmd.getIntent().getBundleExtra("value");

        // Precedence when no operand was parsed: a mode extra wins over fanspeed, and if neither
        // is present the command falls back to 2004.
        if (operand == 0) {
            int mode = bundle.getInt("mode", -1);
            int speed = bundle.getInt("fanspeed", -1);
            if (mode != -1) {
                cmd.setOperand(2003);
                operands.add(2003);
            } else if (speed != -1) {
                cmd.setOperand(2001);
                operands.add(2001);
            } else {
                cmd.setOperand(2004);
                // The list is empty at this point, so inserting at index 0 is the same as
                // appending.
                operands.add(0, 2004);
            }
        } else {
            // An explicit operand becomes the only function id.
            operands.add(operand);
        }

        cmd.setFuncIds(operands);
    }

    @Override
    public byte[] assemblyUart(DataDeviceState srcState, Command cmd) {
        byte[] uartBytes = null;

        // Invalid input yields null without recording an error code.
        if (srcState == null
                || !(srcState instanceof MideaHumidifierState)
                || cmd == null)
            return null;

        // Has to come before the operand is read; otherwise a command with operand 0 would match
        // no case below.
        autoComplete(cmd);

        int operand = cmd.getOperand();
        int operator = cmd.getOperator();

        // 若出现异常命令, 直接忽略
        // 当前处于关机状态时, 只接受开机请求, 其他的不施行
        if (((MideaHumidifierState) srcState).getPower() == 0) {
            if (operand != 2004) {
                cmd.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);
                return null;
            }

            // While power is 0, operator 1001 is the only one allowed to continue.
            if (operator != 1001) {
                cmd.setErrorCode(ExCode.ERROR_POWER_OFF_TO_POWER_OFF);
                return null;
            }
        }

        switch (operand) {
            case 2004:
                // Operator 1001 sets power 1, and 1002 or 1008 sets power 0.
                if (operator == 1001) {
                    ((MideaHumidifierState) srcState).setPower((byte) 1);
                } else if (operator == 1002
                        || operator == 1008) {
                    ((MideaHumidifierState) srcState).setPower((byte) 0);
                } else {
                    cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }

                break;

            case 2001:
                // Only operator 1100 carries a fanspeed, which is mapped 3002 to 80, 3001 to 60
                // and 3000 to 40; getStateText reads back the same three values.
                if (operator == 1100) {
                    Bundle ctl = cmd.getIntent().getBundleExtra("value");
                    int speed = ctl.getInt("fanspeed", -1);

                    switch (speed) {
                        case 3002:
                            ((MideaHumidifierState) srcState).setFanspeed((byte) 80);
                            break;
                        case 3001:
                            ((MideaHumidifierState) srcState).setFanspeed((byte) 60);
                            break;
                        case 3000:
                            ((MideaHumidifierState) srcState).setFanspeed((byte) 40);
                            break;
                        // A missing fanspeed reads as -1 and ends here with an error.
                        default:
                            cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                            return null;
                    }

                } else {
                    cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }

                break;

            case 2003: {
                Bundle ctl = cmd.getIntent().getBundleExtra("value");
                // A missing mode defaults to 0, which matches no case below and so becomes an
                // error.
                int mode = ctl.getInt("mode", 0);

                // For operators other than 1001 and 1100, the mode is left unchanged and the frame
                // is still built.
                if (operator == 1001
                        || operator == 1100) {
                    // 5004 and 5012 both write mode 2, and 5008 writes mode 1.
                    if (mode == 5004) {
                        ((MideaHumidifierState) srcState).setMode((byte) 2);
                    } else if (mode == 5008) {
                        ((MideaHumidifierState) srcState).setMode((byte) 1);
                    } else if (mode == 5012) {
                        ((MideaHumidifierState) srcState).setMode((byte) 2);
                    } else {
                        cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                }

                break;
            }

            case 2005:
                if (operator == 1100) {
                    Bundle ctl = cmd.getIntent().getBundleExtra("value");
                    int number = ctl.getInt("number", -1);
                    // Any non-negative number is accepted and cast to a byte; getStateText names
                    // only 40, 50, 60 and 100.
                    if (number > -1)
                        ((MideaHumidifierState) srcState).setSetHumidity((byte) number);
                    else {
                        cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                } else {
                    cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }

                break;

            case 2014:
            case 2015:
                // Query frames return from here with type code 3 and the class-level query
                // message, so srcState is neither changed nor encoded.
                UartDataFormat uartDataFormat = new UartDataFormat();
                uartDataFormat.deviceType = mDeviceType;
                uartDataFormat.message = MideaHumidifierState.getQueryMessage();
                uartDataFormat.messageTypeCode = 3;
                uartBytes = uartDataFormat.toBytes();
                return uartBytes;

            // Other operands fall through and send the current state unchanged.
            default:
                break;
        }

        UartDataFormat uartDataFormat = new UartDataFormat();
        uartDataFormat.deviceType = mDeviceType;
        uartDataFormat.messageTypeCode = 2;
        // Encodes the state as changed by the switch above.
        uartDataFormat.message = srcState.getBytes();
        uartBytes = uartDataFormat.toBytes();

        return uartBytes;
    }

    @Override
    public String getStateText(Command cmd, DataDeviceState srcState) {
        // The base class returns either the full state text or UNKNOWN.
        String stateText = super.getStateText(cmd, srcState);
        // 指定查询结果
        if (stateText.equals(UNKNOWN)) {

            // Repeats the operand inference, so a query that arrives with operand 0 is resolved
            // the same way assemblyUart resolves it.
            autoComplete(cmd);
            StringBuilder text = new StringBuilder();

            MideaHumidifierState state = (MideaHumidifierState) srcState;
            int operand = cmd.getOperand();

            switch (operand) {
                case 2001:
                    // The operand's own text is used as a prefix; a fanspeed outside 80, 60 and 40
                    // leaves only that prefix.
                    text.append(cmd.getOperandText() + "：");
                    if (state.getFanspeed() == 80)
                        text.append("高风，");
                    else if (state.getFanspeed() == 60)
                        text.append("中风，");
                    else if (state.getFanspeed() == 40)
                        text.append("低风，");
                    break;

                case 2004:
                    if (state.getPower() == 1) {
                        text.append("打开");
                    } else if (state.getPower() == 0) {
                        text.append("关闭");
                    }

                    break;

                case 2014:
                    int curHumidity = state.getCurHumidity();
                    // A humidity outside 1 to 100 yields an empty string.
                    if (curHumidity >= 1 && curHumidity <= 100) {
                        text.append("当前湿度：" + curHumidity + "%");
                    }
                    break;

                case 2005:
                    int setHumidity = state.getSetHumidity();
                    if (setHumidity == 40) {
                        text.append("设定湿度：40%");
                    } else if (setHumidity == 50) {
                        text.append("设定湿度：50%");
                    } else if (setHumidity == 60) {
                        text.append("设定湿度：60%");
                    } else if (setHumidity == 100) {
                        text.append("设定湿度：100%");
                    }
                    break;

                case 2015:
                    int waterPercent = state.getTankStatus();
                    // 0 and 100 get fixed wording, values in between are shown as a percentage,
                    // and anything else gives an empty string.
                    if (waterPercent == 0) {
                        text.append("水箱缺水");
                    } else if (waterPercent == 100) {
                        text.append("水箱水满");
                    } else if (waterPercent > 0 && waterPercent < 100) {
                        text.append("水箱水量：" + state.getTankStatus() + "%");
                    }
                    break;

                // Unhandled operands return UNKNOWN, the same marker the base class uses.
                default:
                    text.append(UNKNOWN);
                    break;
            }

            stateText = text.toString();
        }

        return stateText;
    }
}
