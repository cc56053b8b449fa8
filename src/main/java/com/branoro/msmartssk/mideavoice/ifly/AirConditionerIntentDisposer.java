/*
 * Turns a recognized voice command into a UART frame for an air conditioner and describes the
 * unit's state as text. assemblyUart runs autoComplete to fill a missing operand and record
 * function ids on the command. It refuses anything but power-on while the unit is off, then edits
 * the passed MideaAirConditionerState in place and serializes the whole state with message type 2.
 * Rejections set an ExCode on the command and return null, so callers read the error from the
 * command. getStateText formats fields of the state itself when the inherited text is the unknown
 * marker.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.content.Intent;
import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调语义处理
 */

public class AirConditionerIntentDisposer extends IntentDisposer{
    /**
     * Inclusive target temperature range in degrees, 17 to 30, used by both absolute and relative
     * temperature commands.
     */
    public static final int  TEMPERATURE_MAX = 30;
    public static final int TEMPERATURE_MIN = 17;
    /**
     * Step used when a raise or lower command carries no number and unit.
     */
    public static final int SCALE = 1;

    public AirConditionerIntentDisposer() {
        // Device type code copied into every frame this class builds.
        mDeviceType = -84;
    }

    @Override
    public byte[] assemblyUart(DataDeviceState state, Command command) {

        if (null == state || !(state instanceof MideaAirConditionerState) || command == null) {
            return null;
        }

        // Runs before the operand and value are read, because a command with operand 0 gets its
        // operand only here.
        autoComplete(command);

        MideaAirConditionerState s = (MideaAirConditionerState) state;
        int oper = command.getOperator();
        int operand = command.getOperand();
        Intent inten = command.getIntent();

        // Both this method and autoComplete read their parameters from the intent's value extra.
        Bundle value = inten.getBundleExtra("value");

        // 关机状态下只允许开机
        if (s.getPower() == 0) {
            // autoComplete has already run, so a keyless command counts as power here. With power
            // off only operand 2004 with operator 1001 passes: a mode change gets
            // ERROR_SET_PARAMETER_ON_POWER_OFF and a second power-off gets
            // ERROR_POWER_OFF_TO_POWER_OFF.
            if (operand != 2004) {
                command.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);
                return null;
            } else{
                if (oper != 1001) {
                    command.setErrorCode(ExCode.ERROR_POWER_OFF_TO_POWER_OFF);
                    return null;
                }
            }
        }

