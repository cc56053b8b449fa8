/*
 * Handles device status queries, which are marked by operator id 19000. A query that names no
 * device type gets a spoken prompt. Otherwise the matched devices are walked, and offline ones are
 * announced and skipped. For the first online device, either a text reply is built from the cached
 * state (when textOnly is set), or a status request is sent and a TYPE_QUERY ControlRecord is
 * stored as pending so the device's reply can be tied back to this request.
 */
package com.branoro.msmart.iot.voice.interceptor;

import android.text.TextUtils;

import com.branoro.msmart.iot.voice.command.VoiceCommandHandler;
import com.branoro.msmart.iot.voice.device.VoiceDeviceManager;
import com.branoro.msmart.iot.voice.model.ControlRecord;
import com.branoro.msmart.iot.voice.model.VoiceDevice;
import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmart.iot.voice.utils.FucUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.List;

/**
 * Discription:预处理查询命令
 *
 */

public class DeviceQueryInterceptor extends VoiceCommandHandler {
    /**
     * Chooses between answering from the cached device state and asking the device itself; it
     * starts as false.
     */
    private boolean textOnly = false;

    @Override
    public boolean handle(VoiceRequest request) {
        // 只处理操作ID为19000的命令
        if (request.getDeviceOperatorId() != 19000) {
            return false;
        }
        // A type id of 0 means the request named no device type; the request still counts as
        // handled once the prompt is queued.
        if (request.getDeviceTypeId() == 0) {
            Message message = Message.createOutputMessageWithKey("command_no_query_device");
            SynthesizerManager.getInstance().enqueueMessage(message);
            return true;
        }

        // Unlike the control path, readiness is not used to narrow the matches here.
        List<VoiceDevice> devices = FucUtil.matchObject(VoiceDeviceManager.getInstance().getDevices(),
                request.getVoiceText(), request.getDeviceTypeId(), request.isSilent());
        LogUtils.d("DeviceQueryInterceptor", "查询命令匹配的设备个数: " + devices.size());
        for (VoiceDevice device : devices) {
            if (!device.isOnline()) {
                Message message = Message.createOutputMessageWithKey("command_off_line", device.getDeviceName());
                SynthesizerManager.getInstance().enqueueMessage(message);
                continue;
            }

            if (textOnly) {
                String text = FucUtil.getStateProcesser(device.getDeviceType())
                        .buildAlternateReply(request, device.getDeviceState(), device.getDeviceName());

                if (!TextUtils.isEmpty(text)) {
                    Message message = Message.createOutputMessageWithMessage(text);
                    SynthesizerManager.getInstance().enqueueMessage(message);
                }
                continue;
            } else {
                // The value returned by sendQueryStatus becomes the record's serial, narrowed to a
                // short. The first online device ends the loop.
                int res = VoiceDeviceManager.getInstance().sendQueryStatus(device.getRawData());
                ControlRecord record = new ControlRecord();
                record.type = ControlRecord.TYPE_QUERY;
                record.deviceId = device.getDeviceId();
                record.serial = (short) res;
                record.deviceType = device.getDeviceType();
                record.deviceName = device.getDeviceName();
                record.request = request;
                record.timestamp = System.currentTimeMillis();
                VoiceDeviceManager.getInstance().addPendingMessage(record);
                return true;
            }
        }
        // Reached when every match was offline, when every answer was text-only, or when the match
        // list was empty; each of these returns true.
        return true;
    }
}
