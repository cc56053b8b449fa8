/*
 * Supplies the session keys used to talk to devices over UDP and TCP, and fetches per-device token
 * material from a cloud endpoint. UDP keys are read from the SstDevice that SstDeviceManager finds
 * for an IP; if it has none, udpKa negotiates one. TCP keys are first looked up in tcpKeyList by
 * socket hash code, and tcpKa negotiates one only if nothing is found. For both protocols,
 * device.isGotR3() picks the agreement overload: the token-based one when true, and the one taking
 * wifiInfo when false, so setWifi should be called before that path is used. A successful cloud
 * response is parsed by str2Json, which writes k1, token and UDP key id into the device and sets
 * gotR3 to true, so later agreements take the token path.
 */
package com.branoro.msmartsdk.common.net.secsmarts.keymanager;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.ApplianceActiveResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.keyagreement.SstTcpKeyAgreement;
import com.branoro.msmartsdk.common.net.secsmarts.keyagreement.SstUdpKeyAgreement;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstSocket;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstHttpRequest;
import com.branoro.msmartsdk.common.net.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 管理key的获取、复用、清除
 */
public enum SstKeyManager implements Serializable {
    /**
     * The single enum constant holds all state below, so every caller shares one wifi info, one
     * pair of agreement helpers and one TCP key cache.
     */
    INSTANCE;

    /**
     * Stays null until setWifi is called, and is passed to the agreement helpers only for devices
     * that have not yet got R3.
     */
    private SstWifiInfo wifiInfo;       //wifi信息
    /**
     * Shared UDP agreement helper, used only from doKeyAgreementWithDevice.
     */
    private SstUdpKeyAgreement udpKa = new SstUdpKeyAgreement();

    /**
     * Shared TCP agreement helper, used only from getKeyByTcpSocket.
     */
    private SstTcpKeyAgreement tcpKa = new SstTcpKeyAgreement();

    //保存<Socket, tcpKey>对，方便下次使用时，不用重新协商
    private ConcurrentHashMap<Integer, String> tcpKeyList = new ConcurrentHashMap<Integer, String>();


    /**
     * Plain replacement with no checks, so a later call overwrites the wifi info for all following
     * agreements.
     */
    public void setWifi(SstWifiInfo wifi) {
        wifiInfo = wifi;
    }


    /**
     * 安全校验，用于udp设备发现和udp数据传输
     *
     * @param ip   ip地址
     * @param port 端口
     * @return 返回密钥
     * @throws SstException
     */
    public String getKeyByUdpIpAndPort(String ip, int port) throws SstException {

        String key;
        // A null ip throws here rather than returning null; port 0 is accepted and only negative
        // ports are rejected.
        if (ip.isEmpty() || port < 0) {
            LogUtils.e("Error: ip.isEmpty() || port < 0 ");
            key = null;
        } else {
            //1、如果在设备管理器中存有，直接返回
            SstDevice device = SstDeviceManager.INSTANCE.getDeviceByIp(ip);

            // getUdpKey is called directly on the lookup result, so the device manager must
            // already know a device for this IP.
            key = device.getUdpKey();
            //2、再尝试产生密钥
            if (null == key) {
                // Agreement runs only when the device holds no UDP key yet; an existing key is
                // returned unchanged.
                key = doKeyAgreementWithDevice(device, port);
            }
        }
        // Null when the ip or port was rejected, otherwise whatever the device held or the
        // agreement produced.
        return key;
    }