        switch (operand) {
            case 2004:
                byte powerValue;
                if (oper == 1001) {
                    powerValue = 0x01;
                } else if (oper == 1002||oper == 1008) {
                    powerValue = 0x00;
                } else {
                    command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
                s.setPower(powerValue);
                break;
            case 2003:
                // A missing mode key reads as 0 and falls into the error branch for the three set
                // operators.
                int extra_mode = value.getInt("mode", 0);
                if (oper == 1001 || oper == 1100 || oper == 1010) {
                    if (extra_mode == 5000) {
                        s.setMode((byte) 0x40);
                    } else if (extra_mode == 5001) {
                        s.setMode((byte) 0x80);
                    } else if (extra_mode == 5003) {
                        s.setMode((byte) 0xA0);
                    } else if (extra_mode == 5004) {
                        s.setMode((byte) 0x20);
                    } else if (extra_mode == 5002) {
                        s.setMode((byte) 0x60);
                    } else if (extra_mode == 5141) {
                        // These three codes toggle separate extra flags and leave the main mode
                        // byte unchanged.
                        s.setExtraDry((byte)0x04);
                    } else if (extra_mode == 5005) {
                        s.setExtraEco((byte)0x80);
                    } else if (extra_mode == 5143) {
                        s.setExtraPurifier((byte)0x20);
                    } else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                } else if (oper == 1002 || oper == 1008) {
                    if (extra_mode == 5141) {
                        s.setExtraDry((byte)0x00);
                    } else if (extra_mode == 5005) {
                        s.setExtraEco((byte)0x00);
                    } else if (extra_mode == 5143) {
                        s.setExtraPurifier((byte)0x00);
                    } else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                }
                break;
            case 2001:
                // Absolute speeds map 3005, 3000, 3001, 3002 and 3004 to 20, 40, 60, 80 and 101.
                if (oper == 1100) {
                    int speed1 = value.getInt("fanspeed", -1);
                    if (speed1 == 3000) {
                        s.setFanspeed((byte) 40);
                    } else if (speed1 == 3001) {
                        s.setFanspeed((byte) 60);
                    } else if (speed1 == 3002) {
                        s.setFanspeed((byte) 80);
                    } else if (speed1 == 3004) {
                        s.setFanspeed((byte) 101);
                    } else if (speed1 == 3005) {
                        s.setFanspeed((byte) 20);
                    } else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                } else if (oper == 1003) {
                    // Stepping moves by 20 and only from inside the range: values of 80 or more
                    // are not raised, values of 20 or less or above 80 (auto) are not lowered,
                    // e.g. 40 -> 60.
                    int speed = s.getFanspeed();
                    if (speed < 80) {
                        s.setFanspeed((byte) (speed+20));
                    }
                } else if (oper == 1004) {
                    int speed = s.getFanspeed();
                    if (speed > 20 && speed <= 80) {
                        s.setFanspeed((byte) (speed-20));
                    }
                }
                break;
            case 2002:
                //摇头
                if (oper == 1100
                        ||oper == 1001
                        ) {
                    // Code 4001 drives the left-right swing field and 4000 the up-down one, with 3
                    // and 12 as the on values and 0 as off; a missing code is rejected.
                    int swing =  value.getInt("swing", -1);
                    if (swing == 4001) {
                        s.setExtraSwingLr((byte)3);
                    } else if (swing == 4000) {
                        s.setExtraSwingUd((byte)12);
                    } else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                }else if (oper == 1002
                        ||oper == 1008
                        ) {
                    //取消摇头
                    int swing =  value.getInt("swing", -1);
                    if (swing == 4001) {
                        s.setExtraSwingLr((byte)0);
                    } else if (swing == 4000) {
                        s.setExtraSwingUd((byte)0);
                    } else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                }

                break;
            case 2000:
                int number = value.getInt("number",-1);
                int unit = value.getInt("unit",-1);

                if (oper == 1100) {
                    // Targets outside 17 to 30, or with a unit other than 6000, change nothing and
                    // set no error; e.g. 16 leaves the temperature as it was.
                    if (number != -1 && unit != -1 && unit == 6000
                            && number >= TEMPERATURE_MIN && number <= TEMPERATURE_MAX) {
                        s.setTemperature((byte)number);
                    }

                } else if (oper == 1003) {
                    // When number or unit is missing the raise falls back to a 1-degree step, so a
                    // number without a unit still moves by only 1.
                    if (number != -1 && unit != -1) {
                        if (unit == 6000) {
                            byte temp = s.getTemperature();
                            // Raising by a number is all or nothing: at 26, +3 gives 29, but +5
                            // fails the 26 <= 25 check and leaves 26 rather than clamping to 30.
                            if (temp <= TEMPERATURE_MAX - number) {
                                temp += number;
                                s.setTemperature(temp);
                            }
                        }
                    } else {
                        int temp = s.getTemperature();
                        if (temp < TEMPERATURE_MAX) {
                            s.setTemperature((byte) (temp + SCALE));
                        }
                    }
                } else if (oper== 1004) {
                    if (number != -1 && unit != -1) {
                        if (unit == 6000) {
                            byte temp = s.getTemperature();
                            // Lowering mirrors the raise: at 20, -2 passes the 20 >= 19 check and
                            // gives 18.
                            if (temp >= TEMPERATURE_MIN + number) {
                                temp -= number;
                                s.setTemperature(temp);
                            }
                        }
                    } else {
                        int temp = s.getTemperature();
                        if (temp > TEMPERATURE_MIN) {
                            s.setTemperature((byte) (temp - SCALE));
                        }

                    }
                }
                break;
            default:
                break;
        }

        // The frame carries every field of the state, so unchanged settings are resent and
        // commands that changed nothing still produce a frame.
        UartDataFormat uart = new UartDataFormat();
        uart.deviceType = mDeviceType;
        uart.message = state.getBytes();
        uart.messageTypeCode = 2;
        return uart.toBytes();
    }

    @Override
    protected void autoComplete(Command command) {
        // funcIds is rebuilt on every call and replaces the command's list at the end.
        List<Integer> funcIds = new ArrayList<>();
        int operand = command.getOperand();

        Intent intent = command.getIntent();
        Bundle value = intent.getBundleExtra("value");
        // Operand 0 is inferred from the first present key in the order mode, fanspeed, swing,
        // temperature (unit 6000 or any number), unit 6001, and otherwise power.
        if (operand == 0) {
            int mode = value.getInt("mode", -1);
            int unit = value.getInt("unit",-1);
            int speed = value.getInt("fanspeed", -1);
            int swing =  value.getInt("swing", -1);
            int number = value.getInt("number",-1);

            if (mode != -1) {
                // For an inferred mode the list holds the mode code itself, e.g. [5000], not 2003.
                command.setOperand(2003);

                //模式补全
                funcIds.add(mode);
            } else if (speed != -1) {
                command.setOperand(2001);
                if (!funcIds.contains(2001)) {
                    funcIds.add(2001);
                }
            } else if (swing != -1) {
                command.setOperand(2002);
                funcIds.add(2002);
            } else if (unit == 6000
                    || number != -1) {
                command.setOperand(2000);
                funcIds.add(2000);
            } else if (unit == 6001) {
                command.setOperand(2001);
                if (!funcIds.contains(2001)) {
                    funcIds.add(2001);
                }
            }else {
                command.setOperand(2004);
                // The list is still empty here, so inserting at index 0 gives just [2004].
                funcIds.add(0, 2004);
            }
        } else if (operand == 2003) {
            // An explicit 2003 gives [2003], plus the mode code when it is one of the extra-flag
            // modes, e.g. [2003, 5141]. A second call on a command whose operand was inferred as
            // 2003 lands here, so [5000] becomes [2003].
            command.setOperand(operand);
            funcIds.add(operand);

            //模式补全
            int mode = value.getInt("mode",-1);
            if (mode == 5141
                    || mode == 5005
                    || mode == 5143 ) {
                funcIds.add(mode);
            }
        } else {
            // Any other explicit operand yields a single-item list.
            funcIds.add(operand);
        }
        command.setFuncIds(funcIds);
    }

