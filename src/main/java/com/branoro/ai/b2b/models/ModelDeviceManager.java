/*
 * Wraps the device SDK's device manager and server manager behind one process-wide instance so
 * screens can list, rename and delete devices, upload a device's SN and product code, read a
 * device subtype and check for Wi-Fi firmware updates. Each public method calls onStart on the
 * caller's ModelCallback, logs, sends one asynchronous SDK request, and then calls either onFinish
 * with a ModelData or onError with the SDK's code and message from the SDK listener. The list
 * methods turn each SDK map into a DeviceInfo and may filter by family or bound user. Some list
 * calls also write the resulting count into MainApplication and AppDataSize, so the last such call
 * decides the app-wide device count. The ModelBaseManager hooks are overridden, but none of the
 * device operations here go through them.
 */
package com.branoro.ai.b2b.models;

import com.branoro.ai.b2b.datas.DataDeviceWifiFirmwareVersion;
import com.branoro.ai.b2b.datas.DeviceInfo;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelDeviceManager extends ModelBaseManager {
    private static final String TAG = "ModelDeviceManager";
    /**
     * Created on the first getInstance call and kept for the life of the process. The constructor
     * is private, so getInstance is the only way to reach this object.
     */
    private static ModelDeviceManager sInstance;
    /**
     * Fetched once, when the singleton is built. The list, rename, delete and subtype calls all go
     * through it, while upload and firmware checks use the SDK's server manager instead.
     */
    private MSmartDeviceManager mSmartDeviceManager =
            MSmartSDK.getInstance().getDeviceManager();

    private ModelDeviceManager() {
        super();
    }

    public static ModelDeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ModelDeviceManager();
        }
        return sInstance;
    }

    @Override
    protected void call(ModelParams modelParams) {
        super.call(modelParams);
    }

    @Override
    protected void doInBackground(ModelParams params) {
        int type = params.type;
    }

    @Override
    protected void callOnUiThread(ModelParams params) {

    }


    /**
     * 上传设备SN与产品码
     *
     * @param sn   设备SN
     * @param code 产品码
     */
    public void uploadDevice(String sn, String code, ModelCallback callback) {
        HelperLog.d(TAG, "uploadDevice execute." + "sn" + sn + " code:" + code);
        // Unlike most methods here, the callback is not null-checked, so a null callback throws
        // NullPointerException before any request is sent.
        callback.onStart();
        MSmartSDK.getInstance().getServerManager().
                uploadProductCode(sn, code, new MSmartListener() {
                    public void onComplete() {
                        HelperLog.d(TAG, "uploadDevice success.");
                        // Success carries no payload, only ModelData built from 0.
                        callback.onFinish(new ModelData(0));
                    }

                    public void onError(int errorcode, String errormsg) {
                        HelperLog.d(TAG, "uploadDevice error." + errorcode + " " + errormsg);
                        callback.onError(errorcode, errormsg);
                    }

                });
    }

    /**
     * 获取所有设备列表
     *
     * @param isParent 仅保留家长家庭中的设备
     * @param callback 成功时返回 DeviceInfo 列表
     */
    public void getDeviceList(final boolean isParent, final ModelCallback callback) {
        // The callback is optional here. Every use of it is guarded, so passing null still
        // performs the request and the count updates.
        if (callback != null) {
            callback.onStart();
        }
        HelperLog.d(TAG, "getDeviceList execute.");

        mSmartDeviceManager.getAllDeviceList(new MSmartListListener() {
            public void onComplete(List<Map<String, Object>> result) {
                HelperLog.d(TAG, "getDeviceList success."
                        + (result != null ? result.size() + " " + result.toString() : "null"));
                // The set is read only when filtering is wanted. It is loaded from the
                // shared-preference key "parent_family_array" each time a result arrives, so later
                // edits to that preference take effect on the next call.
                Set<String> parentList = null;
                if (isParent) {
                    parentList = SharedPreferencesUtils.getSetParam(MainApplication.getApplicationInstance(), "parent_family_array");
                }
                List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
                if (result != null && result.size() > 0) {
                    for (Map<String, Object> deviceInfo : result) {
                        // Membership is tested on the string form of familyId. For example, a
                        // device with familyId 42L is kept only if the set holds "42". The
                        // familyId entry must be present, because toString is called on it.
                        if (isParent && !parentList.contains(deviceInfo.get("familyId").toString())) {
                            continue;
                        }
                        DeviceInfo info = new DeviceInfo();
                        // The DeviceInfo is added before its fields are set. Because the list
                        // holds the same reference, the assignments in the loop below still show
                        // up in the returned list.
                        mDevices.add(info);
                        // The loop runs once per key in the map, and each pass reads the same
                        // fixed keys and writes the same values. The outcome therefore equals a
                        // single pass. A map with no keys leaves this DeviceInfo at its defaults.
                        for (Iterator i = deviceInfo.keySet().iterator(); i.hasNext(); i.next()) {
                            String deviceId = (String) deviceInfo.get("deviceID");
                            String deviceSsid = (String) deviceInfo.get("deviceSSID");
                            String SN = (String) deviceInfo.get("SN");
                            String name = (String) deviceInfo.get("deviceName");
                            String type = (String) deviceInfo.get("deviceType");
                            // These casts unbox the map values. A missing key yields null and
                            // throws NullPointerException, and deviceSubType must be stored as a
                            // Short for the short cast to succeed.
                            boolean online = (boolean) deviceInfo.get("isOnline");
                            boolean active = (boolean) deviceInfo.get("isActivated");
                            boolean add = (boolean) deviceInfo.get("isAdded");
                            short subType = (short) deviceInfo.get("deviceSubType");
                            Long homeId = (Long) deviceInfo.get("familyId");

                            info.deviceId = deviceId;
                            info.ssid = deviceSsid;
                            info.SN = SN;
                            info.deviceName = name;
                            info.deviceType = type;
                            info.deviceSubType = subType;
                            info.homeid = homeId;
                            info.isOnline = online;
                            info.isActived = active;
                            info.isAdded = add;
                        }
                    }
                }
                // Counts are published only for the unfiltered list. That way the app-wide device
                // size reflects every device, not just the parent-family subset.
                if (!isParent) {
                    MainApplication.setDevicesSize(mDevices.size());
                    AppDataSize.getInstanse().setDeviceSize(mDevices.size());
                }

                if (callback != null) {
                    // A null or empty SDK result still reaches onFinish, carrying an empty list
                    // and size 0, not an error.
                    callback.onFinish(new ModelData(mDevices, 0, mDevices.size()));
                }
            }

            public void onError(int errorcode, String errormsg) {
                HelperLog.e(TAG, "getDeviceList failed!!! errorCode = " + errorcode + ","
                        + "errorMsg = " + errormsg);
                if (callback != null) {
                    callback.onError(errorcode, errormsg);
                }
            }
        });
    }

    /**
     * Reads the locally configured device list. Here isParent filters nothing and only decides
     * whether the device count is published.
     */
    public void getDeviceListLocal(final boolean isParent, final ModelCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        HelperLog.d(TAG, "getDeviceList execute.");
        mSmartDeviceManager.getConfiguredDeviceList(new MSmartListListener() {
            public void onComplete(List<Map<String, Object>> result) {
                HelperLog.d(TAG, "getDeviceList success."
                        + (result != null ? result.size() + " " + result.toString() : "null"));
                List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
                if (result != null && result.size() > 0) {
                    for (Map<String, Object> deviceInfo : result) {
                        DeviceInfo info = new DeviceInfo();
                        String deviceId = (String) deviceInfo.get("deviceID");
                        String deviceSsid = (String) deviceInfo.get("deviceSSID");
                        String SN = (String) deviceInfo.get("SN");
                        String name = (String) deviceInfo.get("deviceName");
                        String type = (String) deviceInfo.get("deviceType");
                        boolean online = (boolean) deviceInfo.get("isOnline");
                        boolean add = (boolean) deviceInfo.get("isAdded");
                        short subType = (short) deviceInfo.get("deviceSubType");
                        // The value comes from "bindUserId" and is stored in bindUserId, not
                        // homeid. Also, isActivated is not read, so isActived keeps its DeviceInfo
                        // default on this path.
                        Long homeId = (Long) deviceInfo.get("bindUserId");

                        info.deviceId = deviceId;
                        info.ssid = deviceSsid;
                        info.SN = SN;
                        info.deviceName = name;
                        info.deviceType = type;
                        info.deviceSubType = subType;
                        info.bindUserId = homeId;
                        info.isOnline = online;
                        info.isAdded = add;

                        mDevices.add(info);
                    }
                }
                if (!isParent) {
                    MainApplication.setDevicesSize(mDevices.size());
                    AppDataSize.getInstanse().setDeviceSize(mDevices.size());
                }

                if (callback != null) {
                    callback.onFinish(new ModelData(mDevices, 0, mDevices.size()));
                }
            }

            public void onError(int errorcode, String errormsg) {
                HelperLog.e(TAG, "getDeviceList failed!!! errorCode = " + errorcode + ","
                        + "errorMsg = " + errormsg);
                if (callback != null) {
                    callback.onError(errorcode, errormsg);
                }
            }
        });
    }

    /**
     * 获取所有设备列表
     *
     * @param callback 成功时返回 DeviceInfo 列表
     */
    public void getDeviceList(final ModelCallback callback) {
        // Passes false, so the full list is returned and the device count is always published.
        getDeviceList(false, callback);
    }

    /**
     * 获取所有在本地已经配置成功的设备
     */
    public void getDeviceListLocal(final ModelCallback callback) {
        // Passes false, so the configured-device count is always published.
        getDeviceListLocal(false, callback);
    }

    /**
     * 获取在本地已经配置成功且绑定到当前用户的设备
     */
    public void getShareDeviceListLocal(final ModelCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        HelperLog.d(TAG, "getDeviceList execute.");

        // Reads the same configured-device source as getDeviceListLocal, but keeps only the
        // devices bound to the current user.
        mSmartDeviceManager.getConfiguredDeviceList(new MSmartListListener() {

            public void onComplete(List<Map<String, Object>> result) {
                HelperLog.d(TAG, "getDeviceList success."
                        + (result != null ? result.size() + " " + result.toString() : "null"));
                List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
                if (result != null && result.size() > 0) {
                    for (Map<String, Object> deviceInfo : result) {
                        DeviceInfo info = new DeviceInfo();
                        String deviceId = (String) deviceInfo.get("deviceID");
                        String deviceSsid = (String) deviceInfo.get("deviceSSID");
                        String SN = (String) deviceInfo.get("SN");
                        String name = (String) deviceInfo.get("deviceName");
                        String type = (String) deviceInfo.get("deviceType");
                        boolean online = (boolean) deviceInfo.get("isOnline");
                        boolean add = (boolean) deviceInfo.get("isAdded");
                        short subType = (short) deviceInfo.get("deviceSubType");
                        Long homeId = (Long) deviceInfo.get("bindUserId");

                        info.deviceId = deviceId;
                        info.ssid = deviceSsid;
                        info.SN = SN;
                        info.deviceName = name;
                        info.deviceType = type;
                        info.deviceSubType = subType;
                        info.bindUserId = homeId;
                        info.isOnline = online;
                        info.isAdded = add;

                        // Compares the string form of bindUserId with
                        // MainApplication.getUserId_2(). For example, 1001L is kept when the user
                        // id is "1001". A missing bindUserId becomes "null" and matches only if
                        // the user id is that exact text.
                        if (String.valueOf(homeId).equals(MainApplication.getUserId_2()))
                            mDevices.add(info);
                    }
                }
                // Unlike getDeviceListLocal, this method always publishes the count, and the count
                // is the filtered one. Calling it overwrites the app-wide device size with the
                // number of the current user's devices.
                MainApplication.setDevicesSize(mDevices.size());
                AppDataSize.getInstanse().setDeviceSize(mDevices.size());
                if (callback != null) {
                    callback.onFinish(new ModelData(mDevices, 0, mDevices.size()));
                }
            }

            public void onError(int errorcode, String errormsg) {
                HelperLog.e(TAG, "getDeviceList failed!!! errorCode = " + errorcode + ","
                        + "errorMsg = " + errormsg);
                if (callback != null) {
                    callback.onError(errorcode, errormsg);
                }
            }
        });
    }

    /**
     * 修改设备名称
     *
     * @param deviceId   设备id
     * @param deviceName 设备名称 不能为null
     * @param callback   成功时返回 null
     */
    public void modifyDeviceName(String deviceId, String deviceName, final ModelCallback callback) {
        HelperLog.i(TAG, "modifyDeviceName execute."
                + "deviceId:" + deviceId
                + " deviceName:" + deviceName);

        HelperLog.d(TAG, "getDeviceList execute.");

        // Both checks run before onStart, so whatever notNull does with a null argument happens
        // before the callback is told that the request began.
        notNull(deviceId, "modifyDeviceName deviceID");
        notNull(deviceName, "modifyDeviceName deviceName");

        if (callback != null) {
            callback.onStart();
        }

        mSmartDeviceManager.modifyDeviceInfo(deviceId, deviceName, "", new MSmartListener() {
            public void onComplete() {
                HelperLog.i(TAG, "modifyDeviceName call success.");
                if (callback != null) {
                    // Success delivers null data, so callers must not unwrap a ModelData here.
                    callback.onFinish(null);
                }
            }

            public void onError(int errorcode, String errormsg) {
                HelperLog.e(TAG, "modifyDeviceName CALL ERROR. errorcode = " + errorcode +
                        " ,errormsg = " + errormsg);
                if (callback != null) {
                    callback.onError(errorcode, errormsg);
                }
            }
        });
    }

    /**
     * 删除设备
     *
     * @param deviceId 设备id
     * @param callback 成功时返回 null
     */
    public void deleteDevice(String deviceId, final ModelCallback callback) {
        HelperLog.i(TAG, "deleteDevice execute."
                + "deviceId:" + deviceId);
        // The id is checked before onStart, matching modifyDeviceName.
        notNull(deviceId, "deleteDevice deviceID");

        if (callback != null) {
            callback.onStart();
        }
        mSmartDeviceManager.deleteDevice(deviceId, new MSmartListener() {
            public void onComplete() {
                HelperLog.i(TAG, "deleteDevice call success.");
                if (callback != null) {
                    // Success delivers null data, the same as a rename.
                    callback.onFinish(null);
                }
            }

            public void onError(int errorcode, String errormsg) {
                HelperLog.e(TAG, "deleteDevice CALL ERROR. errorcode = " + errorcode +
                        " ,errormsg = " + errormsg);
                if (callback != null) {
                    callback.onError(errorcode, errormsg);
                }
            }
        });
    }

    /**
     * 检查设备新的wifi版本
     *
     * @param callback an object of DataDeviceWifiFirmwareVersion in ModelData
     */
    public void checkDeviceWifiUpdate(String wifiVersion, final ModelCallback callback) {
        HelperLog.i(TAG, "checkDeviceWifiUpdate execute." + wifiVersion);

        // The callback is required. It is used without a null check here and in both listener
        // methods.
        callback.onStart();

        MSmartSDK.getInstance().getServerManager()
                .checkWifiUpdate(wifiVersion, new MSmartMapListener() {
                    @Override
                    public void onComplete(Map<String, Object> result) {
                        HelperLog.i(TAG, "checkDeviceWifiUpdate onComplete." + result);

                        DataDeviceWifiFirmwareVersion mWifiFirmwareVersion = null;
                        String wifiUpdateInfo = null;
                        String url = null;
                        String[] versionData;
                        // An absent key leaves the value null, and an absent url is passed through
                        // as a null firmwareUrl.
                        if (result.containsKey("wifiUpdateInfo")) {
                            wifiUpdateInfo = (String) result.get("wifiUpdateInfo");
                        }
                        if (result.containsKey("url")) {
                            url = (String) result.get("url");
                        }
                        // A missing wifiUpdateInfo becomes an empty array, so it fails the length
                        // check below instead of throwing.
                        versionData = wifiUpdateInfo == null ? new String[0] : wifiUpdateInfo.split(",");
                        // The reply must split into exactly 27 comma-separated fields. For
                        // example, 26 fields lead to onError(-1001, "") and an early return, so
                        // onFinish is never called.
                        if (versionData.length != 27) {
                            HelperLog.e(TAG, "invalid response from server");
                            callback.onError(-1001, "");
                            return;
                        }
                        mWifiFirmwareVersion = new DataDeviceWifiFirmwareVersion();
                        mWifiFirmwareVersion.firmwareUrl = url;
                        // Byte.parseByte reads decimal text in the range -128 to 127. A field
                        // outside that range, or one that is not numeric, throws
                        // NumberFormatException inside the listener instead of reaching onError.
                        mWifiFirmwareVersion.hasNewVersion = Byte.parseByte(versionData[0]);
                        // Fields 1 to 4 are hex bytes in little-endian order, with field 1 lowest.
                        // For example "01","02","00","00" gives 0x00000201, which is 513 frames.
                        // Each field is read as an unsigned hex byte, from 00 to ff.
                        mWifiFirmwareVersion.framesOfFirmware = (Integer.parseInt
                                (versionData[4], 16) & 0xff) << 24
                                | (Integer.parseInt(versionData[3], 16) & 0xff) << 16
                                | (Integer.parseInt(versionData[2], 16) & 0xff) << 8
                                | (Integer.parseInt(versionData[1], 16) & 0xff);
                        // Fields 5 onward are decimal again, unlike the hex fields 1 to 4.
                        mWifiFirmwareVersion.functionCode = Byte.parseByte(versionData[5]);
                        // Field 6 is weighted by 100 and added to field 7. For example, "2" and
                        // "5" give 205, and the result is narrowed to short.
                        mWifiFirmwareVersion.hardwareAndProtocol =
                                (short) (Byte.parseByte(versionData[6]) * 100 +
                                        Byte.parseByte(versionData[7]));
                        // Only fields 0 to 10 are stored. Fields 11 to 26 are counted by the
                        // length check but never read.
                        mWifiFirmwareVersion.version = Byte.parseByte(versionData[8]);
                        mWifiFirmwareVersion.release_year = Byte.parseByte(versionData[9]);
                        mWifiFirmwareVersion.release_weeks = Byte.parseByte(versionData[10]);
                        // The firmware object is returned as the payload of ModelData, built with
                        // 0.
                        callback.onFinish(new ModelData(mWifiFirmwareVersion, 0));
                    }

                    @Override
                    public void onError(int errorcode, String errormsg) {
                        HelperLog.i(TAG, "checkDeviceWifiUpdate onError." + errorcode + " " + errormsg);
                        callback.onError(errorcode, errormsg);
                    }
                });
    }

    /*
     * 获取子类型 type
     */
    public void getDeviceSubType(String deviceSsid, final ModelCallback callBack) {
        // The callback is required. Like uploadDevice, it is used without a null check.
        callBack.onStart();
        HelperLog.i(TAG, "getDeviceSubType execute." + deviceSsid);
        mSmartDeviceManager.getDeviceSubType(deviceSsid, new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> result) {
                HelperLog.i(TAG, "getDeviceSubType onComplete." + result);
                // The raw "deviceSubType" value is passed through without conversion, so callers
                // must cast it themselves. A missing key gives a ModelData holding null, while a
                // null result map throws.
                callBack.onFinish(new ModelData(result.get("deviceSubType"), 0));
            }

            @Override
            public void onError(int errorcode, String errormsg) {
                HelperLog.i(TAG, "getDeviceSubType onError." + errorcode + " " + errormsg);
                callBack.onError(errorcode, errormsg);
            }
        });
    }
}
