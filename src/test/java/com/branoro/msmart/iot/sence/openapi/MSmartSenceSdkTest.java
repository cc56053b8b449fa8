package com.branoro.msmart.iot.sence.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.msmart.iot.sence.openapi.mode.Function;
import com.branoro.msmart.iot.sence.openapi.mode.Sence;
import com.branoro.msmart.iot.voice.VoiceJob;
import com.branoro.msmart.iot.voice.device.VoiceDeviceManager;
import com.branoro.msmart.iot.voice.openapi.MSmartVoiceSdk;
import com.branoro.msmartsdk.middleware.SdkJob;
import com.branoro.msmart.iot.voice.openapi.mode.MessageTypeEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSmartSenceSdkTest {

    /**
     * After each test the voice SDK is destroyed, and VoiceJob stops the appliance, tears the SDK
     * down and clears the voice device list, so the next test does not start with this test's
     * devices.
     */
    @After
    public void down() {
        MSmartVoiceSdk.getInstance().destroy();
        VoiceJob.tearDown();
    }

    private static List<String> names(List<Sence> sences) {
        List<String> names = new ArrayList<>();
        for (Sence s : sences) {
            names.add(s.getSenceName());
        }
        return names;
    }

    /**
     * Searches the 0xAC functions for the exact description and fails the test, naming the
     * description, if none matches.
     */
    private static long function(MSmartSenceSdk sdk, String desc) {
        for (Function f : sdk.queryAllSupportFunctionByDeviceType(0xAC)) {
            if (f.getFunctionDesc().equals(desc)) return f.getId();
        }
        throw new AssertionError(desc);
    }

    @Test
    public void sceneIsMadeRenamedRunAndRemoved() throws Exception {
        VoiceJob.signInWithAirConditioner();
        Application app = RuntimeEnvironment.getApplication();
        MSmartVoiceSdk.getInstance().initialize(app);
        MSmartVoiceSdk.getInstance().create();
        MSmartSenceSdk sences = MSmartSenceSdk.getInstance();
        sences.initialize(app);
        assertTrue(sences.isInitialized());

        long id = sences.addSence("回家");
        sences.addFunctionToSence(id, function(sences, "空调打开"));
        sences.addFunctionToSence(id, function(sences, "空调设为26度"));
        // The list holds three scenes this test never added ahead of the new one, which comes
        // last, so the assertion depends on the stored scenes and on their order.
        assertEquals(Arrays.asList("离家模式", "太热了", "太闷热了", "回家"), names(sences.queryAllSences()));
        assertEquals(2, sences.queryAllFunctionsBySenceId(id).size());
        sences.updateSenceNameBySenceId(id, "到家了");
        assertTrue(names(sences.queryAllSences()).contains("到家了"));

        SdkJob.await(20000, () -> !VoiceDeviceManager.getInstance().getDevices().isEmpty()
                && VoiceDeviceManager.getInstance().getDevices().get(0).getDeviceState() != null);
        List<String> replies = new CopyOnWriteArrayList<>();
        MSmartVoiceSdk.getInstance().addVoiceMessageListener(m -> {
            // Only silent output messages are kept, because scene replies are expected without
            // speech; the voice test keeps the non-silent ones instead.
            if (m.getType() == MessageTypeEnum.OUTPUT && m.isSilent()) replies.add(m.getMessage());
        });
        sences.executeSence(id);
        // Both replies must arrive within 20 s; containsAll does not check their order.
        SdkJob.await(20000, () -> replies.containsAll(Arrays.asList("客厅空调已打开", "客厅空调温度已调到26度")));

        // removeSence reports true, and the renamed scene is then missing from the list.
        assertTrue(sences.removeSence(id));
        assertFalse(names(sences.queryAllSences()).contains("到家了"));
    }
}
