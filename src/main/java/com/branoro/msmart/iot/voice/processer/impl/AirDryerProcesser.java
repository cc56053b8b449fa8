/*
 * Handles voice requests for a dehumidifier in the same pattern. normalizeCommand fills in a
 * missing property id. encodeCommand writes the change into the passed dryer state and packs the
 * whole state into a UART frame of device type 0xA1. buildReply and buildAlternateReply read the
 * state back into localized text. The state is changed in place, and each null return from
 * encodeCommand comes before any setter. An unknown value or operator under a known property
 * speaks the command-invalid prompt before returning null.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirDryerState;
import com.branoro.msmartssk.common.net.UartDataFormat;

/**
 * Power (2004), mode (2003), fan speed (2001) and anion (2030) can be set. Humidity (2014) and
 * tank status (2015) appear only in queryText.
 */
public class AirDryerProcesser extends AbstractVoiceProcesser {
    /**
     * 从设备状态中，将查询结果组成字符串
     */
    private String queryText(DataDeviceState state, int propertyId) {
        // Stays null for a value with no text or a property with no case. Every branch casts state
        // to the dryer state type, so another subtype throws ClassCastException.
        String text = null;
        switch (propertyId) {
            case 2004: //电源
                if (((MideaAirDryerState) state).getPower() == 1) {
                    text = localize("power_query_on");
                } else if (((MideaAirDryerState) state).getPower() == 0) {
                    text = localize("power_query_off");
                }
                break;
            case 2003: //模式
                // The mode codes 3, 1, 2 and 4 are the values encodeCommand writes for value ids
                // 5013 or 29001, 5011, 5012 and 5014.
                if (((MideaAirDryerState) state).getMode() == 3) {
                    text = localize("mode_query_auto");
                } else if (((MideaAirDryerState) state).getMode() == 1) {
                    text = localize("mode_query_dry");
                } else if (((MideaAirDryerState) state).getMode() == 2) {
                    text = localize("mode_query_continuous");
                } else if (((MideaAirDryerState) state).getMode() == 4) {
                    text = localize("mode_query_clothes");
                }
                break;
            case 2001: //风速
                // Only 40, 60 and 80 have text, matching the three speeds encodeCommand can set.
                if (((MideaAirDryerState) state).getFanspeed() == 80) {
                    text = localize("speed_query_high");
                } else if (((MideaAirDryerState) state).getFanspeed() == 60) {
                    text = localize("speed_query_mid");
                } else if (((MideaAirDryerState) state).getFanspeed() == 40) {
                    text = localize("speed_query_low");
                }
                break;
            case 2030: //负离子
                // Anion is off at 0 and on at 0x40, the two values encodeCommand stores.
                if (((MideaAirDryerState) state).getAnion() == 0) {
                    text = localize("anion_query_off");
                } else if (((MideaAirDryerState) state).getAnion() == 0x40) {
                    text = localize("anion_query_on");
                }
                break;
            case 2014: //当前湿度
                // Humidity and tank status are passed to their format strings unchanged.
                text = localizeFormat("air_dryer_query_current_humidity", ((MideaAirDryerState) state).getCurHumidity());
                break;
            case 2015: //水箱状态
                text = localizeFormat("air_dryer_query_current_tankstatus_num", ((MideaAirDryerState) state).getTankStatus());
                break;
        }
        return text;
    }

    /**
     * Only the property id is filled in, and only when it is 0; the operator id is never changed.
     * Later checks overwrite earlier ones, so operator 1001 with value 3002 ends as fan speed
     * 2001, not power. The power check here does not look at the value id.
     */
    @Override
    public VoiceRequest normalizeCommand(VoiceRequest request) {
        int deviceValueID = request.getDeviceValueId();
        int operatorId = request.getDeviceOperatorId();
        //设置
        if (request.getDevicePropertyId() == 0) {
            if (operatorId == 1001 ||
                    operatorId == 1002 ||
                    operatorId == 1008 ) {
                //开关关键字查询
                request.setDevicePropertyId(2004);
            }
            if (deviceValueID == 5011
                    || deviceValueID == 5013
                    || deviceValueID == 29001
                    || deviceValueID == 5014
                    || deviceValueID == 5012) {
                //模式关键字查询
                request.setDevicePropertyId(2003);
            }
            //速度除外
            if (deviceValueID == 3000
                    || deviceValueID == 3001
                    || deviceValueID == 3002) {
                //风速
                request.setDevicePropertyId(2001);
            }
        }

        return request;
    }

