/*
 * Maps parsed voice requests onto an air conditioner. normalizeCommand fills in a missing property
 * id, and at times the operator id, from the value and unit ids. encodeCommand writes the
 * requested change into the passed air-conditioner state and packs the whole state into a UART
 * frame of device type 0xAC. buildReply and buildAlternateReply turn state fields back into
 * localized sentences, and both lean on queryText's value-to-text tables. The state object is
 * changed in place. Every path in encodeCommand that returns null does so before any setter runs.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerState;
import com.branoro.msmartssk.common.net.UartDataFormat;

/**
 * 空调语音处理
 */
public class AirConditionerProcesser extends AbstractVoiceProcesser {


    /**
     * 从设备状态中，将查询结果组成字符串
     */
    private String queryText(DataDeviceState state, int propertyId) {
        // Stays null when the field holds a value with no text, or when propertyId has no case,
        // and callers check for null before appending. Every branch casts state to the
        // air-conditioner state type, so any other DataDeviceState subtype throws
        // ClassCastException here.
        String text = null;
        switch (propertyId) {
            case 2004: //电源
                if (((MideaAirConditionerState) state).getPower() == 1) {
                    text = localize("power_query_on");
                } else if (((MideaAirConditionerState) state).getPower() == 0) {
                    text = localize("power_query_off");
                }
                break;
            case 2003: //模式
                // The (byte) casts on 0xA0 and 0x80 turn those constants into -96 and -128, the
                // same signed values encodeCommand stores with setMode((byte) 0xA0) and
                // setMode((byte) 0x80); a bare 0xA0 would be the int 160.
                if (((MideaAirConditionerState) state).getMode() == 0x20) {
                    text = localize("mode_query_auto");
                } else if (((MideaAirConditionerState) state).getMode() == 0x40) {
                    text = localize("mode_query_cool");
                } else if (((MideaAirConditionerState) state).getMode() == (byte) 0xA0) {
                    text = localize("mode_query_fan");
                } else if (((MideaAirConditionerState) state).getMode() == (byte) 0x80) {
                    text = localize("mode_query_heat");
                } else if (((MideaAirConditionerState) state).getMode() == 0x60) {
                    text = localize("mode_query_dry");
                }
                break;
            case 2001: //风速
                // Both 101 and 102 read as auto, but encodeCommand only writes 101 (value id
                // 3004). The steps 20, 40, 60 and 80 are the same values encodeCommand sets and
                // steps through in 20s.
                if (((MideaAirConditionerState) state).getFanspeed() == 101) {
                    text = localize("speed_query_auto");
                } else if (((MideaAirConditionerState) state).getFanspeed() == 102) {
                    text = localize("speed_query_auto");
                } else if (((MideaAirConditionerState) state).getFanspeed() == 80) {
                    text = localize("speed_query_high");
                } else if (((MideaAirConditionerState) state).getFanspeed() == 60) {
                    text = localize("speed_query_mid");
                } else if (((MideaAirConditionerState) state).getFanspeed() == 40) {
                    text = localize("speed_query_low");
                } else if (((MideaAirConditionerState) state).getFanspeed() == 20) {
                    text = localize("speed_query_mute");
                }
                break;
            case 2000: //设定温度
                // The stored field goes into the format string unchanged, so a stored 26 is read
                // out as 26.
                text = localizeFormat("temperature_query_value", ((MideaAirConditionerState) state).getTemperature());
                break;
            case 2016: //室内温度
                text = localizeFormat("temperature_query_indoor_value", ((MideaAirConditionerState) state).getIndoorTemperature());
                break;
            case 2024: //室外温度
                // A zero outdoor reading gives an empty string rather than null, so a caller's
                // null check would still append it; buildAlternateReply never asks for 2024.
                if (((MideaAirConditionerState) state).getOutdoorTemperature() == 0) {
                    text = "";
                } else {
                    text = localizeFormat("temperature_query_outdoor_value", ((MideaAirConditionerState) state).getOutdoorTemperature());
                }
                break;
            case 2032: //左右摆风
                // A left-right value that is neither 0x03 nor 0x00 skips both breaks. For example,
                // left-right 0x01 with up-down 0x0C returns the up-down-on text. The chain runs on
                // through dry and eco until one matches, or the purifier case ends it.
                if (((MideaAirConditionerState) state).getExtraSwingLr() == 0x03) {
                    text = localize("wind_direction_query_left_right_on");
                    break;
                } else if (((MideaAirConditionerState) state).getExtraSwingLr() == 0x00) {
                    text = localize("wind_direction_query_left_right_off");
                    break;
                }
                //以下各项无匹配值时继续向下判断
            case 2031: //上下摆风
                if (((MideaAirConditionerState) state).getExtraSwingUd() == 0x0C) {
                    text = localize("wind_direction_query_up_down_on");
                    break;
                } else if (((MideaAirConditionerState) state).getExtraSwingUd() == 0x00) {
                    text = localize("wind_direction_query_up_down_off");
                    break;
                }
            case 2033: //干燥
                if (((MideaAirConditionerState) state).getExtraDry() == 0x00) {
                    text = localize("function_dry_query_off");
                    break;
                } else if (((MideaAirConditionerState) state).getExtraDry() == 0x04) {
                    text = localize("function_dry_query_on");
                    break;
                }
            case 2034: //节能
                if (((MideaAirConditionerState) state).getExtraEco() == 0x00) {
                    text = localize("function_eco_query_off");
                    break;
                } else if (((MideaAirConditionerState) state).getExtraEco() == (byte) 0x80) {
                    text = localize("function_eco_query_on");
                    break;
                }
            case 2035: //净化
                if (((MideaAirConditionerState) state).getExtraPurifier() == 0x00) {
                    text = localize("function_purify_query_off");
                } else if (((MideaAirConditionerState) state).getExtraPurifier() == 1 << 5) {
                    text = localize("function_purify_query_on");
                }
                break;
        }
        return text;
    }

