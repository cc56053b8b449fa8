/*
 * Loads the user device manager implementation by class name, wraps it with ProxyHandler, and
 * keeps the result in one field that every method checks through notReady before passing its
 * arguments on unchanged. The lifecycle is initialize, then any number of calls, then release;
 * calling initialize after release builds a fresh instance. Methods that return values substitute
 * a fixed result when not ready, and methods that also take a status notify listener report the
 * not-ready error only to their main callback.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import java.util.List;

/**
 * Forwards every MSmartDeviceManager call to the implementation built by initialize(). The tree
 * holds only the user implementation, so both variants use it. Before initialize and after
 * release nothing is forwarded: the listener, if any, gets error 1001 and the helpers return
 * false, null or 1001.
 */
public class MSmartDeviceManagerProxy implements MSmartDeviceManager {
    private static final String TAG = "MSmartDeviceManagerProxy";

    /**
     * Null before initialize, after a failed initialize and after release; notReady treats null as
     * the not-ready state.
     */
    private MSmartDeviceManager mDeviceManager;

    public void initialize() {
        // Repeated calls are no-ops, so an existing instance and whatever state it holds are kept.
        if (mDeviceManager != null) {
            return;
        }
        // A new ProxyHandler is made per initialize, so each built instance has its own handler.
        ProxyHandler proxyHandler = new ProxyHandler();
        // HelperReflect.getObject builds the implementation from its class name and bind wraps it;
        // the cast throws ClassCastException if the bound object is not an MSmartDeviceManager.
        mDeviceManager = (MSmartDeviceManager) proxyHandler.bind(
                HelperReflect.getObject("com.branoro.msmartsdk.middleware.device.user.MSmartUserDeviceManagerImpl"));
        // A null from reflection or binding is assigned first and then thrown on, so the field
        // stays null and later calls keep answering 1001 instead of crashing.
        if (mDeviceManager == null) {
            throw new NullPointerException("reflect MSmartDeviceManager failed !");
        }
    }

    @Override
    public void startScanDeviceInWifi(MSmartListListener callback) {
        // A scan request before initialize gets 1001 on its list listener and no scan starts.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.startScanDeviceInWifi(callback);
    }

    @Override
    public void stopScanDeviceInWifi() {
        // With no listener to notify, a stop before initialize only writes the log line.
        if (notReady(null)) {
            return;
        }
        mDeviceManager.stopScanDeviceInWifi();
    }

    @Override
    public void addDeviceBySSID(String deviceSSID, MSmartMapListener callback) {
        // The device SSID is passed through unchecked; validation, if any, is left to the
        // implementation.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.addDeviceBySSID(deviceSSID, callback);
    }

    @Override
    public void stopAddDeviceBySSID(MSmartListener callback) {
        // A stop request before initialize still answers its listener with 1001.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.stopAddDeviceBySSID(callback);
    }

    @Override
    public String getCurrentSSID() {
        // Returns null when not ready, the same value the implementation could return, so callers
        // cannot tell the two cases apart from the result alone.
        if (notReady(null)) {
            return null;
        }
        return mDeviceManager.getCurrentSSID();
    }

    @Override
    public void connectAPBySSID(String ssid, String password, MSmartMapListener callback) {
        // This overload passes no capabilities; the next one forwards them as given.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.connectAPBySSID(ssid, password, callback);
    }

    @Override
    public void connectAPBySSID(String ssid, String password, String capabilities, MSmartMapListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.connectAPBySSID(ssid, password, capabilities, callback);
    }

    @Override
    public void getWifiList(MSmartListListener callback) {
        // Both Wi-Fi list methods report 1001 to their list listener when not ready.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.getWifiList(callback);
    }

    @Override
    public void startScanWifiList(MSmartListListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.startScanWifiList(callback);
    }

    @Override
    public void stopScanWifiList() {
        // Like stopScanDeviceInWifi, a not-ready call here is silent apart from the log.
        if (notReady(null)) {
            return;
        }
        mDeviceManager.stopScanWifiList();
    }

