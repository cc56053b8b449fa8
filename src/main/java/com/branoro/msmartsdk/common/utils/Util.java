package com.branoro.msmartsdk.common.utils;

import com.branoro.ai.b2b.models.QRCodeManager;
import com.branoro.ai.b2b.utilitys.Utils;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.net.http.models.AddServiceInfoResult;
import com.branoro.msmartsdk.common.net.http.models.AppInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.AppUpdateCheckResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.AvatorUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.CheckElectronicBookByTypeResult;
import com.branoro.msmartsdk.common.net.http.models.CheckWifiUpdateResult;
import com.branoro.msmartsdk.common.net.http.models.GetCode;
import com.branoro.msmartsdk.common.net.http.models.GetCouponResult;
import com.branoro.msmartsdk.common.net.http.models.GetProductTypeResult;
import com.branoro.msmartsdk.common.net.http.models.GetRegionsResult;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoByPushId;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoDetailResult;
import com.branoro.msmartsdk.common.net.http.models.GetServiceInfoListResult;
import com.branoro.msmartsdk.common.net.http.models.ServiceItemGetResult;
import com.branoro.msmartsdk.common.net.http.models.ShareUserListGetResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginAppInfoResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdPluginUpdateCheckResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginAppInfoResult;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK helpers. The byte order of the LAN protocol is little-endian (low byte first). The byte, hex,
 * device-id, SSID and QR-code rules are the app's own (Utils, QRCodeManager), shared here.
 */
public class Util extends Utils {

    private static final String TAG = "Util";

    /** The cloud's AES-128 key for serial numbers, passwords and WAN frames is not in the tree. */
    private static final String AES_KEY_PLACEHOLDER = "AES_KEY_PLACEHOLDER";

    private static final String QR_MODE = "&mode=1";

    /** Extra SSID prefixes that also mark a device AP (set by enableSSIDFormatWithFormartArray). */
    private static String[] sFormatSsidArr = new String[0];

    /** Upper-case hex without separators, e.g. {0x5a, 0x01} gives "5A01". */
    public static String bytesToHexString2(byte[] bytes) {
        return bytesToUcHexString(bytes);
    }

    /** "0xAC" or "AC" gives (byte) 0xAC. */
    public static byte hexStringToByte(String hex) {
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        return (byte) Integer.parseInt(hex, 16);
    }

    /** Device type as the SDK's maps carry it, e.g. (byte) 0xAC gives "0xAC". */
    public static String convertDeviceTypeToString(byte type) {
        return "0x" + byteToUcHexString(type);
    }

