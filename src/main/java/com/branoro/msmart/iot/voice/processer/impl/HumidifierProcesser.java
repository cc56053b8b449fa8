/*
 * Turns voice requests into control frames for a humidifier and builds spoken replies about its
 * state. When the property id is missing, normalizeCommand fills it in from the operator id or the
 * value id. encodeCommand then writes the requested setting into the shared state object and
 * serializes that whole state into a UART frame. buildReply and buildAlternateReply read the same
 * state object back, so when they run after encodeCommand on it they describe the values it just
 * wrote. describeState holds the per-property phrases, and the whole-device status reply reuses
 * them.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaHumidifierState;
import com.branoro.msmartssk.common.net.UartDataFormat;

/**
 * 加湿器
 *
 */

public class HumidifierProcesser extends AbstractVoiceProcesser {

    /**
     * Maps one property of the state to a localized phrase, or to null when the property id or its
     * current value has no phrase. Only exact levels are phrased, so a fan speed of 70 or a target
     * humidity of 45 yields null.
     */
    private String describeState(DataDeviceState deviceState, int propertyId) {
        MideaHumidifierState state = (MideaHumidifierState) deviceState;

        switch (propertyId) {
            case 2001: // fan speed
                if (state.getFanspeed() == 80) {
                    return localize("humidifier_query_speed_high");
                } else if (state.getFanspeed() == 60) {
                    return localize("humidifier_query_speed_mid");
                } else if (state.getFanspeed() == 40) {
                    return localize("humidifier_query_speed_low");
                }
                break;
            case 2004: // power
                if (state.getPower() == 1) {
                    return localize("humidifier_power_query_on");
                } else if (state.getPower() == 0) {
                    return localize("humidifier_power_query_off");
                }
                break;
            case 2005: // target humidity
                if (state.getSetHumidity() == 40) {
                    return localize("humidifier_query_humidity_40");
                } else if (state.getSetHumidity() == 50) {
                    return localize("humidifier_query_humidity_50");
                } else if (state.getSetHumidity() == 60) {
                    return localize("humidifier_query_humidity_60");
                } else if (state.getSetHumidity() == 100) {
                    return localize("humidifier_query_humidity_100");
                }
                break;
            case 2014: // current humidity
                return localizeFormat("humidifier_query_current_humidity", state.getCurHumidity());
            // The tank level is a signed byte. 0 and 100 get fixed phrases, 1 to 99 is spoken as a
            // number (35 is passed to the format as 35), and negatives or 101 to 127 fall through
            // to null.
            case 2015: // water tank status
                byte tankstatus = state.getTankStatus();
                if (tankstatus == 0) {
                    return localize("humidifier_query_current_tankstatus_0");
                } else if (tankstatus == 100) {
                    return localize("humidifier_query_current_tankstatus_100");
                } else if (tankstatus > 0 && tankstatus < 100) {
                    return localizeFormat("humidifier_query_current_tankstatus_num", (int) tankstatus);
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Fills in the property id only when the request left it at 0; a request that already names a
     * property passes through unchanged. The three checks run in order and each overwrites the
     * last, so a request with operator 1001 and value 3000 ends on property 2001, not 2004.
     */
    @Override
    public VoiceRequest normalizeCommand(VoiceRequest inputVoice) {
        int property = inputVoice.getDevicePropertyId();
        int operator = inputVoice.getDeviceOperatorId();
        int value = inputVoice.getDeviceValueId();

        if (property == 0) {
            if (operator == 1001
                    || operator == 1002
                    || operator == 1008) {
                inputVoice.setDevicePropertyId(2004);
            }
            if (value == 5004
                    || value == 5008
                    || value == 5012) {
                inputVoice.setDevicePropertyId(2003);
            }
            if (value == 3000
                    || value == 3001
                    || value == 3002
                    || value == 3004) {
                inputVoice.setDevicePropertyId(2001);
            }
        }
        return inputVoice;
    }

    /**
     * Checks the request, refuses settings while the device is off, applies one change to the
     * state and returns the serialized frame. Each rejection is reported through
     * sendCommandInvalid or sendOutputFormat and returns null, so no frame is produced.
     */
    @Override
    public byte[] encodeCommand(VoiceRequest inputVoice, DataDeviceState deviceState, String localizedVoiceReply) {
        byte[] control = null;

        if (deviceState == null || !(deviceState instanceof MideaHumidifierState) || inputVoice == null) {
            sendCommandInvalid(inputVoice.isSilent());
            return null;
        }

        final int property = inputVoice.getDevicePropertyId();
        final int operator = inputVoice.getDeviceOperatorId();
        final int value = inputVoice.getDeviceValueId();
        int intValue = inputVoice.getValue();
        MideaHumidifierState state = (MideaHumidifierState) deviceState;

        // With power at 0, only the power property may pass; any other change gets the powered-off
        // prompt instead of a frame.
        if (state.getPower() == 0 && property != 2004) {
            sendOutputFormat(inputVoice.isSilent(), "set_parameter_on_power_off", localizedVoiceReply);
            return null;
        }

        switch (property) {
            case 2001:
                // Fan speed value ids map to levels: 3000 writes 40, 3001 writes 60 and 3002
                // writes 80, the same three levels that describeState and buildReply phrase. Value
                // 3004 is also routed here by normalizeCommand, but it falls to the default and is
                // rejected.
                switch (value) {
                    case 3000:
                        state.setFanspeed((byte) 40);
                        break;
                    case 3001:
                        state.setFanspeed((byte) 60);
                        break;
                    case 3002:
                        state.setFanspeed((byte) 80);
                        break;
                    default:
                        sendCommandInvalid(inputVoice.isSilent());
                        return null;
                }
                break;
            // Property 2003, which normalizeCommand assigns for value ids 5004, 5008 and 5012, is
            // rejected here in every case.
            case 2003:
                sendCommandInvalid(inputVoice.isSilent());
                return null;
            case 2004:
                // Operator 1001 turns power on; 1002 and 1008 both turn it off.
                if (operator == 1001) {
                    state.setPower((byte) 1);
                } else if (operator == 1002
                        || operator == 1008) {
                    state.setPower((byte) 0);
                } else {
                    sendCommandInvalid(inputVoice.isSilent());
                    return null;
                }
                break;
            case 2005:
                // Target humidity comes from the request's numeric value, not from a value id;
                // zero or a negative number is rejected.
                if (intValue > 0) {
                    state.setSetHumidity((byte) intValue);
                } else {
                    sendCommandInvalid(inputVoice.isSilent());
                    return null;
                }
                break;
            default:
                sendCommandInvalid(inputVoice.isSilent());
                return null;
        }

        // The frame carries the bytes of the whole state, not just the changed field, so the state
        // must already hold the new setting at this point.
        UartDataFormat uartDataFormat = new UartDataFormat();
        uartDataFormat.deviceType = -3;
        uartDataFormat.messageTypeCode = 2;
        uartDataFormat.message = deviceState.getBytes();
        control = uartDataFormat.toBytes();
        return control;
    }

    /**
     * Builds the confirmation for a setting by reading the state after the change, and only for
     * properties 2001, 2004 and 2005. Any other property, or a level outside the phrased ones such
     * as humidity 45, leaves the reply null.
     */
    @Override
    public String buildReply(VoiceRequest inputVoice, DataDeviceState deviceState,
                             String localizedVoiceReply) {
        String reply = null;
        MideaHumidifierState state = (MideaHumidifierState) deviceState;
        switch (inputVoice.getDevicePropertyId()) {
            case 2001:
                if (state.getFanspeed() == 80) {
                    reply = localizeFormat("humidifier_set_speed_high", localizedVoiceReply);
                } else if (state.getFanspeed() == 60) {
                    reply = localizeFormat("humidifier_set_speed_mid", localizedVoiceReply);
                } else if (state.getFanspeed() == 40) {
                    reply = localizeFormat("humidifier_set_speed_low", localizedVoiceReply);
                }
                break;
            case 2004:
                if (state.getPower() == 1) {
                    reply = localizeFormat("humidifier_power_set_on", localizedVoiceReply);
                } else if (state.getPower() == 0) {
                    reply = localizeFormat("humidifier_power_set_off", localizedVoiceReply);
                }
                break;
            case 2005:
                if (state.getSetHumidity() == 40) {
                    reply = localizeFormat("humidifier_set_humidity_40", localizedVoiceReply);
                } else if (state.getSetHumidity() == 50) {
                    reply = localizeFormat("humidifier_set_humidity_50", localizedVoiceReply);
                } else if (state.getSetHumidity() == 60) {
                    reply = localizeFormat("humidifier_set_humidity_60", localizedVoiceReply);
                } else if (state.getSetHumidity() == 100) {
                    reply = localizeFormat("humidifier_set_humidity_100", localizedVoiceReply);
                }
                break;
            default:
                break;
        }
        return reply;
    }


    /**
     * Answers a status query. The reply starts with localizedVoiceReply and appends phrases from
     * describeState, covering either the whole device or the one property asked about.
     */
    @Override
    public String buildAlternateReply(VoiceRequest inputVoice, DataDeviceState deviceState,
                                      String localizedVoiceReply) {
        MideaHumidifierState state = (MideaHumidifierState) deviceState;
        int propertyId = inputVoice.getDevicePropertyId();

        StringBuilder builder = new StringBuilder();
        builder.append(localizedVoiceReply);

        // 未指定属性(询问整机状态)
        if (propertyId == 0) {
            String powerReply = describeState(deviceState, 2004);
            if (powerReply != null) {
                builder.append(powerReply);
            }

            // The other fields are read out only when power is 1; when the device is off, the
            // reply ends after the power phrase. Each phrase that exists is followed by a comma,
            // except the tank status.
            if (state.getPower() == 1) {
                builder.append(",");
                String windspeed = describeState(deviceState, 2001);
                if (windspeed != null) {
                    builder.append(windspeed).append(",");
                }
                String setHumidity = describeState(deviceState, 2005);
                if (setHumidity != null) {
                    builder.append(setHumidity).append(",");
                }
                String currentHumidity = describeState(deviceState, 2014);
                if (currentHumidity != null) {
                    builder.append(currentHumidity).append(",");
                }
                String tankstatus = describeState(deviceState, 2015);
                if (tankstatus != null) {
                    builder.append(tankstatus);
                }
            }
        } else {
            // 指定某一属性
            String stateReply = describeState(deviceState, propertyId);
            // Nothing is appended when describeState has no phrase for this property.
            if (stateReply != null) {
                builder.append(stateReply);
            }
        }

        return builder.toString();
    }
}
