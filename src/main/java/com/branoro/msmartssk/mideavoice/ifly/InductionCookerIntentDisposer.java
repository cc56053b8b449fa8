/*
 * Turns a parsed voice command into a UART control frame for an induction cooker. autoComplete
 * fills an operand of 0 from whichever value extras are present. assemblyUart then changes the
 * matching fields of the passed MideaInductionCookerState and always encodes the whole state with
 * message type code 2. Unlike the other disposers, it has no power-off gate. Most out-of-range or
 * unrecognized inputs are ignored without an error, so a frame of the unchanged state is still
 * produced; only an unknown power operator or an unknown mode returns null.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaInductionCookerState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

public class InductionCookerIntentDisposer extends IntentDisposer {

    public InductionCookerIntentDisposer() {
        // Device type written into the frame built by assemblyUart.
        mDeviceType = -21;
    }

    /**
     * 温度最大值
     */
    public static final int TEMPERATURE_MAX = 240;

    /**
     * 温度最小值
     */
    public static final int TEMPERATURE_MIN = 60;

    /**
     * 温度刻度值
     */
    public static final int SCALE = 20;

    @Override
    protected void autoComplete(Command cmd) {
        int operand = cmd.getOperand();
        Bundle bundle = cmd.getIntent().getBundleExtra("value");
        // An empty Bundle lets the getInt defaults below apply when the extra is missing.
        if (bundle == null)
            bundle = new Bundle();

        if (operand == 0) {
            int mode = bundle.getInt("mode", -1);
            int gear = bundle.getInt("gear", -1);
            int temperature = bundle.getInt("unit", -1);
            int workHour = bundle.getInt("hour", 0);
            int workMinue = bundle.getInt("minue", 0);
            // Precedence: mode, then gear, then a unit of 6000, then any positive hour or minue,
            // and otherwise 2004. Example: a command with gear 2 and hour 1 resolves to 2007.
            if (mode != -1) {
                cmd.setOperand(2003);
            } else if (gear != -1) {
                cmd.setOperand(2007);
            } else if (temperature == 6000) {
                cmd.setOperand(2000);
            } else if (workHour > 0 || workMinue > 0) {
                cmd.setOperand(2008);
            } else {
                cmd.setOperand(2004);
            }
        }
    }

    @Override
    public byte[] assemblyUart(DataDeviceState srcState, Command cmd) {
        byte[] uartBytes = null;

        // Invalid input yields null without recording an error code.
        if (srcState == null || !(srcState instanceof MideaInductionCookerState) || cmd == null)
            return null;

        autoComplete(cmd);

        int operator = cmd.getOperator();
        int operand = cmd.getOperand();
        // May be null; most branches below then change nothing and the current state is still
        // sent.
        Bundle bundle = cmd.getIntent().getBundleExtra("value");

        // 操作数
        if (operand == 2004) {
            // With a null bundle even a recognized power operator is skipped, although the frame
            // is still built.
            if (bundle != null) {
                // 1001 and 1002 write the power field, while 1006 and 1009 write workStatus
                // instead.
                if (operator == 1001) {
                    ((MideaInductionCookerState) srcState).setPower((byte) 16);
                } else if (operator == 1002) {
                    ((MideaInductionCookerState) srcState).setPower((byte) 17);
                } else if (operator == 1006) {
                    ((MideaInductionCookerState) srcState).setWorkStatus((byte) 5);
                } else if (operator == 1009) {
                    ((MideaInductionCookerState) srcState).setWorkStatus((byte) 2);
                } else {
                    cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
            }
        } else if (operand == 2003) {
            // An operator other than 1001 or 1100 skips the mode mapping without an error.
            if (bundle != null && (operator == 1001 || operator == 1100)) {
                int mode = bundle.getInt("mode", 0);

                // Modes 5031 to 5048 map in order onto 33 to 50; for example, 5040 becomes 42.
                if (mode == 5031) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 33);

                } else if (mode == 5032) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 34);

                } else if (mode == 5033) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 35);

                } else if (mode == 5034) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 36);

                } else if (mode == 5035) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 37);

                } else if (mode == 5036) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 38);

                } else if (mode == 5037) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 39);

                } else if (mode == 5038) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 40);

                } else if (mode == 5039) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 41);

                } else if (mode == 5040) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 42);

                } else if (mode == 5041) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 43);

                } else if (mode == 5042) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 44);

                } else if (mode == 5043) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 45);

                } else if (mode == 5044) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 46);

                } else if (mode == 5045) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 47);

                } else if (mode == 5046) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 48);

                } else if (mode == 5047) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 49);

                } else if (mode == 5048) {
                    ((MideaInductionCookerState) srcState).setMode((byte) 50);

                } else {
                    cmd.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }

            }

        } else if (operand == 2007) {
            // Nothing is written for gear, so this operand sends the state as it is.
            if (bundle != null && operator == 1100 && bundle.getInt("gear", 0) == 120) {
            }

        } else if (operand == 2000) {
            if (bundle == null)
                bundle = new Bundle();
            if (operator == 1003) {
                //目前设定温度值
                int temperature;

                // When both number and unit are present, the unit must be 6000; if only one of
                // them is present, the default step is used. Example: temperature 200 with number
                // 30 becomes 230 because 200 <= 210, but with number 50 it stays 200 because the
                // limit is 190.
                int targetTemp = bundle.getInt("number", -1), unit = bundle.getInt("unit", -1);
                if (targetTemp != -1 && unit != -1) {
                    if (unit == 6000) {
                        temperature = ((MideaInductionCookerState) srcState).getTemperature();
                        if (temperature <= (TEMPERATURE_MAX - targetTemp))
                            ((MideaInductionCookerState) srcState).setTemperature(temperature + targetTemp);
                    }
                } else {
                    temperature = ((MideaInductionCookerState) srcState).getTemperature();
                    // Default step: 220 becomes 240, while 230 stays unchanged because adding 20
                    // would pass the maximum.
                    if (temperature <= (TEMPERATURE_MAX - SCALE))
                        ((MideaInductionCookerState) srcState).setTemperature(temperature + SCALE);
                }

            } else if (operator == 1004) {
                //目前设定温度值
                int temperature;

                int targetTemp = bundle.getInt("number", -1), unit = bundle.getInt("unit", -1);
                if (targetTemp != -1 && unit != -1) {
                    if (unit == 6000) {
                        temperature = ((MideaInductionCookerState) srcState).getTemperature();
                        // Example: temperature 100 with number 30 becomes 70 because 100 >= 90;
                        // with number 50 it stays 100 because the limit is 110.
                        if (temperature >= (TEMPERATURE_MIN + targetTemp))
                            ((MideaInductionCookerState) srcState).setTemperature(temperature - targetTemp);
                    }
                } else {
                    temperature = ((MideaInductionCookerState) srcState).getTemperature();
                    // Default step: 80 becomes 60, while 70 stays unchanged because subtracting 20
                    // would go below the minimum.
                    if (temperature >= (TEMPERATURE_MIN + SCALE))
                        ((MideaInductionCookerState) srcState).setTemperature(temperature - SCALE);
                }

            } else if (operator == 1100) {
                int targetTemp = bundle.getInt("number", -1), unit = bundle.getInt("unit", -1);

                // An absolute setting applies only with unit 6000 and a value from 60 to 240;
                // otherwise it is ignored.
                if (targetTemp != -1 && unit != -1) {
                    if (unit == 6000) {
                        if (targetTemp >= TEMPERATURE_MIN && targetTemp <= TEMPERATURE_MAX) {
                            ((MideaInductionCookerState) srcState).setTemperature(targetTemp);
                        }
                    }
                }

            }

        } else if (operand == 2009) {
            if (bundle != null) {
                int hour = bundle.getInt("hour", 0);
                int minue = bundle.getInt("minue", 0);

                // Hour must be 0 to 23 and minue 0 to 59; an invalid pair is dropped as a whole,
                // so neither field changes.
                if (hour >= 0 && hour < 24 && minue >= 0 && minue < 60) {
                    ((MideaInductionCookerState) srcState).setAppointHour((byte) hour);
                    ((MideaInductionCookerState) srcState).setAppointTime((byte) minue);
                }
            }

        } else if (operand == 2010) {
            if (bundle != null) {
                int hour = bundle.getInt("hour", 0);
                int minue = bundle.getInt("minue", 0);

                // Uses the same range check as the appointment branch above, applied to the two
                // keep fields.
                if (hour >= 0 && hour < 24 && minue >= 0 && minue < 60) {
                    ((MideaInductionCookerState) srcState).setKeepPressHour((byte) hour);
                    ((MideaInductionCookerState) srcState).setKeepPressMin((byte) minue);
                }
            }

        }
        //操作计时,即倒计时
        else if (operand == 2008) {
            if (bundle != null) {
                int hour = bundle.getInt("hour", 0);
                int minue = bundle.getInt("minue", 0);

                // Uses the same range check again, applied to the working countdown fields.
                if (hour >= 0 && hour < 24 && minue >= 0 && minue < 60) {
                    ((MideaInductionCookerState) srcState).setWorkHour((byte) hour);
                    ((MideaInductionCookerState) srcState).setWorkMin((byte) minue);
                }
            }
        }
        MideaInductionCookerState state = (MideaInductionCookerState) srcState;
        UartDataFormat uartDataFormat = new UartDataFormat();
        uartDataFormat.deviceType = mDeviceType;
        // Encoded after all the edits above, so the frame holds the updated fields.
        uartDataFormat.message = state.getBytes();
        uartDataFormat.messageTypeCode = 2;
        uartBytes = uartDataFormat.toBytes();


        return uartBytes;
    }
}
