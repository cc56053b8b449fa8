/*
 * Callback that receives an action string together with a map of state values.
 */
package com.branoro.msmartssk.common.observer;

import java.util.Map;

public interface DeviceStateReceiver {
    void onReceive(String action, Map<String, Object> map);
}
