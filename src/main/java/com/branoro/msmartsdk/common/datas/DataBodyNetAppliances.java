/*
 * Base type for network-layer message bodies, plus a static registry that maps an integer message
 * type to the fully qualified class name of the body that handles it. getBody looks the name up
 * and builds an instance by reflection through HelperReflect, so a registered class must be a
 * DataBodyNetAppliances subclass that HelperReflect can instantiate. On its own, the base body
 * writes a single zero byte and parses nothing; subclasses override toBytes and toObject with the
 * real layouts.
 */
package com.branoro.msmartsdk.common.datas;

import android.util.SparseArray;

import com.branoro.msmartsdk.common.utils.HelperReflect;

public class DataBodyNetAppliances extends DataBodyAppliances implements IDataHeaderAppliances {

    public static final String NAME = "DataBodyNetAppliances";

    private static SparseArray<String> sDevBodyNames;

    static {
        // Registration happens once, when the class loads. Both negative and positive keys are
        // used, and registering a key twice simply leaves the last name stored.
        sDevBodyNames = new SparseArray<String>();
        putBody(-32664, "com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse");
        putBody(-32639, "com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse");
        putBody(-32646, "com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse");
        putBody(0x7A, "com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse");
        putBody(-32701, "com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDResponse");
        putBody(-32701, "com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDResponse");
        putBody(135, "com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionRequest");
        putBody(-32633, "com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionResponse");
        putBody(130, "com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareRebootRequest");
        putBody(-32638, "com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareRebootResponse");
        putBody(136, "com.branoro.msmartsdk.common.datas.DataBodyNetLanWifiFirmwareUpgradeRequest");
        putBody(-32632, "com.branoro.msmartsdk.common.datas.DataBodyNetLanWifiFirmwareUpgradeResponse");
        putBody(-32656, "com.branoro.msmartsdk.common.datas.DataBodyNetConfigureDeviceResponse");
        putBody(0x6A, "com.branoro.msmartsdk.common.datas.DataBodyNetIdentifyRequest");
        putBody(-32662, "com.branoro.msmartsdk.common.datas.DataBodyNetIdentifyResponse");
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DataBodyNetAppliances<");
        sb.append(super.toString());
        sb.append(">");
        return sb.toString();
    }

    @Override
    public byte[] toBytes() {
        return new byte[1];
    }

    @Override
    public DataBodyAppliances toObject(byte[] data) {
        return this;
    }


    /**
     * SparseArray.put replaces any existing entry for msgType. Because this method is public,
     * other code can add or override mappings at run time.
     */
    public static void putBody(int msgType, String bodyName) {
        sDevBodyNames.put(msgType, bodyName);
    }

    public static DataBodyNetAppliances getBody(int msgType) {
        // An unregistered message type returns null without any reflection. A registered name
        // whose object is not a DataBodyNetAppliances fails at the cast.
        String bodyName = sDevBodyNames.get(msgType);
        if (bodyName == null)
            return null;

        DataBodyNetAppliances obj = (DataBodyNetAppliances) HelperReflect.getObject(bodyName);
        return obj;
    }
}
