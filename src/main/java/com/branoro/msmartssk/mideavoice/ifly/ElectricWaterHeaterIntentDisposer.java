/*
 * Maps a recognized voice command for an electric water heater onto its state, packs that state
 * into a UART frame, and builds a spoken description of the result. assemblyUart lets autoComplete
 * resolve the function and, for temperature, a missing operator. It then adjusts power, the target
 * temperature within 35..75 degrees, or one of eight mode bits on the passed-in state object. Any
 * exception inside the update is caught and turned into a null result, as are rejected commands.
 * getStateText resolves the operand again and reads power, target temperature, current temperature
 * or hot-water level from the new state.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaElectricWaterHeaterState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class ElectricWaterHeaterIntentDisposer extends IntentDisposer{

    /**
     * Target temperature bounds in degrees; changes that would leave 35..75 are skipped rather
     * than clamped.
     */
    public static final int TEMPERATURE_MIN = 35;
    public static final int TEMPERATURE_MAX = 75;
    /**
     * Step used when a raise or lower request gives no number and unit.
     */
    public static final int SCALE = 5;

    public ElectricWaterHeaterIntentDisposer(){
        // Device type written into every frame this disposer builds.
        mDeviceType = -30;
    }

    @Override
    public byte[] assemblyUart(DataDeviceState old_state, Command result) {

        // A state of another class, or a null command, yields null without setting any error code.
        if(old_state == null || !(old_state instanceof MideaElectricWaterHeaterState) || result == null) {
            return null;
        }

        autoComplete(result);
        int operator = result.getOperator();// 获取交互方式
        MideaElectricWaterHeaterState heaterState = (MideaElectricWaterHeaterState) old_state;
        int current;
        int _current;
        int degree;
        int operand = result.getOperand();// 获取控制对象
        // Read straight from the intent extra; if the bundle is null, the first getInt throws and
        // the catch below turns that into a null result.
        Bundle value = result.getIntent().getBundleExtra("value");// 获取value参数

        // Only the state update is guarded; the frame is built after the try.
        try{
            switch(operand){
                case 2004: // 电源

                    if(operator == 1001){

                        heaterState.setPower((byte) 1);

                    }else if(operator == 1002 || operator == 1008){

                        heaterState.setPower((byte) 0);

                    }else {
                        result.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                    break;
                case 2000: // 温度
                    // Raise with number and unit 6000 adds the degree only if the result stays at
                    // or below 75. For example, 60 plus 10 gives 70, but at 70 a raise of 10
                    // leaves 70 unchanged. Any other unit changes nothing.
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
                            // Without a number or unit the step is 5: 70 becomes 75, while 72
                            // stays because it is above 70.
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

                                // Lower mirrors raise against the 35 floor: 50 minus 10 gives 40,
                                // while 40 minus 10 is skipped.
                                if(_current >= (TEMPERATURE_MIN + degree)){

                                    heaterState.setTemperature((byte)(_current - degree));
                                }

                            }

                        }else {
                            // Default lower step: 40 becomes 35, 38 stays.
                            current = heaterState.getTemperature();
                            if(current >= (TEMPERATURE_MIN + SCALE)){
                                heaterState.setTemperature((byte)(current - SCALE));
                            }
                        }
                    }else if(operator == 1100){

                        // With both number and unit absent, the command is dropped with no error
                        // code.
                        if(value.getInt("number", -1) == -1
                                && value.getInt("unit", -1) == -1){
                            return null;
                        }
                        degree = value.getInt("number", -1);
                        // An absolute set applies only for unit 6000 and a value in 35..75;
                        // otherwise the old temperature is sent.
                        if(value.getInt("unit", -1) == 6000){
                            if(degree >= TEMPERATURE_MIN && degree <= TEMPERATURE_MAX){
                                heaterState.setTemperature((byte) degree);
                            }

                        }
                    }
                    break;
                case 2003: // 模式

                    if(operator == 1001 || operator == 1100){

                        // A missing mode reads as 0 and ends with a recognition error.
                        int mode = result.getIntent().getBundleExtra("value").getInt("mode");
                        // The eight mode codes map to one bit each, from 1 up to 128; -128 is the
                        // byte with only the top bit set.
                        if(mode == 5200) {

                            heaterState.setMode((byte) 1);

                        }else if(mode == 5201) {

                            heaterState.setMode((byte) 2);

                        }else if(mode == 5202) {

                            heaterState.setMode((byte) 4);
                        }else if(mode == 5203) {

                            heaterState.setMode((byte) 8);
                        }else if(mode == 5204) {

                            heaterState.setMode((byte) 16);
                        }else if(mode == 5205) {

                            heaterState.setMode((byte) 32);
                        }else if(mode == 5206){

                            heaterState.setMode((byte) 64);
                        }else if(mode == 5207){

                            heaterState.setMode((byte) -128);
                        }else {
                            result.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                            return null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }catch(Exception e){

            // Any runtime failure in the update returns null without setting an error code.
            return null;
        }

        // Out-of-range temperature requests also reach here and resend the unchanged state.
        UartDataFormat uartFormat = new UartDataFormat();
        uartFormat.deviceType = mDeviceType;
        uartFormat.message = old_state.getBytes();
        uartFormat.messageTypeCode = 2;

        // 返回对应的实时状态
        return uartFormat.toBytes();
    }


    /**
     * When operand is 0, it infers the function in this order: mode, then unit 6000 or any number
     * (temperature), then power. A temperature request with operator 0 becomes an absolute set
     * with operator 1100. A nonzero operand is kept as the single function id.
     */
    @Override
    protected void autoComplete(Command result) {
        List<Integer> funcIds = new ArrayList<Integer>();
        int operand = result.getOperand();

        Bundle bundle = result.getIntent().getBundleExtra("value");
        int number;
        int unit;
        int mode;

        if(operand == 0){

            mode = bundle.getInt("mode", -1);
            unit = bundle.getInt("unit", -1);
            number = bundle.getInt("number", -1);

            if(mode != -1){
                result.setOperand(2003);
                funcIds.add(2003);

            }else if(unit == 6000 || number != -1){

                if(result.getOperator() == 0)
                    result.setOperator(1100);

                result.setOperand(2000);
                funcIds.add(2000);

            }

            else{
                result.setOperand(2004);
                funcIds.add(0, 2004);
            }

        }else{

            funcIds.add(operand);

        }

        result.setFuncIds(funcIds);
    }

    /**
     * Power, target temperature, current temperature and hot-water level have text. Operands 2016
     * and 2017 are reached only when the command already carries them, since autoComplete never
     * assigns them. Mode commands fall to the unknown marker.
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
        MideaElectricWaterHeaterState state = (MideaElectricWaterHeaterState) newDataDeviceState;
        switch (command.getOperand()){

            case 2004: // 电源
                if(state.getPower() == 1) {
                    builder.append("打开，");

                } else if(state.getPower() == 0) {

                    builder.append("关闭，");
                }
                break;
            case 2000: // 设定温度

                byte current = state.getTemperature();
                builder.append("设定温度："+current+"度");
                break;
            case 2016: // 当前温度
                byte cur = state.getCurTemp();
                builder.append("当前温度："+ cur +"度");
                break;
            case 2017: // 热水量
                byte level = state.getHeatWaterLevel();
                builder.append("热水量："+level+"%");
                break;
            default:
                builder.append("未知");
        }
        return builder.toString();
    }

}
