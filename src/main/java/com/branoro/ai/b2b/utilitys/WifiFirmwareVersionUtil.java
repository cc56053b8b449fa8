/*
 * Asks a device's Wi-Fi module for its firmware version over TCP, either for a device already
 * found on the current network or for an unconfigured device seen only as an access point in a
 * Wi-Fi scan. The scan-result path runs as a chain of asynchronous steps: record the current
 * router connection, join the device's access point, run a UDP broadcast scan to find the device's
 * address, and then send the version request. After the access point is joined, each outcome
 * reconnects the recorded router before the caller is told. The mode flag, target device, callback
 * and recorded connections live in fields of one shared instance, so each new call overwrites
 * them.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionRequest;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 获取联网模组固件版本帮助类
 */

public class WifiFirmwareVersionUtil {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static WifiFirmwareVersionUtil wifiFirmwareVersionUtil = null;
    private String TAG = "tftp WifiFirmwareVersionUtil";
    /**
     * Set by the public overloads and read in the TCP callbacks to decide whether the recorded
     * router must be reconnected.
     */
    private boolean mIsUnconfiguredDevice;   //是否非配网设备
    private ScanResult mUnconfiguredDevice;   //非配网设备
    /**
     * Target of the TCP request: given directly by the broadcast-device overload, or replaced by
     * the matching device found in the UDP scan.
     */
    public BindBroadcastDevice mBroadcastDevice;
    /**
     * Passed as the timeout argument of the TCP send.
     */
    final int GET_AO_INFORMATION_TIMEOUT = 5000;   //获取设备的基本信息的超时时间
    /**
     * Password used when joining the device's access point by SSID.
     */
    final String DEFAULT_MIDEA_PASSWORD = "12345678";  //WIFI的默认密码
    private WifiManager mWifiManager = null;//wifi管理类
    /**
     * Kept in a field because the scan-result path reports through several nested callbacks, which
     * all need the caller's callback.
     */
    private ModelCallback apDeviceVersionCaback;

    //非配网设备的解决方法：记录当前连接的路由器和美的路由器信息，然后重新连接。
    private ConnectivityManager mConnectivityManager;
    /**
     * Captured before switching networks; while it is null, reconnectRouter does nothing and
     * returns false.
     */
    public WifiInfo mCurRouterWifiInfo = null;
    /**
     * Captured once the device's access point is joined, for later use by reconnectMideaAP.
     */
    public WifiInfo mCurMideaWifiInfo = null;

