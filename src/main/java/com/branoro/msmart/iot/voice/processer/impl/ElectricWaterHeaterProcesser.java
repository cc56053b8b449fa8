/*
 * Translates parsed voice requests into control frames for an electric water heater and phrases
 * the spoken answers. normalizeCommand runs first. It fills in a missing property id from the
 * operator or unit, and it turns a bare temperature value into an explicit set operation.
 * encodeCommand then edits the passed MideaElectricWaterHeaterState in place and serialises the
 * whole state into a UartDataFormat frame. buildReply reads that edited state back, so it reports
 * new values only when encodeCommand has run on the same state first. buildAlternateReply and
 * queryText describe the state for status questions.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaElectricWaterHeaterState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class ElectricWaterHeaterProcesser extends AbstractVoiceProcesser {

    @Override
    public VoiceRequest normalizeCommand(VoiceRequest request) {
        int propertyId = request.getDevicePropertyId();
        int operatorId = request.getDeviceOperatorId();
        int unitId = request.getDeviceUnitId();
        int value = request.getValue();
        if(propertyId == 0) {
            if (operatorId == 1001 || operatorId == 1002 || operatorId == 1008) {
                request.setDevicePropertyId(2004);
            }
            if (unitId == 6000) {//temperature
                request.setDevicePropertyId(2000);
            }
        }

        // Uses the possibly just-inferred property id. Property 2000, unit 6000, operator 0, value
        // 50 becomes operator 1100, which encodeCommand treats as an absolute set to 50. A value
        // of 0 or below keeps operator 0, which encodeCommand passes over without changing the
        // temperature.
        if (request.getDevicePropertyId() == 2000 && unitId == 6000 && operatorId == 0 && value > 0) {
            request.setDeviceOperatorId(1100);//set temperature to the given value
        }
        return request;
    }
    /**
     * Returns null when the state is null or not a water heater state, when the request is null,
     * or when a power request carries an operator other than 1001, 1002 or 1008. In every other
     * case a frame is built from the full state, even when no field changed, for instance for an
     * unhandled property id or a refused temperature.
     */
    @Override
    public byte[] encodeCommand(VoiceRequest request, DataDeviceState state, String deviceName) {
        byte[] result = null;
        if (state != null && state instanceof MideaElectricWaterHeaterState && request != null) {
            int operatorId = request.getDeviceOperatorId();
            int propertyId = request.getDevicePropertyId();
            request.getDeviceValueId();
            int unitId = request.getDeviceUnitId();
            int value = request.getValue();
            switch (propertyId) {
                case 2000:
                    if (operatorId == 1003) {//value up
                        if (value == 0) {
                            if (unitId == 6000) {//temperature
                                byte temperature = ((MideaElectricWaterHeaterState) state).getTemperature();
                                // Steps up by 5 only from 70 or below, so the result stays at or
                                // under 75; from 72 it would reach 77, so it is refused and the
                                // temperature is left as it was.
                                if (temperature <= 70) {
                                    ((MideaElectricWaterHeaterState) state).setTemperature((byte) (temperature + 5));
                                }
                            }
                        } else if (unitId == 6000) {
                            byte temperature = ((MideaElectricWaterHeaterState) state).getTemperature();
                            // Written as temperature <= 75 - value so the sum cannot pass 75. From
                            // 60, a step of 10 gives 70; from 70, a step of 10 fails the test (70
                            // > 65) and nothing changes.
                            if (temperature <= 75 - value) {
                                ((MideaElectricWaterHeaterState) state).setTemperature((byte) (temperature + value));
                            }
                        }
                    } else if (operatorId == 1004) {//value down
                        if (value == 0) {
                            if (unitId == 6000) {//temperature
                                byte temperature = ((MideaElectricWaterHeaterState) state).getTemperature();
                                // Mirrors the upper bound: a 5 step down only from 40 or above
                                // keeps the result at 35 or more.
                                if (temperature >= 40) {
                                    ((MideaElectricWaterHeaterState) state).setTemperature((byte) (temperature - 5));
                                }
                            }
                        } else if (unitId == 6000) {
                            byte temperature = ((MideaElectricWaterHeaterState) state).getTemperature();
                            // From 50, value 10 passes (50 >= 45) and gives 40; from 40, value 10
                            // fails (40 < 45) and the temperature stays.
                            if (temperature >= value + 35) {
                                ((MideaElectricWaterHeaterState) state).setTemperature((byte) (temperature - value));
                            }
                        }
                    } else if(operatorId == 1100){//temperature
                        if(value != 0 && unitId == 6000){
                            // Absolute set accepts only 35 through 75 inclusive, matching the
                            // floor and ceiling of the relative steps. Values outside that band
                            // leave the state untouched, but a frame is still sent.
                            if(value >= 35 && value <= 75){
                                ((MideaElectricWaterHeaterState) state).setTemperature((byte) value);
                            }
                        }
                    }
                    break;
                case 2004:
                    if (operatorId == 1001) {//power open
                        ((MideaElectricWaterHeaterState) state).setPower((byte) 1);
                    } else if (operatorId != 1002 && operatorId != 1008) {
                        return null;
                    } else {//power close
                        ((MideaElectricWaterHeaterState) state).setPower((byte) 0);
                    }
            }

            // The message body is the entire state from getBytes, so every field goes out in one
            // frame whether or not it was edited. deviceType and messageTypeCode are fixed for
            // this device.
            UartDataFormat format = new UartDataFormat();
            format.deviceType = -30;
            format.message = state.getBytes();
            format.messageTypeCode = 2;
            result = format.toBytes();
        }
        return result;
    }
    @Override
    public String buildReply(VoiceRequest request, DataDeviceState state, String deviceName) {
        // Assumes state is a MideaElectricWaterHeaterState; any other type throws
        // ClassCastException. Only property ids 2000 and 2004 give a reply; anything else returns
        // null.
        MideaElectricWaterHeaterState heaterState = (MideaElectricWaterHeaterState)state;
        String reply = null;
        switch(request.getDevicePropertyId()) {
            case 2004:
                if (heaterState.getPower() == 1) {
                    reply = localizeFormat("water_heater_power_set_on", deviceName);
                    break;
                } else if (heaterState.getPower() == 0) {
                    reply = localizeFormat("water_heater_power_set_off", deviceName);
                    break;
                }
                // any other power value falls through to the temperature reply
            case 2000:
                // The temperature read here is whatever encodeCommand left in the state, so a
                // refused change reports the unchanged setting.
                reply = localizeFormat("water_heater_temperature_set_value", deviceName, heaterState.getTemperature());
                break;
        }

        return reply;
    }

    @Override
    public String buildAlternateReply(VoiceRequest request, DataDeviceState state, String deviceName) {
        MideaElectricWaterHeaterState heaterState = (MideaElectricWaterHeaterState)state;
        int propertyId = request.getDevicePropertyId();
        StringBuilder builder = new StringBuilder();
        builder.append(deviceName);
        String setTemperatureText;
        String currentTemperatureText;
        String waterLevelText;
        String propertyText;
        // Property 0 is a general status question. The power text comes first, and only when power
        // is 1 are the set temperature, current temperature and water level appended. With power
        // on the result is name + power + ',' + set + ',' + current + ',' + level.
        if (propertyId == 0) {
            String powerText = this.queryText(state, 2004);
            if (powerText != null) {
                builder.append(powerText);
            }
            if (heaterState.getPower() == 1) {
                builder.append(",");
                setTemperatureText = this.queryText(state, 2000);
                if (setTemperatureText != null) {
                    builder.append(setTemperatureText).append(",");
                }
                currentTemperatureText = this.queryText(state, 2016);
                if (currentTemperatureText != null) {
                    builder.append(currentTemperatureText).append(",");
                }
                waterLevelText = this.queryText(state, 2017);
                if (waterLevelText != null) {
                    builder.append(waterLevelText);
                }
            }
        } else {
            // A specific property gives just that one text after the name; an id queryText does
            // not handle leaves only the device name.
            propertyText = this.queryText(state, propertyId);
            if (propertyText != null) {
                builder.append(propertyText);
            }
        }

        return builder.toString();
    }

    /**
     * Maps one property id to its localized status phrase, or null for ids other than 2000, 2004,
     * 2016 and 2017. Power 1 and 0 each have their own phrase.
     */
    private String queryText(DataDeviceState state, int propertyId) {


        String text = null;
        MideaElectricWaterHeaterState heaterState = (MideaElectricWaterHeaterState)state;
        switch(propertyId) {
        case 2004:
            if(heaterState.getPower() == 1){
                text = localize("water_heater_power_query_on");
                break;
            }else if(heaterState.getPower() == 0){
                text = localize("water_heater_power_query_off");
                break;
            }
            // any other power value falls through to the temperature query
        case 2000:
            text = this.localizeFormat("water_heater_set_temperature_query_value", heaterState.getTemperature());
            break;
        case 2016:
            //temp
            text = localizeFormat("water_heater_current_temperature_query",heaterState.getCurTemp());
            break;
        case 2017:
            //waterlevel
            text = localizeFormat("water_heater_water_level_query",heaterState.getHeatWaterLevel());
        }
        return text;
    }


}
