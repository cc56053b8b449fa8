/*
 * Turns voice commands into UART frames for an oven by editing the passed state object in place
 * and then sending all of it. assemblyUart first calls autoComplete, which picks an operand when
 * it is 0. It then branches on that operand to change the work status, mode, temperature or
 * cooking time. Values come from the intent's "value" bundle. Temperatures stay within
 * TEMPERATURE_MIN..TEMPERATURE_MAX, and a request outside that range is dropped without an error.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaOvenState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class OvenIntentDisposer extends IntentDisposer {
    /**
     * Fixed step used by the increase and decrease operators when the command lacks a number or a
     * unit.
     */
    public static final int SCALE = 5;
    public static final int TEMPERATURE_MIN = 50;
    public static final int TEMPERATURE_MAX = 250;

    public OvenIntentDisposer() {
        super();
        // Device type code written into the header of each frame built here.
        mDeviceType = -79;
    }

    @Override
    public byte[] assemblyUart(DataDeviceState deviceState, Command command) {
        // Must run first, so that a command with operand 0 gets an operand inferred from its
        // bundle before a branch is chosen.
        autoComplete(command);

        int operator = command.getOperator();
        int operand = command.getOperand();
        Bundle values = command.getIntent().getBundleExtra("value");

        // Every branch only edits the state in place. An unmatched operator or value leaves the
        // state as it was, and the frame is still built, so this method never returns null.
        if (operand == 2004) {
                switch (operator) {
                    case 1005:
                        ((MideaOvenState) deviceState).setWorkStatus((byte) 1);
                        break;
                    case 1009:
                        ((MideaOvenState) deviceState).setWorkStatus((byte) 2);
                        break;
                    case 1006:
                        ((MideaOvenState) deviceState).setWorkStatus((byte) 3);
                        break;
                    case 1002:
                        ((MideaOvenState) deviceState).setWorkStatus((byte) 4);
                        break;
                }
        } else if (operand == 2003) {
            // With no bundle no mode can be read, so the state stays unchanged.
            if (values != null) {
                switch (operator) {
                    case 1001:
                    case 1100:
                        // Operators 1001 and 1100 both map the mode code to a state byte from 1 to
                        // 9. A code not listed changes nothing.
                        int mode = values.getInt("mode", 0);
                        if (mode == 5038)
                            ((MideaOvenState) deviceState).setMode((byte) 1);
                        else if (mode == 5062)
                            ((MideaOvenState) deviceState).setMode((byte) 2);
                        else if (mode == 5063)
                            ((MideaOvenState) deviceState).setMode((byte) 3);
                        else if (mode == 5064)
                            ((MideaOvenState) deviceState).setMode((byte) 4);
                        else if (mode == 5065)
                            ((MideaOvenState) deviceState).setMode((byte) 5);
                        else if (mode == 5066)
                            ((MideaOvenState) deviceState).setMode((byte) 6);
                        else if (mode == 5067)
                            ((MideaOvenState) deviceState).setMode((byte) 7);
                        else if (mode == 5068)
                            ((MideaOvenState) deviceState).setMode((byte) 8);
                        else if (mode == 5069)
                            ((MideaOvenState) deviceState).setMode((byte) 9);
                        break;
                }
            }
        } else if (operand == 2000) {
            // An empty bundle makes number and unit read as -1, which sends 1003 and 1004 to the
            // fixed SCALE step.
            if (values == null) values = new Bundle();
            switch (operator) {
                case 1003:
                    int number = values.getInt("number", -1);
                    int unit = values.getInt("unit", -1);
                    // If either number or unit is missing, the SCALE step is used. If both are
                    // given but the unit is not 6000, nothing changes.
                    if (number != -1 && unit != -1) {
                        if (unit == 6000) {
                            int curTemp = ((MideaOvenState) deviceState).getTemperature();
                            // An increase is applied only if the result stays at or below
                            // TEMPERATURE_MAX. For example, at 230 a request for 30 more fails 230
                            // <= 220 and is dropped rather than clamped.
                            if (curTemp <= (TEMPERATURE_MAX - number))
                                ((MideaOvenState) deviceState).setTemperature((byte) (curTemp + number));
                        }
                    } else {
                        int curTemp = ((MideaOvenState) deviceState).getTemperature();
                        // Example: at 180 the check 180 <= 245 passes and the temperature becomes
                        // 185.
                        if (curTemp <= (TEMPERATURE_MAX - SCALE))
                            ((MideaOvenState) deviceState).setTemperature((byte) (curTemp + SCALE));
                    }
                    break;
                case 1004:
                    number = values.getInt("number", -1);
                    unit = values.getInt("unit", -1);
                    if (number != -1 && unit != -1) {
                        if (unit == 6000) {
                            int curTemp = ((MideaOvenState) deviceState).getTemperature();
                            // Mirror of the increase. At 60 a decrease by 20 fails 60 >= 70 and is
                            // skipped.
                            if (curTemp >= TEMPERATURE_MIN + number)
                                ((MideaOvenState) deviceState).setTemperature((byte) (curTemp - number));
                        }
                    } else {
                        int curTemp = ((MideaOvenState) deviceState).getTemperature();
                        if (curTemp >= (TEMPERATURE_MIN + SCALE))
                            ((MideaOvenState) deviceState).setTemperature((byte) (curTemp - SCALE));
                    }
                    break;
                case 1100:
                    number = values.getInt("number", -1);
                    unit = values.getInt("unit", -1);
                    if (number != -1 && unit != -1) {
                        if (unit == 6000) {
                            // An absolute value outside 50..250, or a missing number or unit, is
                            // ignored without an error code.
                            if (number >= TEMPERATURE_MIN && number <= TEMPERATURE_MAX) {
                                ((MideaOvenState) deviceState).setTemperature((byte) number);
                            }
                        }
                    }
                    break;
            }
        } else if (operand == 2008) {
            if (values != null) {
                //烹饪时间
                int hour = values.getInt("hour", 0);
                // The "minue" key must match the key autoComplete reads when it infers operand
                // 2008.
                int minute = values.getInt("minue", 0);
                if (minute < 0) minute = 0;
                else if (minute > 59) {
                    // Minutes above 59 are split into hours, replacing any hour given. For
                    // example, 135 minutes becomes hour 2, minute 15.
                    hour = minute / 60;
                    minute = minute % 60;
                }
                // A time of 24 hours or more is not applied. For example, 1500 minutes gives hour
                // 25 and is dropped.
                if ((hour >= 0 && hour < 24) && (minute >= 0 && minute < 60)) {
                    ((MideaOvenState) deviceState).setTime((byte) hour, (byte) minute);
                }
            }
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
        // Only an operand of 0 is replaced, and an explicit operand is kept. Unlike the
        // refrigerator and rice cooker disposers, this sets no function ids.
        int operand = command.getOperand();
        Bundle values = command.getIntent().getBundleExtra("value");
        //没有操作类型
        if (operand == 0) {
            // A null bundle is swapped for an empty one, so the defaults below decide the operand.
            if (values == null) values = new Bundle();
            int mode = values.getInt("mode", -1);
            int unit = values.getInt("unit", -1);
            int hour = values.getInt("hour", 0);
            int minute = values.getInt("minue", 0);
            // The order sets precedence: mode first, then unit 6000, then a positive hour or
            // minute. For example, a mode together with hour 1 yields 2003.
            if (mode != -1) {
                //模式
                command.setOperand(2003);
            } else if (unit == 6000) {
                //温度
                command.setOperand(2000);
            } else if (hour > 0 || minute > 0) {
                //时间
                command.setOperand(2008);
            } else {
                // With nothing recognized, the command goes to the work status switch.
                command.setOperand(2004);
            }
        }
    }

}
