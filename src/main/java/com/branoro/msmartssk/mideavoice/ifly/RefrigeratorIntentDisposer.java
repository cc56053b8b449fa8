/*
 * Converts voice commands into UART frames for a refrigerator with storage, freezing and variable
 * chambers. The command's component code selects the chamber (8001, 8002 or 8003). assemblyUart
 * calls autoComplete to settle the operand and function ids, then edits power, mode or temperature
 * in the passed state. It returns null with an error code set on the command when a request is
 * rejected, and otherwise sends the whole state as the message. getStateText uses the same
 * component codes to describe the state as text when the base class has no answer.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaRefrigeratorState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class RefrigeratorIntentDisposer extends IntentDisposer {
    /**
     * Each chamber has a one-degree default step and an inclusive range. The freezing range is
     * negative, which is why assemblyUart honours a sign value.
     */
    public static final int STORAGE_SCALE = 1;
    public static final int STORAGE_TEMPERATURE_MIN = 2;
    public static final int STORAGE_TEMPERATURE_MAX = 8;
    public static final int FREEZING_SCALE = 1;
    public static final int FREEZING_TEMPERATURE_MIN = -24;
    public static final int FREEZING_TEMPERATURE_MAX = -15;

    public RefrigeratorIntentDisposer() {
        super();
        // Device type code written into the header of each frame built here.
        mDeviceType = -54;
    }

    @Override
    public byte[] assemblyUart(DataDeviceState deviceState, Command command) {
        // Null inputs or a state of another type return null without setting an error code, unlike
        // the rejections below.
        if (deviceState == null || !(deviceState instanceof MideaRefrigeratorState)
                || command == null)
            return null;

        //自动补全命令
        autoComplete(command);

        int operator = command.getOperator();
        int operand = command.getOperand();
        Bundle values = command.getIntent().getBundleExtra("value");
        // Component code: 8001, 8002 and 8003 are read as the storage, freezing and variable
        // chambers, as getStateText shows by the getters it pairs with each.
        int extChamber = command.getComponents();

        switch (operand) {
            case 2004:
                if (operator == 1001) {
                    // Operator 1001 defaults component 0 to 8001 and writes power byte 0x00. For
                    // component 8002 nothing is written but the frame is still built.
                    if (extChamber == 0)
                        extChamber = 8001;
                    if (extChamber == 8001)
                        ((MideaRefrigeratorState) deviceState).setStoragePower((byte) 0x00);
                    else if (extChamber == 8003)
                        ((MideaRefrigeratorState) deviceState).setVariablePower((byte) 0x00);
                    else if (extChamber != 8002) {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                    //冷冻室保持不变
                } else if (operator == 1002 || operator == 1008) {
                    // This operator branch has no default for component 0, so such a command ends
                    // in the recognition error. Storage gets 0x01 and the variable chamber 0x04,
                    // the bytes getStateText reports as off.
                    if (extChamber == 8001)
                        ((MideaRefrigeratorState) deviceState).setStoragePower((byte) 0x01);
                    else if (extChamber == 8003)
                        ((MideaRefrigeratorState) deviceState).setVariablePower((byte) 0x04);
                    else if (extChamber != 8002) {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                    //冷冻室保持不变
                } else {
                    // Any other operator on power is rejected.
                    command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
                break;
            case 2003:
                int mode = values.getInt("mode", 0);
                // Only operator 1100 changes the mode. Other operators fall through, and the frame
                // is built from the unchanged state.
                if (operator == 1100) {
                    if (mode == 5082) {
                        // Mode 5082 is refused while the storage power byte is 0x01, which
                        // getStateText reports as storage power off.
                        if (((MideaRefrigeratorState) deviceState).getStoragePower() == 0x01) {
                            command.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);
                            return null;
                        }
                        ((MideaRefrigeratorState) deviceState).setMode((byte) 1);
                    } else if (mode == 5083) {
                        ((MideaRefrigeratorState) deviceState).setMode((byte) 2);
                    } else if (mode == 5084 || mode == 5000) {
                        // String.replace swaps every occurrence of the first literal in the plain
                        // text for the second, before mode byte 4 is set.
                        command.setPlainText(command.getPlainText().replace("制冷", "智能"));
                        ((MideaRefrigeratorState) deviceState).setMode((byte) 4);
                    } else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                }
                break;
            case 2000:
                int number = values.getInt("number", -1);
                int unit = values.getInt("unit", -1);
                int sign = values.getInt("sign", -1);
                // A sign of 301 or 302 negates the number. For example, number 18 with sign 301
                // becomes -18 for a freezing setting.
                if (number != -1 && (sign == 301 || sign == 302))
                    number = -number;
                // Storage changes need component 8001 exactly. Component 0 is not defaulted here
                // and falls to the error at the end.
                if (extChamber == 8001) {
                    // A storage temperature change is refused while the storage power byte is
                    // 0x01.
                    if (((MideaRefrigeratorState) deviceState).getStoragePower() == 0x01) {
                        command.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);
                        return null;
                    }
                    if (operator == 1003) {
                        if (number != -1 && unit != -1) {
                            if (unit == 6000) {
                                int curTemp = ((MideaRefrigeratorState) deviceState).getStorageTemperature();
                                // Example: at 5 an increase of 2 passes 5 <= 6 and sets 7. An
                                // increase that would pass 8 is dropped without an error code.
                                if (curTemp <= (STORAGE_TEMPERATURE_MAX - number))
                                    ((MideaRefrigeratorState) deviceState)
                                            .setStorageTemperature((byte) (curTemp + number));
                            }
                        } else {
                            int curTemp = ((MideaRefrigeratorState) deviceState).getStorageTemperature();
                            // With no number or unit the step is STORAGE_SCALE. At 8 the check 8
                            // <= 7 fails and nothing changes.
                            if (curTemp <= (STORAGE_TEMPERATURE_MAX - STORAGE_SCALE))
                                ((MideaRefrigeratorState) deviceState)
                                        .setStorageTemperature((byte) (curTemp + STORAGE_SCALE));
                        }
                    } else if (operator == 1004) {
                        if (number != -1 && unit != -1) {
                            if (unit == 6000) {
                                int curTemp = ((MideaRefrigeratorState) deviceState).getStorageTemperature();
                                // Example: at 4 a decrease of 3 fails 4 >= 5, so the temperature
                                // stays 4.
                                if (curTemp >= (STORAGE_TEMPERATURE_MIN + number))
                                    ((MideaRefrigeratorState) deviceState)
                                            .setStorageTemperature((byte) (curTemp - number));
                            }
                        } else {
                            int curTemp = ((MideaRefrigeratorState) deviceState).getStorageTemperature();
                            if (curTemp >= (STORAGE_TEMPERATURE_MIN + STORAGE_SCALE))
                                ((MideaRefrigeratorState) deviceState)
                                        .setStorageTemperature((byte) (curTemp - STORAGE_SCALE));
                        }
                    } else if (operator == 1100) {
                        if (number != -1 && unit != -1) {
                            if (unit == 6000) {
                                // An out-of-range absolute value is a command error here, but an
                                // invalid-parameter error for the freezing chamber.
                                if (number >= STORAGE_TEMPERATURE_MIN && number <= STORAGE_TEMPERATURE_MAX)
                                    ((MideaRefrigeratorState) deviceState).setStorageTemperature((byte) number);
                                else {
                                    command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                                    return null;
                                }
                            }
                        } else {
                            // An absolute setting needs both number and unit. A unit other than
                            // 6000 with both present changes nothing.
                            command.setErrorCode(ExCode.ERROR_RECOGNITION_UNVALID_PARAMS);
                            return null;
                        }
                    }
                } else if (extChamber == 8002) {
                    // The freezing chamber has no power check on this path.
                    if (operator == 1003) {
                        if (number != -1 && unit != -1) {
                            if (unit == 6000) {
                                int curTemp = ((MideaRefrigeratorState) deviceState).getFreezingTemperature();
                                if (curTemp <= (FREEZING_TEMPERATURE_MAX - number))
                                    ((MideaRefrigeratorState) deviceState)
                                            .setFreezingTemperature((byte) (curTemp + number));
                            }
                        } else {
                            int curTemp = ((MideaRefrigeratorState) deviceState).getFreezingTemperature();
                            if (curTemp <= (FREEZING_TEMPERATURE_MAX - FREEZING_SCALE))
                                ((MideaRefrigeratorState) deviceState)
                                        .setFreezingTemperature((byte) (curTemp + FREEZING_SCALE));
                        }
                    } else if (operator == 1004) {
                        if (number != -1 && unit != -1) {
                            if (unit == 6000) {
                                int curTemp = ((MideaRefrigeratorState) deviceState).getFreezingTemperature();
                                // Example: at -18 a decrease of 3 passes -18 >= -21 and sets -21.
                                // A decrease of 8 fails -18 >= -16 and changes nothing.
                                if (curTemp >= (FREEZING_TEMPERATURE_MIN + number))
                                    ((MideaRefrigeratorState) deviceState)
                                            .setFreezingTemperature((byte) (curTemp - number));
                            }
                        } else {
                            int curTemp = ((MideaRefrigeratorState) deviceState).getFreezingTemperature();
                            if (curTemp >= (FREEZING_TEMPERATURE_MIN + FREEZING_SCALE))
                                ((MideaRefrigeratorState) deviceState)
                                        .setFreezingTemperature((byte) (curTemp - FREEZING_SCALE));
                        }
                    } else if (operator == 1100) {
                        if (number != -1 && unit != -1) {
                            if (unit == 6000) {
                                // Example: 18 with sign 301 becomes -18, which lies within
                                // -24..-15 and is set. 18 without a sign is out of range and
                                // rejected.
                                if (number >= FREEZING_TEMPERATURE_MIN && number <= FREEZING_TEMPERATURE_MAX)
                                    ((MideaRefrigeratorState) deviceState).setFreezingTemperature((byte) number);
                                else {
                                    command.setErrorCode(ExCode.ERROR_RECOGNITION_UNVALID_PARAMS);
                                    return null;
                                }
                            }
                        } else {
                            command.setErrorCode(ExCode.ERROR_RECOGNITION_UNVALID_PARAMS);
                            return null;
                        }
                    }
                } else {
                    // Any component other than 8001 or 8002 is rejected for temperature, including
                    // 8003 and 0.
                    command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
                break;
            default:
                // Other operands, such as 2026 chosen by autoComplete, leave the state unchanged
                // and still produce a frame of the current state.
                break;
        }

        //组合命令消息
        UartDataFormat dataFormat = new UartDataFormat();
        dataFormat.deviceType = mDeviceType;
        dataFormat.message = deviceState.getBytes();
        dataFormat.messageTypeCode = 2;

        return dataFormat.toBytes();
    }

    @Override
    protected void autoComplete(Command command) {
        // Resolves an operand of 0 and always leaves funcIds holding exactly one id, the operand
        // now in effect.
        List<Integer> ids = new ArrayList<>();
        int operand = command.getOperand();
        Bundle values = command.getIntent().getBundleExtra("value");
        if (operand == 0) {
            //没有操作类型
            int mode = values.getInt("mode", -1);
            int unit = values.getInt("unit", -1);
            int query = values.getInt("query", -1);
            // Precedence is mode, then unit 6000, then query 2026, with power as the fallback.
            if (mode != -1) {
                //模式
                command.setOperand(2003);
                ids.add(2003);
            } else if (unit == 6000) {
                //温度
                command.setOperand(2000);
                ids.add(2000);
            } else if (query == 2026) {
                //故障
                command.setOperand(2026);
                ids.add(2026);
            } else {
                //电源
                command.setOperand(2004);
                // On the empty list, inserting at index 0 has the same effect as add.
                ids.add(0, 2004);
            }
        } else {
            ids.add(operand);
        }
        command.setFuncIds(ids);
    }

    @Override
    public String getStateText(Command command, DataDeviceState deviceState) {
        String text = super.getStateText(command, deviceState);
        // Builds its own text only when the base text equals the same literal that the default
        // branch below appends. Otherwise the base text is returned as is.
        if (text.equals("未知")) {

            // Run again here so an operand of 0 is resolved. On a command whose operand is already
            // set, this only resets funcIds to that operand.
            autoComplete(command);

            StringBuilder stringBuilder = new StringBuilder();

            int extChamber = command.getComponents();
            deviceState = (MideaRefrigeratorState) deviceState;

            switch (command.getOperand()) {
                case 2004:
                    // Each chamber-based case defaults component 0 to 8001. An unlisted component
                    // appends nothing and gives empty text.
                    if (extChamber == 0)
                        extChamber = 8001;
                    if (extChamber == 8001) {
                        // Storage power 0x00 reads as on and 0x01 as off. Freezing uses 0x10 and
                        // variable uses 0x04 for off. Any other byte adds no text.
                        if (((MideaRefrigeratorState) deviceState).getStoragePower() == 0x00) {
                            stringBuilder.append("电源打开");
                        } else if (((MideaRefrigeratorState) deviceState).getStoragePower() == 0x01) {
                            stringBuilder.append("电源关闭");
                        }
                    } else if (extChamber == 8002) {
                        if (((MideaRefrigeratorState) deviceState).getFreezingPower() == 0x00) {
                            stringBuilder.append("电源打开");
                        } else if (((MideaRefrigeratorState) deviceState).getFreezingPower() == 0x10) {
                            stringBuilder.append("电源关闭");
                        }
                    } else if (extChamber == 8003) {
                        if (((MideaRefrigeratorState) deviceState).getVariablePower() == 0x00) {
                            stringBuilder.append("电源打开");
                        } else if (((MideaRefrigeratorState) deviceState).getVariablePower() == 0x04) {
                            stringBuilder.append("电源关闭");
                        }
                    }
                    break;
                case 2003:
                    if (extChamber == 0)
                        extChamber = 8001;
                    if (extChamber == 8001) {
                        // Only one mode value per chamber has a label. Any other mode leaves only
                        // the chamber prefix.
                        stringBuilder.append("冷藏室模式：");
                        if (((MideaRefrigeratorState) deviceState).getStorageMode() == 1) {
                            stringBuilder.append("速冷模式");
                        }
                    } else if (extChamber == 8002) {
                        stringBuilder.append("冷冻室模式：");
                        if (((MideaRefrigeratorState) deviceState).getFreezingMode() == 2) {
                            stringBuilder.append("速冻模式 ");
                        } else if (((MideaRefrigeratorState) deviceState).getFreezingMode() == 4) {
                            stringBuilder.append("智能模式");
                        }
                    }
                    break;
                case 2000:
                    if (extChamber == 0)
                        extChamber = 8001;
                    if (extChamber == 8001) {
                        // Reports the setpoint from the same getter assemblyUart edits, followed
                        // by the measured current temperature.
                        stringBuilder.append("冷藏室设定温度：" + ((MideaRefrigeratorState) deviceState).getStorageTemperature() + "度，");
                        stringBuilder.append("当前温度：" + ((MideaRefrigeratorState) deviceState).getStorageCurTemp() + "度");
                    } else if (extChamber == 8002) {
                        stringBuilder.append("冷冻室设定温度：" + ((MideaRefrigeratorState) deviceState).getFreezingTemperature() + "度，");
                        stringBuilder.append("当前温度：" + ((MideaRefrigeratorState) deviceState).getFreezingCurTemp() + "度");
                    }
                    break;
                case 2016:
                    if (extChamber == 0)
                        extChamber = 8001;
                    if (extChamber == 8001) {
                        stringBuilder.append("冷藏室当前温度：" + ((MideaRefrigeratorState) deviceState).getStorageCurTemp() + "度");
                    } else if (extChamber == 8002) {
                        stringBuilder.append("冷冻室当前温度：" + ((MideaRefrigeratorState) deviceState).getFreezingCurTemp() + "度");
                    }
                    break;
                case 2026:
                    // The fault query ignores the component and reads a single fault flag.
                    if (((MideaRefrigeratorState) deviceState).getIsFault() == 1) {
                        stringBuilder.append("发生了故障");
                    } else if (((MideaRefrigeratorState) deviceState).getIsFault() == 0) {
                        stringBuilder.append("良好");
                    }
                    break;
                case 2025:
                    if (extChamber == 0)
                        extChamber = 8001;
                    if (extChamber == 8001) {
                        // Door bytes differ per chamber: storage open is 1, freezing 2 and
                        // variable 4, with 0 meaning closed in each. Any other byte adds no text.
                        if (((MideaRefrigeratorState) deviceState).getStorgeDoorStatus() == 1) {
                            stringBuilder.append("冷藏室门打开");
                        } else if (((MideaRefrigeratorState) deviceState).getStorgeDoorStatus() == 0) {
                            stringBuilder.append("冷藏室门关闭");
                        }
                    } else if (extChamber == 8002) {
                        if (((MideaRefrigeratorState) deviceState).getFreezingDoorStatus() == 2) {
                            stringBuilder.append("冷冻室门打开");
                        } else if (((MideaRefrigeratorState) deviceState).getFreezingDoorStatus() == 0) {
                            stringBuilder.append("冷冻室门关闭");
                        }
                    } else if (extChamber == 8003) {
                        if (((MideaRefrigeratorState) deviceState).getVariableDoorStatus() == 4) {
                            stringBuilder.append("变温室门打开");
                        } else if (((MideaRefrigeratorState) deviceState).getVariableDoorStatus() == 0) {
                            stringBuilder.append("变温室门关闭");
                        }
                    }
                    break;
                default:
                    // Any other operand yields the same literal that the base check tests for.
                    stringBuilder.append("未知");
                    break;
            }

            text = stringBuilder.toString();
        }
        return text;
    }
}
