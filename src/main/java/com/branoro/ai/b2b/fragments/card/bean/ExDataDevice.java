/*
 * Carries one device's id, type, loading flag, status, start and end colours, and the Fragment
 * tied to it.
 */
package com.branoro.ai.b2b.fragments.card.bean;

import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * 设备描述bean
 *
 */
public class ExDataDevice implements Serializable {

    public String deviceID;
    public String deviceType;
    public boolean isLoading;
    public int status;
    public int startColor;
    public int endColor;
    public Fragment fragment;


    /**
     * The three constructors set more fields in turn; whatever a shorter one omits keeps its Java
     * default, so status, startColor and endColor stay 0.
     */
    public ExDataDevice(String deviceID, String deviceType, boolean isLoading, Fragment fragment) {
        this.deviceID = deviceID;
        this.deviceType = deviceType;
        this.isLoading = isLoading;
        this.fragment = fragment;
    }

    public ExDataDevice(String deviceID, String deviceType, boolean isLoading, Fragment fragment, int status) {
        this.deviceID = deviceID;
        this.deviceType = deviceType;
        this.isLoading = isLoading;
        this.fragment = fragment;
        this.status = status;
    }

    public ExDataDevice(String deviceID, String deviceType, boolean isLoading, Fragment fragment, int status, int startColor, int endColor){
        this.deviceID = deviceID;
        this.deviceType = deviceType;
        this.isLoading = isLoading;
        this.fragment = fragment;
        this.status = status;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    /**
     * Prints only id and type, as in {deviceId:A1,deviceType:B}; status, colours and the fragment
     * are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append("deviceId:")
                .append(deviceID).append(",")
                .append("deviceType:")
                .append(deviceType).append("}");
        return sb.toString();
    }
}
