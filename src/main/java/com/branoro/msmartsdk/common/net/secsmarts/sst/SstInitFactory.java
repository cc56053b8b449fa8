package com.branoro.msmartsdk.common.net.secsmarts.sst;

import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstWifiInfo;

import org.json.JSONException;

/**
 * Initialize ip, sn, deviceId and other attributes of specific device.
 *
 */
public enum SstInitFactory {
	/**
	 * Single shared instance; the session id it keeps is static, so every caller sees the value
	 * set last.
	 */
	INSTANCE;

	private static String sessionId = null;

	/**
	 * Set sessionId to this class and SstDeviceManager.
	 *
	 * @param sessionId sessionId
	 */
	public void setSessionId(String sessionId) {
		if ("".equals(sessionId) || null == sessionId) {
			throw new IllegalArgumentException("Invalid sessionID");
		}
		SstInitFactory.sessionId = sessionId;
		SstDeviceManager.INSTANCE.setSessionId(sessionId);
	}

	/**
	 * Set deviceID and sn to SstDeviceManager.
	 *
	 * @param deviceId deviceID
	 * @param sn       sn
	 */
	public void setDeviceIdAndSn(final String deviceId, final String sn) throws SstException, JSONException {
		// Does nothing until setSessionId has stored a session id; the values are dropped
		// silently, not kept for later.
		if (null != sessionId) {
			setSessionIdAndDeviceIdAndSn(sessionId, deviceId, sn);
		}
	}

	/**
	 * Set sessionID, deviceID and sn to SstDeviceManager.
	 *
	 * @param sessionID sessionID
	 * @param deviceId  deviceID
	 * @param sn        sn
	 */
	public void setSessionIdAndDeviceIdAndSn(String sessionID, String deviceId, String sn)
			throws SstException, JSONException {
		// Unlike setSessionId, this does not store the session id in this class, so
		// setDeviceIdAndSn still needs setSessionId first.
		if (null == sessionID || sessionID.isEmpty()) {
			throw new IllegalArgumentException("Invalid sessionID and deviceIDs");
		}
		if (null == sn || sn.isEmpty()) {
			throw new IllegalArgumentException("Invalid sn");
		}
		SstDeviceManager.INSTANCE.setSessionId(sessionID);
		// A null or empty deviceId still updates the session id but leaves sn and device id unset.
		if (null != deviceId && !deviceId.isEmpty()) {
			SstDeviceManager.INSTANCE.setSnAndDeviceId(sn, deviceId);
		}
	}

	/**
	 * Set wifi SSID and wifi password to SstKeyManager.
	 *
	 * @param ssid     SSID
	 * @param password wifi password
	 */
	public void setSSIDAndPassword(String ssid, String password) {
		if (null == ssid || ssid.isEmpty()) {
			throw new IllegalArgumentException("Invalid ssid");
		}
		// A null password becomes an empty string, so SstWifiInfo never receives null; the ssid
		// stays required.
		if (null == password || password.isEmpty()) {
			password = "";
		}
		SstWifiInfo sstWifiInfo = new SstWifiInfo(ssid, password);
		SstKeyManager.INSTANCE.setWifi(sstWifiInfo);
	}

	/**
	 * Set deviceID, mac, ip and sn to SstDeviceManager.
	 *
	 * @param deviceID deviceID
	 * @param mac      MAC
	 * @param ip       IP
	 * @param sn       sn
	 */
	public void setDeviceIdMacIpSn(final String deviceID, final String mac, final String ip, String sn)
			throws SstException {
		// All four values must be non-null and non-empty; one bad value rejects the whole call
		// before the device manager is touched.
		if (null == deviceID || null == mac || null == ip || null == sn ||
				"".equals(deviceID) || "".equals(mac) || "".equals(ip) || "".equals(sn)) {
			throw new IllegalArgumentException("Invalid deviceID mac or ip or sn");
		}
		SstDeviceManager.INSTANCE.setDeviceIdMacIpSn(deviceID, mac, ip, sn);
	}

	/**
	 * Set device status by SN.
	 *
	 * @param sn SN
	 * @param status device status
	 */
	public void setDeviceStatusBySn(String sn, int status) throws SstException {
		SstDeviceManager.INSTANCE.setDeviceStatusSn(sn, status);
	}

	/**
	 * Remove the device by sn and Ip
	 *
	 * @param sn sn
	 * @param ip IP
	 */
	public void removeDeviceBySnAndIp(String sn, String ip) {
		SstDeviceManager.INSTANCE.removeDeviceBySnAndIp(sn, ip);
	}
}
