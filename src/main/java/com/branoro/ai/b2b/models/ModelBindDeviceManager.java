/*
 * Wraps the SDK device and family managers for the device-binding flow. That flow covers Wi-Fi
 * scanning, AP connection, LAN device discovery, binding by SN and joining a family, plus a local
 * device-type-to-icon lookup. Each asynchronous method takes a ModelCallback and turns the SDK
 * listener's list-of-maps result into typed objects (BindScanResult, BindBroadcastDevice,
 * BindHomeDevice) placed in ModelData.data. SDK errors are forwarded unchanged to
 * callback.onError. Scans and MSC sending are started and stopped by separate paired methods, and
 * the short lookups return the SDK's answer synchronously. A single instance is created lazily
 * through getInstance and keeps the two managers read at construction.
 */
package com.branoro.ai.b2b.models;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.BindHomeDevice;
import com.branoro.ai.b2b.datas.BindScanResult;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.family.MSmartFamilyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 概述：设备配网Manager
 */
public class ModelBindDeviceManager extends ModelBaseManager {

    private static final String TAG = "ModelBindDeviceManager";

    /**
     * Created by the first getInstance call and returned by every later one, since nothing in this
     * class resets it.
     */
    private static ModelBindDeviceManager sInstance;

    /**
     * Read once in the private constructor; most wrapper methods below delegate to these two
     * fields.
     */
    private MSmartDeviceManager mSmartDeviceManager = null;
    private MSmartFamilyManager mSmartFamilyManager = null;

    /**
     * Private so instances come only from getInstance; the SDK singleton is queried here, at the
     * first getInstance call.
     */
    private ModelBindDeviceManager() {
        this.mSmartDeviceManager = MSmartSDK.getInstance().getDeviceManager();

        this.mSmartFamilyManager = MSmartSDK.getInstance().getFamilyManager();
    }

