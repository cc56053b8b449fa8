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
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmartsdk.middleware.SdkJob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSmartVoiceSdkTest {

    /**
     * A copy-on-write list can take additions from listener callbacks while the test reads it on
     * its own thread.
     */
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
        // Waiting here keeps the commands from going out before VoiceDeviceManager holds the
        // signed-in user's device and its state.
        SdkJob.await(20000, () -> !VoiceDeviceManager.getInstance().getDevices().isEmpty()
                && VoiceDeviceManager.getInstance().getDevices().get(0).getDeviceState() != null);

        // Each command waits for its own reply before the next one is sent, so the second is
        // handled only after the first has been answered.
        voice.addCommandText("打开空调");
        SdkJob.await(20000, () -> spoken.contains("客厅空调已打开"));
        voice.addCommandText("空调温度调到26度");
        SdkJob.await(20000, () -> spoken.contains("客厅空调温度已调到26度"));

        final boolean[] storeOpened = {false};
        // The receiver only notes that a broadcast with the store action arrived; the intent's
        // contents are not checked.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                storeOpened[0] = true;
            }
        }, new IntentFilter("com.branoro.msmart.iot.voice.ACTION_OPEN_STORE"));
        voice.addCommandText("打开商城");
        SdkJob.await(10000, () -> storeOpened[0]);
    }

    @Test
    public void aReplyOutlastingTheWaitDoesNotLetTheNextTwoOverlap() throws Exception {
        // a manager of its own: a playback thread left from another test keeps the one it started on
        Field instance = SynthesizerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // No user signs in for this test: only the SDK and its synthesizer are used, with no
        // appliance.
        MSmartVoiceSdk voice = MSmartVoiceSdk.getInstance();
        voice.initialize(RuntimeEnvironment.getApplication());
        voice.create();
        // This listener records every message, whatever its type or silence flag, so the list
        // shows the order in which sentences were handed to listeners.
        voice.addVoiceMessageListener((Message m) -> spoken.add(m.getMessage()));
        SynthesizerManager synthesizer = SynthesizerManager.getInstance();
        // the stand-in's speech ends when the main looper runs: this one outlasts the 10 s wait
        synthesizer.enqueueMessage(Message.createOutputMessageWithMessage("第一句"));
        // The sleep passes without idling the main looper, so the first sentence is still playing
        // when the wait runs out; the idle that follows ends it.
        Thread.sleep(11000);
        shadowOf(getMainLooper()).idle();

        synthesizer.enqueueMessage(Message.createOutputMessageWithMessage("第二句"));
        synthesizer.enqueueMessage(Message.createOutputMessageWithMessage("第三句"));
        // The half-second pause gives the second sentence time to be delivered before the list is
        // checked.
        Thread.sleep(500);
        assertEquals(Arrays.asList("第一句", "第二句"), spoken);   // the third waits for the second to finish
        SdkJob.await(20000, () -> spoken.contains("第三句"));
    }
}
