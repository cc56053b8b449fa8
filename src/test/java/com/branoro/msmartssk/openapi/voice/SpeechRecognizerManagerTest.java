package com.branoro.msmartssk.openapi.voice;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.branoro.msmart.iot.voice.VoiceJob;
import com.branoro.msmartsdk.middleware.SdkJob;
import com.branoro.msmartssk.MsmartSSK;
import com.branoro.msmartssk.common.datas.DataUtil;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.exception.RecognitionError;
import com.branoro.msmartssk.common.listener.MsmartRecognizerListener;
import com.branoro.msmartssk.common.observer.DeviceStateReceiver;
import com.branoro.msmartssk.common.observer.StateFilter;
import com.branoro.msmartssk.mideavoice.utility.DeviceControlIntent;
import com.branoro.msmartssk.openapi.device.DeviceStateManager;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The recognition chain the voice screen drives: the recognizer stand-in hears a sentence, the
 * command goes to the user's air conditioner through DeviceStateManager, and its reply state gives
 * the text to speak.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechRecognizerManagerTest {

    private final List<Map<String, Object>> results = new CopyOnWriteArrayList<>();
    private final List<RecognitionError> errors = new CopyOnWriteArrayList<>();
    private final List<DataDeviceState> replies = new CopyOnWriteArrayList<>();
    private Map<String, Object> device;

    private final DeviceStateReceiver receiver = (action, map) -> {
        if (device.get("deviceID").equals(map.get("key"))) {
            device.put("data", map.get("data"));
            replies.add((DataDeviceState) map.get("state"));
        }
    };

    @After
    public void down() {
        DeviceStateManager.getInstance().unRegisterStateReceiver(receiver);
        SpeechRecognizerManager.getInstance().destroy();
        VoiceJob.tearDown();
    }

    private void say(String text) throws Exception {
        results.clear();
        errors.clear();
        SpeechRecognizer.setNextText(text);
        SpeechRecognizerManager.getInstance().start(VoiceJob.devices);
        SpeechRecognizerManager.getInstance().stop();
        SdkJob.await(10000, () -> !results.isEmpty() || !errors.isEmpty());
    }

    /** The reply to the command just sent, as the screen turns it into speech. */
    private String reply() throws Exception {
        DeviceControlIntent intent = ((List<DeviceControlIntent>) results.get(0).get("data")).get(0);
        SdkJob.await(20000, () -> DataUtil.getDevControlIntent(java.util.Collections.singletonList(intent),
                replies.isEmpty() ? null : replies.get(replies.size() - 1).getDeviceId(),
                replies.isEmpty() ? 0 : (short) replies.get(replies.size() - 1).getMessageId()) != null);
        return DataUtil.getStateText(intent.funcIds, replies.get(replies.size() - 1));
    }

    @Test
    public void sentencesControlAndQueryTheUsersAirConditioner() throws Exception {
        device = VoiceJob.signInWithAirConditioner().get(0);
        Application app = RuntimeEnvironment.getApplication();
        MsmartSSK.getInstance().initialize(app);
        StateFilter filter = new StateFilter();
        filter.addAction("action.device.running.state");
        DeviceStateManager.getInstance().registerStateReceiver(receiver, filter);
        DeviceStateManager.getInstance().getStates(device);
        SdkJob.await(20000, () -> device.get("data") != null);

        SpeechRecognizerManager recognizer = SpeechRecognizerManager.getInstance();
        recognizer.initialize(app);
        recognizer.setRecognizerListener(new MsmartRecognizerListener() {
            public void onRecognizerResult(Map<String, Object> result) { results.add(result); }
            public void onComplete(Map<String, Object> result) { }
            public void onError(RecognitionError error) { errors.add(error); }
            public void onRmsChanged(float value) { }
        });
        recognizer.createRecognizer(app);

        say("打开空调");
        assertEquals("已打开，", reply());
        say("空调温度调到26度");
        assertEquals("已设置：设定温度：26度，", reply());
        say("空调温度是多少");
        assertEquals("客厅空调当前温度：26度,", results.get(0).get("data"));

        say("打开");
        assertEquals(20002, errors.get(0).code);
        device.put("isOnline", false);
        say("关闭空调");
        assertEquals(20006, errors.get(0).code);
    }
}