    @Override
    public void startConfigureDeviceToDirectAP(String routerSSID, String password, String deviceSSID, MSmartMapListener callback, MSmartStatusNotifyListener notifyListener) {
        // Only callback goes to notReady; notifyListener gets no error when not ready and is
        // handed to the implementation otherwise.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.startConfigureDeviceToDirectAP(routerSSID, password, deviceSSID, callback, notifyListener);
    }

    @Override
    public void startConfigureDeviceToDirectAP(String routerSSID, String password, String capabilities, String deviceSSID, MSmartMapListener callback, MSmartStatusNotifyListener notifyListener) {
        // Same check as the overload above; capabilities are forwarded in the position the
        // interface declares.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.startConfigureDeviceToDirectAP(routerSSID, password, capabilities, deviceSSID, callback, notifyListener);
    }

    @Override
    public void stopConfigureDeviceToDirectAP(MSmartListener callBack) {
        if (notReady(callBack)) {
            return;
        }
        mDeviceManager.stopConfigureDeviceToDirectAP(callBack);
    }

    @Override
    public boolean isQRCodeValid(String qrCode) {
        // A QR code is reported invalid whenever there is no implementation, whatever its content.
        if (notReady(null)) {
            return false;
        }
        return mDeviceManager.isQRCodeValid(qrCode);
    }

    @Override
    public boolean isDeviceAP(String ssid) {
        // Returns false before initialize, whatever the SSID.
        if (notReady(null)) {
            return false;
        }
        return mDeviceManager.isDeviceAP(ssid);
    }

    @Override
    public String getSSIDFromQRCode(String qrCode) {
        // Both QR parsers, for SSID here and SN below, return null when not ready.
        if (notReady(null)) {
            return null;
        }
        return mDeviceManager.getSSIDFromQRCode(qrCode);
    }

    @Override
    public String getSNFromQRCode(String qrCode) {
        if (notReady(null)) {
            return null;
        }
        return mDeviceManager.getSNFromQRCode(qrCode);
    }

    @Override
    public void activeDeviceByQRCode(String qrCode, MSmartListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.activeDeviceByQRCode(qrCode, callback);
    }

    @Override
    public void add2GDeviceByQRCode(String qrCode, MSmartMapListener callback) {
        // Adding by QR code reports 1001 through the map listener when not ready.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.add2GDeviceByQRCode(qrCode, callback);
    }

    @Override
    public void getConfiguredDeviceList(MSmartListListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.getConfiguredDeviceList(callback);
    }

    @Override
    public void getAllDeviceList(MSmartListListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.getAllDeviceList(callback);
    }

    @Override
    public void getAllDeviceListFromLocal(MSmartListListener callback) {
        // Even the local-only device list needs an implementation; it answers 1001 before
        // initialize.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.getAllDeviceListFromLocal(callback);
    }

    @Override
    public String getDeviceNameBySSID(String ssid) {
        // Returns null when not ready, like the other string lookups by SSID.
        if (notReady(null)) {
            return null;
        }
        return mDeviceManager.getDeviceNameBySSID(ssid);
    }

    @Override
    public void getConfiguredDeviceBySSID(String ssid, MSmartMapListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.getConfiguredDeviceBySSID(ssid, callback);
    }

    @Override
    public void deleteDevice(String deviceId, MSmartListener callBack) {
        // Deleting and unbinding both report 1001 through their plain listener when not ready.
        if (notReady(callBack)) {
            return;
        }
        mDeviceManager.deleteDevice(deviceId, callBack);
    }

    @Override
    public void unbindUserDevice(String deviceId, MSmartListener callBack) {
        if (notReady(callBack)) {
            return;
        }
        mDeviceManager.unbindUserDevice(deviceId, callBack);
    }

    @Override
    public void getDeviceTypeName(String deviceType, MSmartListListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.getDeviceTypeName(deviceType, callback);
    }

