/*
 * Turns a recognized command into a curtain control frame. assemblyUart first fills the command's
 * function ids through autoComplete, then writes a work-status byte into the supplied state, and
 * finally serializes that state into a UART frame. An unsupported operator sets an error code on
 * the command and returns null.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaCurtainState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.exception.ExCode;

import java.util.ArrayList;
import java.util.List;

public class CurtainIntentDisposer extends IntentDisposer {

    public CurtainIntentDisposer() {
        mDeviceType = 0x14;         // 窗帘
    }

    @Override
    public byte[] assemblyUart(DataDeviceState state, Command command) {

        autoComplete(command);

        // OPEN writes 1, CLOSE writes 2, and both PAUSE and STOP write 3. Each case casts state,
        // so the caller must pass a MideaCurtainState.
        switch (command.getOperator())
        {
            case Constants.OPERATOR_OPEN:
                ((MideaCurtainState) state).setWorkStatus((byte) 1);
                break;
            case Constants.OPERATOR_CLOSE:
                ((MideaCurtainState) state).setWorkStatus((byte) 2);
                break;
            case Constants.OPERATOR_PAUSE:
            case Constants.OPERATOR_STOP:
                ((MideaCurtainState) state).setWorkStatus((byte) 3);
                break;

            default:
                // 未知指令
                command.setErrorCode(ExCode.ERROR_RECOGNITION_COMMAND_ERROR);
                return null;
        }

        // The frame body is the whole state after the status change, not only the byte that
        // changed.
        UartDataFormat uartDataFormat = new UartDataFormat();
        uartDataFormat.deviceType = mDeviceType;
        uartDataFormat.message = state.getBytes();
        uartDataFormat.messageTypeCode = 0x2;

        return uartDataFormat.toBytes();
    }

    @Override
    protected void autoComplete(Command command) {

        // Whatever the operator, any earlier function ids are replaced with a new list containing
        // only OPERAND_WORK_STATUS.
        List<Integer> funcIds = new ArrayList<>();
        funcIds.add(Constants.OPERAND_WORK_STATUS);
        command.setFuncIds(funcIds);
    }
}
