/*
 * Turns a recognised voice request into a binary control command for a matching device. handle
 * matches the known devices against the voice text and type id, and keeps only the ready ones if
 * there are any. It then walks the chosen list and gives a spoken reply for each device that is
 * offline, has no state yet, or has an unsupported type, then skips it. For each remaining device,
 * a type-specific state processor encodes the command and VoiceDeviceManager sends it. The first
 * send that gets a positive serial, with tracking on, is stored as a pending ControlRecord and
 * ends the loop with true.
 */
package com.branoro.msmart.iot.voice.interceptor;

import com.branoro.msmart.iot.voice.command.VoiceCommandHandler;
import com.branoro.msmart.iot.voice.device.VoiceDeviceManager;
import com.branoro.msmart.iot.voice.model.ControlRecord;
import com.branoro.msmart.iot.voice.model.VoiceDevice;
import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmart.iot.voice.utils.FucUtil;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Discription:预处理控制命令
 *
 */
public class DeviceControlInterceptor extends VoiceCommandHandler {
    @Override
    public boolean handle(VoiceRequest request) {
        List<VoiceDevice> devices = FucUtil.matchObject(VoiceDeviceManager.getInstance().getDevices(),
                request.getVoiceText(), request.getDeviceTypeId(), request.isSilent());

        // With no match, false is returned at once and no spoken reply is queued.
        if (devices == null || devices.size() == 0) {
            return false;
        }
        List<VoiceDevice> readyDevice = new ArrayList<>();
        for (int index = 0; index < devices.size(); index++) {
            VoiceDevice mVoiceDevice = devices.get(index);
            if (mVoiceDevice.isReady()) {
                readyDevice.add(mVoiceDevice);
            }
        }
        // Example: of three matches where only the second is ready, only that one is tried; if
        // none is ready, all three are tried in matched order.
        List<VoiceDevice> targetDevicesList = (readyDevice.size() > 0) ? readyDevice : devices;
        // 列出所有满足匹配条件的设备，优先使用就绪的设备
        for (VoiceDevice device : targetDevicesList) {
            if (!device.isOnline()) {
                Message message = Message.createOutputMessageWithKey("command_off_line", device.getDeviceName());
                message.setSilent(request.isSilent());
                SynthesizerManager.getInstance().enqueueMessage(message);
                continue;
            }
            // The encoder below needs the last known state, so a device whose state has not
            // arrived yet is reported instead of being sent a command.
            if (device.getDeviceState() == null) {
                Message message = Message.createOutputMessageWithKey("command_device_status_unknow", device.getDeviceName());
                message.setSilent(request.isSilent());
                SynthesizerManager.getInstance().enqueueMessage(message);
                continue;
            }
            if (!FucUtil.isRecognitionSupportType(device.getDeviceType())) {
                Message message = Message.createOutputMessageWithKey("command_device_not_support_control", device.getDeviceName());
                message.setSilent(request.isSilent());
                SynthesizerManager.getInstance().enqueueMessage(message);
                continue;
            }

            DataDeviceState state = device.getDeviceState();
            // encodeCommand gets the request, the cached state and the name; a null result means
            // there is nothing to send to this device, so it is skipped without a reply.
            byte[] data = FucUtil.getStateProcesser(device.getDeviceType()).encodeCommand(request, state, device.getDeviceName());

            if (data == null) {
                continue;
            }
            // The random sequence number runs from 1 to 10000, which fits in a short without
            // wrapping. A result of -1 marks a failed send; any other value is used as the serial
            // that a later reply is matched against.
            int res = VoiceDeviceManager.getInstance().sendMessage(device.getDeviceId(), (short) (new Random().nextInt(10000) + 1), data, false);
            if (res == -1) {//发送失败
                Message message = Message.createOutputMessageWithKey("command_send_failed");
                message.setSilent(request.isSilent());
                SynthesizerManager.getInstance().enqueueMessage(message);
                continue;
            }
            //保存待确认的数据
            //skipTracking 为true则忽略追踪命令
            if (res > 0 && !request.isSkipTracking()) {
                ControlRecord record = new ControlRecord();
                record.type = ControlRecord.TYPE_CONTROL;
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
        return false;
    }
}
