/*
 * Builds a UART frame for a plug from a recognized voice command. assemblyUart first has
 * autoComplete set the function ids, then writes the power byte into the passed state, then sends
 * the whole state as the frame message.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaPlugState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能插座
 */

public class MideaPlugIntentDisposer extends IntentDisposer {
    public MideaPlugIntentDisposer() {
        super();
        // Device type code placed in the header of each frame that assemblyUart builds.
        mDeviceType = 0x10;
    }

    @Override
    public byte[] assemblyUart(DataDeviceState deviceState, Command command) {

        autoComplete(command);

        int operator = command.getOperator();

        // Only the operator decides the result and the operand is ignored. 1001 writes power 0x01
        // and 1002 writes 0x00. Any other operator flags a recognition error and returns null, and
        // the state is left alone.
        switch (operator) {
            case 1001:
                ((MideaPlugState) deviceState).setPower((byte) 0x01);
                break;
            case 1002:
                ((MideaPlugState) deviceState).setPower((byte) 0x00);
                break;
            default:
                command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                return null;
        }

        UartDataFormat dataFormat = new UartDataFormat();
        dataFormat.deviceType = mDeviceType;
        dataFormat.messageTypeCode = 2;
        dataFormat.message = deviceState.getBytes();

        return dataFormat.toBytes();
    }

    @Override
    protected void autoComplete(Command mCommand) {
        List<Integer> ids = new ArrayList<>();
        // Always reports 2004 as the single function id, whatever the command already holds.
        ids.add(2004);
        mCommand.setFuncIds(ids);
    }
}
