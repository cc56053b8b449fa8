/*
 * Turns a parsed voice command into a UART control frame for a hood, and builds state text for
 * targeted queries. assemblyUart first runs autoComplete to fill in a missing operand. It then
 * applies the power-off gate, writes the requested change into the passed MideaHoodState, and
 * encodes that state as a message with type code 2. getStateText defers to the base class and
 * builds its own text only when the base returns UNKNOWN. Both methods change the shared Command
 * through autoComplete, and assemblyUart changes srcState before encoding it.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaHoodState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class HoodIntentDisposer extends IntentDisposer {

    public HoodIntentDisposer() {
        // Device type written into the frame built by assemblyUart.
        mDeviceType = -74;
    }

    @Override
    public byte[] assemblyUart(DataDeviceState srcState, Command cmd) {
        byte[] uartBytes = null;

        // A null or non-hood state, or a null command, yields null without recording an error
        // code.
        if (srcState == null || !(srcState instanceof MideaHoodState) || cmd == null) return null;

        // Must run before the operand is read, because a command with operand 0 is resolved here
        // and the later checks rely on the completed value.
        autoComplete(cmd);

        int operand = cmd.getOperand();
        int operator = cmd.getOperator();
        Bundle ctl = cmd.getIntent().getBundleExtra("value");

        // 若出现异常命令, 直接忽略
        // 当前处于关机状态时, 只接受开机请求, 其他的不施行
        if (((MideaHoodState) srcState).getWorkstatus() == 0) {
            // While workstatus is 0, only operand 2004 gets through; any other operand records an
            // error and produces no frame.
            if (operand != 2004) {
                cmd.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);
                return null;
            }

            // Operator 1002 on operand 2004 is also rejected while workstatus is already 0.
            if (operator == 1002) {
                cmd.setErrorCode(ExCode.ERROR_POWER_OFF_TO_POWER_OFF);
                return null;
            }
        }

        switch (operand) {
            case 2004:
                // Operators 1001 and 1005 both set workstatus 1 and 1002 sets 0; any other
                // operator is an error.
                if (operator == 1001 || operator == 1005)
                    ((MideaHoodState) srcState).setWorkstatus((byte) 1);
                else if (operator == 1002)
                    ((MideaHoodState) srcState).setWorkstatus((byte) 0);
                else {
                    cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
                break;

            case 2001:
            case 2007:
                // Only 1 to 4 and 9 are accepted, so a missing number key, which Bundle.getInt
                // reads as 0, is rejected.
                int gear = cmd.getValue().getInt("number");
                if (gear == 1 || gear == 2
                        || gear == 3 || gear == 4
                        || gear == 9)
                    ((MideaHoodState) srcState).setGear((byte) gear);
                else {
                    cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }

                break;

            case 2006:
                // Operator 1020 sets workstatus 5 and 1021 sets it back to 1.
                if (operator == 1020) {
                    ((MideaHoodState) srcState).setWorkstatus((byte) 5);
                } else if (operator == 1021) {
                    ((MideaHoodState) srcState).setWorkstatus((byte) 1);
                } else {
                    cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
                break;

            case 2028:
                // Floodlight is written as -128 or 0, the same two values that getStateText
                // checks.
                if (operator == 1001) {
                    ((MideaHoodState) srcState).setFloodlight((byte) -128);
                } else if (operator == 1002) {
                    ((MideaHoodState) srcState).setFloodlight((byte) 0);
                } else {
                    cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
                break;
            // Other operands change nothing, but a frame carrying the current state is still
            // built.
            default:
                break;
        }

        UartDataFormat uartDataFormat = new UartDataFormat();
        uartDataFormat.deviceType = mDeviceType;
        uartDataFormat.messageTypeCode = 2;
        // The frame carries the bytes of srcState as edited above.
        uartDataFormat.message = srcState.getBytes();
        uartBytes = uartDataFormat.toBytes();

        return uartBytes;
    }

    @Override
    protected void autoComplete(Command cmd) {
        List<Integer> operands = new ArrayList<>();
        int operand = cmd.getOperand();
        int operator = cmd.getOperator();
        Bundle bundle = cmd.getIntent().getBundleExtra("value");

        // Example: operand 0, operator 1020 and number 3 give funcIds [2006, 2007] and operand
        // 2007, so assemblyUart then takes the gear branch.
        if (operand == 0) {
            int gear = bundle.getInt("number", -1);
            if (operator == 1020
                    || operator == 1021) {
                cmd.setOperand(2006);
                operands.add(2006);
            } else {
                cmd.setOperand(2004);
                operands.add(0, 2004);
            }

            // A number from 1 to 4 overrides the operand chosen above; 9, which assemblyUart
            // accepts, does not trigger this override.
            if (gear != -1 && gear > 0 && gear < 5) {
                cmd.setOperand(2007);
                operands.add(2007);
            }
        } else {
            // An explicit operand becomes the only function id.
            operands.add(operand);
        }

        cmd.setFuncIds(operands);
    }

    @Override
    public String getStateText(Command cmd, DataDeviceState srcState) {
        // The base class returns either the full state text or UNKNOWN.
        String stateText = super.getStateText(cmd, srcState);
        // 指定查询结果
        if (stateText.equals(UNKNOWN)) {

            // If assemblyUart has already run on this command, the operand is non-zero, so this
            // call only resets funcIds to that single operand.
            autoComplete(cmd);
            StringBuilder text = new StringBuilder();

            MideaHoodState state = (MideaHoodState) srcState;
            int operand = cmd.getOperand();

            switch (operand) {
                case 2004:
                    // A workstatus other than 0 or 1, such as 5, leaves the text empty rather than
                    // UNKNOWN.
                    if (state.getWorkstatus() == 1) {
                        text.append("打开");
                    } else if (state.getWorkstatus() == 0) {
                        text.append("关闭");
                    }

                    break;

                case 2028:
                    if (state.getFloodlight() == -128) {
                        text.append("照明灯打开");
                    } else if (state.getFloodlight() == 0) {
                        text.append("照明灯关闭");
                    }

                    break;

                default:
                    text.append(UNKNOWN);
                    break;
            }

            stateText = text.toString();
        }

        return stateText;
    }
}