    /**
     * Changes the request in place and returns the same object. With no property id, the power,
     * mode and temperature checks run in that order and a later match overwrites an earlier one.
     * For example, operator 1001 with value 0 and unit 6000 ends as property 2000, not 2004. The
     * fan-speed check below runs for every request and overrides all of them.
     */
    @Override
    public VoiceRequest normalizeCommand(VoiceRequest request) {
        int deviceValueID = request.getDeviceValueId();
        int operatorId = request.getDeviceOperatorId();
        int unitId = request.getDeviceUnitId();
        //设置
        if (request.getDevicePropertyId() == 0) {
            // Only operators 1001, 1002 and 1008 with value id 0 count as power, the same three
            // operators encodeCommand accepts for property 2004.
            if ((operatorId == 1001 ||
                    operatorId == 1002 ||
                    operatorId == 1008) && deviceValueID == 0) {
                //开关关键字查询
                request.setDevicePropertyId(2004);
            }
            // These are exactly the value ids encodeCommand maps to modes: 5004 and 29001 to 0x20,
            // 5000 to 0x40, 5001 to 0x80, 5002 to 0x60, and 5003 to 0xA0.
            if (deviceValueID == 5000
                    || deviceValueID == 5001
                    || deviceValueID == 5004
                    || deviceValueID == 29001
                    || deviceValueID == 5002
                    || deviceValueID == 5003) {
                //模式关键字查询
                request.setDevicePropertyId(2003);
            }
            if (unitId == 6000) {
                //温度关键字
                request.setDevicePropertyId(2000);
                // Operator 1100 sends the request to encodeCommand's absolute-set branch. For
                // example, a value of 26 with unit 6000 and no operator sets the temperature to
                // 26, since 26 is within 17..30.
                if (operatorId == 0) {
                    request.setDeviceOperatorId(1100);
                }
            }
        }
        //速度除外
        if (deviceValueID == 3005
                || deviceValueID == 3000
                || deviceValueID == 3001
                || deviceValueID == 3002
                || deviceValueID == 3004) {
            //风速
            request.setDeviceOperatorId(1100);
            // This block sits outside the property-id check, so one of these value ids turns any
            // request into a fan-speed set. Operator 1100 routes it to the fixed-speed branch,
            // where 3005 maps to 20, 3000 to 40, 3001 to 60, 3002 to 80 and 3004 to 101.
            request.setDevicePropertyId(2001);
        }
        return request;
    }

