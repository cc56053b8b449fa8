package com.branoro.msmartssk.openapi.device;

import static com.branoro.msmartssk.common.datas.device.state.StateParseTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.msmartssk.common.datas.device.MideaAirConditioner;
import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerState;
import com.branoro.msmartssk.common.observer.DeviceStateReceiver;
import com.branoro.msmartssk.common.observer.StateFilter;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** DeviceStateManager: SDK callbacks fan out to the receivers whose filter and key match. */
public class DeviceStateManagerTest {
    private RecordingTransport transport;
    private DeviceStateManager manager;
    private final List<Map<String, Object>> received = new ArrayList<>();

    private DeviceStateReceiver register(String key, String... actions) {
        StateFilter filter = new StateFilter();
        for (String a : actions) filter.addAction(a);
        filter.addKey(key);
        DeviceStateReceiver receiver = new DeviceStateReceiver() {
            @Override
            public void onReceive(String action, Map<String, Object> map) {
                received.add(map);
            }
        };
        manager.registerStateReceiver(receiver, filter);
        return receiver;
    }

    @Before
    public void setUp() throws Exception {
        transport = RecordingTransport.install();
        manager = DeviceStateManager.getInstance();
    }

    @Test
    public void runningStateReachesOnlyTheReceiverOfThatDevice() {
        register("dev1", StateFilter.DEVICE_RUNNING_STATE);
        register("dev2", StateFilter.DEVICE_RUNNING_STATE);
        Map<String, Object> result = new HashMap<>();
        result.put("deviceId", "dev1");
        result.put("messageId", 7);
        result.put("data", frame(0xAC, 3, 22, 1, 1, 2, 0x4A).toBytes());
        manager.onSuccess(result);

        assertEquals(1, received.size());
        MideaAirConditionerState state = (MideaAirConditionerState) received.get(0).get("state");
        assertEquals("dev1", state.getDeviceId());
        assertEquals(3, state.getDataType());
        assertEquals(26, state.getTemperature());
        assertEquals((byte) 0xAC, received.get(0).get("deviceType"));
    }

    @Test
    public void onlineNotifyCarriesTheDeviceAndFailuresGoToErrorReceivers() {
        register(null, StateFilter.DEVICE_ONLINE_STATE, StateFilter.DEVICE_ERROR_STATE);
        manager.onNotify(6000, RecordingTransport.device("dev1", "AC"));
        assertEquals(6000, received.get(0).get("statusCode"));
        assertTrue(received.get(0).get("device") instanceof MideaAirConditioner);

        Map<String, Object> failure = new HashMap<>();
        failure.put("deviceId", "dev1");
        failure.put("errorCode", 4032);
        manager.onFailure(failure);
        assertEquals(StateFilter.DEVICE_ERROR_STATE, received.get(1).get("filter"));
        manager.onNotify(6002, new HashMap<String, Object>());
        assertEquals(2, received.size());
    }

    @Test
    public void setStatesSendsTheStateAsControlFrame() {
        MideaAirConditionerState state = new MideaAirConditionerState();
        state.setDeviceId("dev1");
        state.setPower(MideaAirConditionerState.POWER_ON);
        manager.setStates(state);
        byte[] sent = transport.last();
        assertEquals("dev1", transport.deviceIds.get(0));
        assertEquals((byte) 0xAC, sent[2]);
        assertEquals(2, sent[9]);
        assertEquals(0x43, sent[11]);
    }
}
