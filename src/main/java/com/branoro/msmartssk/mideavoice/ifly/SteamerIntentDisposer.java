/*
 * Turns a parsed voice command into a UART frame for a steamer, and turns the steamer state into
 * reply text. assemblyUart first calls autoComplete, so a command with operand 0 gets an operand
 * inferred from its bundle or operator. It then rejects most requests while the work status is 7,
 * writes the requested change straight into the MideaSteamerState passed in, and serialises that
 * whole state into the frame. getStateText reads the state object it is given, so when it gets the
 * same instance it shows the change assemblyUart made.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaSteamerState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class SteamerIntentDisposer extends IntentDisposer {

    public SteamerIntentDisposer(){

        // Copied into the deviceType of each frame that assemblyUart builds.
        this.mDeviceType = -78;
    }

    @Override
    public byte[] assemblyUart(DataDeviceState dataDeviceState, Command command) {

        // Stays null on every early return. A rejected command also gets an error code, but a null
        // or wrong-typed argument returns null with no error set.
        byte[] msg = null;

        if( dataDeviceState != null && dataDeviceState instanceof MideaSteamerState && command != null) {

            // Runs before the operand is read, because operand 0 would match no switch case and
            // would fail the status-7 rule until it is inferred.
            autoComplete(command);

            int operand = command.getOperand();
            int operator = command.getOperator();
            MideaSteamerState steamerState = (MideaSteamerState) dataDeviceState;

            // 根据当前工作状态进行过滤
            // 不需要工作函数2004的请求忽略
            int status = steamerState.getWorkStatus();
            // At status 7, only operand 2004 with operator 1001 gets through, and that pair then
            // sets the status to 1 below. Every other request fails with one of two error codes
            // and leaves the state untouched.
            if (status == 7 ){

                // 只允许指定的工作状态操作
                if (operand != 2004 ){

                    command.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);
                    return msg;
                }

                if (operator != 1001){
                    command.setErrorCode(ExCode.ERROR_POWER_OFF_TO_POWER_OFF);
                    return msg;
                }
            }

            switch (operand) {

                case 2003:

                    Bundle value = command.getIntent().getBundleExtra("value");
                    int mode = value.getInt("mode", 0);
                    // Other operators leave the mode unchanged but still fall through to frame
                    // building. Each recognised id maps to a mode byte, e.g. 5306 becomes 9. An id
                    // outside 5302 to 5307, including the default 0 for a missing key, sets an
                    // error and yields null.
                    if (operator == 1007
                            || operator == 1100 ) {
                        if (mode == 5302){
                            steamerState.setMode((byte) 3);
                        }
                        else if (mode == 5303){
                            steamerState.setMode((byte) 4);
                        }
                        else if (mode == 5304){
                            steamerState.setMode((byte) 5);
                        }
                        else if (mode == 5305){
                            steamerState.setMode((byte) 6);
                        }
                        else if (mode == 5306){
                            steamerState.setMode((byte) 9);
                        }
                        else if (mode == 5307){
                            steamerState.setMode((byte) 10);
                        }
                        else {
                            command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                            return msg;
                        }
                    }
                    break;

                case 2004:

                    // Operators 1001 and 1024 both map to status 1, and 1007 and 1009 both map to
                    // 2. Any operator not listed sets an error and returns null before a frame is
                    // built.
                    if (operator == 1001){
                        steamerState.setWorkStatus((byte) 1);
                    }
                    else if (operator == 1002){
                        steamerState.setWorkStatus((byte) 7);
                    }
                    else if (operator == 1007 || operator == 1009){
                        steamerState.setWorkStatus((byte) 2);
                    }
                    else if (operator == 1006){
                        steamerState.setWorkStatus((byte) 3);
                    }
                    else if (operator == 1024){
                        steamerState.setWorkStatus((byte) 1);
                    }
                    else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return msg;
                    }

                    break;

                case 2006:
                    // Only 1021 gives lock 16; every other operator, 1020 included, gives 80, so
                    // this case never reports an error.
                    if (operator == 1021){
                        steamerState.setLock((byte) 16);
                    }
                    else {
                        steamerState.setLock((byte) 80);
                    }
                break;
            }


            // The frame carries the full serialised state, so fields this command did not touch
            // are sent with their current values.
            UartDataFormat dataFormat = new UartDataFormat();
            dataFormat.deviceType = this.mDeviceType;
            dataFormat.messageTypeCode = 2;
            dataFormat.message = steamerState.getBytes();

            msg = dataFormat.toBytes();
        }

        return msg;

    }

    @Override
    protected void autoComplete( Command command ){

        List<Integer> funcIds = new ArrayList<Integer>();

        int operand = command.getOperand();
        Bundle value = command.getValue();

        // A nonzero operand is kept. Zero is inferred in this order: a present mode gives 2003,
        // operator 1020 or 1021 gives 2006, and anything else, 1007 or 1009 included, gives 2004.
        if ( operand == 0 ){

            int mode = value.getInt("mode", -1);
            int operator = command.getOperator();
            if (mode != -1 ) {

                command.setOperand( 2003 );
                funcIds.add(2003);
            }
            else if (operator == 1020 || operator == 1021){

                command.setOperand( 2006 );
                funcIds.add( 2006 );
            }
            else if( operator == 1007 || operator == 1009) {
                command.setOperand( 2004 );
                funcIds.add( 2004 );
            }
            else {

                command.setOperand( 2004 );
                funcIds.add( 0, 2004 );
            }
        }
        else {

            funcIds.add( operand );
        }

        command.setFuncIds( funcIds );
    }


    @Override
    public String getStateText(Command command, DataDeviceState state) {

        // Own text is built only when the base class returns "未知"; any other base text is returned
        // as is.
        String text = super.getStateText(command, state);

        if (text.equals ("未知")){

            // Infers the operand again for a command that has not been through assemblyUart; a
            // nonzero operand is kept.
            autoComplete(command);
            int operand = command.getOperand();

            StringBuffer buffer = new StringBuffer();
            MideaSteamerState steamerState = (MideaSteamerState) state;
            // autoComplete never infers 2011, so that case is reached only when the operand was
            // already set on the command.
            switch (operand ){

                case 2011 :
                    if (steamerState.getWorkStatus() == 2) {
                        buffer.append("工作状态：开始工作") ;
                    }
                    else if (steamerState.getWorkStatus() == 3) {
                        buffer.append("工作状态：暂停") ;

                    }
                    else if (steamerState.getWorkStatus() == 1) {
                        buffer.append("工作状态：取消");
                    }

                break;


                case 2003 :
                    if (steamerState.getMode() == 3){

                        buffer.append("模式：蒸鱼");
                    }
                    else if (steamerState.getMode() == 4){

                        buffer.append("模式：蒸肉");
                    }
                    else if (steamerState.getMode() == 5){

                        buffer.append("模式：蒸水蛋");
                    }
                    else if (steamerState.getMode() == 6){

                        buffer.append("模式：蒸海鲜");
                    }
                    else if (steamerState.getMode() == 9){

                        buffer.append("模式：蒸红薯");
                    }
                    else if (steamerState.getMode() == 10){

                        buffer.append("模式：蒸米饭");
                    }
                break;

                case 2004:
                    if (steamerState.getWorkStatus() == 1){
                        buffer.append("打开");
                    }
                    else if (steamerState.getWorkStatus() == 7){
                        buffer.append("关闭");
                    }
                break;

                case 2006:
                    if (steamerState.getLock() == 80){
                        buffer.append("童锁上锁");
                    }
                    else if (steamerState.getLock() == 16){
                        buffer.append("童锁解锁");
                    }
                break;

                default:
                    buffer.append("未知");
            }

            // A listed operand whose state value matches no branch leaves the buffer empty, so an
            // empty string is returned rather than "未知".
            text = buffer.toString();
        }

        return text;
    }
}
