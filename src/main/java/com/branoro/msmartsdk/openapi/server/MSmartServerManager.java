/*
 * Contract for server calls covering the user profile and avatar, product codes, the push token,
 * Wi-Fi firmware checks, regions, manuals, device type lists and service requests. Every method
 * returns void. All but enableSSIDFormatWithFormartArray take a listener as their last argument,
 * of one of three listener types, which receives the outcome.
 */
package com.branoro.msmartsdk.openapi.server;

import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

/**
 * Server interface: user info, avatar, product code, Wi-Fi firmware update and customer service.
 */
public interface MSmartServerManager {

    void modifyUserInfo(String nickName, boolean sexIsBoy, String age, String address, String phone, String signature, MSmartListener listener);

    void uploadUserAvatar(String pic, MSmartMapListener listener);

    void uploadProductCode(String deviceSn, String productCode, MSmartListener listener);

    void updatePushToken(String pushToken, MSmartListener listener);

    void checkWifiUpdate(String wifiVersion, MSmartMapListener listener);

    void getRegions(String sparentRegId, int sclassifyCode, MSmartListListener listener);

    void checkElectronicBookByDeviceType(String deviceType, MSmartListListener listener);

    void getServiceItems(String productTypeId, MSmartListListener listener);

    void addServiceInfo(String customerName, String phone, String areaNum, String region, String regionStr, String address, String serviceType, String prodId, String serviceItem, String infoDesc, String pushId, MSmartMapListener listener);

    void getServiceInfoList(String phoneNum, String status, String pageNumber, String pageSize, MSmartMapListener listener);

    void getServiceInfoDetail(String serviceRecordId, MSmartMapListener listener);

    void getServiceInfoByPushId(String pushId, String token, MSmartMapListener listener);

    void getToken(MSmartMapListener listener);

    void getProductTypes(String serviceType, MSmartListListener listener);

    /**
     * A single call covers both answers: confirm true accepts the given package version and false
     * declines it.
     */
    void applianceUpdateConfirm(String applianceId, String newPackVersion, boolean confirm, MSmartListener listener);

    void getCode(String mobile, String token, MSmartMapListener listener);

    void getDeviceTypePullRefreshBoxList(MSmartListListener listener);

    /**
     * Takes an array of SSID format patterns and no listener, so this call reports nothing back.
     */
    void enableSSIDFormatWithFormartArray(String[] formatArray);

    void uploadGPSInfoWithDeviceId(String deviceId, Map<String, String> locationMap, MSmartListener listener);

}