    /**
     * Mode and fan speed are picked by value id alone, and power and anion by operator id alone.
     */
    @Override
    public byte[] encodeCommand(VoiceRequest request, DataDeviceState state, String text) {
        if (state != null && state instanceof MideaAirDryerState) {
            if (request != null) {
                int propertyId = request.getDevicePropertyId();
                int operatorId = request.getDeviceOperatorId();
                int deviceValueId = request.getDeviceValueId();
                // While power reads 0, only property 2004 passes. Anything else speaks
                // set_parameter_on_power_off with the caller's text and returns null.
                if (((MideaAirDryerState) state).getPower() == 0 && propertyId != 2004) {
                    sendOutputFormat(request.isSilent(), "set_parameter_on_power_off", text);
                    return null;
                }

                switch (propertyId) {
                    case 2004: //电源
                        if (operatorId == 1001) {
                            ((MideaAirDryerState) state).setPower((byte) 1);
                        } else if (operatorId == 1002
                                || operatorId == 1008) {
                            ((MideaAirDryerState) state).setPower((byte) 0);
                        } else {
                            // Unmatched operators and values speak the invalid-command prompt,
                            // honouring the request's silent flag, and then return null.
                            sendCommandInvalid(request.isSilent());
                            return null;
                        }
                        break;
                    case 2003: //模式
                        if (deviceValueId == 5013 ||
                                deviceValueId == 29001) {
                            ((MideaAirDryerState) state).setMode((byte) 0x3);
                        } else if (deviceValueId == 5011) {
                            ((MideaAirDryerState) state).setMode((byte) 0x1);
                        } else if (deviceValueId == 5012) {
                            ((MideaAirDryerState) state).setMode((byte) 0x2);
                        } else if (deviceValueId == 5014) {
                            ((MideaAirDryerState) state).setMode((byte) 0x4);
                        } else {
                            sendCommandInvalid(request.isSilent());
                            return null;
                        }
                        break;
                    case 2001: //风速
                        // 3000 maps to 40, 3001 to 60 and 3002 to 80; this device has no auto or
                        // mute speed.
                        if (deviceValueId == 3000) {
                            ((MideaAirDryerState) state).setFanspeed((byte) 40);
                        } else if (deviceValueId == 3001) {
                            ((MideaAirDryerState) state).setFanspeed((byte) 60);
                        } else if (deviceValueId == 3002) {
                            ((MideaAirDryerState) state).setFanspeed((byte) 80);
                        } else {
                            sendCommandInvalid(request.isSilent());
                            return null;
                        }
                        break;
                    case 2030: //负离子
                        // Operator 1024 also turns anion off, alongside 1002 and 1008.
                        if (operatorId == 1001) {
                            ((MideaAirDryerState) state).setAnion((byte) 0x40);
                        } else if (operatorId == 1002 ||
                                operatorId == 1008 ||
                                operatorId == 1024) {
                            ((MideaAirDryerState) state).setAnion((byte) 0x00);
                        } else {
                            sendCommandInvalid(request.isSilent());
                            return null;
                        }
                        break;
                }
                // A property with no case here, such as 2014, still yields a frame of the
                // unchanged state.
                UartDataFormat format = new UartDataFormat();
                //除湿机设备类型
                format.deviceType = (byte) 0xA1;
                format.messageTypeCode = 2;
                format.message = state.getBytes();
                return format.toBytes();
            }
        }
        return null;
    }

    /**
     * The reply is built from the state's current values. 2014, 2015 and any value without text
     * give null, and a wrong state type throws ClassCastException on the cast.
     */
    @Override
    public String buildReply(VoiceRequest request, DataDeviceState state, String deviceName) {
        String replyString = null;
        switch (request.getDevicePropertyId()) {
            case 2004:
                if (((MideaAirDryerState) state).getPower() == 1) {
                    replyString = localizeFormat("power_set_on", deviceName);
                } else if (((MideaAirDryerState) state).getPower() == 0) {
                    replyString = localizeFormat("power_set_off", deviceName);
                }
                break;
            case 2003:
                if (((MideaAirDryerState) state).getMode() == 3) {
                    replyString = localizeFormat("mode_set_auto", deviceName);
                } else if (((MideaAirDryerState) state).getMode() == 1) {
                    replyString = localizeFormat("mode_set_dry", deviceName);
                } else if (((MideaAirDryerState) state).getMode() == 2) {
                    replyString = localizeFormat("mode_set_continuous", deviceName);
                } else if (((MideaAirDryerState) state).getMode() == 4) {
                    replyString = localizeFormat("mode_set_clothes", deviceName);
                }
                break;
            case 2001:
                if (((MideaAirDryerState) state).getFanspeed() == 80) {
                    replyString = localizeFormat("speed_set_high", deviceName);
                } else if (((MideaAirDryerState) state).getFanspeed() == 60) {
                    replyString = localizeFormat("speed_set_mid", deviceName);
                } else if (((MideaAirDryerState) state).getFanspeed() == 40) {
                    replyString = localizeFormat("speed_set_low", deviceName);
                }
                break;
            case 2030:
                if (((MideaAirDryerState) state).getAnion() == 0) {
                    replyString = localizeFormat("anion_set_off", deviceName);
                } else if (((MideaAirDryerState) state).getAnion() == 0x40) {
                    replyString = localizeFormat("anion_set_on", deviceName);
                }
                break;
        }
        return replyString;
    }

    /**
     * The result starts with deviceName. Property id 0 gives the power text, then, when power is
     * 1, a comma followed by mode, fan speed, anion, humidity and tank status. Every item but tank
     * status is followed by a comma, so the report ends on the tank text, unless that is null. Any
     * other id appends just that item.
     */
    @Override
    public String buildAlternateReply(VoiceRequest func, DataDeviceState state, String deviceName) {
        String text = null;
        StringBuilder stringBuilder = new StringBuilder();
        int propertyId = func.getDevicePropertyId();
        stringBuilder.append(deviceName);
        if (propertyId == 0) {
            text = queryText(state, 2004);
            if (text != null) stringBuilder.append(text);

            // With power at anything other than 1, the report ends after the power text.
            if (((MideaAirDryerState) state).getPower() == 1) {

                stringBuilder.append(",");
                text = queryText(state, 2003);
                if (text != null) stringBuilder.append(text).append(",");

                text = queryText(state, 2001);
                if (text != null) stringBuilder.append(text).append(",");

                text = queryText(state, 2030);
                if (text != null) stringBuilder.append(text).append(",");

                text = queryText(state, 2014);
                if (text != null) stringBuilder.append(text).append(",");

                text = queryText(state, 2015);
                if (text != null) stringBuilder.append(text);
            }
        } else {
            // A null from queryText adds nothing after the device name.
            text = queryText(state, propertyId);
            if (text != null) stringBuilder.append(text);
        }
        return stringBuilder.toString();
    }
}