    /**
     * Both system services come from the application context, so the instance does not hold an
     * activity.
     */
    private WifiFirmwareVersionUtil() {
        mWifiManager = (WifiManager) MainApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) MainApplication.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
    }

    public static WifiFirmwareVersionUtil getInstance() {
        if (wifiFirmwareVersionUtil == null) {
            wifiFirmwareVersionUtil = new WifiFirmwareVersionUtil();
        }
        return wifiFirmwareVersionUtil;
    }

    /**
     * Builds the request from mBroadcastDevice, which must already be set. The decimal device ID
     * is converted to a hex string, and the fixed message type 135 is passed to the message
     * constructor.
     */
    private DataMessageAppliances getWifiFirmwareVersionData() {
        DataMessageAppliances data = new DataMessageAppliances(mBroadcastDevice.type, Util.decToHexString(mBroadcastDevice.deviceID),
                mBroadcastDevice.protocolVersion, mBroadcastDevice.deviceSubType,
                (short) 135);
        DataBodyNetWifiFirmwareVersionRequest body = new DataBodyNetWifiFirmwareVersionRequest();
        data.mDataBody = body;
        // Fallback so the message always carries a device ID, even when the hex conversion gives
        // null.
        if (data.mDeviceID == null) {
            data.mDeviceID = "000000000000";
        }

        HelperLog.i(TAG, "getWifiFirmwareVersion information data = deviceType:" + (int) data.mDeviceType
                + " deviceId:" + data.mDeviceID + " protocol:" + (int) data.mDeviceProtocol
                + " deviceSubType:" + (int) data.mDeviceSubType + " messageType:" + (int) data.mMessageType);

        return data;
    }

    /**
     * Sends the request to the device's IP and port. The response Bundle holds the decoded message
     * under the key "data", which is wrapped in a ModelData for the caller.
     */
    private void getWifiFirmwareVersion(final ModelCallback callback) {
        HelperLog.i(TAG, "start get getWifiFirmwareVersion " + mBroadcastDevice.ip + " " + mBroadcastDevice.port);

        TcpManager.getInstance().send(mBroadcastDevice.ip, mBroadcastDevice.port, GET_AO_INFORMATION_TIMEOUT,
                getWifiFirmwareVersionData(), new RequestCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle response) {
                        //如果是非配网设备，需要重新连接之前的路由器
                        if (mIsUnconfiguredDevice)
                            reconnectRouter();
                        // The router is reconnected before the response is read, so the switch
                        // back happens even if reading it fails.
                        DataMessageAppliances data = (DataMessageAppliances) response.getSerializable("data");
                        HelperLog.i(TAG, "getWifiFirmwareVersion information success : response = " + data.toString());
                        ModelData modelData = new ModelData();
                        modelData.data = data;
                        callback.onFinish(modelData);
                    }

                    @Override
                    public void onError(MSmartError error) {
                        HelperLog.e(TAG, "getWifiFirmwareVersion information error : response = "
                                + error.getErrorCode() + " " + error.getErrorMsg());
                        //如果是非配网设备，需要重新连接之前的路由器
                        if (mIsUnconfiguredDevice)
                            reconnectRouter();
                        callback.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                });
    }

    /**
     * Clears the mode flag, so no router reconnect is attempted for a device that is already on
     * the network.
     */
    public void getWifiFirmwareVersion(BindBroadcastDevice device, final ModelCallback callback) {
        mIsUnconfiguredDevice = false;
        mBroadcastDevice = device;
        getWifiFirmwareVersion(callback);
    }

    /**
     * Starts the access point chain. The router is recorded before connectMideaAP switches
     * networks, so it can be restored afterwards.
     */
    public void getWifiFirmwareVersion(ScanResult device, final ModelCallback callback) {
        mIsUnconfiguredDevice = true;
        mUnconfiguredDevice = device;
        apDeviceVersionCaback = callback;

        mCurRouterWifiInfo = mWifiManager.getConnectionInfo();  //记录当前连接的路由器
        connectMideaAP();
    }

    /**
     * True only when the Wi-Fi network is CONNECTED, the radio is enabled and the current SSID
     * equals name after double quotes are stripped from both; for example, a reported SSID of Home
     * wrapped in quotes matches the name Home.
     */
    private boolean isWifiConnected(String name) {
        boolean isConnected = false;
        HelperLog.i(TAG, "isWifiConnected :  " + name);
        // 获取WIFI网络连接信息
        NetworkInfo wifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = wifiNetworkInfo.getState();
        int state = mWifiManager.getWifiState();
        if(wifi == NetworkInfo.State.CONNECTED){
            HelperLog.i(TAG, "netState equals CONNECTED");
        }
        if (wifi == NetworkInfo.State.CONNECTED && state == WifiManager.WIFI_STATE_ENABLED &&
                name.replace("\"", "").equals(mWifiManager.getConnectionInfo().getSSID().replace("\"", ""))) {
            HelperLog.i(TAG, "Wifi enabled: " + mWifiManager.getConnectionInfo().getSSID());
            isConnected = true;
        } else {
            HelperLog.i(TAG, "current wifi: " + mWifiManager.getConnectionInfo().getSSID() + " network state: " + wifi
                    + " wifi state: " + state);
        }
        return isConnected;
    }

    private void connectMideaAP() {

        HelperLog.i(TAG, "start connect midea ap：" + mUnconfiguredDevice.SSID);

        // If the device's access point is already joined, the join is skipped and the device scan
        // starts at once.
        if (isWifiConnected(mUnconfiguredDevice.SSID)) {
            HelperLog.i(TAG, "midea ap connected already");
            mCurMideaWifiInfo = mWifiManager.getConnectionInfo(); //记录连接的美的AP信息
            getBaseInformation();
        } else {
            //连接美的AP
            ModelBindDeviceManager.getInstance().connectAPBySSID(mUnconfiguredDevice.SSID, DEFAULT_MIDEA_PASSWORD,
                    "WPA", new ModelCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish(ModelData result) {
                            mCurMideaWifiInfo = mWifiManager.getConnectionInfo(); //记录连接的美的AP信息
                            HelperLog.i(TAG, "connect midea ap success");
                            getBaseInformation();
                        }

                        @Override
                        public void onError(int errorcode, String errorMsg) {
                            HelperLog.e(TAG, "connect midea ap failed :" + errorcode + " " + errorMsg);
                            apDeviceVersionCaback.onError(errorcode, errorMsg);
                        }
                    });
        }
    }

    /**
     * Starts a UDP broadcast scan on the device's access point and looks in the results for the
     * device whose SSID matches the scanned access point.
     */
    private void getBaseInformation() {
        HelperLog.i(TAG, "start get base information");
        //获取设备的基本信息
        ModelBindDeviceManager.getInstance().startScanDeviceInWifi(new ModelCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ModelData result) {
                // The scan result's data is cast to a list of BindBroadcastDevice entries.
                CopyOnWriteArrayList<BindBroadcastDevice> deviceList = (CopyOnWriteArrayList<BindBroadcastDevice>) result.data;
                // 解析广播数据，获取设备基本信息
                boolean isExists = false;
                for (BindBroadcastDevice device : deviceList) {
                    // SSIDs are compared ignoring case; the first match ends the loop.
                    if (device.deviceSSID.equalsIgnoreCase(mUnconfiguredDevice.SSID)) { //匹配
                        HelperLog.i(TAG, "UDP广播扫描设备 broadcast device  getBaseInformation: " + device);
                        isExists = true;
                        // Drops the first two characters of deviceType and parses the rest as hex.
                        // For example, "0x1F" gives 31, and the byte cast keeps only the low 8
                        // bits.
                        device.type = (byte) Integer.parseInt(device.deviceType.substring(2), 16);
                        // Replacing mBroadcastDevice makes the TCP request go to the scanned
                        // device's IP and port.
                        mBroadcastDevice = device;
                        break;
                    }
                }

                //获取 设备的基础信息后，要关闭UDP的搜索
                ModelBindDeviceManager.getInstance().stopScanDeviceInWifi();

                // The scan has already been stopped in both outcomes. A missing match reconnects
                // the router and reports code 8092.
                if (isExists) {
                    // The mode flag is still true here, so the TCP callbacks reconnect the router
                    // after the request.
                    getWifiFirmwareVersion(apDeviceVersionCaback);
                } else {
                    reconnectRouter();
                    //消息上层
                    apDeviceVersionCaback.onError(8092, "can not get the device's info of udp");
                }
            }

            // The scan is stopped only after the router reconnect and the error report.
            @Override
            public void onError(int errorcode, String errorMsg) {
                HelperLog.e(TAG, "UDP广播扫描设备失败：" + errorcode + " " + errorMsg);
                reconnectRouter();
                //消息上层
                apDeviceVersionCaback.onError(errorcode, errorMsg);
                ModelBindDeviceManager.getInstance().stopScanDeviceInWifi();//失败也要关闭
            }
        });
    }


    /**
     * 重连之前连接的路由
     */
    public boolean reconnectRouter() {
        // Returns false when no router was recorded. It returns true when the current network ID
        // already equals the recorded one. Otherwise it returns the result of enableNetwork with
        // disableOthers set to true.
        boolean isConnected = true;
        if (mCurRouterWifiInfo == null) {
            isConnected = false;
        } else {
            HelperLog.i(TAG, "try reconnect AP: ", mCurRouterWifiInfo.getSSID());

            if (mWifiManager.getConnectionInfo().getNetworkId() == mCurRouterWifiInfo.getNetworkId()) {
                HelperLog.i(TAG, "alread connected");
            } else {
                isConnected = mWifiManager.enableNetwork(mCurRouterWifiInfo.getNetworkId(), true);
                HelperLog.i(TAG, "reconnectRouter: return " + isConnected);
            }
        }

        return isConnected;
    }

    /**
     * 重连美的设备AP
     */
    public boolean reconnectMideaAP() {
        // Same logic as reconnectRouter, but for the recorded device access point.
        boolean isConnected = true;
        if (mCurMideaWifiInfo == null) {
            isConnected = false;
        } else {
            HelperLog.i(TAG, "try reconnect midea AP: ", mCurMideaWifiInfo.getSSID());

            if (mWifiManager.getConnectionInfo().getNetworkId() == mCurMideaWifiInfo.getNetworkId()) {
                HelperLog.i(TAG, "alread connected");
            } else {
                isConnected = mWifiManager.enableNetwork(mCurMideaWifiInfo.getNetworkId(), true);
                HelperLog.i(TAG, "reconnectMideaAP: return " + isConnected);
            }
        }

        return isConnected;
    }


    /**
     * @function 检查wifi是否开启
     */
    public boolean isEnable() {
        // True only when Wi-Fi is enabled and the connection has a nonzero IP address; missing
        // connection info counts as address 0.
        boolean ret = false;
        if (mWifiManager != null) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
            ret = mWifiManager.isWifiEnabled() && ipAddress != 0;
        }
        return ret;
    }
}
