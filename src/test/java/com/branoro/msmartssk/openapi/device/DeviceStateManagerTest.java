/*
 * Drives DeviceStateManager through the SDK's transport and its receiver filters. One test signs
 * in with an air conditioner, sends a power-on command at 24 degrees, and waits for a receiver
 * keyed to that device to get the new state while a receiver keyed to another ID gets nothing. The
 * other test feeds onNotify and onFailure directly. It checks that the online status code and
 * device object reach a receiver, that failures arrive with the error filter, and that an empty
 * 6002 notice delivers nothing.
 */
package com.branoro.msmartssk.openapi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.msmart.iot.voice.VoiceJob;
import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.middleware.SdkJob;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartssk.MsmartSSK;
import com.branoro.msmartssk.common.datas.device.MideaAirConditioner;
import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerState;
import com.branoro.msmartssk.common.observer.DeviceStateReceiver;
import com.branoro.msmartssk.common.observer.StateFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** DeviceStateManager on the SDK's own transport: commands reach the stand-in appliance, replies the receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceStateManagerTest {
    /**
     * Copy-on-write lists can be read while receivers are appending to them.
     */
    private final List<Map<String, Object>> received = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> other = new CopyOnWriteArrayList<>();

    /**
     * Each receiver appends every map it gets to the given list. The filter pairs the listed
     * actions with one key, a device ID or null.
     */
    private void register(String key, final List<Map<String, Object>> into, String... actions) {
        StateFilter filter = new StateFilter();
        for (String a : actions) filter.addAction(a);
        filter.addKey(key);
        DeviceStateManager.getInstance().registerStateReceiver(new DeviceStateReceiver() {
            @Override
            public void onReceive(String action, Map<String, Object> map) {
                into.add(map);
            }
        }, filter);
    }

    @Test
    public void controlOverTheLanComesBackAsStateOfThatDevice() throws Exception {
        // a new application per test: drop the SDK's LAN singletons an earlier sign-in made (as SdkJob.signIn does)
        ReflectionHelpers.setStaticField(WifiConnectivityManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DBManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(TcpManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(BroadcastManager.class, "sInstance", null);
        // tearDown sits in finally so the signed-in session is closed even when an assertion
        // fails.
        try {
            runControl((String) VoiceJob.signInWithAirConditioner().get(0).get("deviceID"));
        } finally {
            VoiceJob.tearDown();
        }
    }

    private void runControl(String deviceId) throws Exception {
        MsmartSSK.getInstance().initialize(RuntimeEnvironment.getApplication());
        // Two receivers on the same action but different keys show that delivery is filtered by
        // device ID.
        register(deviceId, received, StateFilter.DEVICE_RUNNING_STATE);
        register("another", other, StateFilter.DEVICE_RUNNING_STATE);

        MideaAirConditionerState command = new MideaAirConditionerState();
        command.setDeviceId(deviceId);
        command.setPower(MideaAirConditionerState.POWER_ON);
        command.setTemperature((byte) 24);
        // The command carries only device ID, power and temperature.
        DeviceStateManager.getInstance().setStates(command);
        // Waits up to 15000 ms for the first reply.
        SdkJob.await(15000, () -> !received.isEmpty());

        // Checks that the command reached the appliance behind VoiceJob, as seen in its state
        // array, before the reply is checked.
        assertEquals(2, VoiceJob.appliance.state[9]);
        MideaAirConditionerState state = (MideaAirConditionerState) received.get(0).get("state");
        assertEquals(deviceId, state.getDeviceId());
        // The reply map holds the parsed state under state and the device ID under key.
        assertEquals(deviceId, received.get(0).get("key"));
        assertEquals(1, state.getPower());
        assertEquals(24, state.getTemperature());
        // The receiver keyed to another ID must have received nothing.
        assertTrue(other.isEmpty());
    }

    @Test
    public void onlineNotifyCarriesTheDeviceAndFailuresGoToErrorReceivers() {
        MSmartSDK.getInstance().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1010", "appKey", "10");
        // Clears the manager's static instance after SDK init, so the receiver below is not added
        // to one left from the other test.
        ReflectionHelpers.setStaticField(DeviceStateManager.class, "instance", null);
        // A null key with both the online and error actions, so both kinds of delivery land in the
        // same list.
        register(null, received, StateFilter.DEVICE_ONLINE_STATE, StateFilter.DEVICE_ERROR_STATE);
        Map<String, Object> device = new HashMap<>();
        device.put("deviceID", "dev1");
        device.put("deviceType", "AC");
        device.put("deviceSubType", (short) 0);
        device.put("isAdded", true);
        device.put("isActivated", true);
        device.put("isOnline", true);
        // The device map carries ID, type AC, subtype and the added, activated and online flags;
        // the receiver must get a MideaAirConditioner built from it.
        DeviceStateManager.getInstance().onNotify(6000, device);
        assertEquals(6000, received.get(0).get("statusCode"));
        assertTrue(received.get(0).get("device") instanceof MideaAirConditioner);

        Map<String, Object> failure = new HashMap<>();
        failure.put("deviceId", "dev1");
        failure.put("errorCode", 4032);
        // The failure map uses deviceId and errorCode and must reach the receiver with the error
        // filter.
        DeviceStateManager.getInstance().onFailure(failure);
        assertEquals(StateFilter.DEVICE_ERROR_STATE, received.get(1).get("filter"));
        // An empty 6002 notice delivers nothing, so the count stays at the two maps above.
        DeviceStateManager.getInstance().onNotify(6002, new HashMap<String, Object>());
        assertEquals(2, received.size());
    }
}
