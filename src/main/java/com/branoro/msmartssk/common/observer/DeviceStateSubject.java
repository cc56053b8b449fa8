/*
 * Keeps receivers, each wrapped with its filter, and dispatches state maps to them. The map's
 * "filter" value is the action name; a receiver gets onReceive only when its filter lists that
 * action and the keys agree. The no-argument notifyObservers does nothing.
 */
package com.branoro.msmartssk.common.observer;

import java.util.Map;

public class DeviceStateSubject extends Subject {

    /**
     * One entry per receiver by equals; adding the same receiver again with another filter keeps
     * the first filter.
     */
    public void addReceiver(DeviceStateReceiver receiver, StateFilter filter) {
        for (int i = 0; i < mObservers.size(); i++) {
            // Every list entry is cast to DeviceStateObserver, so observers added through the
            // inherited addObserver must be of that type.
            if (((DeviceStateObserver) mObservers.get(i)).getReceiver().equals(receiver)){
                return;
            }
        }
        DeviceStateObserver deviceStateObserver = new DeviceStateObserver(receiver, filter);
        mObservers.add(deviceStateObserver);
    }

    public void deleteReceiver(DeviceStateReceiver receiver) {
        int index = -1;
        for (int i = 0; i < mObservers.size(); i++) {
            Observer observer = mObservers.get(i);
            if (((DeviceStateObserver)observer).getReceiver().equals(receiver)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            synchronized (this) {
                mObservers.remove(index);
            }
        }
    }

    @Override
    public void notifyObservers() {
    }

    @Override
    public void notifyObservers(final Map<String, Object> map) {
        if (map != null) {
            // The map must carry a non-null "filter" value, since toString is called on it
            // directly.
            String filterStr = map.get("filter").toString();
            for (int i = 0; i < mObservers.size(); i++) {
                DeviceStateObserver deviceStateObserver = (DeviceStateObserver) mObservers.get(i);
                if (deviceStateObserver != null && deviceStateObserver.getStateFilter() != null) {
                    if (deviceStateObserver.getStateFilter().getActions().contains(filterStr)) {
                        String key = deviceStateObserver.getStateFilter().getKey();
                        // Keys match when either side is null: a filter with no key receives every
                        // key, and a map with no key reaches every observer listing the action.
                        if (key == null || map.get("key") == null || key.equals(map.get("key"))) {
                            deviceStateObserver.getReceiver().onReceive(filterStr, map);
                        }
                    }
                }
            }
        }
    }
}
