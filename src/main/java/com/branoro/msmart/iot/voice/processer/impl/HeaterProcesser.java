/*
 * Handles voice control of a heater. normalizeCommand infers a missing property id from the
 * operator, value id or unit, and it marks a bare positive value as an absolute temperature set.
 * encodeCommand applies the request to the shared MideaHeaterState and wraps the serialised state
 * in a UartDataFormat frame. In this state, power 1 means on and 2 means off, and the methods here
 * test those two values. While the heater is off, any request other than a power change is refused
 * with a spoken notice instead of a frame. buildReply confirms the change from the edited state,
 * and buildAlternateReply with queryText answer status questions.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaHeaterState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class HeaterProcesser extends AbstractVoiceProcesser {
    /**
     * When several tests match, later ones overwrite earlier ones, in this order: power operators,
     * mode value ids (2003), speed value ids (2001), unit 6000 (2000), unit 6001 (2007). For
     * example, operator 1001 with unit 6001 ends as 2007.
     */
    @Override
    public VoiceRequest normalizeCommand(VoiceRequest request) {
        int operatorId = request.getDeviceOperatorId();
        int propertyId = request.getDevicePropertyId();
        int value = request.getValue();
        int valueId = request.getDeviceValueId();
        int unitId = request.getDeviceUnitId();
        if(propertyId == 0){
            if (operatorId == 1001 || operatorId == 1002 || operatorId == 1008){
                request.setDevicePropertyId(2004);
            }
            if (valueId == 5005 || valueId == 5021 || valueId == 5022 || valueId == 5020) {
                request.setDevicePropertyId(2003);
            }
            if (valueId == 3000 || valueId == 3002) {
                request.setDevicePropertyId(2001);
            }
            if(unitId == 6000) {
                request.setDevicePropertyId(2000);
            }
            if(unitId == 6001){//gear 1-10
                request.setDevicePropertyId(2007);
            }
        }
        // The unit is not tested here, so any property 2000 request with operator 0 and a positive
        // value becomes 1100. encodeCommand still requires unit 6000 before it applies the value.
        if (request.getDevicePropertyId() == 2000 && operatorId == 0 && value > 0) {
            request.setDeviceOperatorId(1100);//set temperature to the given value
        }
        return request;
    }

    @Override
    public byte[] encodeCommand(VoiceRequest request, DataDeviceState state, String deviceName) {
        byte[] bytes = null;
        if (state != null && state instanceof MideaHeaterState && request != null) {
            int operatorId = request.getDeviceOperatorId();
            int propertyId = request.getDevicePropertyId();
            int value = request.getValue();
            int valueId = request.getDeviceValueId();
            int unitId = request.getDeviceUnitId();
            byte[] result;
            // Power 2 is off. The notice is queued on the SynthesizerManager singleton with the
            // request's silent flag, and a null result means no frame is to be sent.
            if (((MideaHeaterState)state).getPower() == 2 && propertyId != 2004) {
                Message message = Message.createOutputMessageWithKey("set_parameter_on_power_off", deviceName);
                message.setSilent(request.isSilent());
                SynthesizerManager.getInstance().enqueueMessage(message);
                result = null;
            } else {
                switch(propertyId) {
                case 2000:
                    if (operatorId == 1003) {
                        if (value == 0) {
                            if (unitId == 6000) {
                                byte temperature = ((MideaHeaterState)state).getTemperature();
                                // Up-steps keep the heater at 35 or below. A 5 step is allowed
                                // only from 30 or less: 28 + 5 = 33 is applied, but 32 + 5 is
                                // refused.
                                if (temperature <= 30) {
                                    ((MideaHeaterState)state).setTemperature((byte)(temperature + 5));
                                }
                            }
                        } else if (unitId == 6000) {
                            byte temperature = ((MideaHeaterState)state).getTemperature();
                            // The sum may not pass 35: from 25, value 10 gives 35, while value 11
                            // fails (25 > 24) and nothing changes.
                            if (temperature <= 35 - value) {
                                ((MideaHeaterState)state).setTemperature((byte)(temperature + value));
                            }
                        }
                    } else if (operatorId == 1004) {
                        if (value == 0) {
                            if (unitId == 6000) {
                                byte temperature = ((MideaHeaterState)state).getTemperature();
                                // A 5 step down only from 10 or above, so the result is at least
                                // 5.
                                if (temperature >= 10) {
                                    ((MideaHeaterState)state).setTemperature((byte)(temperature - 5));
                                }
                            }
                        } else if (unitId == 6000) {
                            byte temperature = ((MideaHeaterState)state).getTemperature();
                            // From 12, value 7 passes (12 >= 12) and gives 5; value 8 fails and
                            // the temperature stays.
                            if (temperature >= value + 5) {
                                ((MideaHeaterState)state).setTemperature((byte)(temperature - value));
                            }
                        }
                    }else if(operatorId == 1100){
                        if(value != 0 && unitId == 6000){
                            // Absolute set accepts 5 to 35 inclusive, the same limits the steps
                            // keep. Other values leave the state unchanged, but a frame is still
                            // built.
                            if(value >= 5 && value <= 35){
                                ((MideaHeaterState)state).setTemperature((byte)value);
                            }
                        }
                    }
                    break;
                case 2001:
                    // Value id 3000 sets gear 1 and 3002 sets gear 2, which queryText reads as low
                    // and high speed. Any other value id changes nothing, but a frame is still
                    // sent.
                    if (valueId == 3000) {
                        ((MideaHeaterState)state).setGear((byte)1);
                    } else if (valueId == 3002) {
                        ((MideaHeaterState)state).setGear((byte)2);
                    }
                    break;
                case 2003:
                    // Each supported mode value id maps to a fixed mode byte; an unrecognised one
                    // aborts with null so no frame is built.
                    if(valueId == 5005) {
                        ((MideaHeaterState)state).setMode((byte)2);
                    }else if(valueId == 5021){
                        ((MideaHeaterState)state).setMode((byte)4);
                    }else if(valueId == 5022){
                        ((MideaHeaterState)state).setMode((byte)8);
                    }else if(valueId == 5020){
                        ((MideaHeaterState)state).setMode((byte)7);
                    }else{

                        return null;
                    }
                    break;
                // 1001 sets power 1; 1002 and 1008 set power 2, the off value; any other operator
                // returns null.
                case 2004:
                    if (operatorId == 1001) {
                        ((MideaHeaterState)state).setPower((byte)1);
                    } else if (operatorId != 1002 && operatorId != 1008) {
                        return null;
                    } else {
                        ((MideaHeaterState)state).setPower((byte)2);
                    }
                    break;
                case 2007:
                    // Gear 1 to 10 is written directly, and a value outside that range returns
                    // null. A request without unit 6001 skips the check and sends the state
                    // unchanged.
                    if(unitId == 6001){
                        if(value <= 10 && value >= 1){
                            ((MideaHeaterState)state).setGear((byte)value);
                        }else{
                            return null;
                        }
                    }
                    break;
                }

                // The frame holds the whole serialised state, so an unhandled property id still
                // produces a frame of the current state.
                UartDataFormat format = new UartDataFormat();
                format.deviceType = -5;
                format.message = state.getBytes();
                format.messageTypeCode = 2;
                bytes = format.toBytes();
                result = bytes;
            }

            return result;
        } else {
            return null;
        }
    }

    @Override
    public String buildReply(VoiceRequest request, DataDeviceState state, String deviceName) {
        // Requires a MideaHeaterState. Returns null when no key matches, for instance for a speed
        // value id other than 3000/3002 or a power value other than 1 and 2.
        MideaHeaterState heaterState = (MideaHeaterState)state;

        int valueId = request.getDeviceValueId();
        switch(request.getDevicePropertyId()) {
        case 2000:
            return localizeFormat("heater_set_temperature", deviceName, heaterState.getTemperature());
        case 2001:
            if(valueId == 3002){
                return localizeFormat("heater_speed_set_high", deviceName);
            }else if(valueId == 3000){
                return localizeFormat("heater_speed_set_low", deviceName);
            }
            break;
        case 2003:
            // Any mode request is answered with this same key, whatever its value id.
            return localizeFormat("logic_unsupport_function_mode", deviceName);
        case 2004:
            if (heaterState.getPower() == 1) {
                return localizeFormat("heater_power_set_on", deviceName);
            } else if (heaterState.getPower() == 2) {
                return localizeFormat("heater_power_set_off", deviceName);
            }
            break;
        case 2007:
            return localizeFormat("heater_set_gear", deviceName, heaterState.getGear());
        }

        return null;
    }

    @Override
    public String buildAlternateReply(VoiceRequest request, DataDeviceState state, String deviceName) {
        int propertyId = request.getDevicePropertyId();
        StringBuilder builder = new StringBuilder();
        builder.append(deviceName);
        String powerText;
        String gearText;
        String setTemperatureText;
        // For a general status question the power text comes first. Only when power is 1 are gear,
        // set temperature and current temperature added, separated by commas.
        if (propertyId == 0) {
            powerText = this.queryText(state, 2004);
            if (powerText != null) {
                builder.append(powerText);
            }

            if (((MideaHeaterState)state).getPower() == 1) {
                builder.append(",");
                gearText = this.queryText(state, 2007);
                if (gearText != null) {
                    builder.append(gearText).append(",");
                }

                setTemperatureText = this.queryText(state, 2000);
                if (setTemperatureText != null) {
                    builder.append(setTemperatureText).append(",");
                }

                String currentTemperatureText = this.queryText(state, 2016);
                if (currentTemperatureText != null) {
                    builder.append(currentTemperatureText);
                }
            }
        } else {
            // A single property answer: queryText covers 2000, 2001, 2004, 2007 and 2016, and any
            // other id leaves just the device name.
            powerText = this.queryText(state, propertyId);
            if (powerText != null) {
                builder.append(powerText);
            }
        }

        return builder.toString();
    }


    /**
     * Returns the localized status phrase for one property id, or null for unhandled ids and for
     * gear or power values outside those tested. Under 2001, gear 1 and 2 are read as low and high
     * speed, while 2007 reports the raw gear number.
     */
    private String queryText(DataDeviceState state, int propertyId) {
        MideaHeaterState heaterState = (MideaHeaterState)state;
        switch(propertyId) {
            case 2000:
                return localizeFormat("heater_query_temperature", heaterState.getTemperature());
            case 2001:
                if(heaterState.getGear() == 2){
                    return localize("heater_speed_query_high");
                }else if(heaterState.getGear() == 1){
                    return localize("heater_speed_query_low");
                }
                break;
            case 2004:
                if(heaterState.getPower() == 1){
                    return localize("heater_query_power_on");
                }else if(heaterState.getPower() == 2){
                    return localize("heater_query_power_off");
                }
                break;
            case 2007:
                return localizeFormat("heater_query_gear", heaterState.getGear());
            case 2016:
                return localizeFormat("heater_query_current_temp", heaterState.getCurTemp());
        }

        return null;
    }

}