    /**
     * tcp连接安全校验
     *
     * @param tcpSocket 对应的tcp socket
     * @return 返回密钥
     * @throws SstException
     */
    public String getKeyByTcpSocket(SstSocket tcpSocket, int debug) throws SstException {
        // The remote address of the socket is the key used to find the matching device.
        String ip = tcpSocket.getInetAddress().getHostAddress();
        String key = null;
        //1、如果已保存该socket的密钥，直接使用
        int socketHash = tcpSocket.hashCode();
        LogUtils.d("getKeyByTcpSocket socketHash = " + socketHash + " keyList size:" + tcpKeyList.size() + " debug:" + debug);
        // The Integer key is unboxed for the == test, so this scan gives the same result as a
        // direct lookup by socketHash.
        for (Integer hashCode : tcpKeyList.keySet()) {
            LogUtils.d("getKeyByTcpSocket hashCode = " + hashCode);
            if (hashCode == socketHash) {
                key = tcpKeyList.get(hashCode);
                LogUtils.d("hashCode" + hashCode + "got key from tcpKeyList");
            }
        }
        SstDevice device = SstDeviceManager.INSTANCE.getDeviceByIp(ip);
        // The device is dereferenced here even when a cached key was found, so the IP lookup must
        // succeed on every call.
        LogUtils.d("getKeyByTcpSocket device : " + device + " isGotR3:" + device.isGotR3());
        //2、再尝试产生密钥
        if (null == key) {
            // Devices that already hold cloud token data negotiate with it; otherwise the wifi
            // info set through setWifi is used.
            if (device.isGotR3()) {
                key = tcpKa.doKeyAgree(device, tcpSocket);
            } else {
                key = tcpKa.doKeyAgree(wifiInfo, device, tcpSocket);
            }

        }
        return key;
    }


    /**
     * 根据设备是否已获取token，协商udp密钥
     *
     * @param port 端口
     * @return 密钥
     */
    private String doKeyAgreementWithDevice(SstDevice device, int port) throws SstException {

        String key = null;
        // A null device or a negative port skips agreement and yields null.
        if (device != null && port >= 0) {
            if (device.isGotR3()) {
                LogUtils.d("isGotR3 = true, 通过token秘钥协商");
                key = udpKa.doKeyAgree(device, port);
            } else {
                LogUtils.d("isGotR3 = false, 通过默认秘钥协商");
                key = udpKa.doKeyAgree(wifiInfo, device, port);
            }
        }
        return key;
    }

    /**
     * 传入deviceId，生成udpKeyId
     */
    public static String deviceIdToUdpKeyId(String deviceId) {
        // getBytes uses the platform default charset, so the hash input depends on it for
        // non-ASCII ids.
        byte[] deivceIdbyte = deviceId.getBytes();
        byte hash[] = null;
        try {
            // If hashing fails, the exception is only printed and hash stays null, so the
            // copyOfRange below throws a NullPointerException.
            hash = SstAlgorithmHash.computeHash(deivceIdbyte);
        } catch (SstException e) {
            e.printStackTrace();
        }

        //截取hash前16个字节
        byte[] front = Arrays.copyOfRange(hash, 0, 16);
        //截取hash后16个字节
        byte[] last = Arrays.copyOfRange(hash, 16, 32);

        //生成前16个字节和后16个字节的并集。即为UdpKeyId。
        byte[] UdpKeyIdbyte = SstUtil.oR(front, last);

        // The combined bytes are returned as a hex string.
        return SstUtil.bytesToHexString(UdpKeyIdbyte);
    }

    /**
     * 从APP云或SDK拉取最新的数据，并直接存入Device对象
     */
    public static boolean getTokenAndK1FromCloud(String sessionId, SstDevice device) throws SstException {
        boolean ret = true;

        // A missing session id throws SstException(22223), while a missing device, serial number
        // or UDP key id only returns false.
        if (sessionId == null || sessionId.isEmpty()) {
            throw new SstException(22223);
        }

        LogUtils.d("sstwzs", "getTokenAndK1FromCloud device:" + device);
        if (device != null) {
            LogUtils.d("sstwzs", "getTokenAndK1FromCloud sn:" + device.getSn() + " udpkey:" + device.getUpdKeyID());
        }

        // The serial number must be non-empty even though only the UDP key id is sent in the
        // request.
        if (device != null && device.getSn() != null && !device.getSn().isEmpty() && device.getUpdKeyID() != null && !device.getUpdKeyID().isEmpty()) {
            // In this branch the result is true whatever the server answers; a failed or
            // unparsable response does not reach the return value.
            ret = sendToCloudBySDK(sessionId, device);
        } else {
            LogUtils.d("getTokenAndK1FromCloud get empty paramters");
            ret = false;
        }

        return ret;
    }


