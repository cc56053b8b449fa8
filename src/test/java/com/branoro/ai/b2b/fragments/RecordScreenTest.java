package com.branoro.ai.b2b.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityLogin;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.activitys.ActivityRecord;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.middleware.SdkJob;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartssk.common.exception.SynthesisError;
import com.branoro.msmartssk.common.listener.MsmartSynthesisListener;
import com.branoro.msmartssk.openapi.device.DeviceStateManager;
import com.branoro.msmartssk.openapi.voice.SpeechSythesizerManager;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.appliance.StandInAppliance;

/**
 * The voice screen as the user reaches it: the devices tab's voice button opens ActivityRecord
 * with the user's appliances; each sentence the recognizer stand-in hears goes to the stand-in air
 * conditioner, and the screen shows and speaks the reply computed from the state it reports back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {

    private StandInAppliance appliance;
    private final List<String> spoken = new CopyOnWriteArrayList<>();

    @After
    public void down() {
        if (appliance != null) {
            appliance.stop();
        }
        CardApp.stop();
    }

    /** The user taps the microphone, says the sentence, taps the wave to stop; returns what the screen shows last. */
    private String say(ActivityRecord record, String sentence, String reply) throws Exception {
        spoken.clear();
        SpeechRecognizer.setNextText(sentence);
        record.findViewById(R.id.record_speak).performClick();
        record.findViewById(R.id.wave).performClick();
        CardApp.until(() -> spoken.contains(reply));
        ListView list = (ListView) record.findViewById(R.id.listView);
        int last = list.getAdapter().getCount() - 1;
        return ((TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.user_text)).getText().toString();
    }

    @Test
    public void voiceButtonOpensTheScreenThatControlsAndQueriesTheAirConditioner() throws Exception {
        // The app sets the SDK up once per process; singletons left by an earlier test hold that test's SDK managers.
        ReflectionHelpers.setStaticField(DeviceStateManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ModelAccountManager.class, "sInstance", null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        appliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0111", StandInAppliance.UDP_PORT).start();
        CardApp.register("13900000111");
        CardApp.bind(appliance.sn, "客厅空调");
        // the user signs in on the login screen and, once the appliance is online, opens the app's main screen
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_account)).setText("13900000111");
        ((EditText) login.findViewById(R.id.edit_psw)).setText(CardApp.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        CardApp.until(login::isFinishing);
        CardApp.until(() -> {
            SdkJob.Result list = new SdkJob.Result();
            MSmartSDK.getInstance().getDeviceManager().getConfiguredDeviceList(list);
            return Boolean.TRUE.equals(list.ok().list.get(0).get("isOnline")) && appliance.receivedTypes.contains(0x7B);
        });
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        main.findViewById(R.id.top_bar_left).performClick();
        ActivityRecord record = CardApp.next(main, ActivityRecord.class);
        record.findViewById(R.id.record_guide).performClick();
        List<Map<String, Object>> shown = ReflectionHelpers.getField(record, "mDeviceListMap");
        CardApp.until(() -> !shown.isEmpty() && shown.get(0).get("data") != null);
        MsmartSynthesisListener screen = SpeechSythesizerManager.getInstance().getSynthesisListener();
        SpeechSythesizerManager.getInstance().setSynthesisListener(new MsmartSynthesisListener() {
            public void onError(SynthesisError e) { screen.onError(e); }
            public void onBeginSpeech(Map<String, Object> map) {
                spoken.add((String) map.get("speechText"));
                screen.onBeginSpeech(map);
            }
            public void onComplete() { screen.onComplete(); }
        });

        assertEquals("客厅空调已打开", say(record, "打开空调", "客厅空调已打开"));
        assertEquals(1, appliance.state[11] & 1);
        assertEquals("客厅空调已设置：设定温度：26度", say(record, "空调温度调到26度", "客厅空调已设置：设定温度：26度"));
        assertEquals(26, (appliance.state[12] & 0x0F) + 16);
        say(record, "空调温度是多少", "客厅空调当前温度：26度,");
        say(record, "打开", "请说出您要控制的设备名称哦");

        // The transport reports the appliance offline (the cloud stand-in keeps bound appliances
        // online on the WAN side, so a LAN drop alone does not flip it).
        Map<String, Object> offline = new HashMap<>(shown.get(0));
        offline.put("isOnline", false);
        ((MSmartTransportManagerProxy) MSmartSDK.getInstance().getTransportManager()).notifyStatus(6001, offline);
        CardApp.until(() -> Boolean.FALSE.equals(shown.get(0).get("isOnline")));
        say(record, "关闭空调", "客厅空调已离线");
    }

    @Test
    public void silenceIsAnsweredWithATip() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "record_first_enter", true);
        ActivityRecord record = Robolectric.buildActivity(ActivityRecord.class).setup().get();
        // the user says nothing and taps the wave to stop: the screen shows and speaks that it heard nothing
        SpeechRecognizer.setNextText("");
        record.findViewById(R.id.wave).performClick();
        ListView list = (ListView) record.findViewById(R.id.listView);
        CardApp.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(record.getString(R.string.speek_tips_nosay), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.user_text)).getText().toString());
    }

    @Test
    public void screenBroughtBackListensAgain() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "record_first_enter", true);
        ActivityController<ActivityRecord> screen = Robolectric.buildActivity(ActivityRecord.class).setup();
        // the user leaves the screen and comes back to it: it starts listening again (onStop destroyed the recognizer)
        screen.pause().stop().restart().start().resume();
        SpeechRecognizer.setNextText("打开空调");
        screen.get().findViewById(R.id.wave).performClick();
        ListView list = (ListView) screen.get().findViewById(R.id.listView);
        CardApp.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("打开空调", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.user_text)).getText().toString());
    }
}
