/*
 * Turns a parsed voice command into a UART control frame for a microwave oven. autoComplete picks
 * an operand when none was parsed. assemblyUart then writes the matching field of the passed
 * MideaMicrowaveOvenState and always encodes the whole state with message type code 2.
 * Unrecognized values leave the state unchanged, record no error code, and still produce a frame.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.os.Bundle;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaMicrowaveOvenState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class MicrowaveOvenIntentDisposer extends IntentDisposer {

    public MicrowaveOvenIntentDisposer() {
        // Device type written into the frame built by assemblyUart.
        mDeviceType = -80;
    }

    @Override
    protected void autoComplete(Command cmd) {
        int operand = cmd.getOperand();
        Bundle bundle = cmd.getIntent().getBundleExtra("value");

        if (operand == 0) {
            if (bundle == null) bundle = new Bundle();
            int mode = bundle.getInt("mode", -1);
            int gear = bundle.getInt("gear", -1);
            int minue = bundle.getInt("minue", 0);
            int second = bundle.getInt("second", 0);
            // Precedence: mode, then gear, then any positive minue or second, and otherwise 2004.
            if (mode != -1) {
                cmd.setOperand(2003);
            } else if (gear != -1) {
                cmd.setOperand(2007);
            } else if (minue > 0 || second > 0) {
                cmd.setOperand(2008);
            } else {
                cmd.setOperand(2004);
            }
        }
    }

    @Override
    public byte[] assemblyUart(DataDeviceState srcState, Command cmd) {
        autoComplete(cmd);

        int operator = cmd.getOperator();
        int operand = cmd.getOperand();
        Bundle bundle = cmd.getIntent().getBundleExtra("value");

        if (operand == 2003) {
            // Only operator 1100 with mode 5130 or 5131 changes the mode, to 1 or 2 respectively.
            if (bundle != null && operator == 1100) {
                int mode = bundle.getInt("mode", 0);

                if (mode == 5130) {
                    ((MideaMicrowaveOvenState) srcState).setMode((byte) 1);

                } else if (mode == 5131) {
                    ((MideaMicrowaveOvenState) srcState).setMode((byte) 2);

                }

            }

        } else if (operand == 2004) {
            // Operators 1005, 1009, 1006 and 1002 set workStatus to 1, 2, 3 and 4; any other
            // operator leaves it unchanged.
            if (operator == 1005) {
                ((MideaMicrowaveOvenState) srcState).setWorkStatus((byte) 1);

            } else if (operator == 1009) {
                ((MideaMicrowaveOvenState) srcState).setWorkStatus((byte) 2);

            } else if (operator == 1006) {
                ((MideaMicrowaveOvenState) srcState).setWorkStatus((byte) 3);

            } else if (operator == 1002) {
                ((MideaMicrowaveOvenState) srcState).setWorkStatus((byte) 4);

            }

        } else if (operand == 2007) {
            if (bundle != null) {
                int gear = bundle.getInt("gear", 0);

                // The five recognized gear codes map to levels 1, 3, 5, 8 and 10, and other codes
                // change nothing.
                if (gear == 4200) {
                    ((MideaMicrowaveOvenState) srcState).setGear((byte) 1);

                } else if (gear == 4202) {
                    ((MideaMicrowaveOvenState) srcState).setGear((byte) 3);

                } else if (gear == 4204) {
                    ((MideaMicrowaveOvenState) srcState).setGear((byte) 5);

                } else if (gear == 4207) {
                    ((MideaMicrowaveOvenState) srcState).setGear((byte) 8);

                } else if (gear == 4209) {
                    ((MideaMicrowaveOvenState) srcState).setGear((byte) 10);

                }

            }

        } else if (operand == 2008) {
            if (bundle != null && operator == 1100) {
                // Missing keys read as 0, and both values are cast to bytes without a range check.
                int minue = bundle.getInt("minue", 0);
                int second = bundle.getInt("second", 0);

                ((MideaMicrowaveOvenState) srcState).setTime((byte) minue, (byte) second);
            }
        }

        UartDataFormat uartDataFormat = new UartDataFormat();
        uartDataFormat.deviceType = mDeviceType;
        // Encoded after the edits above, so the frame reflects them.
        uartDataFormat.message = srcState.getBytes();
        uartDataFormat.messageTypeCode = 2;
        return uartDataFormat.toBytes();
    }

}