    @Override
    public String getStateText(Command cmd, DataDeviceState d) {
        // Only the unknown marker from the inherited text triggers local formatting; any other
        // string is returned as is.
        String ret = super.getStateText(cmd, d);

        if (ret.equals("未知")) {
            StringBuilder sb = new StringBuilder();
            // Resolves operand 0 here too, which also rebuilds the command's funcIds.
            autoComplete(cmd);
            int operand = cmd.getOperand();
            // Every branch casts d to MideaAirConditionerState, so callers must pass that type.
            switch (operand) {
                case 2003:
                    // Modes are compared as signed bytes, so the values set as 0x20, 0x40, 0xA0,
                    // 0x80 and 0x60 appear as 32, 64, -96, -128 and 96; any other mode appends
                    // nothing and the text is empty.
                    if (((MideaAirConditionerState) d).getMode() == 32) {
                        sb.append("模式:自动,");
                    } else if (((MideaAirConditionerState) d).getMode() == 64) {
                        sb.append("模式:制冷,");
                    } else if (((MideaAirConditionerState) d).getMode() == -96) {
                        sb.append("模式:送风,");
                    } else if (((MideaAirConditionerState) d).getMode() == -128) {
                        sb.append("模式:制热,");
                    } else if (((MideaAirConditionerState) d).getMode() == 96) {
                        sb.append("模式:抽湿,");
                    }
                    break;
                case 2001:
                    sb.append("风速：");
                    // Both 101 and 102 read as automatic; any other speed leaves only the label.
                    if(((MideaAirConditionerState) d).getFanspeed()==101){
                        sb.append("自动风，");
                    }else if(((MideaAirConditionerState) d).getFanspeed()==102){
                        sb.append("自动风，");
                    }else if(((MideaAirConditionerState) d).getFanspeed()==80){
                        sb.append("高风，");
                    }else if(((MideaAirConditionerState) d).getFanspeed()==60){
                        sb.append("中风，");
                    }else if(((MideaAirConditionerState) d).getFanspeed()==40){
                        sb.append("低风，");
                    }else if(((MideaAirConditionerState) d).getFanspeed()==20){
                        sb.append("静音风，");
                    }
                    break;
                case 2002:
                    sb.append("左右摆风");
                    if(((MideaAirConditionerState) d).getExtraSwingLr()==3){
                        sb.append("打开,");
                    }else if(((MideaAirConditionerState) d).getExtraSwingLr()==0){
                        sb.append("关闭,");
                    }
                    sb.append("上下摆风");
                    if(((MideaAirConditionerState) d).getExtraSwingUd()==12){
                        sb.append("打开,");
                    }else if(((MideaAirConditionerState) d).getExtraSwingUd()==0){
                        sb.append("关闭,");
                    }
                    break;
                case 2004:
                    if (((MideaAirConditionerState) d).getPower() == 1) {
                        sb.append("打开");
                    } else if (((MideaAirConditionerState) d).getPower() == 0) {
                        sb.append("关闭");
                    }
                    break;
                case 2024:
                    // An outdoor reading of 0 is reported as having no outdoor sensor rather than
                    // as 0 degrees.
                    if(((MideaAirConditionerState) d).getOutdoorTemperature() == 0){
                        sb.append("没有室外温度传感器。");
                    }else{
                        sb.append("室外温度：");
                        sb.append(((MideaAirConditionerState) d).getOutdoorTemperature()+"度,");
                    }
                    break;
                case 2000:
                    sb.append("当前温度：");
                    sb.append(((MideaAirConditionerState) d).getTemperature()+"度,");
                    break;
                case 2016:
                    sb.append("当前室温：");
                    sb.append(((MideaAirConditionerState) d).getIndoorTemperature()+"度,");
                    break;
                default:
                    // Unhandled operands put the unknown marker back into the result.
                    sb.append("未知");
                    break;
            }

            ret = sb.toString();
        }
        return ret;
    }

}