    @Override
    public void configureDeviceToWifi(String routerSSID, String routerPwd, String capabilities, String deviceSSID, MSmartMapListener listener, MSmartStatusNotifyListener notifyListener) {
        // listener is checked, notifyListener is not; the two are forwarded in the same order as
        // received.
        if (notReady(listener)) {
            return;
        }
        mDeviceManager.configureDeviceToWifi(routerSSID, routerPwd, capabilities, deviceSSID, listener, notifyListener);
    }

    @Override
    public void configureMSCDeviceToWifi(String deviceSSID, String routerSSID, String password, String key, MSmartMapListener callback) {
        // MSC configuration forwards device SSID, router SSID, password and key in the same order.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.configureMSCDeviceToWifi(deviceSSID, routerSSID, password, key, callback);
    }

    @Override
    public void getDeviceOnlineStatus(String deviceId, MSmartMapListener callBack) {
        if (notReady(callBack)) {
            return;
        }
        mDeviceManager.getDeviceOnlineStatus(deviceId, callBack);
    }

    @Override
    public void modifyDeviceInfo(String deviceId, String deviceName, String deviceDescription, MSmartListener callBack) {
        if (notReady(callBack)) {
            return;
        }
        mDeviceManager.modifyDeviceInfo(deviceId, deviceName, deviceDescription, callBack);
    }

    @Override
    public String getDeviceTypeFromSSID(String ssid) {
        if (notReady(null)) {
            return null;
        }
        return mDeviceManager.getDeviceTypeFromSSID(ssid);
    }

    @Override
    public void startConfigureJDDevice(String routerSSID, String password, String deviceSSID, MSmartMapListener callback, MSmartStatusNotifyListener notifyListener) {
        // Same readiness rule as the direct-AP configure: only callback gets the error.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.startConfigureJDDevice(routerSSID, password, deviceSSID, callback, notifyListener);
    }

