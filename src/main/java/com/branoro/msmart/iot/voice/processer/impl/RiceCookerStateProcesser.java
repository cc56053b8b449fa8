/*
 * Handles rice cooker voice commands for two properties: work status 2011 and cooking mode 2003.
 * normalizeCommand fills in the property when a request arrives with property 0. encodeCommand
 * writes the chosen status or mode into the shared MideaRiceCookerState and wraps its byte image
 * in a UART frame, and buildReply reads the state back to phrase the confirmation. queryStatusText
 * and buildAlternateReply build status text from the same state, and unrecognized values are
 * reported through sendCommandInvalid.
 */
package com.branoro.msmart.iot.voice.processer.impl;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.AbstractVoiceProcesser;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaRiceCookerState;
import com.branoro.msmartssk.common.net.UartDataFormat;

public class RiceCookerStateProcesser extends AbstractVoiceProcesser {

    @Override
    public VoiceRequest normalizeCommand(VoiceRequest request) {
        int property = request.getDevicePropertyId();
        int operatorId = request.getDeviceOperatorId();
        int valueId = request.getDeviceValueId();

        // 状态查询: 开始煮饭，取消模式
        if (property == 0) {
            // Both operator groups map to work status 2011. They differ only in encodeCommand,
            // which turns the first group into status 0 and the second into status 1.
            if (operatorId == 1002
                    || operatorId == 1024
                    || operatorId == 1008) {
                request.setDevicePropertyId(2011);
            } else if (operatorId == 1007
                    || operatorId == 1009
                    || operatorId == 1010) {
                request.setDevicePropertyId(2011);
            }

            // 米饭，汤品，炖菜，粥煲，蛋糕
            if (valueId == 5300
                    || valueId == 5034
                    || valueId == 5036
                    || valueId == 5037
                    || valueId == 5301) {
                request.setDevicePropertyId(2003);
            }
        }
        return request;
    }