    /**
     * 通过配置中的云地址和证书请求token
     */
    private static boolean sendToCloud(final String sessionId, final SstDevice device) throws SstException {
        boolean ret = true;

        if (sessionId == null || sessionId.isEmpty() || device == null || device.getSn() == null || device.getSn().isEmpty() || device.getUpdKeyID() == null || device.getUpdKeyID().isEmpty()) {
            LogUtils.e("sessionId == null || sessionId.isEmpty() || udpKeyIdS.isEmpty()");
            ret = false;
        } else {

            //获取配置信息
            Properties props = SstGetCloudUrlUtils.getCloudUrlProperties();
            //sdk地址可更改，根据properties
            String url = props.getProperty("CloudUrl") + "?sessionid=" + sessionId + "&udpid=" + device.getUpdKeyID();
            // The certificate alias and file name come from the same properties as the cloud URL.
            String certificateAlias = props.getProperty("certificateAlias");
            String certificateFileStr = props.getProperty("certificateFileName");
            LogUtils.d("sstwzs", "sendToCloud url:" + url);
            InputStream inputStream = null;
            try {
                // The certificate is read from the classpath under /assets/ and closed in the
                // finally block below.
                inputStream = SstKeyManager.class.getResourceAsStream("/assets/" + certificateFileStr);
                // Parsing happens in the callback, and the boolean from str2Json is not passed
                // back to the caller.
                SstHttpRequest.post(inputStream, certificateAlias, url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                        String rtnMsg = new String(result);
                        try {
                            str2Json(device, rtnMsg);
                        } catch (Exception e) {
                            LogUtils.e("error", "error=" + e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        String errorMsg = "onFailure:" + e;
                        LogUtils.e("onFailure", statusCode + "," + errorMsg);
                    }
                });

            } catch (Exception e) {
                // Exceptions from setting up the request are only logged, so ret stays true.
                LogUtils.e("error", "error=" + e);
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return ret;
    }


    private static boolean sendToCloudBySDK(final String sessionId, final SstDevice device) throws SstException {
        boolean ret = true;

        if (sessionId == null || sessionId.isEmpty() || device == null || device.getSn() == null || device.getSn().isEmpty() || device.getUpdKeyID() == null || device.getUpdKeyID().isEmpty()) {
            LogUtils.e("sessionId == null || sessionId.isEmpty() || udpKeyIdS.isEmpty()");
            ret = false;
        } else {

            // The token request body is built from the device's UDP key id alone.
            DeviceRequest mDeviceRequest = new DeviceRequest();

            // The response is typed as BaseResult<ApplianceActiveResult>, but onSuccess re-parses
            // the raw JSON with str2Json instead of using the typed object.
            SyncClient.post(Urls.command_appliance_get_token, mDeviceRequest.getToken(device.getUpdKeyID()), new BaseJsonHttpResponseHandler<ApplianceActiveResult>(new TypeToken<BaseResult<ApplianceActiveResult>>() {
            }.getType()) {
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<ApplianceActiveResult> response) {
                    try {
                        str2Json(device, rawJsonResponse);
                    } catch (Exception e) {
                        LogUtils.e("error", "error=" + e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(MSmartError error) {
                    // On failure the device is left unchanged, so isGotR3 keeps its previous value
                    // and agreements keep the wifi-info path.
                    LogUtils.e("jdoe", "iot/secure/getToken end, Get Token failed:  =" + error.getErrorCode() + "   msg = " + error.getErrorMsg());

                }
            });
        }

        return ret;
    }

    /**
     * 尝试解析返回的消息，正确则存入device
     *
     * @param serverMsg
     */
    private static boolean str2Json(SstDevice device, String serverMsg) throws SstException {
        // False is returned for an empty message or a non-"0" errorCode; malformed JSON throws
        // SstException(100) instead.
        boolean ret = true;

        if (serverMsg == null || serverMsg.isEmpty()) {
            LogUtils.e("sessionId == null || sessionId.isEmpty() || udpKeyIdS.isEmpty()");
            ret = false;
        } else {
            try {
                JSONObject object = new JSONObject(serverMsg);

                // getString throws if errorCode is missing, which is turned into SstException(100)
                // by the outer catch.
                String erroCode = object
                        .getString("errorCode");

                if (erroCode != null && erroCode.equals("0")) {

                    JSONObject outoutResult = object.getJSONObject("result");

                    // Every entry is written into the same device, so with two entries the device
                    // ends up holding the second entry's key, token and udpId.
                    JSONArray array = outoutResult.getJSONArray("tokenlist");
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject resultJson = array.getJSONObject(i);

                            // A missing field throws JSONException and becomes SstException(100);
                            // entries before the failing one have already been applied to the
                            // device.
                            String udpKeyId = (String) resultJson.get("udpId");
                            String k1 = (String) resultJson.get("key");
                            String token = (String) resultJson.get("token");
                            LogUtils.d("sstwzs", "str2Json : udpKeyId:" + udpKeyId);

                            LogUtils.e("device is " + device);
                            if (device != null) {
                                LogUtils.i("(" + device.getIp() + ")Get token form cloud", udpKeyId);
                                device.setK1(k1);
                                device.setToken(token);
                                device.setUpdKeyID(udpKeyId);
                                // Setting gotR3 makes the next UDP or TCP agreement for this
                                // device use the token-based overload.
                                device.setGotR3(true);
                            } else {
                                LogUtils.e("device is null for", udpKeyId);
                            }
                        } catch (JSONException e) {
                            LogUtils.e("kagreement", "Json failed in SstGetKeyFromCloud" + e);
                            throw new SstException(100);
                        }
                    }
                } else {
                    LogUtils.e("str2Json", "从服务器获取token失败");
                    ret = false;
                }

            } catch (JSONException e) {
                throw new SstException(100);
            }
        }
        return ret;
    }


    /**
     * 保存tcp 连接
     *
     * @param socket : tcp 连接，保存作为KEY
     * @param tcpKey : 具体的tcp密钥
     */
    public void saveTcpKeyBySocket(SstSocket socket, String tcpKey) {
        // A null or empty key, or a null socket, is only logged and nothing is stored.
        if (tcpKey == null || tcpKey.isEmpty() || socket == null) {
            LogUtils.d("tcpKey == null || tcpKey.isEmpty() || socket == null");
        } else {
            // The entry is keyed by the socket's hash code, which is the same value
            // getKeyByTcpSocket compares against.
            Integer socketHash = socket.hashCode();
            LogUtils.d("保存秘钥soket = " + socketHash, "key saved");
            tcpKeyList.put(socketHash, tcpKey);
            // Both socket counters are set to -1 whenever a new key is stored.
            resetTcpCount(socket);
        }

    }

    private void resetTcpCount(SstSocket socket) {
        // The same reset is used when a key is saved and when a key is cleared.
        socket.setSendCount(-1);
        socket.setRecvCount(-1);
    }

    /**
     * 根据socket将其对应的密钥删除。通常在收到底层失败回调时
     *
     * @param socket 失败的socket
     */
    public void clearTcpKeyBySocket(SstSocket socket) {
        if (socket == null) {
            LogUtils.d("socket == null");
        } else {
            int socketHash = socket.hashCode();
            // ConcurrentHashMap allows removal while its key set is being iterated, so this loop
            // does not throw ConcurrentModificationException.
            for (Integer hashCode : tcpKeyList.keySet()) {
                LogUtils.d("clearTcpKeyBySocket hashCode = " + hashCode);
                if (hashCode == socketHash) {
                    // The counters are reset only when a cached entry matched this socket; an
                    // unknown socket is left untouched.
                    resetTcpCount(socket);
                    tcpKeyList.remove(hashCode);// 删除标识的对象
                }
            }
        }
    }
}
