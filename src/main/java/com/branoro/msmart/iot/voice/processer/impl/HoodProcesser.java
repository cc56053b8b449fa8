/*
 * Turns voice requests for a range hood into control frames and replies. normalizeCommand infers
 * power (2004) or gear (2007) for requests without a property. It sets skip tracking for power,
 * gear and light (2028) requests, and it gives every request a timeout of 1000. encodeCommand
 * changes the shared MideaHoodState in place and serialises it into a UartDataFormat frame,
 * refusing non-power requests while the work status is 0. buildReply and queryText read work
 * status 1/0 as on/off and floodlight -128/0 as light on/off.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaHoodState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class HoodProcesser extends AbstractVoiceProcesser {
    @Override
    public VoiceRequest normalizeCommand(VoiceRequest request) {
        int propertyId = request.getDevicePropertyId();
        int operatorId = request.getDeviceOperatorId();
        int unitId = request.getDeviceUnitId();
        // Gear via unit 6001 is tested after the power operators, so it wins when both match.
        // Power accepts 1005 here as well as 1001 and 1002.
        if (propertyId == 0) {
            if (operatorId == 1001 || operatorId == 1005 || operatorId == 1002) {
                request.setDevicePropertyId(2004);//power
                request.setSkipTracking(true);
            }
            if(unitId == 6001){//gear
                request.setDevicePropertyId(2007);
                request.setSkipTracking(true);
            }
        }
        if(request.getDevicePropertyId() == 2028){//light / lamp
            request.setSkipTracking(true);
        }
        // Set on every hood request, whatever its property.
        request.setTimeout(1000);
        return request;
    }

    @Override
    public byte[] encodeCommand(VoiceRequest request, DataDeviceState state, String deviceName) {
        byte[] result=null;
        if (state != null && state instanceof MideaHoodState && request != null) {
            int propertyId = request.getDevicePropertyId();
            int operatorId = request.getDeviceOperatorId();
            int value = request.getValue();
            MideaHoodState hoodState = (MideaHoodState) state;
            request.getDeviceValueId();
            // Work status 0 counts as off. The spoken notice is queued only for requests marked to
            // skip tracking, such as those normalizeCommand marks. Any other request is refused
            // with null and no notice.
            if (hoodState.getWorkstatus() == 0 && propertyId != 2004) {
                if (request.isSkipTracking()) {
                    Message message = Message.createOutputMessageWithKey("set_parameter_on_power_off", deviceName);
                    message.setSilent(request.isSilent());
                    SynthesizerManager.getInstance().enqueueMessage(message);
                }

                result = null;
            } else {
                switch(propertyId) {
                    case 2004:
                        // 1001 and 1005 both set work status 1, 1002 sets 0, and any other
                        // operator aborts with null.
                        if (operatorId != 1001 && operatorId != 1005) {
                            if (operatorId == 1002) {//power close
                                hoodState.setWorkstatus((byte) 0);
                            }else{
                                return null;
                            }
                        } else {//power open
                            hoodState.setWorkstatus((byte) 1);
                        }
                        break;
                    case 2007:
                        //hood gear
                        //no range check on the value
                        hoodState.setGear((byte) value);
                        break;
                    case 2028:
                        //hood_light
                        if(operatorId == 1001){
                            // -128 is the floodlight value that buildReply and queryText read as
                            // on, and 0 as off. Operators other than 1001 and 1002 return null.
                            hoodState.setFloodlight((byte)-128);
                        }else if(operatorId == 1002){
                            hoodState.setFloodlight((byte)0);
                        }else{
                            return null;
                        }
                        break;
                }

                // Frames the whole serialised hood state, so a property id the switch does not
                // handle still sends the current state unchanged.
                UartDataFormat format = new UartDataFormat();
                format.deviceType = -74;
                format.messageTypeCode = 2;
                format.message = hoodState.getBytes();
                result = format.toBytes();
            }

            return result;
        } else {
            return null;
        }
    }

    @Override
    public String buildReply(VoiceRequest request, DataDeviceState state, String deviceName) {
        // Requires a MideaHoodState. Returns null for other property ids, or for work status and
        // floodlight values outside the pairs tested.
        MideaHoodState hoodState = (MideaHoodState)state;
        switch(request.getDevicePropertyId()) {
            case 2004:
                if (hoodState.getWorkstatus() == 1) {
                    return localizeFormat("hood_power_set_on", deviceName);
                } else if (hoodState.getWorkstatus() == 0) {
                    return localizeFormat("hood_power_set_off", deviceName);
                }
                break;
            case 2007:
                return localizeFormat("hood_gear_set_number", deviceName, hoodState.getGear());
            case 2028:
                //hood_light
                if(hoodState.getFloodlight() == -128){
                    return localizeFormat("hood_light_set_on", deviceName);
                }else if(hoodState.getFloodlight() == 0){
                    return localizeFormat("hood_light_set_off", deviceName);
                }
                break;
        }

        return null;
    }

    @Override
    public String buildAlternateReply(VoiceRequest request, DataDeviceState state, String deviceName) {
        int propertyId = request.getDevicePropertyId();
        StringBuilder builder = new StringBuilder();
        builder.append(deviceName);
        String powerText;
        String lightText;
        String gearText;
        // General status: the power text, then the light and gear texts separated by commas, added
        // only when work status is 1. With the hood running the result is name + power + ',' +
        // light + ',' + gear.
        if (propertyId == 0) {
            powerText = this.queryText(state, 2004);
            if (powerText != null) {
                builder.append(powerText);
            }

            if (((MideaHoodState)state).getWorkstatus() == 1) {
                builder.append(",");
                lightText = this.queryText(state, 2028);
                if (lightText != null) {
                    builder.append(lightText).append(",");
                }

                gearText = this.queryText(state, 2007);
                if (gearText != null) {
                    builder.append(gearText);
                }
            }
        } else {
            // A single property answer; ids other than 2004, 2007 and 2028 leave only the device
            // name.
            powerText = this.queryText(state, propertyId);
            if (powerText != null) {
                builder.append(powerText);
            }
        }

        return builder.toString();
    }

    /**
     * Returns the localized status phrase for one property, or null when the id or the stored
     * value is not one it tests.
     */
    private String queryText(DataDeviceState state, int propertyId) {
        MideaHoodState hoodState = (MideaHoodState)state;
        switch(propertyId) {
            case 2004:
                if(hoodState.getWorkstatus() == 1){
                    return localize("hood_power_query_on");
                }else if(hoodState.getWorkstatus() == 0){
                    return localize("hood_power_query_off");
                }
                break;
            case 2007:
                return localizeFormat("hood_gear_query_number", hoodState.getGear());
            case 2028:
                //hood_light
                if(hoodState.getFloodlight() == -128){
                    return localize("hood_light_query_on");
                }else if(hoodState.getFloodlight() == 0){
                    return localize("hood_light_query_off");
                }
                break;
        }

        return null;
    }
}
