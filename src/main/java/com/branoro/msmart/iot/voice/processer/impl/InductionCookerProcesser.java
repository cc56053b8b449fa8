/*
 * Turns voice requests for a cooker into control frames by editing the shared cooker state and
 * serializing all of it. normalizeCommand passes requests through untouched, so the caller must
 * already have set the property id. encodeCommand changes at most one setting per call, or the
 * hour and minute pair for an appointment, and then sends the whole state. Both reply builders
 * return the same fixed text for every input.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaInductionCookerState;
import com.branoro.msmartssk.common.net.UartDataFormat;

/**
 * 电磁炉/电陶炉
 */
public class InductionCookerProcesser extends AbstractVoiceProcesser {
    @Override
    public VoiceRequest normalizeCommand(VoiceRequest inputVoice) {
        return inputVoice;
    }

    /**
     * Returns null, and so no frame, when the state is missing or of another type, or when a power
     * or mode request has an unknown operator or value. For temperature, appointment and unknown
     * property ids, an unmatched or out-of-range request still falls through and builds a frame
     * from the unchanged state.
     */
    @Override
    public byte[] encodeCommand(VoiceRequest inputVoice, DataDeviceState deviceState, String spokenVoice) {
        byte[] control = null;
        if (deviceState != null && deviceState instanceof MideaInductionCookerState && inputVoice != null) {
            final int operator = inputVoice.getDeviceOperatorId();
            final int propertyID = inputVoice.getDevicePropertyId();
            final int value = inputVoice.getValue();
            final int devValue = inputVoice.getDeviceValueId();
            final int devUnit = inputVoice.getDeviceUnitId();
            if (propertyID == 2004) {
                // Operators 1001 and 1002 write power codes 0x10 and 0x11, while 1006 and 1009 set
                // the work status to 5 and 2 rather than the power field.
                if (operator == 1001) {
                    ((MideaInductionCookerState) deviceState).setPower((byte) 0x10);
                } else if (operator == 1002) {
                    ((MideaInductionCookerState) deviceState).setPower((byte) 0x11);
                } else if (operator == 1006) {
                    ((MideaInductionCookerState) deviceState).setWorkStatus((byte) 5);
                } else if (operator == 1009) {
                    ((MideaInductionCookerState) deviceState).setWorkStatus((byte) 2);
                } else {
                    return control;
                }
            } else if (propertyID == 2003) {
                // Mode
                if (devValue == 5031) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 33);
                } else if (devValue == 5032) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 34);
                } else if (devValue == 5033) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 35);
                } else if (devValue == 5034) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 36);
                } else if (devValue == 5035) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 37);
                } else if (devValue == 5036) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 38);
                } else if (devValue == 5037) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 39);
                } else if (devValue == 5038) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 40);
                } else if (devValue == 5039) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 41);
                } else if (devValue == 5040) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 42);
                } else if (devValue == 5041) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 43);
                } else if (devValue == 5042) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 44);
                } else if (devValue == 5043) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 45);
                } else if (devValue == 5044) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 46);
                } else if (devValue == 5045) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 47);
                } else if (devValue == 5046) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 48);
                } else if (devValue == 5047) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 49);
                } else if (devValue == 5048) {
                    ((MideaInductionCookerState) deviceState).setMode((byte) 50);
                } else {
                    // Mode value ids 5031 to 5048 map one-to-one onto mode codes 33 to 50, which
                    // is devValue minus 4998 (5040 gives 42). Any other value ends here with null.
                    return control;
                }
            } else if (propertyID == 2000) {
                // Temperature changes take effect only when the unit id is 6000, and they keep the
                // setting within 60 to 240.
                if (operator == 1003) {
                    // A raise with no amount steps by 20, and the check at 220 caps the result at
                    // 240, so a temperature of 230 stays at 230.
                    if (value == 0) {
                        if (devUnit == 6000) {
                            int temperature = ((MideaInductionCookerState) deviceState).getTemperature();
                            if (temperature <= 220) {
                                ((MideaInductionCookerState) deviceState).setTemperature(temperature + 20);
                            }
                        }
                    } else {
                        if (devUnit == 6000) {
                            int temperature = ((MideaInductionCookerState) deviceState).getTemperature();
                            // A raise by a given amount applies only if the result stays at or
                            // below 240. From 200, a raise of 30 gives 230; from 220, the same
                            // raise is ignored.
                            if (temperature <= 240 - value) {
                                ((MideaInductionCookerState) deviceState).setTemperature(temperature + value);
                            }
                        }
                    }
                } else if (operator == 1004) {
                    // A lower with no amount steps by 20 and needs at least 80, so the floor is
                    // 60. A given amount needs a temperature of at least that amount plus 60; for
                    // example, 100 lowered by 30 gives 70.
                    if (value == 0) {
                        if (devUnit == 6000) {
                            int temperature = ((MideaInductionCookerState) deviceState).getTemperature();
                            if (temperature >= 80) {
                                ((MideaInductionCookerState) deviceState).setTemperature(temperature - 20);
                            }
                        }
                    } else {
                        if (devUnit == 6000) {
                            int temperature = ((MideaInductionCookerState) deviceState).getTemperature();
                            if (temperature >= value + 60) {
                                ((MideaInductionCookerState) deviceState).setTemperature(temperature - value);
                            }
                        }
                    }
                } else if (operator == 1100) {
                    // An absolute setting is accepted only from 60 to 240 inclusive; other values
                    // leave the temperature as it was.
                    if (value > 0) {
                        if (devUnit == 6000) {
                            if (value >= 60 && value <= 240) {
                                ((MideaInductionCookerState) deviceState).setTemperature(value);
                            }
                        }
                    }
                }
            } else if (propertyID == 2009) {
                // The appointment value is in minutes and is split into an hour field and a minute
                // field, so 90 becomes 1 and 30. A value of 1440 or more, or a negative one, fails
                // the range check and changes nothing.
                if (devUnit == 6003) {
                    int hours = value / 60;
                    int mins = value % 60;
                    if (hours >= 0 && hours < 24 && mins >= 0 && mins < 60) {
                        ((MideaInductionCookerState) deviceState).setAppointHour((byte) hours);
                        ((MideaInductionCookerState) deviceState).setAppointTime((byte) mins);
                    }
                }
            }
            // The frame carries the entire state and is built whether or not any field changed in
            // the branches above.
            UartDataFormat uartDataFormat = new UartDataFormat();
            uartDataFormat.deviceType = -21;
            uartDataFormat.message = deviceState.getBytes();
            uartDataFormat.messageTypeCode = 2;
            control = uartDataFormat.toBytes();
        }

        return control;
    }

    /**
     * Both reply builders ignore their arguments and return the same fixed text.
     */
    @Override
    public String buildReply(VoiceRequest inputVoice, DataDeviceState deviceState, String spokenVoice) {
        return "状态播报未实现";
    }

    @Override
    public String buildAlternateReply(VoiceRequest mVoiceCommand, DataDeviceState deviceState, String strNormalSpokenVoice) {
        return "状态播报未实现";
    }
}