    public String queryStatusText(DataDeviceState state, int property) {
        // The cast throws ClassCastException for other state types. Null is returned for any
        // property other than 2011 and 2003, and for status or mode codes outside the listed ones.
        MideaRiceCookerState riceCookerState = (MideaRiceCookerState) state;

        switch (property) {
            case 2011: // 工作状态
                if (riceCookerState.getWorkStatus() == 0) {
                    return localize("rice_cooker_work_status_query_cancel");
                } else if (riceCookerState.getWorkStatus() == 1) {
                    return localize("rice_cooker_work_status_query_cooking");
                } else if (riceCookerState.getWorkStatus() == 2) {
                    return localize("rice_cooker_work_status_query_schedule");
                } else if (riceCookerState.getWorkStatus() == 3) {
                    return localize("rice_cooker_work_status_query_keep_warm");
                }
                break;
            case 2003: // 模式
                if (riceCookerState.getMode() == 2) {
                    return localize("rice_cooker_mode_query_rice");
                } else if (riceCookerState.getMode() == 6) {
                    return localize("rice_cooker_mode_query_congee");
                } else if (riceCookerState.getMode() == 7) {
                    return localize("rice_cooker_mode_query_soup");
                } else if (riceCookerState.getMode() == 8) {
                    return localize("rice_cooker_mode_query_stewing");
                } else if (riceCookerState.getMode() == 10) {
                    return localize("rice_cooker_mode_query_cake");
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public byte[] encodeCommand(VoiceRequest request, DataDeviceState state, String deviceName) {
        if (state == null || !(state instanceof MideaRiceCookerState) || request == null) {
            return null;
        }

        int property = request.getDevicePropertyId();
        int operatorId = request.getDeviceOperatorId();
        int valueId = request.getDeviceValueId();

        MideaRiceCookerState riceCookerState = (MideaRiceCookerState) state;
        switch (property) {
            case 2003:
                // The value ids do not follow mode order: 5300 gives 2, 5034 gives 7, 5036 gives
                // 8, 5037 gives 6 and 5301 gives 10. These are the same five mode codes that
                // queryStatusText and buildReply recognize.
                if (valueId == 5300) {
                    riceCookerState.setMode((byte) 2);
                } else if (valueId == 5034) {
                    riceCookerState.setMode((byte) 7);
                } else if (valueId == 5036) {
                    riceCookerState.setMode((byte) 8);
                } else if (valueId == 5037) {
                    riceCookerState.setMode((byte) 6);
                } else if (valueId == 5301) {
                    riceCookerState.setMode((byte) 10);
                } else {
                    // An unlisted value is reported as invalid, honoring the silent flag, and no
                    // frame is produced.
                    sendCommandInvalid(request.isSilent());
                    return null;
                }
                break;
            case 2011: {
                if (operatorId == 1002
                        || operatorId == 1024
                        || operatorId == 1008) {
                    riceCookerState.setWorkStatus((byte) 0);
                } else if (operatorId == 1007
                        || operatorId == 1009
                        || operatorId == 1010) {
                    riceCookerState.setWorkStatus((byte) 1);
                } else {
                    sendCommandInvalid(request.isSilent());
                    return null;
                }
                break;
            }
            // Any other property leaves state unchanged, yet a frame is still built from it below.
            default:
                break;
        }

        // The frame carries the whole state byte image with device type -22 and message type code
        // 2.
        UartDataFormat uartData = new UartDataFormat();
        uartData.deviceType = -22;
        uartData.messageTypeCode = 2;
        uartData.message = riceCookerState.getBytes();
        return uartData.toBytes();
    }

    @Override
    public String buildReply(VoiceRequest request, DataDeviceState state, String deviceName) {
        String reply = null;
        MideaRiceCookerState riceCookerState = (MideaRiceCookerState) state;
        // Properties other than 2003 and 2011 return null without any invalid report.
        switch (request.getDevicePropertyId()) {
            case 2003:
                if (riceCookerState.getMode() == 2) {
                    reply = localizeFormat("rice_cooker_mode_set_rice", deviceName);
                } else if (riceCookerState.getMode() == 6) {
                    reply = localizeFormat("rice_cooker_mode_set_congee", deviceName);
                } else if (riceCookerState.getMode() == 7) {
                    reply = localizeFormat("rice_cooker_mode_set_soup", deviceName);
                } else if (riceCookerState.getMode() == 8) {
                    reply = localizeFormat("rice_cooker_mode_set_stewing", deviceName);
                } else if (riceCookerState.getMode() == 10) {
                    reply = localizeFormat("rice_cooker_mode_set_cake", deviceName);
                } else {
                    sendCommandInvalid(request.isSilent());
                }
                break;
            case 2011:
                // Only work status 0 and 1 get a confirmation, the two values encodeCommand can
                // write. A state reading 2 or 3 is reported invalid and reply stays null.
                if (riceCookerState.getWorkStatus() == 0) {
                    reply = localizeFormat("rice_cooker_work_status_set_cancel", deviceName);
                } else if (riceCookerState.getWorkStatus() == 1) {
                    reply = localizeFormat("rice_cooker_work_status_set_cooking", deviceName);
                } else {
                    sendCommandInvalid(request.isSilent());
                }
                break;
        }
        return reply;
    }

    @Override
    public String buildAlternateReply(VoiceRequest request, DataDeviceState state, String deviceName) {
        int property = request.getDevicePropertyId();
        StringBuilder sb = new StringBuilder();
        sb.append(deviceName);
        // Property 0 gives work status followed by a comma, then mode; if the mode phrase is null,
        // the text ends with that comma. Other properties append one phrase, so an unknown
        // property returns deviceName alone.
        if (property == 0) {
            String workStatusText = queryStatusText(state, 2011);
            if (workStatusText != null) {
                sb.append(workStatusText).append(",");
            }
            String modeText = queryStatusText(state, 2003);
            if (modeText != null) {
                sb.append(modeText);
            }
        } else {
            String statusText = queryStatusText(state, property);
            if (statusText != null) {
                sb.append(statusText);
            }
        }
        return sb.toString();
    }

}
