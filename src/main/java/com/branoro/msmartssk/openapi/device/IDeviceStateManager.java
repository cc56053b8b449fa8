/*
 * Device state contract: getStates, setStates and sendDataMessage return int codes instead of
 * taking listeners. State updates reach DeviceStateReceiver instances that were registered
 * together with a StateFilter.
 */
package com.branoro.msmartssk.openapi.device;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.observer.DeviceStateReceiver;
import com.branoro.msmartssk.common.observer.StateFilter;

import java.util.Map;

public interface IDeviceStateManager {
    int getStates(Map<String, Object> data);

    int setStates(DataDeviceState state);

    int sendDataMessage(String deviceID, short messageID, byte[] data, boolean isEncrypted);

    void registerStateReceiver(DeviceStateReceiver receiver, StateFilter filter);

    /**
     * Only the receiver is passed, so a registration is identified by its receiver, not by its
     * filter.
     */
    void unRegisterStateReceiver(DeviceStateReceiver receiver);
}
