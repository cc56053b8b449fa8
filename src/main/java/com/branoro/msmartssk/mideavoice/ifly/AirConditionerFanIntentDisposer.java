/*
 * Turns a recognized voice command into a UART frame for a fan device. assemblyUart first lets
 * autoComplete infer a missing operand from the keys in the command's value bundle. It then
 * switches on the operand and operator codes to edit the passed MideaAirConditionerFansState in
 * place, and serializes the whole state into a frame with message type 2 and the device type set
 * by the constructor. Null comes back for a null or wrong-typed state, a null command, or a value
 * the switch rejects; codes that are not rejected but match nothing still yield a frame of the
 * unchanged state.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerFansState;
import com.branoro.msmartssk.common.net.UartDataFormat;

/**
 * 语音Fan处理
 */
public class AirConditionerFanIntentDisposer extends IntentDisposer{

    public AirConditionerFanIntentDisposer() {
        // Device type code copied into every frame this class builds.
        mDeviceType = -2;
    }

    @Override
    public byte[] assemblyUart(DataDeviceState state, Command command) {
        if (state == null || !(state instanceof MideaAirConditionerFansState) || command == null) {
            return null;
        }
        // Must run before the operand is read, because a command arriving with operand 0 gets its
        // real operand only here.
        autoComplete(command);
        MideaAirConditionerFansState s = (MideaAirConditionerFansState) state;
        int operand = command.getOperand();
        int operator = command.getOperator();
        switch (operand) {
            case 2004:
                // 电源
                byte powerValue;
                // Operator 1001 stores 1 and 1002 stores 2; any other operator returns null before
                // the state is touched.
                if (operator == 1001) {
                    powerValue = 0x01;
                } else if (operator == 1002) {
                    powerValue = 0x02;
                } else {
                    return null;
                }
                s.setPower(powerValue);
                break;
            case 2003:
                // 模式，未识别的模式不修改状态
                int mode = command.getValue().getInt("mode");
                if (operator == 1100 || operator == 1001) {
                    switch (mode) {
                        case 5015:
                        case 5020:
                            s.setMode((byte) 0x01);
                            break;
                        case 5001:
                            s.setMode((byte) 0x10);
                            break;
                        case 5000:
                            s.setMode((byte) 0x20);
                            break;
                        default:
                            break;
                    }
                }

                break;
            case 2001:
                // 风速档位 1/2/4
                int speed = command.getValue().getInt("fanspeed");
                byte gear;
                // Gear holds 1, 2 or 4, and relative steps double or halve it: 1003 on gear 2
                // gives 4, 1003 on gear 4 returns null, and 1004 on gear 1 returns null.
                if (operator == 1100 || operator == 1001) {
                    if (speed == 3000) {
                        gear = 1;
                    } else if (speed == 3001) {
                        gear = 2;
                    } else if (speed == 3002) {
                        gear = 4;
                    } else {
                        // 暂不支持
                        return null;
                    }
                } else if (operator == 1003) {
                    gear = s.getGear();
                    if (gear < 4) {
                        gear *= 2;
                    } else {
                        // 调至最大
                        return null;
                    }
                } else if (operator == 1004) {
                    gear = s.getGear();
                    if (gear > 1) {
                        gear /= 2;
                    } else {
                        // 调至最小
                        return null;
                    }
                } else {
                    return null;
                }
                s.setGear(gear);
                break;
            case 2002:
                // 摇头
                int swing = command.getValue().getInt("swing");
                // Only operator 1100 picks a swing type from the code; 1002 sets 0x02 whatever the
                // code, and other operators change nothing.
                if (operator == 1100) {
                    switch (swing) {
                        case 4000:
                            s.setSwingType((byte) 0x08);
                            break;
                        case 4001:
                            s.setSwingType((byte) 0x04);
                            break;
                        case 4007:
                            s.setSwingType((byte) 0x10);
                            break;
                        default:
                            break;
                    }
                } else if (operator == 1002) {
                    s.setSwingType((byte) 0x02);
                }
                break;
            default:
                break;
        }

        // The frame carries every field of the state, so earlier settings are resent along with
        // the one just changed.
        UartDataFormat uart = new UartDataFormat();
        uart.deviceType = mDeviceType;
        uart.message = state.getBytes();
        uart.messageTypeCode = 2;
        return uart.toBytes();
    }



    @Override
    protected void autoComplete(Command command) {
        int operand = command.getOperand();
        Bundle value = command.getValue();
        // Operand 0 means none was given. -1 marks an absent key, and the first present key wins
        // in the order mode, fanspeed, swing, with power as the fallback; e.g. a bundle holding
        // both mode and fanspeed becomes 2003.
        if (operand == 0) {
            int mode = value.getInt("mode",-1);
            int speed = value.getInt("fanspeed",-1);
            int swing = value.getInt("swing",-1);

            if (mode != -1) {
                command.setOperand(2003);
            } else if (speed != -1) {
                command.setOperand(2001);
            } else if (swing != -1) {
                command.setOperand(2002);
            } else {
                command.setOperand(2004);
            }
        }
    }
}