    /** Comma-separated decimal values; unsigned gives 0..255, otherwise signed byte values. */
    public static String bytesToDecString(byte[] bytes, boolean unsigned) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(unsigned ? bytes[i] & 0xFF : bytes[i]);
        }
        return sb.toString();
    }

    /** Hex text of a push message; spaces and commas between the bytes are ignored. */
    public static byte[] hexPushStringToBytes(String hex) {
        return hexStringToBytes(hex.replaceAll("[\\s,]", ""));
    }

    /** BCD digits, high nibble first, e.g. {0x12, 0x34} gives "1234". */
    public static String bcd2Str(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append((b >> 4) & 0x0F).append(b & 0x0F);
        }
        return sb.toString();
    }

    public static int shortToInt(short value) {
        return value & 0xFFFF;
    }

    public static short intToShort(int value) {
        return (short) value;
    }

    public static String encodeSHA256(String data) {
        try {
            return bytesToHexString(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtils.e(TAG, "encodeSHA256 failed: " + e);
            return null;
        }
    }

    /** Login password. The tree shows no rule that sets it apart from encodeSHA256. */
    public static String encodeSHA256Ex(String password) {
        return encodeSHA256(password);
    }

    /** Login password with push token, already SHA-256 (PswEncode): SHA-256 of the login id (user/login/id/get) and it. */
    public static String encodePasswordAfterSHA256(String password) {
        return encodeSHA256(SharedPreferencesUtils.getParam(com.branoro.msmartsdk.openapi.MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_LOGIN_ID, "") + password);
    }

    /** AES-128/ECB/PKCS5 with the cloud key (the MD5 of the key text), as lower-case hex. */
    public static String encodeAES128(String data) {
        try {
            return bytesToHexString(aes(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtils.e(TAG, "encodeAES128 failed: " + e);
            return null;
        }
    }

    /** A password for the cloud to check against the stored hash: AES of its SHA-256. */
    public static String encodeAES128Ex(String password) {
        return encodeAES128(encodeSHA256(password));
    }

    /** Reverse of encodeAES128; null when the text is not a valid cipher text. */
    public static String decodeAES128(String hex) {
        try {
            return new String(aes(Cipher.DECRYPT_MODE, hexStringToBytes(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e(TAG, "decodeAES128 failed: " + e);
            return null;
        }
    }

    private static byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("MD5").digest(AES_KEY_PLACEHOLDER.getBytes(StandardCharsets.UTF_8));
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /** The AP name of a device: "midea_" + type in hex + "_" + the last 4 characters of its SN. */
    public static String getSSIDFromSN(String sn, byte type) {
        if (sn == null || sn.length() < 4) {
            return null;
        }
        return "midea_" + byteToHexString(type) + "_" + sn.substring(sn.length() - 4);
    }

    public static void setFormatSsidArr(String[] formatArr) {
        sFormatSsidArr = formatArr == null ? new String[0] : formatArr;
    }

    /** A device AP: "midea_XX_YYYY" (XX the type in hex), or an SSID starting with a set format. */
    public static boolean isMideaDevice(String ssid) {
        if (Utils.isMideaDevice(ssid)) {
            return true;
        }
        for (String format : sFormatSsidArr) {
            if (ssid != null && format != null && !format.isEmpty() && ssid.startsWith(format)) {
                return true;
            }
        }
        return false;
    }

    /** The QR code without a trailing "&mode=1" (any case). */
    public static String getQRCodeWithoutMode(String qrCode) {
        return qrCode.toLowerCase().endsWith(QR_MODE) ? qrCode.substring(0, qrCode.length() - QR_MODE.length()) : qrCode;
    }

    public static boolean isQRCodeValid(String qrCode) {
        return new QRCodeManager().checkValid(qrCode);
    }

    public static boolean isJDQRCode(String qrCode) {
        return new QRCodeManager().isJDQRCode(qrCode);
    }

    /** A code ending in "&mode=1" is for the MSC (sound-wave) configuration. */
    public static boolean isQRCodeMSC(String qrCode) {
        return isMSCDeviceFromQRCode(qrCode);
    }

    /** "a=1&b=2" gives {"a":"1","b":"2"}. */
    public static JSONObject appendStringToJsonObject(String data) {
        JSONObject json = new JSONObject();
        for (String pair : data.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    json.put(pair.substring(0, eq), pair.substring(eq + 1));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "appendStringToJsonObject failed: " + e);
                }
            }
        }
        return json;
    }

    /** {"a":"1","b":2} gives "a=1&b=2", the query form of a request. */
    public static String jsonObjectToAppendString(JSONObject json) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(json.opt(key));
        }
        return sb.toString();
    }

    /** A Wi-Fi scan entry as the app reads it: SSID, BSSID, capabilities, level, frequency. */
    public static Map<String, Object> convertScanResultToMap(ScanResult scanResult) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("SSID", scanResult.SSID);
        map.put("BSSID", scanResult.BSSID);
        map.put("capabilities", scanResult.capabilities);
        map.put("level", scanResult.level);
        map.put("frequency", scanResult.frequency);
        return map;
    }

    /** The result of connecting to an AP: "ssid" and "capabilities". */
    public static Map<String, Object> convertScanResultBundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ssid", bundle.getString("ssid"));
        map.put("capabilities", bundle.getString("capabilities"));
        return map;
    }

    /**
     * The access token reply (access/getToken). It is parsed as a raw BaseResult, so its result is
     * the JSON object as a map; its fields ("token", ...) become the map.
     */
    public static Map<String, Object> convertGetTokenResultToMap(BaseResult<?> response) {
        Map<String, Object> map = new HashMap<String, Object>();
        Object result = response.getResult();
        if (result instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) result).entrySet()) {
                map.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return map;
    }

    // ---- maps the managers hand to the app (keys as the app reads them)

    /** A device: deviceID (decimal id), deviceName, deviceType ("0xAC"), deviceSubType (Short),
     * deviceSSID, SN, isAdded, isActivated, isOnline, and its LAN address and identification. */
    public static Map<String, Object> convertDataDeviceToMap(DataDevice device, boolean isAdded) {
        Map<String, Object> map = new ConvertDataDeviceToMap()
                .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_ID, device.getDecDeviceId())
                .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_NAME, device.getName())
                .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_TYPE, convertDeviceTypeToString(device.getType()))
                .put(ConvertDataDeviceToMap.DataDeviceFiled.DEVICE_SUB_TYPE, device.getSubType())
                .put(ConvertDataDeviceToMap.DataDeviceFiled.SSID, device.getSSID())
                .put(ConvertDataDeviceToMap.DataDeviceFiled.SN, device.getSN())
                .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ADDED, isAdded)
                .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ACTIVATED, device.isActivated())
                .put(ConvertDataDeviceToMap.DataDeviceFiled.IS_ONLINE, device.isOnline())
                .build();
        map.put("ip", device.getIP());
        map.put("port", device.getPort());
        map.put("protocolVersion", device.getProtocolVersion());
        map.put("identificationType", device.getIdentificationType());
        map.put("timeout", device.getIdentificationTimeOut());
        return map;
    }

    /** A device of the user: the device map plus bindUserId, userNickName (of the binder) and familyId. */
    public static Map<String, Object> convertDataUserDeviceToMap(DataDevice device, boolean isAdded) {
        Map<String, Object> map = convertDataDeviceToMap(device, isAdded);
        map.put("bindUserId", device.getBindUserId() == null ? "" : device.getBindUserId());
        map.put("userNickName", device.getBindUserNickName());
        map.put("familyId", device.getFamilyId());
        return map;
    }

    /** A device of a home: the device map plus familyId. */
    public static Map<String, Object> convertDataFamilyDeviceToMap(DataDevice device, boolean isAdded) {
        Map<String, Object> map = convertDataDeviceToMap(device, isAdded);
        map.put("familyId", device.getFamilyId());
        return map;
    }

    /** A device found on the LAN; isAdded tells whether the user already has it. */
    public static Map<String, Object> convertUserScanDeviceResultToMap(DataDevice device, boolean isAdded) {
        return convertDataUserDeviceToMap(device, isAdded);
    }

    /** Cloud record of a device and of the user it is bound to. */
    public static Map<String, Object> convertDeviceBindInfoToMap(ApplianceInfoGetResult info, boolean isAdded) {
        Map<String, Object> map = convertDataDeviceToMap(info.getDevice(), isAdded);
        map.put("bindUserId", info.getUserId());
        map.put("userAccount", info.getUserAccount());
        map.put("userNickName", info.getUserName());
        map.put("familyId", info.getHomeId());
        return map;
    }

    public static Map<String, Object> convertDeviceTypeNameToMap(DeviceTypeName typeName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deviceType", convertDeviceTypeToString(typeName.getDevice_type()));
        map.put("chs", typeName.getDevice_chs_name());
        map.put("eng", typeName.getDevice_eng_name());
        return map;
    }

    /** A user a device is shared with; every value is text ("" when absent). */
    public static Map<String, Object> convertShareUserToMap(ShareUserListGetResult.Container container) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deviceID", text(container.getApplianceId()));
        map.put("userId", text(container.getId()));
        map.put("userNickName", text(container.getNickname()));
        map.put("userEmail", text(container.getEmail()));
        map.put("userPhone", text(container.getMobile()));
        return map;
    }

    public static Map<String, Object> convertLoginAppInfoToMap(UserLoginAppInfoResult result) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", String.valueOf(result.getUserId()));
        map.put("userNickName", text(result.getNickname()));
        map.put("userEmail", text(result.getEmail()));
        map.put("userMobile", text(result.getMobile()));
        map.put("loginAccount", TextUtils.isEmpty(result.getMobile()) ? text(result.getEmail()) : result.getMobile());
        map.put("versionCode", text(result.getVersionCode()));
        return map;
    }

    /** Third-party login: the account is the third party's open id. */
    public static Map<String, Object> convertThirdLoginToMap(String accessToken, String openId, ThirdLoginResult result) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", String.valueOf(result.getUserId()));
        map.put("userNickName", text(result.getNickName()));
        map.put("userEmail", text(result.getEmail()));
        map.put("loginAccount", text(openId));
        map.put("accessToken", accessToken);
        return map;
    }

    public static Map<String, Object> convertThirdLoginAppInfoToMap(String accessToken, String openId, ThirdLoginAppInfoResult result) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", String.valueOf(result.getUserId()));
        map.put("userNickName", text(result.getNickName()));
        map.put("userEmail", text(result.getEmail()));
        map.put("loginAccount", text(openId));
        map.put("accessToken", accessToken);
        return map;
    }

    public static Map<String, Object> convertUserInfoGetResultToMap(UserInfoGetResult result) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", String.valueOf(result.getId()));
        map.put("loginAccount", text(result.getLoginAccount()));
        map.put("userNickName", text(result.getNickname()));
        map.put("userEmail", text(result.getEmail()));
        map.put("userMobile", text(result.getMobile()));
        map.put("userSex", text(result.getSex()));
        map.put("userAge", text(result.getAge()));
        map.put("userAddress", text(result.getAddress()));
        map.put("userPhone", text(result.getPhone()));
        map.put("userSignature", text(result.getSignature()));
        map.put("userPicUrl", text(result.getProfilePicUrl()));
        return map;
    }

    public static Map<String, Object> convertAppInfoToMap(AppInfoGetResult result) {
        return versionMap(result.getAppType(), result.getVersionCode(), result.getUrl(), result.getDes(),
                result.getPackageSize(), result.getUpdateTime(), "", "");
    }

    public static Map<String, Object> convertAppUpdateInfoToMap(AppUpdateCheckResult.Container c) {
        return versionMap(c.getAppType(), c.getVersionCode(), c.getUrl(), c.getDes(), c.getPackageSize(),
                c.getUpdateTime(), c.getConfigPurge(), c.getImposed());
    }

    public static Map<String, Object> convertThirdPluginUpdateInfoToMap(ThirdPluginUpdateCheckResult.Container c) {
        return versionMap(c.getAppType(), c.getVersionCode(), c.getUrl(), c.getDes(), c.getPackageSize(),
                c.getUpdateTime(), c.getConfigPurge(), c.getImposed());
    }

    public static Map<String, Object> convertAppToBaseInfoToMap(AppToBaseDataTransmitResult result) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("returnData", result == null ? "" : result.getReturnData());
        return map;
    }

    public static Map<String, Object> convertAvatorUpLoadToMap(AvatorUpdateResult result) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("profilePicUrl", result.getProfilePicUrl());
        return map;
    }

    /** Wi-Fi firmware check: wifiUpdateInfo (the 27 comma-separated fields), url, des. */
    public static Map<String, Object> convertCheckWifiUpdateInfoToMap(CheckWifiUpdateResult result) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("wifiUpdateInfo", result.getWifiVersion());
        map.put("url", result.getUrl());
        map.put("des", result.getDes());
        return map;
    }

    public static Map<String, Object> convertCheckBookByTypeToMap(CheckElectronicBookByTypeResult.Container c) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", c.getType());
        map.put("name", c.getName());
        map.put("url", c.getUrl());
        map.put("picUrl", c.getPicUrl());
        return map;
    }

    public static Map<String, Object> convertDeviceTypePullRefreshListToMap(CheckElectronicBookByTypeResult.Container c) {
        return convertCheckBookByTypeToMap(c);
    }

    public static Map<String, Object> convertRegionsToMap(GetRegionsResult.Container c) {
        return idName(c.getId(), c.getName());
    }

    public static Map<String, Object> convertProductTypeToMap(GetProductTypeResult.Container c) {
        return idName(c.getId(), c.getName());
    }

    public static Map<String, Object> convertServiceItemToMap(ServiceItemGetResult.Container c) {
        return idName(c.getId(), c.getName());
    }

    public static Map<String, Object> convertAddServiceInfoToMap(AddServiceInfoResult result) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("infoRecordId", result.getId());
        return map;
    }

    public static Map<String, Object> convertServiceInfoDetailToMap(GetServiceInfoDetailResult r) {
        return serviceMap(r.getId(), r.getServiceItem(), r.getProductType(), r.getName(), r.getMobile(),
                r.getAddress(), r.getStatus(), r.getCreateTime());
    }

    public static Map<String, Object> convertServiceInfoByPushIdToMap(GetServiceInfoByPushId r) {
        return serviceMap(r.getId(), r.getServiceItem(), r.getProductType(), r.getName(), r.getMobile(),
                r.getAddress(), r.getStatus(), r.getCreateTime());
    }

    /** The records under "list". */
    public static Map<String, Object> convertServiceInfoListToMap(GetServiceInfoListResult result) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (result.getList() != null) {
            for (GetServiceInfoDetailResult r : result.getList()) {
                list.add(convertServiceInfoDetailToMap(r));
            }
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("list", list);
        return map;
    }

    public static Map<String, Object> convertGetCodeResultToMap(GetCode result) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", result.getCode());
        return map;
    }

    /** A coupon reply (a raw BaseResult): its result fields, and couponMsg, the result as JSON text. */
    public static Map<String, Object> convertGetCouponResultToMap(GetCouponResult result) {
        Map<String, Object> map = convertGetTokenResultToMap(result);
        map.put("couponMsg", result.getResult() == null ? "" : new Gson().toJson(result.getResult()));
        return map;
    }

    private static Map<String, Object> versionMap(String type, String versionCode, String url, String des,
                                                  String packageSize, String updateTime, String configPurge, String imposed) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deviceType", text(type));
        map.put("versionCode", text(versionCode));
        map.put("url", text(url));
        map.put("des", text(des));
        map.put("packageSize", text(packageSize));
        map.put("updateTime", text(updateTime));
        map.put("configPurge", text(configPurge));
        map.put("imposed", text(imposed));
        return map;
    }

    private static Map<String, Object> serviceMap(String id, String serviceItem, String productType, String name,
                                                  String mobile, String address, String status, String createTime) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("infoRecordId", id);
        map.put("serviceItem", serviceItem);
        map.put("productType", productType);
        map.put("customerName", name);
        map.put("phone", mobile);
        map.put("address", address);
        map.put("status", status);
        map.put("createTime", createTime);
        return map;
    }

    private static Map<String, Object> idName(String id, String name) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("name", name);
        return map;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** A null callback is skipped: reset(null) and release() pass none (TcpManager, the add-device managers). */
    public static <T> void callOnSuccess(RequestCallback<T> callback, T result) {
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    public static void callOnFailure(RequestCallback<?> callback, MSmartError error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    public static void callOnFailure(RequestCallback<?> callback, int errorCode) {
        callOnFailure(callback, new MSmartError(errorCode));
    }

    public static void callOnFailure(MSmartMapListener listener, int errorCode) {
        listener.onError(errorCode, Code.getCodeMessage(errorCode));
    }

    public static void callOnFailure(MSmartMapListener listener, MSmartError error) {
        listener.onError(error.getErrorCode(), error.getErrorMsg());
    }

    public static void callOnFailure(MSmartListener listener, MSmartError error) {
        listener.onError(error.getErrorCode(), error.getErrorMsg());
    }

    public static void callOnFailure(MSmartListListener listener, MSmartError error) {
        listener.onError(error.getErrorCode(), error.getErrorMsg());
    }

    /** Reports a failed send to the registered data listener, if any. */
    public static void callOnFailureTransportData(MSmartTransportDataListener listener, Map<String, Object> errorMap) {
        if (listener != null) {
            listener.onFailure(errorMap);
        }
    }

    /** The failure map of a send: device id, message id, error code and message. */
    public static Map<String, Object> getErrorMap(String deviceId, short messageId, MSmartError error) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Code.BUNDLE_KEY_DEVICE_ID, deviceId);
        map.put(Code.BUNDLE_KEY_MESSAGE_ID, messageId);
        map.put(Code.BUNDLE_KEY_ERROR_CODE, error.getErrorCode());
        map.put(Code.BUNDLE_KEY_ERROR_MSG, error.getErrorMsg());
        return map;
    }

    /**
     * Builds the "ZZ" frame of a message with SecurityUtils: the hex device id is passed on as the
     * decimal id SecurityUtils takes. isLan: a LAN frame, with the MD5 trailer (every caller asks
     * for one).
     */
    public static byte[] parcel(DataMessageAppliances data, boolean isLan) {
        return new SecurityUtils().getLanEncrypt(hexToDecString(data.mDeviceID), data.mMessageType,
                (short) data.mMessageId, new BodyManager().parcel(data));
    }

    /** Reads a received "ZZ" frame into a message with a typed body; null if it is not one. */
    public static DataMessageAppliances parse(byte[] bytes) {
        return new SecurityUtils().getLanDecrypt(bytes);
    }
}
