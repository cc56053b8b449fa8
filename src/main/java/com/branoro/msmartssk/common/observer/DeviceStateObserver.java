/*
 * Pairs a DeviceStateReceiver with the StateFilter that decides which DeviceStateSubject
 * notifications reach it; both are fixed at construction.
 */
package com.branoro.msmartssk.common.observer;

public class DeviceStateObserver extends Observer {
    private DeviceStateReceiver mReceiver;
    private StateFilter mStateFilter;

    public DeviceStateObserver(DeviceStateReceiver receiver, StateFilter filter) {
        mReceiver = receiver;
        mStateFilter = filter;
    }

    public DeviceStateReceiver getReceiver() {
        return mReceiver;
    }

    public StateFilter getStateFilter(){
        return mStateFilter;
    }
}
