/*
 * Handles recognized voice commands for a space heater. assemblyUart resolves the function with
 * autoComplete and blocks everything except power-on while the heater is off. It then changes
 * power, the target temperature within 5..35, the mode or the gear on the passed-in state object,
 * and sends that whole state as a UART frame. This device stores 2, not 0, for off. getStateText
 * resolves the same function and reads back power, target or current temperature, or gear from the
 * new state.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaHeaterState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class HeaterIntentDisposer extends IntentDisposer{

    /**
     * Target temperature bounds in degrees; a change that would leave 5..35 is skipped without an
     * error.
     */
    public static final int TEMPERATURE_MIN = 5;
    public static final int TEMPERATURE_MAX = 35;
    /**
     * Step used when a raise or lower request gives no number and unit.
     */
    public static final int SCALE = 5;

    public HeaterIntentDisposer(){
        // Device type written into every frame this disposer builds.
        mDeviceType = -5;
    }

    @Override
    public byte[] assemblyUart(DataDeviceState old_state, Command result) {

        // A state of another class, or a null command, yields null without setting any error code.
        if(old_state == null || !(old_state instanceof MideaHeaterState) || result == null) {
            return null;
        }

        autoComplete(result);
        int operator = result.getOperator();// 获取交互方式
        MideaHeaterState heaterState = (MideaHeaterState) old_state;
        int current;
        int _current;
        int degree;
        int operand = result.getOperand();// 获取控制对象
        Bundle value = result.getValue();// 获取value参数

        //当前设备关机状态，除开机指令外其他指令下断
        if (heaterState.getPower() == 2) {
            // Power 2 is off, so only operand 2004 with operator 1001 passes. A temperature
            // command on an off heater fails with ERROR_SET_PARAMETER_ON_POWER_OFF, and a repeated
            // power-off fails with ERROR_POWER_OFF_TO_POWER_OFF.
            if (operand != 2004) {
                result.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);//默认纠错码（关机后不允许除打开指令外其他指令）
                return null;
            }
            if (operator != 1001) {
                result.setErrorCode(ExCode.ERROR_POWER_OFF_TO_POWER_OFF);
                return null;
            }
        }
        switch(operand){
                case 2004: // 电源

                    if(operator == 1001){

                        heaterState.setPower((byte) 1);

                    }else if(operator == 1002 || operator == 1008){

                        // Off is stored as 2, the same value the guard above and getStateText
                        // test.
                        heaterState.setPower((byte) 2);

                    }else {
                        result.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                    break;
                case 2000: // 温度

                    // Raise with number and unit 6000: 20 plus 10 gives 30, but at 30 a raise of
                    // 10 would exceed 35 and is skipped without an error.
                    if(operator == 1003){

                            if(value.getInt("number", -1) != -1
                                    && value.getInt("unit", -1) != -1){

                                degree = value.getInt("number");

                                if(value.getInt("unit") == 6000){
                                    _current = heaterState.getTemperature();
                                    if(_current <= (TEMPERATURE_MAX - degree)){

                                        heaterState.setTemperature((byte)(degree + _current));
                                    }
                                }

                            }else{
                                // Default step 5: 30 becomes 35, while 31 stays.
                                current = heaterState.getTemperature();
                                if(current <= (TEMPERATURE_MAX - SCALE)){

                                    heaterState.setTemperature((byte) (current+SCALE));
                                }
                            }

                    }else if(operator == 1004){

                            if (value.getInt("number", -1) != -1
                                    && value.getInt("unit", -1) != -1){

                                degree = value.getInt("number");

                                if(value.getInt("unit") == 6000){

                                    _current = heaterState.getTemperature();

                                    // Lower: 20 minus 10 gives 10; 12 minus 10 would fall below 5
                                    // and is skipped.
                                    if(_current >= (TEMPERATURE_MIN + degree)){

                                        heaterState.setTemperature((byte)(_current - degree));
                                    }

                                }

                            }else {
                                current = heaterState.getTemperature();
                                // Default lower step: 10 becomes 5, while 8 stays.
                                if(current >= (TEMPERATURE_MIN + SCALE)){
                                    heaterState.setTemperature((byte)(current - SCALE));
                                }
                            }
                    }else if(operator == 1100){

                        // An absolute set needs both number and unit; only unit 6000 with a value
                        // in 5..35 changes the target.
                        if(value.getInt("number", -1) != -1
                                && value.getInt("unit", -1) != -1){
                            degree = value.getInt("number");
                            if(value.getInt("unit") == 6000){
                                if(degree >= TEMPERATURE_MIN && degree <= TEMPERATURE_MAX){
                                    heaterState.setTemperature((byte) degree);
                                }

                            }
                        }
                    }
                    break;
                case 2003: // 模式

                    // Other operators leave the mode unchanged but still send a frame.
                    if(operator == 1001 || operator == 1100){

                        // Mode codes map to device bytes 2, 4, 8 and 7; a missing or unknown code
                        // gives a recognition error.
                        int mode = result.getValue().getInt("mode");
                        if(mode == 5005)
                            heaterState.setMode((byte) 2);
                        else if(mode == 5021) {
                            heaterState.setMode((byte) 4);
                        }else if(mode == 5022) {
                            heaterState.setMode((byte) 8);
                        }else if(mode == 5020) {
                            heaterState.setMode((byte) 7);
                        }else {
                            result.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                            return null;
                        }
                    }
                    break;
                case 2007: // 档位

                    // Gear accepts only operator 1100; autoComplete here never sets the operator,
                    // so it must arrive with the command.
                    if(operator == 1100){
                        int number = value.getInt("number",-1);
                        int unit = value.getInt("unit", -1);
                        int flag = value.getInt("general", -1);
                        int fanspeed=value.getInt("fanspeed",-1);


                        // Fanspeed codes 3000 and 3002 pick gears 1 and 2 first. A numeric gear
                        // with unit 6001 then overrides them, so fanspeed 3000 with number 4 ends
                        // at gear 4.
                        if (fanspeed==3000){
                            heaterState.setGear((byte) 1);
                        }else if (fanspeed==3002){
                            heaterState.setGear((byte) 2);
                        }

                        //普通的档位获取，档位最大值、最小值安全效验
                        if(unit == 6001){
                            // A numeric gear must be 1..10; a value of 11 fails with a recognition
                            // error.
                            if(number <= 10 && number >= 1 ){
                                heaterState.setGear((byte) number);
                            }else {
                                result.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);//超出范围
                                return null;
                            }
                        }
                    }
                    else {
                        result.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                    break;
                default:
                    break;
            }

        // The frame body is the whole updated state, with message type 2, including when a gear
        // request changed nothing.
        UartDataFormat uartFormat = new UartDataFormat();
        uartFormat.deviceType = mDeviceType;
        uartFormat.message = old_state.getBytes();
        uartFormat.messageTypeCode = 2;

        // 返回对应的实时状态
        return uartFormat.toBytes();
    }


    /**
     * fanspeed is read up front because any fanspeed value redirects a nonzero operand to the gear
     * function. When operand is 0, the order is mode, then unit 6000 (temperature), then unit 6001
     * or a general value (gear), then power. Exactly one id is stored in funcIds.
     */
    @Override
    protected void autoComplete(Command result) {
        List<Integer> funcIds = new ArrayList<Integer>();
        int operand = result.getOperand();

        Bundle bundle = result.getIntent().getBundleExtra("value");
        int number;
        int unit;
        int mode;
        int fanspeed=bundle.getInt("fanspeed",-1);

        if(operand == 0){

            mode = bundle.getInt("mode", -1);
            unit = bundle.getInt("unit", -1);
            number=bundle.getInt("general",-1);

            if(mode != -1){
                result.setOperand(2003);
                funcIds.add(2003);

            }else if(unit == 6000){

                result.setOperand(2000);
                funcIds.add(2000);

            }else if (unit == 6001){

                result.setOperand(2007);
                funcIds.add(2007);

            }else if(number != -1){

                result.setOperand(2007);
                funcIds.add(2007);

            }else{
                result.setOperand(2004);
                funcIds.add(0, 2004);
            }

        }else{
           if (fanspeed!=-1){
                result.setOperand(2007);
                funcIds.add(2007);
            }else{
                funcIds.add(operand);
            }
        }

        result.setFuncIds(funcIds);
    }

    /**
     * Temperature and gear are spoken only within 5..35 and 1..10; outside those ranges the text
     * is empty. Power values 1 and 2 give the on and off words.
     */
    @Override
    public String getStateText(Command command, DataDeviceState newDataDeviceState) {

        // 获取父类状态文字
        String speechText = super.getStateText(command, newDataDeviceState);
        if(!speechText.equals("未知")){

            return speechText;
        }

        autoComplete(command);
        StringBuilder builder = new StringBuilder();
        // Unchecked cast: a state of another class throws ClassCastException.
        MideaHeaterState state = (MideaHeaterState) newDataDeviceState;
        switch (command.getOperand()){

            case 2004: // 电源
                if(state.getPower() == 1) {
                    builder.append("打开，");

                } else if(state.getPower() == 2) {

                    builder.append("关闭，");
                }
                break;
            case 2000: // 设定温度

                if(state.getTemperature() >= TEMPERATURE_MIN && state.getTemperature() <= TEMPERATURE_MAX){

                    byte current = state.getTemperature();
                    builder.append("设定温度："+current+"度");
                }
                break;
            case 2016: // 当前温度
                byte cur = state.getCurTemp();
                builder.append("当前温度："+ cur +"度");
                break;
            case 2007: // 档位

                if(state.getGear() >= 1 && state.getGear() <= 10){
                    // The gear is spoken as its plain number.
                    String gears=String.valueOf(state.getGear());

                    if (state.getGear()==29003){
                        gears="高暖风";
                    }else if (state.getGear()==29004){
                        gears="低暖风";
                    }
                    builder.append("档位："+ gears );
                }
                break;
            default:
                builder.append("未知");
        }
        return builder.toString();
    }

}