    /**
     * A frame comes back only for the air-conditioner state type and a non-null request. A
     * property id with no case here, or a branch that matches nothing but does not return (swing,
     * temperature, fan steps), still yields a frame of the unchanged state.
     */
    @Override
    public byte[] encodeCommand(VoiceRequest request, DataDeviceState state, String text) {
        if (state != null && state instanceof MideaAirConditionerState) {
            if (request != null) {
                int operatorId = request.getDeviceOperatorId();
                int propertyId = request.getDevicePropertyId();
                int deviceValueId = request.getDeviceValueId();
                // getValue is read only in the temperature case, as a step size or as an absolute
                // target.
                int deviceDotValue = request.getValue();
                int deviceUnitId = request.getDeviceUnitId();

                // While power reads 0, only property 2004 passes. Anything else speaks
                // set_parameter_on_power_off with the caller's text and returns null, so asking
                // for cool mode on a unit that is off sends nothing.
                if (((MideaAirConditionerState) state).getPower() == 0 && propertyId != 2004) {
                    sendOutputFormat(request.isSilent(), "set_parameter_on_power_off", text);
                    return null;
                }

                switch (propertyId) {
                    case 2004: //电源
                        // 1008 switches power off like 1002. Any other operator returns null
                        // without a prompt.
                        if (operatorId == 1001) {
                            ((MideaAirConditionerState) state).setPower((byte) 1);
                        } else if (operatorId == 1002 || operatorId == 1008) {
                            ((MideaAirConditionerState) state).setPower((byte) 0);
                        } else {
                            return null;
                        }
                        break;
                    case 2003: //模式
                        if (deviceValueId == 5004 || deviceValueId == 29001) {
                            ((MideaAirConditionerState) state).setMode((byte) 0x20);
                        } else if (deviceValueId == 5000) {
                            ((MideaAirConditionerState) state).setMode((byte) 0x40);
                        } else if (deviceValueId == 5001) {
                            ((MideaAirConditionerState) state).setMode((byte) 0x80);
                        } else if (deviceValueId == 5002) {
                            ((MideaAirConditionerState) state).setMode((byte) 0x60);
                        } else if (deviceValueId == 5003) {
                            ((MideaAirConditionerState) state).setMode((byte) 0xA0);
                        } else {
                            return null;
                        }
                        break;
                    case 2001: //风速
                        if (operatorId == 1100) {
                            // The mode check guards only this fixed-speed path. The 1003 and 1004
                            // steps below do not look at the mode.
                            if (((MideaAirConditionerState) state).getMode() == 0x60 || ((MideaAirConditionerState) state).getMode() == 0x20) {
                                //干燥和自动模式 不允许调速
                                Message message = Message.createOutputMessageWithMessage(localizeFormat("logic_speed_adjust_must_under_condition", text));
                                message.setSilent(request.isSilent());
                                // The message goes onto the shared SynthesizerManager queue and is
                                // logged. Null is then returned with the fan speed untouched.
                                SynthesizerManager.getInstance().enqueueMessage(message);
                                LogUtils.e("voicelog", message.getMessage());
                                return null;
                            }
                            if (deviceValueId == 3000) {
                                ((MideaAirConditionerState) state).setFanspeed((byte) 40);
                            } else if (deviceValueId == 3001) {
                                ((MideaAirConditionerState) state).setFanspeed((byte) 60);
                            } else if (deviceValueId == 3002) {
                                ((MideaAirConditionerState) state).setFanspeed((byte) 80);
                            } else if (deviceValueId == 3005) {
                                ((MideaAirConditionerState) state).setFanspeed((byte) 20);
                            } else if (deviceValueId == 3004) {
                                ((MideaAirConditionerState) state).setFanspeed((byte) 101);
                            } else {
                                return null;
                            }
                        } else if (operatorId == 1003) {
                            // Steps up by 20 only while below 80: 20 becomes 40, and 60 becomes
                            // 80. The value 80 and auto 101 stay as they are, so a raise never
                            // passes 80.
                            int speed = (int) ((MideaAirConditionerState) state).getFanspeed();
                            if (speed < 80) {
                                speed += 20;
                                ((MideaAirConditionerState) state).setFanspeed((byte) speed);
                            }
                        } else if (operatorId == 1004) {
                            // This steps down by 20 while above 20 and at most 80. For example, 40
                            // becomes 20, and 20 stays.
                            int speed = (int) ((MideaAirConditionerState) state).getFanspeed();
                            if (speed > 20 && speed <= 80) {
                                speed -= 20;
                                ((MideaAirConditionerState) state).setFanspeed((byte) speed);
                            }
                        }
                        break;
                    case 2000: //设定温度
                        if (operatorId == 1003) {
                            if (deviceDotValue == 0) {
                                if (deviceUnitId == 6000) {
                                    // Raises one degree only while at or below 29, so 29 becomes
                                    // 30 and 30 stays. This branch also needs unit 6000.
                                    int temp = ((MideaAirConditionerState) state).getTemperature();
                                    if (temp <= 29) {
                                        ((MideaAirConditionerState) state).setTemperature((byte) (temp + 1));
                                    }
                                }
                            } else if (deviceUnitId == 6000) {
                                // A step is applied only if the result stays at or below 30. At
                                // 28, a step of 2 gives 30, while a step of 3 leaves 28. The sum
                                // is computed in int before the byte cast.
                                byte temp = ((MideaAirConditionerState) state).getTemperature();
                                //28 +10 = 38 > 30斥候 当前温度 + 提高的温度
                                if (temp <= 30 - deviceDotValue) {
                                    ((MideaAirConditionerState) state).setTemperature((byte) (temp + deviceDotValue));
                                }
                            }
                        } else if (operatorId == 1004) {
                            // This one-degree drop does not check the unit id. It runs only while
                            // at or above 18, so 18 becomes 17 and 17 stays.
                            if (deviceDotValue == 0) {
                                int temp = ((MideaAirConditionerState) state).getTemperature();
                                if (temp >= 18) {
                                    ((MideaAirConditionerState) state).setTemperature((byte) (temp - 1));
                                }
                            } else if (deviceUnitId == 6000) {
                                byte temp = ((MideaAirConditionerState) state).getTemperature();
                                // deviceDotValue + 17 is the lowest start that still lands at 17
                                // or above. At 20, a step of 3 gives 17, while a step of 4 leaves
                                // 20.
                                if (temp >= deviceDotValue + 17) {
                                    ((MideaAirConditionerState) state).setTemperature((byte) (temp - deviceDotValue));
                                }
                            }
                        } else if (operatorId == 1100 &&
                                deviceDotValue > 0 && deviceUnitId == 6000) {
                            // Targets outside 17..30 are ignored, yet a frame of the unchanged
                            // state is still returned.
                            if (deviceDotValue >= 17 && deviceDotValue <= 30) {
                                ((MideaAirConditionerState) state).setTemperature((byte) deviceDotValue);
                            }
                        }
                        break;

                    case 2033: //干燥
                        if (operatorId == 1002) {
                            ((MideaAirConditionerState) state).setExtraDry((byte) 0x00);
                        } else if (operatorId == 1001) {
                            ((MideaAirConditionerState) state).setExtraDry((byte) 0x04);
                        } else {
                            return null;
                        }
                        break;
                    case 2032: //左右摆风
                        // For both swing cases, an operator other than 1001, 1002 or 1008 leaves
                        // swing unchanged without returning null, so a frame is still built.
                        if (operatorId == 1002 || operatorId == 1008) {
                            ((MideaAirConditionerState) state).setExtraSwingLr((byte) 0x00);
                        } else if (operatorId == 1001) {
                            ((MideaAirConditionerState) state).setExtraSwingLr((byte) 3);
                        }
                        break;
                    case 2034: //节能
                        if (operatorId == 1002) {
                            ((MideaAirConditionerState) state).setExtraEco((byte) 0x00);
                        } else if (operatorId == 1001) {
                            ((MideaAirConditionerState) state).setExtraEco((byte) 0x80);
                        } else {
                            return null;
                        }
                        break;
                    case 2031: //上下摆风
                        if (operatorId == 1001) {
                            ((MideaAirConditionerState) state).setExtraSwingUd((byte) 0x0C);
                        } else if (operatorId == 1002 || operatorId == 1008) {
                            ((MideaAirConditionerState) state).setExtraSwingUd((byte) 0x00);
                        }
                        break;
                    case 2035: //净化
                        if (operatorId == 1002 || operatorId == 1008) {
                            ((MideaAirConditionerState) state).setExtraPurifier((byte) 0x00);
                        } else if (operatorId == 1001) {
                            ((MideaAirConditionerState) state).setExtraPurifier((byte) (1 << 5));
                        } else {
                            return null;
                        }
                        break;
                }
                // Whatever state.getBytes() yields for the whole state, changed or not, becomes
                // the frame body; messageTypeCode is 2 for every frame built here.
                UartDataFormat format = new UartDataFormat();
                //空调设备类型
                format.deviceType = (byte) 0xAC;
                format.message = state.getBytes();
                format.messageTypeCode = 2;
                return format.toBytes();
            }
        }
        return null;
    }

