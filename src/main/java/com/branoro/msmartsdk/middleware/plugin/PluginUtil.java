/*
 * Serves plugin pages JSON text drawn from the local database for the user id saved in shared
 * preferences, or -1 when none is stored. Each builder fills a JSONObject, logs a JSONException
 * and stops adding fields, but still returns what was built so far. The user, device and family
 * builders return their text through inner, while getPro2BaseMessage returns a complete object.
 * queryAllDevice and queryAllDeviceNew share one builder and differ only in three extra status
 * fields.
 */
package com.branoro.msmartsdk.middleware.plugin;

import com.branoro.msmartsdk.common.content.User;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 插件页面所需的本地数据（用户、家电、家庭），以 json 文本给页面。
 * getUserDB/queryAllDevice/queryAllDeviceNew/getHomeDB 返回的是对象的内部（不带外层花括号），
 * 由调用方放进 {"messageBody":{…}}。
 */
public class PluginUtil {
    private static final String TAG = "PluginUtil";

    /**
     * 当前登录用户
     */
    public static String getUserDB() {
        JSONObject json = new JSONObject();
        try {
            // userId is written even when the database has no row for it, so a missing user yields
            // only that field, "-1" when no one is logged in.
            Long userId = getLoginUserId();
            json.put("userId", String.valueOf(userId));
            DataUser dataUser = DBManager.getInstance().getUserDB().queryUserByUserId(userId);
            // Profile fields are added only when a user row exists.
            if (dataUser != null) {
                User user = dataUser.getUserEntity();
                json.put("nickName", user.getUser_nick_name());
                json.put("account", user.getUser_account());
                json.put("email", user.getUser_email());
                json.put("mobile", user.getUser_mobile());
                json.put("headPic", user.getUser_head_pic());
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "getUserDB : " + e.toString());
        }
        // For example {"userId":"5","nickName":"a"} is returned as "userId":"5","nickName":"a".
        return inner(json);
    }

    /**
     * 用户的家电列表：id、名称、类型、SN
     */
    public static String queryAllDevice() {
        return deviceList(false);
    }

    /**
     * 用户的家电列表，另带子类型和在线、激活状态
     */
    public static String queryAllDeviceNew() {
        return deviceList(true);
    }

    /**
     * 用户的家庭列表
     */
    public static String getHomeDB() {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Only the logged-in user's families; an empty table still gives "homeList":[].
            List<DataFamily> families = DBManager.getInstance().getFamilyDB().queryAllFamilies(getLoginUserId());
            for (DataFamily family : families) {
                JSONObject item = new JSONObject();
                // Ids are written as strings, matching userId in getUserDB.
                item.put("homeId", String.valueOf(family.getFamilyId()));
                item.put("homeName", family.getFamilyName());
                item.put("homeNumber", family.getFamilyEntity().getFamily_number());
                item.put("address", family.getAddress());
                item.put("isDefault", family.isDefaultFamily());
                array.put(item);
            }
            json.put("homeList", array);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getHomeDB : " + e.toString());
        }
        return inner(json);
    }

    /**
     * 平台到基座（6005）的推送，给页面的 recieveAPNS
     */
    public static String getPro2BaseMessage(String type, String title, String content, String time, String devId) {
        JSONObject json = new JSONObject();
        try {
            json.put("applianceId", devId);
            json.put("type", type);
            json.put("title", title);
            json.put("content", content);
            json.put("time", time);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getPro2BaseMessage : " + e.toString());
        }
        // Unlike the other builders this keeps its braces, so the result is a standalone object.
        return json.toString();
    }

    /**
     * withStatus adds subtype, online and activated flags to each entry; the id, name, type and SN
     * are always written.
     */
    private static String deviceList(boolean withStatus) {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            List<DataDevice> devices = DBManager.getInstance().getUserDeviceDB()
                    .queryAllDevicesByUeserIdBySingle(getLoginUserId());
            for (DataDevice device : devices) {
                JSONObject item = new JSONObject();
                item.put("applianceId", device.getDecDeviceId());
                item.put("applianceName", device.getName());
                // The stored device type is converted to its string form with Util before output.
                item.put("applianceType", Util.convertDeviceTypeToString(device.getType()));
                item.put("SN", device.getSN());
                if (withStatus) {
                    item.put("applianceSubType", device.getSubType());
                    item.put("isOnline", device.isOnline());
                    item.put("isActivated", device.isActivated());
                }
                array.put(item);
            }
            json.put("applianceList", array);
        } catch (JSONException e) {
            // The log tag names queryAllDevice for both public callers.
            LogUtils.e(TAG, "queryAllDevice : " + e.toString());
        }
        return inner(json);
    }

    private static Long getLoginUserId() {
        // The same preference lookup the family manager uses; -1 when no user id is stored.
        return (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_USER_ID, -1L);
    }

    private static String inner(JSONObject json) {
        String text = json.toString();
        // Drops the first and last characters, which JSONObject.toString always writes as braces:
        // {"homeList":[]} becomes "homeList":[].
        return text.substring(1, text.length() - 1);
    }
}
