/*
 * Translates a parsed voice command into a UART frame for a toaster oven and produces reply text
 * from the oven state. autoComplete infers a missing operand from the "value" bundle or the
 * operator. assemblyUart then filters by the current work status, applies the change for the
 * chosen operand to the MideaTosterState passed in, adjusts its cache flag, and serialises the
 * whole state into a frame. getStateText builds its own text only when the base class returns
 * "未知", and it reads the same state fields that assemblyUart writes.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaTosterState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class TosterIntentDisposer extends IntentDisposer {




    /**
     * These bound the 2000 branch of assemblyUart: default steps move by SCALE, and for
     * nonnegative amounts the guards keep results within 10 to 350.
     */
    public final static int SCALE = 10;// 温度间隔
    public final static int TEMPERATURE_MIN = 10;// 最小温度
    public final static int TEMPERATURE_MAX = 350;// 最大温度


    public TosterIntentDisposer(){

        // Copied into the deviceType of each frame that assemblyUart builds.
        this.mDeviceType = -76;
    }

    @Override
    protected void autoComplete(Command command) {

        List<Integer> funcIds = new ArrayList<Integer>();

        int operand = command.getOperand();
        int operator = command.getOperator();

        Bundle b = command.getIntent().getBundleExtra("value");

        // Inference order is: a present mode gives 2003, unit 6000 gives 2000, a positive hour or
        // minue gives 2008, operator 1020 or 1021 gives 2006, and anything else gives 2004. A
        // seconds-only timer therefore resolves to 2004.
        if ( operand == 0 ){

            int mode = b.getInt("mode", -1);
            int unit = b.getInt("unit", -1);
            int hour = b.getInt("hour", 0);
            int minue = b.getInt("minue", 0);

            if (mode != -1 ) {

                // 模式
                command.setOperand( 2003 );
                funcIds.add( 2003 );
            }
            else if (unit == 6000){

                // 温度
                command.setOperand( 2000 );
                funcIds.add( 2000 );
            }
            else if(hour > 0 || minue > 0){

                // 时间
                command.setOperand(2008);
                // hour selects the timer operand; the timer branch below counts each hour as 60
                // minues.
                funcIds.add(2008);
            }
            else if( operator == 1020 || operator == 1021 ){

                // 童锁上锁解锁
                command.setOperand( 2006);
                funcIds.add(2006);
            } else {
                // 工作状态
                command.setOperand( 2004 );
                funcIds.add(0, 2004 );
            }


        }
        else {

            funcIds.add( operand );
        }

        command.setFuncIds( funcIds );
    }

    @Override
    public byte[] assemblyUart(DataDeviceState state, Command command) {


        // Runs first so that the status-7 filter and the operand dispatch both see the inferred
        // operand.
        autoComplete(command);

        int operator = command.getOperator();
        int operand = command.getOperand();
        Bundle value = command.getIntent().getBundleExtra("value");
        MideaTosterState tosterState = (MideaTosterState)state;
        // 根据当前工作状态进行过滤
        // 不需要工作函数2004的请求忽略
        int status = tosterState.getWorkStatus();
        // At status 7, only operand 2004 with operator 1005 or 1001 passes, and both then set
        // status 1 below. Anything else sets an error code and returns null with the state
        // unchanged.
        if (status == 7 ){

            // 只允许指定的工作状态操作
            if (operand != 2004 ){

                command.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);
                return null;
            }

            if (operator != 1005 && operator != 1001){
                command.setErrorCode(ExCode.ERROR_POWER_OFF_TO_POWER_OFF);
                return null;
            }
        }

        if( operand == 2004){// 工作状态

            // With no bundle this branch changes nothing, yet a frame is still built. Operator 0
            // keeps the cache flag as it was; any other operator clears it, even one that ends in
            // the error below.
            if (value != null) {

                if (operator != 0) {
                    state.setCache(false);
                }

                if (operator == 1005 || operator == 1001) {
                    tosterState.setWorkStatus((byte) 1);
                } else if (operator == 1009 || operator == 1010 ){
                    tosterState.setWorkStatus((byte) 2);
                }
                else if (operator == 1002){
                    tosterState.setWorkStatus((byte) 7);
                }
                else if (operator == 1022){
                    tosterState.setWorkStatus((byte) 8);
                }
                else if (operator == 1008 || operator == 1024){
                    tosterState.setWorkStatus((byte) 1);
                }
                else {
                    command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }

            }

        }
        else if (operand == 2003 ){// 模式

            // Other operators, or a missing bundle, leave mode, temperature and time unchanged and
            // still produce a frame.
            if (value != null && (operator == 1001 || operator == 1100)) {

                int mode = value.getInt("mode", 0);
                // The reset to 170 and to time arguments 0 and 0x1E (30) runs before the mode
                // lookup. A nonzero mode that matches no id below still leaves these reset values
                // in the state when null is returned.
                if (mode != 0) {
                    state.setCache( true );
                    // 切换模式，重置温度及时间
                    tosterState.setTemperature( 170 );
                    tosterState.setTime( (byte)0x00, (byte) 0x1E);
                }

                if (mode == 5071) {// 上下管发热
                    tosterState.setMode( (byte) 1 );
                } else if (mode == 5038) {
                    tosterState.setMode((byte) 2);
                }
                else if (mode == 5065) {
                    tosterState.setMode((byte) 3);
                } else if (mode == 5072) {
                    tosterState.setMode((byte) 4);
                } else if (mode == 5073) {// 单下管发热
                    tosterState.setMode((byte) 10);
                }
                else if (mode == 5074){// 单上管发热
                    tosterState.setMode( (byte) 5 );
                }
                else if (mode == 5077){// 上下管发热
                    tosterState.setMode((byte) 1);
                }
                else if (mode == 5075){// 旋转烧烤
                    tosterState.setMode( (byte) 7 );
                }
                else if (mode == 5076){// 热风烧烤
                    tosterState.setMode( (byte) 8 );
                }
                else if (mode == 5078){// 发酵
                    tosterState.setMode( (byte) 9 );
                }
                else {

                    command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
            }

        }
        else if (operand == 2000){// 设定温度

            // A missing bundle or key yields -1, which the operators below treat as no amount
            // given.
            int temperature = value != null ? value.getInt("number", -1) : -1;
            int unit = value != null ? value.getInt("unit", -1) : -1;

            // The cache flag is set for every operator here, even when the temperature ends up
            // unchanged.
            state.setCache(true);
            if (operator == 1003) {
                // 温度高

                // 缺省温度值
                if (temperature == -1 || unit == -1 ) {

                    temperature = tosterState.getTemperature();
                    // Steps up only while the result stays within the maximum: 340 becomes 350,
                    // while 341 is left as is.
                    if (temperature <= (TEMPERATURE_MAX-SCALE) ){
                        tosterState.setTemperature(temperature + SCALE);
                    }
                }
                else {
                    if (unit == 6000) {
                        int current = tosterState.getTemperature();
                        // 最大350度
                        if (current <= (TEMPERATURE_MAX - temperature) ) {
                            tosterState.setTemperature(temperature + current);
                        }
                    }

                }
            }
            else if (operator == 1004) {
                // 温度低

                // 缺省温度
                if (temperature == -1 || unit == -1) {
                    // 缺省
                    temperature = tosterState.getTemperature();
                    // Steps down only from 20 upward, so 20 becomes 10 and 19 is left unchanged.
                    if (temperature >= TEMPERATURE_MIN * 2) {
                        tosterState.setTemperature(temperature - SCALE);
                    }
                }
                else {
                    // 有值

                    // 最小需要10度
                    if (unit == 6000) {
                        int current = tosterState.getTemperature();

                        // Subtracts only if at least 10 remains: current 100 minus 50 gives 50,
                        // but current 55 minus 50 stays at 55.
                        if (current >= (TEMPERATURE_MIN + temperature)) {
                            tosterState.setTemperature(current - temperature);
                        }
                    }
                }
            }
            else if (operator == 1100 ){

                // 设
                if (temperature == -1 || unit == -1 ){
                    // 缺省值忽略
                }
                else {
                    // 其他单位忽略
                    if (unit == 6000 ){

                        // 最小10度
                        // 最大350度
                        if( temperature < TEMPERATURE_MIN ){
                            // 低于10度的
                        }
                        else if (temperature > TEMPERATURE_MAX ){
                            // 超过350度的
                        }
                        else {
                            // 设置
                            tosterState.setTemperature(temperature);
                        }
                    }
                }
            }

        }
        else if (operand == 2008 ){// 定时

            if ( value != null) {

                // Hours are folded into minutes at 60 each before the range checks below.
                int minue = value.getInt("minue", 0) + value.getInt("hour", 0) * 60;
                int second = value.getInt("second", 0);
                int minute = 0;

                if (minue >= 0) {
                    // 秒写了分钟没写
                    if (second > 59 && minue == 0) {
                        // Seconds are converted only when no minutes were given. Second 90 with
                        // minue 0 becomes 1 minute 30 seconds; with minue 2, the 90 stays and is
                        // rejected below.
                        minute = second / 60;
                        second = second % 60;
                    }
                    else {
                        minute = minue;
                    }
                }

                // Only a minute and a second both within 0 to 59 are written, and only then is the
                // cache flag set. A rejected time still produces a frame from the unchanged state.
                if (second < 0 || second >= 60){
                    // 秒数判定
                }
                else if (minute < 0 || minute >= 60){
                    // 分钟判定
                }
                else {
                    state.setCache( true );
                    tosterState.setTime( (byte)minute, (byte)second );
                }

            }
        }
        else if (operand == 2006 ){// 童锁

            state.setCache(false);

            // The lock is expressed through the work status: operator 1021 gives 10, and every
            // other operator gives 5.
            if ( operator == 1021 ){// 上锁

                tosterState.setWorkStatus( (byte) 10 );
            }
            else {

                tosterState.setWorkStatus( (byte) 5 );
            }

        }

        // 组装串口数据
        UartDataFormat format = new UartDataFormat();
        // The whole serialised state is sent, so fields this command did not touch go out with
        // their current values.
        format.deviceType = this.mDeviceType;
        format.message = state.getBytes();
        format.messageTypeCode = 2;
        byte[] msgContent = format.toBytes();

        return msgContent;
    }


    @Override
    public String getStateText(Command command, DataDeviceState state) {

        // 默认文本
        String text = super.getStateText(command, state);

        // autoComplete runs again here, so a command with operand 0 still reaches one of the cases
        // below.
        if (text.equals ("未知")){

            autoComplete( command );
            int operand = command.getOperand();

            StringBuffer buffer = new StringBuffer();
            MideaTosterState tosterState = (MideaTosterState) state;
            // autoComplete never infers 2016 or 2011, so those cases are reached only when the
            // operand was already set on the command.
            switch (operand ){

                case 2000 :// 温度
                    buffer.append("设定温度：" + tosterState.getTemperature() + "度");
                break;

                case 2003 :
                    if( tosterState.getMode() == 5){
                        buffer.append("模式：单上管发热");
                    }
                    else if (tosterState.getMode() == 10){

                        buffer.append("模式：单下管发热");
                    }
                    else if (tosterState.getMode() == 7){

                        buffer.append("模式：旋转烧烤");
                    }
                    else if (tosterState.getMode() == 8){

                        buffer.append("模式：热风烧烤");
                    }
                    else if (tosterState.getMode() == 1){

                        buffer.append("模式：上下管发热");
                    }
                    else if (tosterState.getMode() == 9){
                        buffer.append("模式：发酵");
                    }
                break;

                case 2016 :// 当前温度
                    buffer.append("当前温度：" + tosterState.getCurTemp() + "度");
                break;

                case 2011 :
                    if(tosterState.getWorkStatus() == 1) {

                        buffer.append("工作状态：待机") ;
                    }
                    else if(tosterState.getWorkStatus() == 7) {

                        buffer.append("工作状态：关机") ;
                    }
                    else if(tosterState.getWorkStatus() == 2) {

                        buffer.append("工作状态：工作") ;
                    }
                    else if(tosterState.getWorkStatus() == 8) {

                        buffer.append("工作状态：停止") ;
                    }
                break;

                default:
                    buffer.append("未知");
            }

            // A listed operand whose state value matches no branch, such as mode byte 2, leaves
            // the buffer empty, so an empty string is returned rather than "未知".
            text = buffer.toString();
        }

        return text;
    }
}