    /**
     * The reply is built from the values the state now holds, not from the request's value ids. A
     * value with no text, or a property with no case such as 2016, gives null. As in queryText,
     * cases 2032 through 2034 drop into the next check when no value matches.
     */
    @Override
    public String buildReply(VoiceRequest request, DataDeviceState state, String deviceName) {
        String replyString = null;
        switch (request.getDevicePropertyId()) {
            case 2004:
                if (((MideaAirConditionerState) state).getPower() == 1) {
                    replyString = localizeFormat("power_set_on", deviceName);
                } else if (((MideaAirConditionerState) state).getPower() == 0) {
                    replyString = localizeFormat("power_set_off", deviceName);
                }
                break;
            case 2003:
                if (((MideaAirConditionerState) state).getMode() == 0x20) {
                    replyString = localizeFormat("mode_set_auto", deviceName);
                } else if (((MideaAirConditionerState) state).getMode() == 0x40) {
                    replyString = localizeFormat("mode_set_cool", deviceName);
                } else if (((MideaAirConditionerState) state).getMode() == (byte) 0xA0) {
                    replyString = localizeFormat("mode_set_fan", deviceName);
                } else if (((MideaAirConditionerState) state).getMode() == (byte) 0x80) {
                    replyString = localizeFormat("mode_set_heat", deviceName);
                } else if (((MideaAirConditionerState) state).getMode() == 0x60) {
                    replyString = localizeFormat("mode_set_dry", deviceName);
                }
                break;
            case 2001:
                if (((MideaAirConditionerState) state).getFanspeed() == 101) {
                    replyString = localizeFormat("speed_set_auto", deviceName);
                } else if (((MideaAirConditionerState) state).getFanspeed() == 102) {
                    replyString = localizeFormat("speed_set_auto", deviceName);
                } else if (((MideaAirConditionerState) state).getFanspeed() == 80) {
                    replyString = localizeFormat("speed_set_high", deviceName);
                } else if (((MideaAirConditionerState) state).getFanspeed() == 60) {
                    replyString = localizeFormat("speed_set_mid", deviceName);
                } else if (((MideaAirConditionerState) state).getFanspeed() == 40) {
                    replyString = localizeFormat("speed_set_low", deviceName);
                } else if (((MideaAirConditionerState) state).getFanspeed() == 20) {
                    replyString = localizeFormat("speed_set_mute", deviceName);
                }
                break;
            case 2000:
                // deviceName and the stored temperature fill the two slots of the format string.
                replyString = localizeFormat("temperature_set_value", deviceName, ((MideaAirConditionerState) state).getTemperature());
                break;
            case 2032:
                if (((MideaAirConditionerState) state).getExtraSwingLr() == 0x03) {
                    replyString = localizeFormat("wind_direction_set_left_right_on", deviceName);
                    break;
                } else if (((MideaAirConditionerState) state).getExtraSwingLr() == 0x00) {
                    replyString = localizeFormat("wind_direction_set_left_right_off", deviceName);
                    break;
                }
                //以下各项无匹配值时继续向下判断
            case 2031:
                if (((MideaAirConditionerState) state).getExtraSwingUd() == 0x0C) {
                    replyString = localizeFormat("wind_direction_set_up_down_on", deviceName);
                    break;
                } else if (((MideaAirConditionerState) state).getExtraSwingUd() == 0x00) {
                    replyString = localizeFormat("wind_direction_set_up_down_off", deviceName);
                    break;
                }
            case 2033:
                if (((MideaAirConditionerState) state).getExtraDry() == 0x00) {
                    replyString = localizeFormat("function_dry_set_off", deviceName);
                    break;
                } else if (((MideaAirConditionerState) state).getExtraDry() == 0x04) {
                    replyString = localizeFormat("function_dry_set_on", deviceName);
                    break;
                }
            case 2034:
                if (((MideaAirConditionerState) state).getExtraEco() == 0x00) {
                    replyString = localizeFormat("function_eco_set_off", deviceName);
                    break;
                } else if (((MideaAirConditionerState) state).getExtraEco() == (byte) 0x80) {
                    replyString = localizeFormat("function_eco_set_on", deviceName);
                    break;
                }
            case 2035:
                if (((MideaAirConditionerState) state).getExtraPurifier() == 0x00) {
                    replyString = localizeFormat("function_purify_set_off", deviceName);
                } else if (((MideaAirConditionerState) state).getExtraPurifier() == 1 << 5) {
                    replyString = localizeFormat("function_purify_set_on", deviceName);
                }
                break;
            default:
                break;
        }
        return replyString;
    }

