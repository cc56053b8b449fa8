/*
 * Opens app pages by voice. The recognised text is searched for fixed Chinese phrases, and the
 * first phrase found sends an app-wide broadcast with the matching action. Six keyword groups of
 * two phrases each are checked in a fixed order, and the first hit ends the search with true. Text
 * that contains none of the phrases returns false.
 */
package com.branoro.msmart.iot.voice.interceptor;

import android.content.Context;
import android.content.Intent;

import com.branoro.msmart.iot.voice.command.VoiceCommandHandler;
import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;

public class OpenPageInterceptor extends VoiceCommandHandler {

    /**
     * Phrases for "my appliances" and "control page". This group is checked first, so it wins over
     * any other group found in the same text.
     */
    private String[] applianceKeywords = new String[]{"我的家电", "控制页面"};
    private String[] forumKeywords = new String[]{"打开论坛", "论坛页面"};
    private String[] storeKeywords = new String[]{"打开商城", "商城页面"};
    private String[] airStewardKeywords = new String[]{"空气管家", "管家页面"};
    private String[] customerServiceKeywords = new String[]{"售后服务", "服务页面"};
    private String[] helpKeywords = new String[]{"使用说明", "帮助页面"};

    @Override
    public boolean handle(VoiceRequest request) {

        // Broadcasts go through the SDK's application context, so no activity is needed to send
        // them.
        Context context = MSmartSDK.getInstance().getAppContext();

        for (String keyword : applianceKeywords) {
            // Matching is a plain substring test, so a phrase may sit anywhere in the text. For
            // example, text containing both 打开论坛 and 使用说明 opens the forum, because the forum group
            // is checked before help.
            if (request.getVoiceText().contains(keyword)) {
                Intent intent = new Intent("com.branoro.msmart.iot.voice.ACTION_OPEN_APPLIANCE");
                // Only the appliance action carries an extra, which is the request's device type
                // id.
                intent.putExtra("extra_device_type", request.getDeviceTypeId());
                context.sendBroadcast(intent);
                LogUtils.d("voicelog", "open :com.branoro.msmart.iot.voice.ACTION_OPEN_APPLIANCE");
                return true;
            }
        }

        for (String keyword : forumKeywords) {
            if (request.getVoiceText().contains(keyword)) {
                Intent intent = new Intent("com.branoro.msmart.iot.voice.ACTION_OPEN_FORUM");
                context.sendBroadcast(intent);
                LogUtils.d("voicelog", "open :com.branoro.msmart.iot.voice.ACTION_OPEN_FORUM");
                return true;
            }
        }
        for (String keyword : storeKeywords) {
            if (request.getVoiceText().contains(keyword)) {
                Intent intent = new Intent("com.branoro.msmart.iot.voice.ACTION_OPEN_STORE");
                context.sendBroadcast(intent);
                LogUtils.d("voicelog", "open :com.branoro.msmart.iot.voice.ACTION_OPEN_STORE");
                return true;
            }
        }
        for (String keyword : airStewardKeywords) {
            if (request.getVoiceText().contains(keyword)) {
                Intent intent = new Intent("com.branoro.msmart.iot.voice.ACTION_OPEN_AIR_STEWARD");
                context.sendBroadcast(intent);
                LogUtils.d("voicelog", "open :com.branoro.msmart.iot.voice.ACTION_OPEN_AIR_STEWARD");
                return true;
            }
        }
        for (String keyword : customerServiceKeywords) {
            if (request.getVoiceText().contains(keyword)) {
                Intent intent = new Intent("com.branoro.msmart.iot.voice.ACTION_OPEN_CUSTOMER_SERVICE");
                context.sendBroadcast(intent);
                LogUtils.d("voicelog", "open :com.branoro.msmart.iot.voice.ACTION_OPEN_CUSTOMER_SERVICE");
                return true;
            }
        }
        // Help is the last group checked, so it fires only when no earlier group matched.
        for (String keyword : helpKeywords) {
            if (request.getVoiceText().contains(keyword)) {
                Intent intent = new Intent("com.branoro.msmart.iot.voice.ACTION_OPEN_HELP");
                context.sendBroadcast(intent);
                LogUtils.d("voicelog", "open :com.branoro.msmart.iot.voice.ACTION_OPEN_HELP");
                return true;
            }
        }

        return false;
    }
}