    public static ModelBindDeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ModelBindDeviceManager();
        }
        return sInstance;
    }

    @Override
    protected void doInBackground(ModelParams params) {
        int option = params.type;
    }

    @Override
    protected void callOnUiThread(ModelParams params) {
        int option = params.type;
    }

    // 获取wifi列表
    public void getWifiList(final ModelCallback callback) {
        // The SDK reports networks as a list of maps, and each map becomes a BindScanResult from
        // its SSID, BSSID, capabilities, level and frequency keys. There is no try/catch here,
        // unlike startScanWifiList, so a value of another type makes its cast throw out of
        // onComplete and the callback then gets neither onFinish nor onError.
        mSmartDeviceManager.getWifiList(new MSmartListListener() {
            @Override
            public void onComplete(List<Map<String, Object>> list) {
                List<BindScanResult> results = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> resultMap = list.get(i);
                    BindScanResult scanResult = new BindScanResult();
                    scanResult.setSSID((String)resultMap.get("SSID"));
                    scanResult.setBSSID((String)resultMap.get("BSSID"));
                    scanResult.setCapabilities((String)resultMap.get("capabilities"));
                    scanResult.setLevel((Integer) resultMap.get("level"));
                    scanResult.setFrequency((Integer) resultMap.get("frequency"));
                    results.add(scanResult);
                }
                // An empty SDK list still reaches onFinish as an empty results list, and
                // result.result stays at its default -1.
                ModelData result = new ModelData();
                result.data = results;
                callback.onFinish(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Synchronous pass-through: the SDK's value is returned as is, with no callback.
     */
    public String getCurrentSSID() {
        return mSmartDeviceManager.getCurrentSSID();
    }

    // 连接AP
    public void connectAPBySSID(String SSID, String pwd, String capabilities, final ModelCallback callback) {
        // The SDK's result map is handed over untouched as ModelData.data, so callers read its
        // keys themselves.
        mSmartDeviceManager.connectAPBySSID(SSID, pwd, capabilities, new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> map) {
                ModelData result = new ModelData();
                result.data = map;
                callback.onFinish(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    //    开始(AP)局域网广播设备搜索
    public void startScanDeviceInWifi(final ModelCallback callback) {
        // Each discovered device map becomes a BindBroadcastDevice in a CopyOnWriteArrayList,
        // which lets callers iterate the list while other threads change it without
        // ConcurrentModificationException.
        mSmartDeviceManager.startScanDeviceInWifi(new MSmartListListener() {
            @Override
            public void onComplete(List<Map<String, Object>> list) {
                CopyOnWriteArrayList<BindBroadcastDevice> result = new CopyOnWriteArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    BindBroadcastDevice device = new BindBroadcastDevice();
                    Map<String, Object> map = list.get(i);
                    device.deviceName = (String) map.get("deviceName");
                    device.deviceID = (String) map.get("deviceID");
                    device.deviceType = (String) map.get("deviceType");
                    device.deviceSSID = (String) map.get("deviceSSID");
                    device.SN = (String) map.get("SN");
                    device.isAdded = (Boolean) map.get("isAdded");
                    // isActivated is set to true for every device without reading the map.
                    device.isActivated = true;
                    device.isOnline = (Boolean) map.get("isOnline");
                    device.timeout = (Integer) map.get("timeout");
                    device.identificationType = (Integer) map.get("identificationType");
                    device.ip = (String) map.get("ip");
                    device.port = (Integer) map.get("port");
                    // protocolVersion must arrive boxed as a Byte; an Integer under this key makes
                    // the cast throw ClassCastException.
                    device.protocolVersion = (Byte) map.get("protocolVersion");
                    result.add(device);
                }
                ModelData data = new ModelData();
                data.data = result;
                callback.onFinish(data);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    //停止(AP)局域网广播设备搜索
    public void stopScanDeviceInWifi() {
        // Ends the discovery begun by startScanDeviceInWifi; no callback reports when it has
        // stopped.
        mSmartDeviceManager.stopScanDeviceInWifi();
    }

    public void getAllDeviceList(final ModelCallback callback) {
        // Reaches the device manager through MSmartSDK.getInstance() instead of the cached field,
        // and logs the whole raw list before converting it.
        MSmartSDK.getInstance().getDeviceManager().getConfiguredDeviceList(new MSmartListListener() {
            @Override
            public void onComplete(List<Map<String, Object>> deviceList) {
                HelperLog.i("ModelBindDeviceManager", "UDP:" + deviceList.toString());
                List<BindHomeDevice> result = new ArrayList<>();
                for (int i = 0; i < deviceList.size(); i++) {
                    Map<String, Object> map = deviceList.get(i);
                    BindHomeDevice device = new BindHomeDevice();
                    // Only ID, SSID, SN, name, type and the online and added flags are copied;
                    // connection fields such as ip and port are not read for these devices.
                    device.deviceID = (String)map.get("deviceID");
                    device.deviceSSID = (String)map.get("deviceSSID");
                    device.SN = (String)map.get("SN");
                    device.deviceName = (String)map.get("deviceName");
                    device.deviceType = (String)map.get("deviceType");
                    device.isOnline = (Boolean) map.get("isOnline");
                    device.isActivated = true;
                    device.isAdded = (Boolean) map.get("isAdded");
                    result.add(device);
                }
                ModelData data = new ModelData();
                data.data = result;
                callback.onFinish(data);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    //    检测指定的SSID是否为Midea智能设备
    public boolean isDeviceAP(String SSID) {
        // Synchronous lookups: these helpers return the SDK's answer directly and take no
        // callback.
        return mSmartDeviceManager.isDeviceAP(SSID);
    }

    // 根据ssid获取设备名称
    public String getDeviceNameBySSID(String ssid) {
        return mSmartDeviceManager.getDeviceNameBySSID(ssid);
    }

    // 根据ssid获取设备类型
    public String getDeviceTypeFromSSID(String SSID) {
        return mSmartDeviceManager.getDeviceTypeFromSSID(SSID);
    }

    // 根据二维码获取ssid
    public String getSSIDFromQRCode(String qrCode) {
        return mSmartDeviceManager.getSSIDFromQRCode(qrCode);
    }

    // 扫码识别下发配网类型
    public int getConfigureTypeByQRCode(String qrCode) {
        return mSmartDeviceManager.getConfigureTypeByQRCode(qrCode);
    }


    /**
     * 通过设备SN绑定设备，错误时不回调
     *
     * @param deviceSN
     * @param deviceName
     * @param deviceType
     * @param subType
     * @param callback
     */
    public void getDeviceBindInfo(String deviceSN, String deviceName, String deviceType, short subType,
                                  final ModelCallback callback) {
        // Errors go to callback.onError, and on success onFinish receives null rather than a
        // ModelData, so callers must not dereference the result.
        MSmartSDK.getInstance().getDeviceManager().bindUserDeviceBySn(deviceSN, deviceName, deviceType,
                subType, new MSmartListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onComplete() {
                        HelperLog.i("ModelBindDeviceManager", "通过设备SN激活成功");
                        callback.onFinish(null);
                    }
                });
    }

    //    加入家庭组
    public void joinFamily(String invitationCode, final ModelCallback callback) {
        mSmartFamilyManager.joinFamily(invitationCode, new MSmartListener() {
            @Override
            public void onComplete() {
                ModelData result = new ModelData();
                // result 0 marks a successful join; the other callbacks in this class leave
                // ModelData.result at its default -1.
                result.result = 0;
                callback.onFinish(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    //    开始局域网Wifi列表扫描
    public void startScanWifiList(final ModelCallback callback) {
        // Converts entries as getWifiList does, but logs each map and wraps the conversion in
        // try/catch, so an entry that fails is logged and skipped while the rest are still
        // delivered. For example, with three maps where the second stores level as a String, that
        // cast throws, the entry is dropped, and onFinish gets two results.
        mSmartDeviceManager.startScanWifiList(new MSmartListListener() {
            @Override
            public void onComplete(List<Map<String, Object>> list) {
                List<BindScanResult> results = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> resultObj = list.get(i);
                    HelperLog.i("ModelBindDeviceManager", "------------------------------------");
                    HelperLog.i("ModelBindDeviceManager", resultObj);
                    try {
                        BindScanResult result = new BindScanResult();
                        result.setSSID((String) resultObj.get("SSID"));
                        result.setBSSID((String) resultObj.get("BSSID"));
                        result.setCapabilities((String) resultObj.get("capabilities"));
                        result.setLevel((Integer) resultObj.get("level"));
                        result.setFrequency((Integer) resultObj.get("frequency"));
                        results.add(result);
                    } catch(Exception e) {
                        HelperLog.e("ModelBindDeviceManager", "create android.net.wifi.ScanResult fail: " + e);
                        e.printStackTrace();
                    }
                }
                ModelData result = new ModelData();
                result.data = results;
                callback.onFinish(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    // 停止局域网Wifi列表扫描
    public void stopScanWifiList() {
        // Counterpart of startScanWifiList; call it to end a scan started there.
        mSmartDeviceManager.stopScanWifiList();
    }

    /**
     * 发送Msc包
     *
     * @param routerSSID 路由SSID
     * @param password   路由密码
     * @param key        密钥
     */
    public void startMscPacket(String routerSSID, String password, String key) {
        // No listener is passed, so success or failure of the sending is not reported back through
        // this method; stopMscPacket ends it.
        mSmartDeviceManager.startMscPacket(routerSSID, password, key);
    }

    // 停止发送MSC包
    public void stopMscPacket() {
        mSmartDeviceManager.stopMscPacket();
    }

    /**
     * 判断给出的频率是否属于5G频段
     *
     * @param frequency 频率
     * @return true or false
     */
    public boolean is5GHzBand(int frequency) {
        return mSmartDeviceManager.is5GHzBand(frequency);
    }

    /**
     * 获取设备图标
     *
     * @param type 设备类型，转为小写后用contains匹配
     * @return 对应的图标
     */
    public int getProductIconResId(String type) {
        // Lowercasing first lets mixed-case types match the lowercase patterns below; a null type
        // throws NullPointerException here.
        String mDeviceType = type.toLowerCase();
        // Returned unchanged when none of the substrings below occurs in the type.
        int imgRes = R.drawable.icon_product_default;
        // The checks run in order and the first contains match wins, so a type holding several
        // patterns gets the earliest. For example, "B10" becomes "b10", which contains "10" before
        // "b1" is tested and gives icon_product_10. "Type_AC" becomes "type_ac", fails 10, 14, 28
        // and a1, and matches ac.
        if (mDeviceType.contains("10")) {
            imgRes = R.drawable.icon_product_10;
        } else if (mDeviceType.contains("14")) {
            imgRes = R.drawable.icon_product_14;
        } else if (mDeviceType.contains("28")) {
            imgRes = R.drawable.icon_product_28;
        } else if (mDeviceType.contains("a1")) {
            imgRes = R.drawable.icon_product_a1;
        } else if (mDeviceType.contains("ac")) {
            imgRes = R.drawable.icon_product_ac;
        } else if (mDeviceType.contains("b0")) {
            imgRes = R.drawable.icon_product_b0;
        } else if (mDeviceType.contains("b1")) {
            imgRes = R.drawable.icon_product_b1;
        } else if (mDeviceType.contains("b3")) {
            imgRes = R.drawable.icon_product_b3;
        } else if (mDeviceType.contains("b4")) {
            imgRes = R.drawable.icon_product_b4;
        } else if (mDeviceType.contains("b5")) {
            imgRes = R.drawable.icon_product_b5;
        } else if (mDeviceType.contains("b6")) {
            imgRes = R.drawable.icon_product_b6;
        } else if (mDeviceType.contains("b7")) {
            imgRes = R.drawable.icon_product_b7;
        } else if (mDeviceType.contains("b9")) {
            imgRes = R.drawable.icon_product_b9;
        } else if (mDeviceType.contains("ca")) {
            imgRes = R.drawable.icon_product_ca;
        } else if (mDeviceType.contains("cc")) {
            imgRes = R.drawable.icon_product_cc;
        } else if (mDeviceType.contains("cd")) {
            imgRes = R.drawable.icon_product_cd;
        } else if (mDeviceType.contains("da")) {
            imgRes = R.drawable.icon_product_da;
        } else if (mDeviceType.contains("db")) {
            imgRes = R.drawable.icon_product_db;
        } else if (mDeviceType.contains("e1")) {
            imgRes = R.drawable.icon_product_e1;
        } else if (mDeviceType.contains("e2")) {
            imgRes = R.drawable.icon_product_e2;
        } else if (mDeviceType.contains("ea")) {
            imgRes = R.drawable.icon_product_ea;
        } else if (mDeviceType.contains("eb")) {
            imgRes = R.drawable.icon_product_eb;
        } else if (mDeviceType.contains("ed")) {
            imgRes = R.drawable.icon_product_ed;
        } else if (mDeviceType.contains("ef")) {
            imgRes = R.drawable.icon_product_ef;
        } else if (mDeviceType.contains("fa")) {
            imgRes = R.drawable.icon_product_fa;
        } else if (mDeviceType.contains("fb")) {
            imgRes = R.drawable.icon_product_fb;
        } else if (mDeviceType.contains("fc")) {
            imgRes = R.drawable.icon_product_fc;
        } else if (mDeviceType.contains("fd")) {
            imgRes = R.drawable.icon_product_fd;
        } else if (mDeviceType.contains("ff")) {
            imgRes = R.drawable.icon_product_ff;
        }
        return imgRes;
    }


}
