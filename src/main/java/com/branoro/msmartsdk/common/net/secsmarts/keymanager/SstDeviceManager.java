/*
 * Keeps a process-wide synchronized list of SstDevice records and finds, creates, updates and
 * removes them by IP or serial number. The session ID must be set first, because the cloud token
 * fetch in setDeviceUdpKeyId passes it along. Device and key IDs reach a record through
 * setSnAndDeviceId or setDeviceIdMacIpSn. Compound operations lock the list itself so that look-up
 * and insert happen as one step. Lookups skip null entries and entries lacking the compared field.
 */
package com.branoro.msmartsdk.common.net.secsmarts.keymanager;

import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstSocket;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public enum SstDeviceManager {
    INSTANCE;

    private List<SstDevice> deviceList = null;
    private byte[] ZERO_UDPID = new byte[16];
    private String sessionID;
    /**
     * Read once from the system property msmart.device.ap.ip, with a fixed fallback; status 1
     * drops the record for the given sn at this address.
     */
    private final String DEFAULT_IP = System.getProperty("msmart.device.ap.ip", "192.168.1.1");

    SstDeviceManager() {
        deviceList = Collections.synchronizedList(new ArrayList<SstDevice>());
        ZERO_UDPID = new byte[16];
    }

    public void setSessionId(String sessionId) {
        sessionID = sessionId;
    }

    public SstDevice getDeviceByIp(String ip) {
        if (ip == null || ip.isEmpty()) {
            LogUtils.d("Ip is null");
            return null;
        }
        // Iterating a synchronizedList needs an explicit lock on the list, because the per-call
        // lock does not cover the whole loop.
        synchronized (deviceList) {
            for (SstDevice device : deviceList) {
                if (device != null && device.getIp() != null && ip.equals(device.getIp())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * 按IP添加设备，已存在则返回已有设备
     * @return SstDevice
     */
    public SstDevice addDeviceByIp(String ip) {
        SstDevice ret = null;
        LogUtils.d("sstwzs","addDeviceByIp ip:" + ip);
        if (ip == null || ip.isEmpty()) {
            LogUtils.d("Ip is null");
            return null;
        }

        // The lock is reentrant, so getDeviceByIp and addDevice re-enter it, and two threads
        // cannot both add a record for the same IP.
        synchronized (deviceList) {
            ret = getDeviceByIp(ip);
            if (ret == null) {
                ret = new SstDevice();
                ret.setIp(ip);
                addDevice(ret);
            }
        }
        return ret;
    }

    public SstDevice addDeviceBySn(String sn) {
        SstDevice ret = null;
        if (sn == null || sn.isEmpty()) {
            LogUtils.d("sn is null");
            return null;
        }
        synchronized (deviceList) {
            ret = getDeviceBySn(sn);
            if (ret == null) {
                ret = new SstDevice();
                ret.setSn(sn);
                addDevice(ret);
            }
        }
        return ret;
    }

    public void setDeviceStatusSn(String sn, int status) throws SstException {
        LogUtils.d("sstwzs","sn:" + sn + " status:" + status);
        if (sn == null || sn.isEmpty()) {
            throw new NullPointerException("Ip is null");
        }

        // Status 1 first drops the record matching this sn at DEFAULT_IP, so the lookup below may
        // build a fresh record with empty UDP state; status 0 keeps the existing record. Any other
        // value throws before anything changes.
        switch (status) {
            case 0:
                LogUtils.i("Set device status to " + status);
                break;
            case 1:
                LogUtils.i("Set device status to " + status);
                removeDeviceBySnAndIp(sn,DEFAULT_IP);
                break;
            default:
                throw new IllegalArgumentException("Unsupported device status");
        }
        SstDevice device = getDeviceBySn(sn);

        if(device == null){
            device = addDeviceBySn(sn);
        }

        device.setStatus(status);
    }

    public void setSnAndDeviceId(String sn, String deviceId) throws SstException, JSONException {
        // Without a session ID or device ID no cloud fetch can run, so the call returns without
        // doing anything; sn itself is not checked.
        if(sessionID == null || sessionID.isEmpty() || (deviceId == null || deviceId.isEmpty()) ){
            return;
        }
        SstDevice device = getDeviceBySn(sn);
        LogUtils.d("设置device sn = " + sn);
        if (device == null) {
            LogUtils.d("device == null sn =" + sn);
            device = new SstDevice();
            device.setSn(sn);
            this.addDevice(device);
        }

        String updKeyID = SstKeyManager.deviceIdToUdpKeyId(deviceId);
        // The hex key ID goes back to its bytes; setDeviceUdpKeyId hex-encodes them for the comparison.
        setDeviceUdpKeyId(device, SstUtil.hexStringToBytes(updKeyID));
    }

    public void clearDevice(SstDevice device){
        if(device == null){
            LogUtils.d("device == null");
            return;
        }
        LogUtils.d("sstwzs", "clearDevice ip:" + device.getIp());
        // -1 passes through setUdpCount's modulo unchanged, and the reset ring lets any next
        // counter other than 65535 pass checkIsUdpRepeat.
        device.setUdpCount(-1);
        device.setUdpKey(null);
        device.resetUdpCountArray();
    }

    public void clearDevice(SstDevice device, SstSocket socket){
        if (device == null) {
            LogUtils.d("device == null");
            return;
        }
        LogUtils.d("clearDevice socket = " + socket );
        // The TCP key tied to the socket is cleared before the device's UDP state.
        SstKeyManager.INSTANCE.clearTcpKeyBySocket(socket);
        clearDevice(device);
    }

    /**
     * A nonzero ID triggers a cloud fetch of token and k1 when it differs from the stored ID,
     * which is then replaced, or when it matches but isGotR3 is still false. A matching ID with
     * isGotR3 true does nothing. An ID equal to ZERO_UDPID only clears isGotR3 and keeps the
     * stored ID.
     */
    public void setDeviceUdpKeyId(SstDevice device, byte[] udpID) throws SstException {
        if(device == null){
            LogUtils.d("device == null");
            return;
        }
        String newUdpKeyID = SstUtil.bytesToHexString(udpID);
        if (!Arrays.equals(ZERO_UDPID, udpID)) {//新udpID不为00才进行认证
            boolean goToGet = false;
            if (newUdpKeyID.equals(device.getUpdKeyID())) {
                if (!device.isGotR3()) {
                    goToGet = true;
                }
            } else {
                device.setUpdKeyID(newUdpKeyID);
                goToGet = true;
            }
            if (goToGet) {
                SstKeyManager.getTokenAndK1FromCloud(sessionID,device);
            }
        } else {//新的为00
            device.setGotR3(false);//更新认证状态为false
        }
    }

    private SstDevice getDeviceBySn(String sn) {
        if (sn == null || sn.isEmpty()) {
            LogUtils.d("sn is null");
            return null;
        }
        LogUtils.d("sstwzs","getDeviceBySn sn:" + sn);
        synchronized (deviceList) {
            for (SstDevice device : deviceList) {
                if (device != null && device.getSn() != null && sn.equals(device.getSn())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * 通过deviceID MAC IP SN查找相关设备，更新MAC IP SN以及UDPKEY ID
     * @param deviceID
     * @param mac
     * @param ip
     * @param sn
     * @throws SstException
     */
    public void setDeviceIdMacIpSn(String deviceID, String mac, String ip, String sn) throws SstException {
        LogUtils.d("sstwzs","setDeviceIdMacIpSn deviceID:" + deviceID + " mac:" + mac + " ip:" + ip + " sn:" + sn);
        if (deviceID == null || mac == null || ip == null || sn == null ||
                "".equals(deviceID) || "".equals(mac) || "".equals(ip) || "".equals(sn))
        {
            throw new IllegalArgumentException("Invalid deviceID mac or ip or sn");
        }

        // When no record has this IP, any record carrying the same sn is dropped first so that the
        // sn does not end up on two records.
        SstDevice device = SstDeviceManager.INSTANCE.getDeviceByIp(ip);
        if (device == null) {
            removeDeviceBySn(sn);
            device = SstDeviceManager.INSTANCE.addDeviceByIp(ip);
        }

        // If mac, ip and sn all match already, the stored key ID is kept. Any difference
        // overwrites all three and derives a new key ID from deviceID without a cloud fetch.
        if (mac.equals(device.getMac()) && ip.equals(device.getIp()) && sn.equals(device.getSn())) {
            LogUtils.d("device.getMac()) && ip.equals(device.getIp())sn.equals(device.getSn())");
        } else {
            device.setMac(mac);
            device.setSn(sn);
            device.setIp(ip);
            device.setUpdKeyID(SstKeyManager.deviceIdToUdpKeyId(deviceID));
        }
    }

    /**
     * 如果存在ip地址和sn匹配的设备，移除此设备
     * @param sn
     * @param ip
     */
    public void removeDeviceBySnAndIp(String sn, String ip){
        if(sn == null || sn.isEmpty() || ip == null || ip.isEmpty()){
            LogUtils.d("sn 或者 ip 为空，无法移除设备");
            return;
        }

        LogUtils.d("移除设备 sn: " + sn + "ip: " + ip);
        synchronized (deviceList) {
            // Matches are gathered first and removed afterwards, because removing inside the
            // for-each would throw ConcurrentModificationException.
            List<SstDevice> toDelList = new ArrayList<>();
            for (SstDevice device : deviceList) {
                if (device != null && device.getSn() != null && sn.equals(device.getSn())
                        && ip.equals(device.getIp())) {
                    toDelList.add(device);
                }
            }
            deviceList.removeAll(toDelList);
        }
    }

    /**
     * 如果sn相等的设备存在，则移除此设备
     * @param sn
     */
    void removeDeviceBySn(String sn){
        if(sn == null || sn.isEmpty()){
            LogUtils.d("sn 无法移除设备");
        }

        LogUtils.d("移除设备 sn: " + sn);
        // For a null or empty sn getDeviceBySn returns null, so nothing is removed; otherwise only
        // the first record with this sn is removed.
        SstDevice device = getDeviceBySn(sn);
        if(device != null){
            LogUtils.d("移除设备 sn: " + device.getSn() + ", ip = " + device.getIp());
            synchronized (deviceList) {
                    deviceList.remove(device);
            }
        }
    }

    void addDevice(SstDevice sd){
        if (sd == null) {
            LogUtils.d("device is null, return");
        }

        synchronized (deviceList) {
            deviceList.add(sd);
        }
    }
}