    /**
     * The result always starts with deviceName. Property id 0 gives a full report: the power text,
     * then, when power is 1, a comma followed by mode, fan speed, indoor temperature, both swings,
     * dry, eco and purifier. Each non-null item is followed by a comma, so the report ends with
     * one. Set and outdoor temperature are left out. Any other id appends just that one item.
     */
    @Override
    public String buildAlternateReply(VoiceRequest func, DataDeviceState state, String deviceName) {
        StringBuilder stringBuilder = new StringBuilder();
        int propertyId = func.getDevicePropertyId();
        stringBuilder.append(deviceName);
        String text;
        if (propertyId == 0) {
            text = queryText(state, 2004);
            if (text != null) stringBuilder.append(text);

            // With power at 0, or any value other than 1, the report stops right after the power
            // text.
            if (((MideaAirConditionerState) state).getPower() == 1) {
                stringBuilder.append(",");
                text = queryText(state, 2003);
                if (text != null) stringBuilder.append(text).append(",");

                text = queryText(state, 2001);
                if (text != null) stringBuilder.append(text).append(",");

                text = queryText(state, 2016);
                if (text != null) stringBuilder.append(text).append(",");

                // queryText(2032) can return up-down, dry, eco or purifier text when the
                // left-right value is neither 0x03 nor 0x00.
                text = queryText(state, 2032);
                if (text != null) stringBuilder.append(text).append(",");

                text = queryText(state, 2031);
                if (text != null) stringBuilder.append(text).append(",");

                text = queryText(state, 2033);
                if (text != null) stringBuilder.append(text).append(",");

                text = queryText(state, 2034);
                if (text != null) stringBuilder.append(text).append(",");

                text = queryText(state, 2035);
                if (text != null) stringBuilder.append(text).append(",");
            }
        } else {
            // A null from queryText adds nothing after the device name.
            text = queryText(state, propertyId);
            if (text != null) stringBuilder.append(text);
        }
        return stringBuilder.toString();
    }
}