    @Override
    public void startConfigureJDDevice(String routerSSID, String password, String capabilities, String deviceSSID, MSmartMapListener callback, MSmartStatusNotifyListener notifyListener) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.startConfigureJDDevice(routerSSID, password, capabilities, deviceSSID, callback, notifyListener);
    }

    @Override
    public void stopConfigureJDDevice(MSmartListener callBack) {
        if (notReady(callBack)) {
            return;
        }
        mDeviceManager.stopConfigureJDDevice(callBack);
    }

    @Override
    public int getConfigureTypeByQRCode(String qrcode) {
        // Returns 1001, the same code listeners get as an error, in place of a configure type when
        // not ready.
        if (notReady(null)) {
            return 1001;
        }
        return mDeviceManager.getConfigureTypeByQRCode(qrcode);
    }

    @Override
    public void startSendMSC(String deviceSSID, String routerSSID, String password, String key, MSmartMapListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.startSendMSC(deviceSSID, routerSSID, password, key, callback);
    }

    @Override
    public void startSendMSC(String deviceSSID, String routerSSID, String password, String capabilities, String key, MSmartMapListener callback) {
        // The overload with capabilities differs only in that extra argument; readiness handling
        // is identical.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.startSendMSC(deviceSSID, routerSSID, password, capabilities, key, callback);
    }

    @Override
    public void startMscPacket(String routerSSID, String password, String key) {
        // startMscPacket has no callback, so a not-ready call only logs and returns.
        if (notReady(null)) {
            return;
        }
        mDeviceManager.startMscPacket(routerSSID, password, key);
    }

    @Override
    public void stopMscPacket() {
        // As with startMscPacket, stopping packets before initialize is silent apart from the log.
        if (notReady(null)) {
            return;
        }
        mDeviceManager.stopMscPacket();
    }

    @Override
    public void stopSendMSC(MSmartListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.stopSendMSC(callback);
    }

    @Override
    public void identifyByDevice(int timeout, String SN, MSmartMapListener callback, MSmartStatusNotifyListener notifyListener) {
        // Timeout comes first and SN second here, and both are forwarded in that order;
        // notifyListener is not told about the not-ready state.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.identifyByDevice(timeout, SN, callback, notifyListener);
    }

    @Override
    public void identifyBySDK(String SN, MSmartMapListener callback) {
        // SDK-side identification answers 1001 on its map listener when not ready.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.identifyBySDK(SN, callback);
    }

    @Override
    public void activeDeviceBySN(String SN, MSmartListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.activeDeviceBySN(SN, callback);
    }

    @Override
    public boolean is5GHzBand(int frequency) {
        // Returns false when not ready, whatever the frequency.
        if (notReady(null)) {
            return false;
        }
        return mDeviceManager.is5GHzBand(frequency);
    }

    @Override
    public void getDeviceSubType(String deviceSSID, MSmartMapListener callback) {
        // A subtype request before initialize gets 1001 on its map listener.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.getDeviceSubType(deviceSSID, callback);
    }

    @Override
    public void getDeviceBindInfo(String deviceId, MSmartMapListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.getDeviceBindInfo(deviceId, callback);
    }

    @Override
    public void requestShareDevice(String deviceId, String userId, MSmartListener callback) {
        // Both share requests, this one and responseShareDevice below, check only their single
        // listener.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.requestShareDevice(deviceId, userId, callback);
    }

    @Override
    public void responseShareDevice(String deviceId, String userId, boolean isAccept, MSmartListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.responseShareDevice(deviceId, userId, isAccept, callback);
    }

    @Override
    public void bindUserDevice(String deviceId, MSmartListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.bindUserDevice(deviceId, callback);
    }

    @Override
    public void bindUserDeviceBySn(String deviceSN, String devName, String devType, short devSubType, MSmartListener callback) {
        // devSubType is a short and is forwarded without widening or range checks.
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.bindUserDeviceBySn(deviceSN, devName, devType, devSubType, callback);
    }

    @Override
    public void shareDevice(String userId, String deviceId, MSmartListener listener) {
        // Argument order here is userId then deviceId, unlike requestShareDevice; both are
        // forwarded as received.
        if (notReady(listener)) {
            return;
        }
        mDeviceManager.shareDevice(userId, deviceId, listener);
    }

    @Override
    public void responseOwnerShareDevice(String deviceId, String account, boolean isAccept, MSmartListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.responseOwnerShareDevice(deviceId, account, isAccept, callback);
    }

    @Override
    public void cancelShareDevice(String userId, String deviceId, MSmartListener callback) {
        if (notReady(callback)) {
            return;
        }
        mDeviceManager.cancelShareDevice(userId, deviceId, callback);
    }

    @Override
    public void getShareUserListByDeviceIds(List<String> deviceIdList, MSmartListListener listener) {
        // The caller's list object itself is handed to the implementation.
        if (notReady(listener)) {
            return;
        }
        mDeviceManager.getShareUserListByDeviceIds(deviceIdList, listener);
    }

    /**
     * True when there is no implementation: the call is logged and the listener gets 1001.
     */
    private boolean notReady(Object listener) {
        // A non-null field is the only condition for being ready; nothing checks the instance
        // further.
        if (mDeviceManager != null) {
            return false;
        }
        LogUtils.e(TAG, Code.getCodeMessage(1001));
        // Dispatches on runtime type in a fixed order, so an object implementing several listener
        // interfaces gets only the first matching onError, and a null listener fails every test
        // and is only logged.
        if (listener instanceof MSmartListener) {
            ((MSmartListener) listener).onError(1001, Code.getCodeMessage(1001));
        } else if (listener instanceof MSmartMapListener) {
            ((MSmartMapListener) listener).onError(1001, Code.getCodeMessage(1001));
        } else if (listener instanceof MSmartListListener) {
            ((MSmartListListener) listener).onError(1001, Code.getCodeMessage(1001));
        }
        // True means the caller must return at once and use its own fallback value.
        return true;
    }

    /**
     * Releases the implementation (its event subscriptions and configure managers) and drops it.
     */
    public void release() {
        // The release call happens only if the bound object is an IRelease; instanceof is false
        // for null, so release before initialize, or twice, just sets the field to null.
        if (mDeviceManager instanceof IRelease) {
            ((IRelease) mDeviceManager).release();
        }
        // Clearing the field makes every later call not ready until initialize runs again.
        mDeviceManager = null;
    }
}
