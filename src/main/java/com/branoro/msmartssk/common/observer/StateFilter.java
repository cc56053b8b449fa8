/*
 * Holds the action names a receiver subscribes to plus an optional key, and defines the standard
 * action names as constants. DeviceStateSubject delivers a map only when its "filter" value is
 * among these actions and the key agrees.
 */
package com.branoro.msmartssk.common.observer;

import java.util.Vector;

public class StateFilter {
    public static final String DEVICE_ERROR_STATE = "action.device.error.state";
    public static final String DEVICE_RUNNING_STATE = "action.device.running.state";
    public static final String DEVICE_ONLINE_STATE = "action.device.online.state";
    public static final String DEVICE_FAULT_INFO_STATE = "action.device.faultInfo.state";
    public static final String STATUS_DEVICE_ID_UPDATE = "action.device.id.update.state";
    public static final String COMMON_MESSAGE_STATE = "common.message.state";

    private Vector<String> mVector;
    private String mKey;

    public StateFilter(){
        mVector = new Vector<>();
    }

    /**
     * Duplicates are ignored; new actions go to the front, so getActions lists the newest first.
     */
    public void addAction(String s) {
        if(!mVector.contains(s)) {
            mVector.add(0, s);
        }
    }

    /**
     * Replaces any earlier key; leaving it null matches maps with any key.
     */
    public void addKey(String key){
        mKey = key;
    }

    public Vector<String> getActions() {
        return mVector;
    }

    public String getKey() {
        return mKey;
    }
}
