/*
 * Converts voice commands into UART frames for a rice cooker. assemblyUart calls autoComplete to
 * resolve an operand of 0 and set the function ids. It then edits the work status or mode in the
 * passed state and sends the whole state as the message. A rejected operator or mode sets an error
 * code and returns null. getStateText adds nothing to the base text.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaRiceCookerState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class RiceCookerIntentDisposer extends IntentDisposer {

    public RiceCookerIntentDisposer() {
        super();
        // Device type code written into the header of each frame built here.
        mDeviceType = -22;
    }

    @Override
    public byte[] assemblyUart(DataDeviceState deviceState, Command command) {
        // Null inputs or a state of another type return null without an error code.
        if (deviceState == null || !(deviceState instanceof MideaRiceCookerState) || command == null)
            return null;

        autoComplete(command);

        int operand = command.getOperand();
        int operator = command.getOperator();
        deviceState = (MideaRiceCookerState) deviceState;

        switch (operand) {
            case 2004:
            case 2011:
                // Operands 2004 and 2011 accept only operators 1002, 1024 and 1008, each writing
                // work status 0. Any other operator is rejected.
                if (operator == 1002 || operator == 1024 || operator == 1008) {
                    ((MideaRiceCookerState) deviceState).setWorkStatus((byte) 0);
                } else {
                    command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                    return null;
                }
                break;
            case 2003:
                // The mode comes from the intent's "value" bundle, while autoComplete reads
                // command.getValue(). Only operators 1100, 1007 and 1026 apply it, and other
                // operators change nothing.
                int mode = command.getIntent().getBundleExtra("value").getInt("mode", 0);
                if (operator == 1100 || operator == 1007
                        || operator == 1026) {
                    // Maps mode codes to state bytes: 5300 to 2, 5034 to 7, 5036 to 8, 5037 to 6
                    // and 5301 to 10. Any other code is rejected.
                    if (mode == 5300)
                        ((MideaRiceCookerState) deviceState).setMode((byte) 2);
                    else if (mode == 5034)
                        ((MideaRiceCookerState) deviceState).setMode((byte) 7);
                    else if (mode == 5036)
                        ((MideaRiceCookerState) deviceState).setMode((byte) 8);
                    else if (mode == 5037)
                        ((MideaRiceCookerState) deviceState).setMode((byte) 6);
                    else if (mode == 5301)
                        ((MideaRiceCookerState) deviceState).setMode((byte) 10);
                    else {
                        command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                        return null;
                    }
                }
                break;
            default:
                // Any other operand keeps the state as it is but still produces a frame.
                break;
        }

        //组合命令消息
        UartDataFormat dataFormat = new UartDataFormat();
        dataFormat.deviceType = mDeviceType;
        dataFormat.messageTypeCode = 2;
        dataFormat.message = deviceState.getBytes();

        return dataFormat.toBytes();
    }

    @Override
    protected void autoComplete(Command command) {
        List<Integer> ids = new ArrayList<>();
        int operand = command.getOperand();
        int operator = command.getOperator();
        Bundle values = command.getValue();
        // For operand 0 a mode wins, then operator 1008 or 1024 selects 2011, and otherwise power.
        // An explicit operand is kept as the single function id.
        if (operand == 0) {
            //没有操作类型
            int mode = values.getInt("mode", -1);
            if (mode != -1) {
                //模式
                command.setOperand(2003);
                ids.add(2003);
            } else if (operator == 1008 || operator == 1024) {
                command.setOperand(2011);
                ids.add(2011);
            } else {
                //电源
                command.setOperand(2004);
                ids.add(0, 2004);
            }
        } else {
            ids.add(operand);
        }
        command.setFuncIds(ids);
    }

    @Override
    public String getStateText(Command command, DataDeviceState deviceState) {
        // No device-specific text is added here, and the base result is returned unchanged.
        String stateText = super.getStateText(command, deviceState);

        return stateText;
    }
}
