/*
 * Builds the form parameters for the SDK's cloud calls about devices, app updates, sharing and
 * customer service. Most methods follow one path. generateCommand adds the API version to the
 * command name. getBaseParamsIn, or getBaseParams for the two app-version lookups, seeds the
 * common fields. Each method then adds its own fields, and getRequestParams copies them into a
 * RequestParams while logging each one. Serial numbers and uploaded data pass through
 * Util.encodeAES128 before they are put. alpAirCheck and getB2bRequestParams leave this path: the
 * first signs its own query, and the second returns a query string instead of RequestParams.
 */
package com.branoro.msmartsdk.common.net.http;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.loopj.android.http.RequestParams;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceRequest extends MSmartAPI {

    /**
     * The only field added here is udpid, sent as given alongside the session-bearing base
     * parameters.
     */
    public RequestParams getToken(String udpId) {
        String command = generateCommand(Urls.command_appliance_get_token);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("udpid", udpId);
        return getRequestParams(params);
    }

    /**
     * Both serials are AES-encoded before sending. referSn comes from the device's own SN and
     * applianceSn from encryptSN as passed. modelNumber is the device sub-type run through
     * Util.shortToInt and written as decimal text.
     */
    public RequestParams mideaActivateDevice(String homeId, String encryptSN, DataDevice device) {
        String command = generateCommand(Urls.command_appliance_active);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("referSn", Util.encodeAES128(device.getSN()));
        params.put("applianceSn", Util.encodeAES128(encryptSN));
        params.put("homegroupId", homeId);
        params.put("applianceName", device.getName());
        params.put("applianceType", Util.convertDeviceTypeToString(device.getType()));
        params.put("modelNumber", String.valueOf(Util.shortToInt(device.getSubType())));
        return getRequestParams(params);
    }

    public RequestParams getApplianceListByHomeId(String homeId) {
        String command = generateCommand(Urls.command_appliance_list_get);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("homegroupId", homeId);
        return getRequestParams(params);
    }

    public RequestParams getAllApplianceList() {
        String command = generateCommand(Urls.command_appliance_home_list_get);
        MSmartParameters params = getBaseParamsIn(command);
        return getRequestParams(params);
    }

    public RequestParams deleteAppliance(String applianceId) {
        String command = generateCommand(Urls.command_appliance_delete);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceId", applianceId);
        return getRequestParams(params);
    }

    /**
     * appId and clientType come from the MSmartSDK singleton. appMainVersion is added only when it
     * is neither null nor empty, so in that case the server gets no key at all rather than a blank
     * one.
     */
    public RequestParams thirdPluginUpdateCheck(String appMainVersion) {
        String command = generateCommand(Urls.command_third_plugin_update_check);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        if (!TextUtils.isEmpty(appMainVersion)) {
            params.put("appMainVersion", appMainVersion);
        }
        return getRequestParams(params);
    }

    public RequestParams appUpdateCheck() {
        String command = generateCommand(Urls.command_appliance_update_check);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        return getRequestParams(params);
    }

    /**
     * applianceName is always put, while applianceDes is added only when non-empty, so an empty
     * description sends no applianceDes key.
     */
    public RequestParams modifyApplianceInfo(String applianceId, String applianceName, String applianceDes) {
        String command = generateCommand(Urls.command_appliance_info_modify);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceId", applianceId);
        params.put("applianceName", applianceName);
        if (!TextUtils.isEmpty(applianceDes)) {
            params.put("applianceDes", applianceDes);
        }
        return getRequestParams(params);
    }

    public RequestParams getAllApplianceType() {
        String command = generateCommand(Urls.command_appliance_manager_group_get);
        MSmartParameters params = getBaseParamsIn(command);
        // The filter is the literal text 0xFF, the same value getDeviceTypeList sends.
        params.put("applianceType", "0xFF");
        return getRequestParams(params);
    }

    /**
     * order is put exactly as given with no encoding, and funId is always the fixed text 0000.
     */
    public RequestParams applianceTransparentSend(String order, String applianceId) {
        String command = generateCommand(Urls.command_appliance_transparent_send);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceId", applianceId);
        params.put("funId", "0000");
        params.put("order", order);
        return getRequestParams(params);
    }

    public RequestParams applianceRegister(String qrUrl) {
        String command = generateCommand(Urls.command_appliance_register);
        MSmartParameters params = getBaseParamsIn(command);
        // The serial is pulled out of the scanned QR URL by Util.getSNFromQRCode, and whatever
        // that returns is AES-encoded as applianceSn.
        String sn = Util.getSNFromQRCode(qrUrl);
        params.put("applianceSn", Util.encodeAES128(sn));
        return getRequestParams(params);
    }

    public RequestParams appliancesInfoGet(String applianceId) {
        String command = generateCommand(Urls.command_appliance_info_bind_get);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceId", applianceId);
        return getRequestParams(params);
    }

    public RequestParams appliancesBatchInfoGet(List<String> applianceIds) {
        String command = generateCommand(Urls.command_appliance_batch_info_bind_get);
        MSmartParameters params = getBaseParamsIn(command);
        // The ids are joined with '-' and the trailing dash is cut off: ["a","b","c"] builds
        // "a-b-c-" and becomes "a-b-c". With an empty list id stays "", substring(0, -1) throws
        // StringIndexOutOfBoundsException, so callers must pass at least one id.
        String id = "";
        for (String value : applianceIds) {
            id += value + "-";
        }
        id = id.substring(0, id.length() - 1);
        params.put("applianceIds", id);
        return getRequestParams(params);
    }

    public RequestParams appToBaseDataTransmit(String proType, String queryUrl, String data) {
        String command = generateCommand(Urls.command_app_to_base);
        MSmartParameters params = getBaseParamsIn(command);
        // Only proType and the AES-encoded data are put here. queryUrl is not a field; it is
        // handed to getRequestParamsForAppToBase, which builds the map through
        // MSmartParameters.getParamsForAppToBase.
        params.put("proType", proType);			//上传数据类型
        String encodeData = Util.encodeAES128(data);
        params.put("data", encodeData);
        return getRequestParamsForAppToBase(params, queryUrl);
    }

    /**
     * Sends the same device fields as mideaActivateDevice, but without applianceSn and under the
     * home-bind command.
     */
    public RequestParams activateDeviceWithoutSN(String homeId, DataDevice device) {
        String command = generateCommand(Urls.command_appliance_home_bind);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("referSn", Util.encodeAES128(device.getSN()));
        params.put("homegroupId", homeId);
        params.put("applianceName", device.getName());
        params.put("applianceType", Util.convertDeviceTypeToString(device.getType()));
        params.put("modelNumber", String.valueOf(Util.shortToInt(device.getSubType())));
        return getRequestParams(params);
    }

    /**
     * 获取设备类型列表
     *
     * @return 云端http访问数据。
     */
    public RequestParams getDeviceTypeList() {
        String command = generateCommand(Urls.command_appliance_type_list_get);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceType", "0xFF");				//应用设备类型
        return getRequestParams(params);
    }

    /**
     * 获取用户的设备列表
     *
     * @return 云端http访问数据
     */
    public RequestParams getDeviceListByCurrentUser() {
        String command = generateCommand(Urls.command_appliance_user_list_get);
        MSmartParameters params = getBaseParamsIn(command);
        return getRequestParams(params);
    }

    /**
     * 获取设备绑定状态
     *
     * @param deviceSN 设备SN
     * @return 云端http访问数据
     */
    public RequestParams getDeviceBindStatus(String deviceSN, String applianceType) {
        String command = generateCommand(Urls.command_appliance_user_bind_status_get);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceType", applianceType);		//应用设备类型
        // Unlike the other serial fields in this class, deviceSN is sent as passed, without
        // Util.encodeAES128.
        params.put("applianceSn", deviceSN);                //设备SN
        return getRequestParams(params);
    }

    /**
     * 请求分享设备
     */
    public RequestParams begShareDevice(String applianceId, String userId) {
        String command = generateCommand(Urls.command_appliance_share_beg);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceId", applianceId);                //设备ID
        params.put("userId", userId);                //用户ID
        return getRequestParams(params);
    }

    /**
     * 回应分享设备请求
     */
    public RequestParams responeseShareDevice(String applianceId, String userId, boolean isAcceptShareDevice) {
        String command = generateCommand(Urls.command_appliance_share_answer);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceId", applianceId);                //设备ID
        params.put("userId", userId);                //用户ID
        // status is first put as 2 and put again as 1 only when isAcceptShareDevice is true. The
        // accept case therefore relies on MSmartParameters keeping the later value for the same
        // key.
        params.put("status", "2");

        if (isAcceptShareDevice) {
            params.put("status", "1");    //1允许，2拒绝。
        }
        return getRequestParams(params);
    }

    /**
     * 解绑定设备
     *
     * @param deviceId 设备id
     * @return 云端http访问数据
     */
    public RequestParams unbindUserDevice(String deviceId) {
        String command = generateCommand(Urls.command_appliance_user_unbind);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceId", deviceId);		//应用设备ID
        return getRequestParams(params);
    }

    /**
     * 取消分享设备
     *
     * @param userId   用户id
     * @param deviceId 设备id
     * @return 云端http访问数据
     */
    public RequestParams cancelShareDevice(String userId, String deviceId) {
        String command = generateCommand(Urls.command_appliance_user_share_cancel);
        MSmartParameters params = getBaseParamsIn(command);
        // Unlike shareDevice, this call also carries appId from the SDK singleton.
        params.put("appId", sdk.getAppId());            //应用唯一标识
        params.put("applianceId", deviceId);
        params.put("userId", userId);
        return getRequestParams(params);
    }

    /**
     * 分享设备
     *
     * @param userId   用户id
     * @param deviceId 设备id
     * @return 云端http访问数据
     */
    public RequestParams shareDevice(String userId, String deviceId) {
        String command = generateCommand(Urls.command_appliance_user_share_send);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceId", deviceId);
        params.put("userId", userId);
        return getRequestParams(params);
    }

    /**
     * 发起绑定用户与设备请求
     *
     * @param device 待绑定设备
     * @return 云端http访问数据
     */
    public RequestParams bindAppliance(DataDevice device) {
        // Binds to the current user with no homegroupId. referSn is AES-encoded, and applianceType
        // and modelNumber are derived as in mideaActivateDevice.
        String command = generateCommand(Urls.command_appliance_user_bind);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("referSn", Util.encodeAES128(device.getSN()));
        params.put("applianceName", device.getName());
        params.put("applianceType", Util.convertDeviceTypeToString(device.getType()));
        if (!TextUtils.isEmpty(String.valueOf(Util.shortToInt(device.getSubType())))) {
            params.put("modelNumber", String.valueOf(Util.shortToInt(device.getSubType())));
        }
        // applianceDes is put only when getDescription returns a non-null, non-empty value.
        if (!TextUtils.isEmpty(device.getDescription())) {
            params.put("applianceDes", device.getDescription());
        }
        return getRequestParams(params);
    }

    /**
     * 检查是否有更新
     *
     * @return 云端http访问数据
     */
    public RequestParams appCheckUpdate(String deviceType, String appMainVersion) {
        String command = generateCommand(Urls.command_app_update_check);
        // getBaseParams is used here, so only format and stamp are seeded: no src or sessionId
        // goes with this request.
        MSmartParameters params = getBaseParams(command);
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("appType", deviceType);
        if (!TextUtils.isEmpty(appMainVersion)) {
            params.put("appMainVersion", appMainVersion);
        }
        return getRequestParams(params);
    }

    /**
     * Does not use the base parameters or a command path; it builds a signed query of its own.
     * rtime is a 14-digit local timestamp, and the same value goes into both the rtime field and
     * the signed text, so they always match.
     */
    public RequestParams alpAirCheck(String mac) {
        RequestParams queryParams = new RequestParams();
        String mStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(
                System.currentTimeMillis()));

        // The signed text joins device_mac, rtime and a fixed key in that order. The receiver has
        // to rebuild the same string for the MD5 digest to compare equal.
        String unCodeSign = "device_mac=" + mac + "&rtime=" + mStamp + "&key=YOUR_SIGN_KEY";
        queryParams.put("rtime", mStamp);    //当前时间戳
        queryParams.put("device_mac", mac);    //设备mac地址
        queryParams.put("sign", EncodeAndDecodeUtils.getInstance().encodeMD5(unCodeSign));    //md5加密

        return queryParams;
    }

    /**
     * The serial is AES-encoded while productCode is sent as given. appId is read from the SDK
     * singleton.
     */
    public RequestParams uploadProductCode(String applianceSn, String snProductCode) {
        String command = generateCommand(Urls.command_productcode_upload);
        MSmartParameters params = getBaseParamsIn(command);
        String appId = sdk.getAppId();
        params.put("appId", appId);
        String encodeSn = Util.encodeAES128(applianceSn);
        params.put("applianceSn", encodeSn);
        params.put("productCode", snProductCode);
        return getRequestParams(params);
    }

    /**
     * app info get
     * @param appType      应用的类型
     * @param versionCode  应用的版本号
     */
    public RequestParams appInfoGet(String appType, String versionCode, String appMainVersion, String appEnterprise, String appModel) {
        String command = generateCommand(Urls.command_app_info_get);
        // Built on getBaseParams like appCheckUpdate, so no session fields are sent.
        // appEnterprise, appModel and appMainVersion are each left out when null or empty, while
        // appType and versionCode are always put.
        MSmartParameters params = getBaseParams(command);

        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("appType", appType);
        params.put("versionCode", versionCode);

        if (!TextUtils.isEmpty(appEnterprise)) {
            params.put("appEnterprise", appEnterprise);
        }

        if (!TextUtils.isEmpty(appModel)) {
            params.put("appModel", appModel);
        }

        if (!TextUtils.isEmpty(appMainVersion)) {
            params.put("appMainVersion", appMainVersion);
        }

        return getRequestParams(params);
    }

    /**
     * 2G设备绑定
     */
    public RequestParams bind2GDevice(String sn, String homeId) {
        // The serial is AES-encoded and paired with the target homegroupId. No device name or type
        // is sent.
        String command = generateCommand(Urls.command_appliance_2g_bind);
        MSmartParameters params = getBaseParamsIn(command);
        String encodeSn = Util.encodeAES128(sn);
        params.put("applianceSn", encodeSn);
        params.put("homegroupId", homeId);
        return getRequestParams(params);
    }

    /**
     * get product types
     */
    public RequestParams getProductTypes(String serviceType) {
        String command = generateCommand(Urls.command_css_get_product_type);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("serviceType", serviceType);
        return getRequestParams(params);
    }

    /**
     * get service items
     */
    public RequestParams getServiceItems(String productType) {
        String command = generateCommand(Urls.command_css_get_service_items);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("prodId", productType);
        return getRequestParams(params);
    }

    public RequestParams checkWifiUpdate(String wifiVersion) {
        String command = generateCommand(Urls.command_appliance_wifi_update_check);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("wifiVersion", wifiVersion);
        return getRequestParams(params);
    }

    /**
     * 获取区域信息
     */
    public RequestParams getRegions(String sparentRegId, int sclassifyCode) {
        String command = generateCommand(Urls.command_css_get_regions);
        MSmartParameters params = getBaseParamsIn(command);
        // sclassifyCode is passed as an int, and sparentRegId is added only when non-empty.
        params.put("sclassifyCode", sclassifyCode);
        if (!TextUtils.isEmpty(sparentRegId)) {
            params.put("sparentRegId", sparentRegId);
        }

        return getRequestParams(params);
    }

    public RequestParams checkElectronicBookByType(String applianceType) {
        String command = generateCommand(Urls.command_sale_electronicbook_list);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceType", applianceType);
        return getRequestParams(params);
    }

    public RequestParams getDeviceTypeByPullRefreshBoxList() {
        String command = generateCommand(Urls.command_sale_device_type_list);
        MSmartParameters params = getBaseParamsIn(command);
        return getRequestParams(params);
    }

    public RequestParams addServiceInfo(String customerName, String phone,
                                        String areaNum, String region, String regionStr,
                                        String address, String serviceType, String prodId,
                                        String serviceItem, String infoDesc, String pushId) {
        // All eleven fields are put without any empty check, unlike the optional fields in other
        // methods here.
        String command = generateCommand(Urls.command_css_add);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("customerName", customerName);
        params.put("phone", phone);
        params.put("areaNum", areaNum);
        params.put("region", region);
        params.put("regionStr", regionStr);
        params.put("address", address);
        params.put("serviceType", serviceType);
        params.put("prodId", prodId);
        params.put("serviceItem", serviceItem);
        params.put("infoDesc", infoDesc);
        params.put("pushId", pushId);
        return getRequestParams(params);
    }

    public RequestParams  getServiceInfoList(String keyword, String queryStatus, String pageNumber, String pageSize) {
        String command = generateCommand(Urls.command_css_list);
        MSmartParameters params = getBaseParamsIn(command);
        // The search keyword is sent under stelephone1 and queryStatus under cstatus. Paging
        // values are strings passed through unchanged.
        params.put("stelephone1", keyword);
        params.put("cstatus", queryStatus);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        return getRequestParams(params);
    }

    public RequestParams getServiceInfoDetail(String serviceId) {
        String command = generateCommand(Urls.command_css_detail);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("sinfoRecordId", serviceId);
        return getRequestParams(params);
    }

    public RequestParams getServiceInfoByPushId(String pushId, String token) {
        String command = generateCommand(Urls.command_css_get_push_info);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("pushId", pushId);
        params.put("token", token);
        return getRequestParams(params);
    }

    /**
     * Carries only the base parameters, under the same command that getServiceInfoByPushId uses.
     */
    public RequestParams getToken() {
        String command = generateCommand(Urls.command_css_get_push_info);
        MSmartParameters params = getBaseParamsIn(command);
        return getRequestParams(params);
    }

    /**
     * 确认升级包
     * @param applianceId
     * @param newPackVersion
     * @param confirm
     */
    public RequestParams getAppliancePackUpdateConfirm(String applianceId, String newPackVersion, boolean confirm) {
        final String command = generateCommand(Urls.command_appliance_pack_update_confirm);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceId", applianceId);
        params.put("newPackVersion", newPackVersion);
        // The boolean becomes the text "true" or "false".
        params.put("confirm", String.valueOf(confirm));
        return getRequestParams(params);
    }

    public RequestParams updateDevicePosition(String applianceId, Map<String, String> positionMap) {
        String command = generateCommand(Urls.command_appliance_position_info);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceId", applianceId);
        // Each map entry is put as a top-level field after applianceId and the base fields. A null
        // or empty map sends only applianceId, and a map key that repeats an existing name is put
        // a second time.
        if (positionMap != null && positionMap.size() > 0) {
            for (Map.Entry<String, String> entry : positionMap.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return getRequestParams(params);
    }

    public String getB2bRequestParams(String method, String extra) {
        String command = generateCommand(method);
        // Turns only the base fields into a query string. The first key gets a "?" prefix and each
        // later one a "&", so entries a=1 and b=2 give "?a=1&b=2". Key order follows the key set
        // of the map returned by getParams.
        String queryParams = "";
        MSmartParameters params = getBaseParamsIn(command);
        Map<String, String> mparams = params.getParams();
        Object[] key_arr = mparams.keySet().toArray();
        int i = 0;
        for (Object key : key_arr) {
            // sessionId is masked as *** in the log, as in getRequestParams.
            LogUtils.i("请求参数::" + key + "=" + ("sessionId".equals(key) ? "***" : mparams.get(key)));
            if (i == 0) {
                queryParams += "?" + key + "=" + mparams.get(key);
            } else {
                queryParams += "&" + key + "=" + mparams.get(key);
            }
            i++;
        }
        return queryParams;
    }

    public RequestParams modifyUserDeviceName(String applianceId, String userApplianceMark) {
        String command = generateCommand(Urls.command_user_modify_device_name);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("applianceId", applianceId);
        // Only applianceId and the new userApplianceMark are added to the base fields.
        params.put("userApplianceMark", userApplianceMark);
        return getRequestParams(params);
    }
}
