package com.branoro.msmart.iot.voice.openapi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.branoro.msmart.iot.voice.VoiceJob;
import com.branoro.msmart.iot.voice.device.VoiceDeviceManager;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.openapi.mode.MessageTypeEnum;
import com.branoro.msmartsdk.middleware.SdkJob;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSmartVoiceSdkTest {

    private final List<String> spoken = new CopyOnWriteArrayList<>();

    @After
    public void down() {
        MSmartVoiceSdk.getInstance().destroy();
        VoiceJob.tearDown();
    }

    @Test
    public void sentenceControlsTheApplianceAndTheReplyIsSpoken() throws Exception {
        VoiceJob.signInWithAirConditioner();
        Application app = RuntimeEnvironment.getApplication();
        MSmartVoiceSdk voice = MSmartVoiceSdk.getInstance();
        voice.initialize(app);
        voice.create();
        voice.addVoiceMessageListener((Message m) -> {
            if (m.getType() == MessageTypeEnum.OUTPUT && !m.isSilent()) {
                spoken.add(m.getMessage());
            }
        });
        SdkJob.await(20000, () -> !VoiceDeviceManager.getInstance().getDevices().isEmpty()
                && VoiceDeviceManager.getInstance().getDevices().get(0).getDeviceState() != null);

        voice.addCommandText("打开空调");
        SdkJob.await(20000, () -> spoken.contains("客厅空调已打开"));
        voice.addCommandText("空调温度调到26度");
        SdkJob.await(20000, () -> spoken.contains("客厅空调温度已调到26度"));

        final boolean[] storeOpened = {false};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                storeOpened[0] = true;
            }
        }, new IntentFilter("com.branoro.msmart.iot.voice.ACTION_OPEN_STORE"));
        voice.addCommandText("打开商城");
        SdkJob.await(10000, () -> storeOpened[0]);
    }
}
