/*
 * Serializable record of one device's network and identity details, with every field public and
 * set directly by callers. IP and PORT are static and non-final, so all instances share them and
 * any change is seen everywhere. toString lists every instance field for logging but leaves out
 * the two statics.
 */
package com.branoro.ai.b2b.models;

import java.io.Serializable;

public class BroadcastDevice implements Serializable {
    public static String IP = "192.168.1.1";
    public static int PORT = 6444;
    public  String mSSID;
    public  String mIP;
    public  String mName;
    public  String mSN;
    public  byte mDeviceType;
    public  String mDeviceId;
    public  int mPort;
    public  String mConnectedSsid;
    public  byte mProtocolVersion;
    public  short mDeviceSubType;
    public int mIdentificationType;
    public int mIdentificationTimeout;

    @Override
    public String toString() {
        return "BroadcastDevice{" +
                "mSSID='" + mSSID + '\'' +
                ", mIP='" + mIP + '\'' +
                ", mName='" + mName + '\'' +
                ", mSN='" + mSN + '\'' +
                ", mDeviceType=" + mDeviceType +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mPort=" + mPort +
                ", mConnectedSsid='" + mConnectedSsid + '\'' +
                ", mProtocolVersion=" + mProtocolVersion +
                ", mDeviceSubType=" + mDeviceSubType +
                ", mIdentificationType=" + mIdentificationType +
                ", mIdentificationTimeout=" + mIdentificationTimeout +
                '}';
    }
}
