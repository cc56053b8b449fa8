/*
 * Turns a voice command aimed at a dishwasher into a UART control frame and renders the
 * dishwasher's reported state as Chinese text. autoComplete fills in the function id (the operand)
 * from the Intent's "value" bundle when the command arrives with operand 0. Both assemblyUart and
 * getStateText call it before switching on the operand, so the inferred id drives each of them.
 * assemblyUart refuses most commands while the state reports power 0. Otherwise it builds a 5-byte
 * payload whose first byte selects the action and whose later bytes carry its argument, then wraps
 * it with message type 2 and the device type set in the constructor.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.content.Intent;
import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaDishWasherState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class DishWasherIntentDisposer extends IntentDisposer {

    public DishWasherIntentDisposer(){
        // Device type copied into every frame that assemblyUart builds.
        mDeviceType = -31;
    }

    /**
     * Resolves an operand of 0 from the "value" bundle, checking mode first, then a scheduled hour
     * or minute, then the operator. A nonzero operand is kept and becomes the only function id.
     * The bundle must be present whenever operand is 0, because it is read without a null check.
     */
    @Override
    protected void autoComplete(Command command) {

        List<Integer> ids = new ArrayList<Integer>();
        int operand = command.getOperand();
        int operator = command.getOperator();
        Bundle bundle = command.getIntent().getBundleExtra("value");

        if(0 == operand){
            int mode = bundle.getInt("mode", -1);
            int hour = bundle.getInt("hour", 0);
            int minue = bundle.getInt("minue", 0);
            // A mode is matched by range. 5121 to 5123 give 2013 and 5119 or 5120 give 2012, and
            // both leave the id list empty. Any other mode, for example 5103, gives 2003 and lists
            // it.
            if(mode != -1){
                switch (mode){
                    case 5121:
                    case 5122:
                    case 5123:
                        command.setOperand(2013);
                        break;
                    case 5119:
                    case 5120:
                        command.setOperand(2012);
                        break;
                    default:
                        command.setOperand(2003);
                        ids.add(2003);
                        break;
                }
            }else{
                // A nonzero hour or minute with no mode selects 2008.
                if(hour > 0 || minue > 0){
                    command.setOperand(2008);
                    ids.add(2008);
                }else{
                    // With neither mode nor time, operators 1020 and 1021 select 2006 and every
                    // other operator falls back to 2004.
                    if(operator == 1020 || operator == 1021){
                        command.setOperand(2006);
                        ids.add(2006);
                    }else{
                        command.setOperand(2004);
                        // The list is still empty here, so inserting at index 0 leaves [2004], the
                        // same result as an append.
                        ids.add(0, 2004);
                    }
                }
            }

        }else{
            ids.add(operand);
        }
        // Runs on every call, so funcIds ends up empty, holding the given operand, or holding one
        // inferred id.
        command.setFuncIds(ids);
    }

    /**
     * Returns null without an error code when state is not a MideaDishWasherState or command is
     * null. Otherwise it either returns null with an error code set on the command, or returns the
     * output of UartDataFormat.toBytes().
     */
    @Override
    public byte[] assemblyUart(DataDeviceState state, Command command) {
        byte[] msgBytes = null;

        if(       state != null
                && (state instanceof MideaDishWasherState)
                && command != null){
            MideaDishWasherState dataState = (MideaDishWasherState)state;

            // Must run before the operand is read below, so that an operand of 0 has already been
            // replaced by its inferred id.
            autoComplete(command);

            int operand = command.getOperand();
            int operator = command.getOperator();
            Intent intent = command.getIntent();
            Bundle bundle = intent.getBundleExtra("value");
            int hour;
            int minute;

            // With power 0 only operand 2004 passes, and even then operators 1006, 1007, 1008 and
            // 1010 are refused. Operators 1001, 1002 and any unlisted operator go on to the
            // switch.
            if(dataState.getPower() == 0){
                //如果洗碗机处于关闭状态，则只识别开关指令
                if(2004 != operand){
                    command.setErrorCode(ExCode.ERROR_SET_PARAMETER_ON_POWER_OFF);
                    return msgBytes;
                }else if(1006 == operator
                        || 1008 == operator
                        || 1007 == operator
                        || 1010 == operator
                        ){
                    command.setErrorCode(ExCode.ERROR_POWER_OFF_TO_POWER_OFF);
                    return msgBytes;
                }
            }

            switch(operand){
                // Byte 0 picks the action and byte 1 its value. 1001 sends (0,1), 1002 sends
                // (0,0), 1006 sends (5,0), 1007 or 1010 send (5,1), and 1008 sends (6,2).
                case 2004:
                    if(1001 == operator){
                        msgBytes = new byte[5];
                        msgBytes[0] = 0;
                        msgBytes[1] = 1;
                    }else if(1002 == operator){
                        msgBytes = new byte[5];
                        msgBytes[0] = 0;
                        msgBytes[1] = 0;
                    }else if(1006 == operator){
                        msgBytes = new byte[5];
                        msgBytes[0] = 5;
                        msgBytes[1] = 0;
                    }else if(1008 == operator){
                        msgBytes = new byte[5];
                        msgBytes[0] = 6;
                        msgBytes[1] = 2;
                    }else if(1007 == operator || 1010 == operator){
                        msgBytes = new byte[5];
                        msgBytes[0] = 5;
                        msgBytes[1] = 1;
                    }else{
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return msgBytes;
                    }
                    break;
                // Mode 5119 sends (3,5) and 5120 sends (3,6), while any other mode sets a
                // recognition error. Operators other than 1001 and 1100 leave msgBytes null.
                case 2012:
                    if(1001 == operator
                            || 1100 == operator){
                        int program = intent.getBundleExtra("value").getInt("mode", 0);

                        msgBytes = new byte[5];
                        msgBytes[0] = 3;

                        switch (program){
                            case 5119:
                                msgBytes[1] = 5;
                                break;
                            case 5120:
                                msgBytes[1] = 6;
                                break;
                            default:
                                command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                                return null;
                        }
                    }
                    break;

                case 2008:
                    //预约洗涤
                    if(bundle != null){
                        hour = bundle.getInt("hour", 0);
                        minute = bundle.getInt("minue", 0);
                        if(minute < 0){
                            minute = 0;
                        }else if(minute > 59){
                            hour = minute/60;
                            minute = minute%60;
                        }

                        if(hour >= 0 && hour < 24
                                && minute >= 0  && minute < 60){
                            msgBytes = new byte[5];
                            msgBytes[0] = 1;
                            msgBytes[1] = (byte)hour;
                            msgBytes[2] = (byte)minute;
                        }
                    }
                    break;
                // Modes 5100 to 5108 map to byte 1 by their offset from 5100, so 5103 sends (2,3).
                // Other modes set a recognition error.
                case 2003:
                    if(1001 == operator
                            || 1100 == operator){
                        int program = intent.getBundleExtra("value").getInt("mode", 0);

                        switch (program){
                            case 5100:
                            case 5101:
                            case 5102:
                            case 5103:
                            case 5104:
                            case 5105:
                            case 5106:
                            case 5107:
                            case 5108:
                                msgBytes = new byte[5];
                                msgBytes[0] = 2;
                                msgBytes[1] = (byte)(program - 5100);
                                break;
                            default:
                                command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                                return null;
                        }
                    }
                    break;
                // Operators 1020 and 1100 send (7,1) and operator 1021 sends (7,0).
                case 2006:
                    if(1020 == operator || 1100 == operator){
                        msgBytes = new byte[5];
                        msgBytes[0] = 7;
                        msgBytes[1] = 1;
                    }else if(1021 == operator){
                        msgBytes = new byte[5];
                        msgBytes[0] = 7;
                        msgBytes[1] = 0;
                    }else{
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return msgBytes;
                    }
                    break;

                // After byte 0 is set to 4, modes 5121, 5122 and 5123 set byte 1 to 1, 2 and 3.
                // Any other mode keeps byte 1 at its default of 0.
                case 2013:
                    if(1001      == operator
                            || 1100 == operator
                            ){
                        int program = intent.getBundleExtra("value").getInt("mode", 0);

                        msgBytes = new byte[5];
                        msgBytes[0] = 4;

                        switch (program){
                            case 5121:
                                msgBytes[1] = 1;
                                break;
                            case 5122:
                                msgBytes[1] = 2;
                                break;
                            case 5123:
                                msgBytes[1] = 3;
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                default:
                    break;
            }

            // Every path that did not return early reaches this point and wraps msgBytes with
            // message type 2 and this disposer's device type.
            UartDataFormat uartDataFormat = new UartDataFormat();
            uartDataFormat.message = msgBytes;
            uartDataFormat.messageTypeCode = 2;
            uartDataFormat.deviceType = mDeviceType;
            msgBytes = uartDataFormat.toBytes();
        }

        return msgBytes;
    }

    /**
     * When the base class returns "未知", this re-derives the operand and describes the matching
     * state field. The state is cast to MideaDishWasherState without a check, and a field value
     * that has no label yields an empty string. Operands 2011, 2027, 2029 and 2031 only arrive as
     * given on the command, because autoComplete never infers them.
     */
    @Override
    public String getStateText(Command command, DataDeviceState dataDeviceState) {
        String text = super.getStateText(command, dataDeviceState);

        if(text.equals("未知")){
            autoComplete(command);
            StringBuilder builder = new StringBuilder();
            MideaDishWasherState state = (MideaDishWasherState) dataDeviceState;
            switch (command.getOperand()){
                case 2006:
                    if(state.getLock() == 1){
                        builder.append("童锁上锁");
                    }else if(state.getLock() == 0){
                        builder.append("童锁解锁");
                    }
                    break;

                case 2003:
                    if(state.getProgram() == 2){
                        builder.append("程序：强力洗");
                    }else if(state.getProgram() == 3){
                        builder.append("程序：标准洗");
                    }else if(state.getProgram() == 4){
                        builder.append("程序：经济洗");
                    }else if(state.getProgram() == 5){
                        builder.append("程序：玻璃洗");
                    }else if(state.getProgram() == 6){
                        builder.append("程序：90分钟洗");
                    }else if(state.getProgram() == 7){
                        builder.append("程序：快速洗");
                    }else if(state.getProgram() == 3){
                        builder.append("程序：预冲洗");
                    }
                    break;
                case 2011:
                    if(state.getWorkStatus() == 1){
                        builder.append("工作状态：开始");
                    }else if(state.getWorkStatus() == 0){
                        builder.append("工作状态：暂停");
                    }else if(state.getWorkStatus() == 2){
                        builder.append("工作状态：停止");
                    }
                    break;
                case 2027:
                case 2031:
                    // For example, a stored value of -56 is shown as -56 + 256 = 200 minutes.
                    int time = state.getLeftMinutes();
                    // 按无符号字节换算
                    if(time < 0){
                        time += 256;
                    }
                    builder.append("剩余时间"+time+"分钟");
                    break;
                case 2029:
                    if(state.getRunningState() == 3){
                        builder.append("待机中");
                    }else if(state.getRunningState() == 1){
                        builder.append("运行状态：运行中");
                    }else if(state.getRunningState() == 2){
                        builder.append("运行状态：运行暂停中");
                    }else if(state.getRunningState() == 4){
                        builder.append("运行状态：故障中");
                    }
                    break;
                case 2004:
                    if(state.getPower() == 1){
                        builder.append("打开");
                    }else if(state.getPower() == 0){
                        builder.append("关闭");
                    }
                    break;
                default:
                    builder.append("未知");
            }
            text = builder.toString();
        }

        return text;
    }
}
