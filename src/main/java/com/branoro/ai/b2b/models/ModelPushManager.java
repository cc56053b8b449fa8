/*
 * Parses raw push messages and turns each recognised message type into a Bundle handed to a
 * PushCallBack. processPushMsg first forwards the raw text to the SDK transport manager, then
 * reads the "message" field, a semicolon-separated string. The part before the first semicolon is
 * the type, and the part between the second and the last semicolon is usually a JSON body.
 * Depending on the type, the method may store a DataPushInfo record through PushManager, copies
 * chosen JSON fields into the Bundle (with the stored record's id where one is made), and calls
 * the callback once. The class is used through a single lazily created instance, and its lifecycle
 * overrides add no behaviour of their own.
 */
package com.branoro.ai.b2b.models;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.ai.b2b.datas.DataPushInfo;
import com.branoro.ai.b2b.datas.IDataPush;
import com.branoro.ai.b2b.datas.manager.PushManager;
import com.branoro.ai.b2b.utility.AES128Coder;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ModelPushManager extends ModelBaseManager implements IDataPush {
    private static final String TAG = "ModelPushManager";
    /**
     * The single shared instance, created on the first getInstanse call.
     */
    private static ModelPushManager modelPushManager;
    /**
     * Fetched once in the private constructor; every processPushMsg call hands the raw message to
     * it before any parsing.
     */
    private MSmartTransportManager mSmartTransportManager;

    private ModelPushManager() {
        mSmartTransportManager = MSmartSDK.getInstance().getTransportManager();
    }

    public static ModelPushManager getInstanse() {
        if (modelPushManager == null) {
            modelPushManager = new ModelPushManager();
        }
        return modelPushManager;
    }


    /**
     * 需要由美居APP来处理的推送类型
     */
    public final static List<String> processByMeijuPushMsgType = new ArrayList<>();

    static {
        // Types here go to the generic branch of processPushMsg, which copies every JSON key into
        // the Bundle; List.contains matches exactly and is case-sensitive, unlike the
        // equalsIgnoreCase checks used for the first three types.
        processByMeijuPushMsgType.add("appliance/pack/update/request/transparent");
        processByMeijuPushMsgType.add("appliance/pack/update/request");
        processByMeijuPushMsgType.add("appliance/pack/update/feedback");
    }

    /**
     * 美居服务推送消息和传送到UI层的字段名值对应表
     */
    private static final HashMap<String, String> msg2dateKeyPair = new HashMap();

    static {
        // In the generic branch a JSON key "type" reaches the UI as "applianceType" and "tips" as
        // "mMsg", the same names the fault branches use; any other key keeps its own name.
        msg2dateKeyPair.put("type", "applianceType");
        msg2dateKeyPair.put("tips", "mMsg");
    }



    /**
     * In the generic branch, types listed here also get a message-center record; membership is an
     * exact string match.
     */
    public final static List<String> addToMessageCenterPushMsgType = new ArrayList<String>();

    /**
     * Example: a message field of "user/batchpush;u1;{\"pushTitle\":\"a\"};m9" gives type
     * "user/batchpush" and body "{\"pushTitle\":\"a\"}". A type that matches no branch is passed
     * to the SDK only and produces no callback.
     */
    public void processPushMsg(String msg, PushCallBack callback) {
        HelperLog.i("ModelPushManager", "推送消息由SLK处理：" + msg);
        // This happens before any validation, so the SDK also receives messages that this method
        // drops below.
        mSmartTransportManager.handlePushMessage(msg);
        // Appending "" turns a null field into the text "null", which has no semicolon and is
        // dropped by the check below.
        String message = JSONHelper.getField(msg, "message", 0) + "";
        HelperLog.i("ModelPushManager", "message  " + message);
        // Without a semicolon there is no type prefix; this check also protects the first
        // indexOf-based substring below.
        if (TextUtils.isEmpty(message) || message.indexOf(";") == -1) {
            // 消息条件有误，不做处理
            HelperLog.e("ModelPushManager", "消息条件有误，不做处理" + " TextUtils.isEmpty(message):" + TextUtils.isEmpty(message) + "    message.indexOf(\";\"):" + message.indexOf(";"));
            return;
        }

        String type = message.substring(0, message.indexOf(";"));
        if (type.equalsIgnoreCase("user/batchpush")) {
            // 消息体位于第二个分号与最后一个分号之间
            String body = message.substring(message.indexOf(";") + 1);
            body = body.substring(body.indexOf(";") + 1);
            body = body.substring(0, body.lastIndexOf(";"));
            String iconTitle = "";
            String iconDesc = "";
            String contentPhoto = "";
            String contentLink = "";
            Bundle data = new Bundle();
            try {
                // If the body is not JSON, the catch only logs it, so the Bundle lacks the four
                // fields but the record is still stored and the callback still fires.
                JSONObject jo = new JSONObject(body);
                // A missing key becomes an empty string rather than an absent Bundle entry.
                iconTitle = jo.has("pushTitle") ? jo.getString("pushTitle") : "";
                iconDesc = jo.has("pushDescription") == true ? jo.getString("pushDescription") : "";
                contentPhoto = jo.has("pushContent") == true ? jo.getString("pushContent") : "";
                contentLink = jo.has("pushLink") ? jo.getString("pushLink") : "";
                data.putString("pushTitle", iconTitle);
                data.putString("pushDescription", iconDesc);
                data.putString("pushContent", contentPhoto);
                data.putString("pushLink", contentLink);
            } catch (JSONException e) {
                HelperLog.e("ModelPushManager", "push extra msg not a json:" + Log.getStackTraceString(e));
            }
            // The whole message string, not just the body, is stored with the current time and
            // marked unread.
            DataPushInfo pushInfo = new DataPushInfo(message, System
                    .currentTimeMillis());
            pushInfo.mIsRead = "false";
            // The row id returned here reaches the UI as "pushId" so it can refer back to the
            // stored record.
            long pushId = PushManager.insertSingleItem(pushInfo);
            data.putLong("pushId", pushId);
            callback.push(type, data, body);

        } else if (type.equalsIgnoreCase("icebox/fault/remaid")) {

            String body = message.substring(message.indexOf(";") + 1);
            body = body.substring(body.indexOf(";") + 1);
            body = body.substring(0, body.lastIndexOf(";"));

            JSONTokener jsonParser = new JSONTokener(body);
            JSONObject applianceJson;
            try {
                // getString throws JSONException when a key is missing, so a body without
                // applianceId, type or tips is only logged: it is neither stored nor delivered.
                applianceJson = (JSONObject) jsonParser.nextValue();

                String applianceId = applianceJson.getString("applianceId");
                String applianceType = applianceJson.getString("type");
                String mMsg = applianceJson.getString("tips");

                // The record is written only after all three fields are read, so a malformed body
                // leaves no record behind.
                DataPushInfo pushInfo = new DataPushInfo(message, System
                        .currentTimeMillis());
                pushInfo.mIsRead = "false";
                long pushId = PushManager.insertSingleItem(pushInfo);

                Bundle data = new Bundle();
                data.putString("applianceId", applianceId);
                data.putString("applianceType", applianceType);
                data.putString("mMsg", mMsg);
                data.putLong("pushId", pushId);

                callback.push(type, data, body);
            } catch (JSONException e) {
                HelperLog.log(TAG, "parseBody", e.getMessage());
            }

        } else if (type.equalsIgnoreCase("icebox/fault/repair")) {
            String body = message.substring(message.indexOf(";") + 1);
            body = body.substring(body.indexOf(";") + 1);
            body = body.substring(0, body.lastIndexOf(";"));

            JSONTokener jsonParser = new JSONTokener(body);
            JSONObject applianceJson;
            try {
                applianceJson = (JSONObject) jsonParser.nextValue();

                String applianceId = applianceJson.getString("applianceId");
                String applianceType = applianceJson.getString("type");
                // serviceId is optional; when it is absent, the Bundle carries null under
                // "serviceId".
                String serviceId = null;
                if (applianceJson.has("serviceId")) {
                    serviceId = applianceJson.getString("serviceId");
                }
                String mMsg = applianceJson.getString("tips");

                DataPushInfo pushInfo = new DataPushInfo(message, System
                        .currentTimeMillis());
                pushInfo.mIsRead = "false";
                long pushId = PushManager.insertSingleItem(pushInfo);

                Bundle data = new Bundle();
                data.putString("applianceId", applianceId);
                data.putString("applianceType", applianceType);
                data.putString("serviceId", serviceId);
                data.putString("mMsg", mMsg);
                data.putLong("pushId", pushId);

                callback.push(type, data, body);
            } catch (JSONException e) {
                HelperLog.log(TAG, "parseBody", e.getMessage());
            }
        } else if (processByMeijuPushMsgType.contains(type)) {
            HelperLog.i("ModelPushManager", type + "：" + msg);
            String body = message.substring(message.indexOf(";") + 1);
            body = body.substring(body.indexOf(";") + 1);
            body = body.substring(0, body.lastIndexOf(";"));

            JSONTokener jsonParser = new JSONTokener(body);
            JSONObject applianceJson;
            try {
                // Every top-level key is copied as a string under its mapped name. No "pushId" is
                // added in this branch, even when a record is stored.
                applianceJson = (JSONObject) jsonParser.nextValue();

                Bundle data = new Bundle();
                Iterator<String> keyIt = applianceJson.keys();
                while (keyIt.hasNext()) {
                    String key = keyIt.next();
                    data.putString(msg2dateKeyPair.containsKey(key) ? msg2dateKeyPair.get(key) : key, applianceJson.getString(key));
                }

                if (addToMessageCenterPushMsgType.contains(type)) {
                    DataPushInfo pushInfo = new DataPushInfo(message, System
                            .currentTimeMillis());
                    pushInfo.mIsRead = "false";
                    PushManager.insertSingleItem(pushInfo);
                }


                callback.push(type, data, body);
                HelperLog.i("ModelPushManager", "data：" + data);

            } catch (JSONException e) {
                HelperLog.log(TAG, "parseBody", e.getMessage());
            }
        } else if ("appliance/status/report".equals(type)) {//用作升级场景

            // In this branch the second segment is the user id, which is kept because it seeds the
            // decryption key.
            message = message.substring(message.indexOf(";") + 1);
            //获取了用户id
            String userId = message.substring(0, message.indexOf(";"));

            message = message.substring(message.indexOf(";") + 1);
            message = message.substring(0, message.lastIndexOf(";"));

            JSONTokener jsonParser = new JSONTokener(message);
            JSONObject applianceJson;
            try {
                applianceJson = (JSONObject) jsonParser.nextValue();
                Bundle data = new Bundle();
                String mMsg = applianceJson.getString("msg");
                // The value is discarded, but getString still throws when "applianceId" is
                // missing, which sends the message to the catch.
                applianceJson.getString("applianceId");

                // 用户id加授权key取MD5，前16位作为AES密钥
                String applianceMD5Key = MD5Encoder.encode32(userId + "APPLIANCE_AUTHORIZATION_KEY_PLACEHOLDER").toLowerCase();
                String applianceKey = applianceMD5Key.substring(0, 16);
                // The decrypted text is read as comma-separated fields; a null result ends
                // handling with no callback.
                mMsg = AES128Coder.decode(mMsg, applianceKey);

                if (mMsg != null) {
                    String[] byteStrings = mMsg.split(",");
                    // Only payloads with more than 50 fields whose field 49 is "146" produce a
                    // callback. Example: fields[49]="146" and fields[50]="1" give updateSuccess 1,
                    // while fields[50]="0" gives -1.
                    if (byteStrings.length > 50 && "146".equals(byteStrings[49])) {
                        if (byteStrings != null && byteStrings.length > 50) {
                            if ("1".equals(byteStrings[50]) && "146".equals(byteStrings[49])) {
                                data.putInt("updateSuccess", 1);
                            } else {
                                data.putInt("updateSuccess", -1);
                            }
                            // The trimmed JSON text is passed as the third argument; this branch
                            // stores no record.
                            callback.push(type, data, message);
                            HelperLog.i("ModelPushManager", "data：" + data);
                        }

                    }
                }


            } catch (JSONException e) {
                HelperLog.log(TAG, "parseBody", e.getMessage());
            }

        } else if ("gateway/b2b/push".equals(type)) {
            HelperLog.i("ModelPushManager", "MSG_TYPE_B2B_SERVICE  " + message);
            String userId = "";
            String tips = "";
            // Example: "gateway/b2b/push;u1;{\"tips\":\"hi\"};m9" gives userId "u1", messageId
            // "m9" and body "{\"tips\":\"hi\"}".
            String body = message.substring(message.indexOf(";") + 1);
            userId = body.substring(0, body.indexOf(";"));
            body = body.substring(body.indexOf(";") + 1);
            String messageId = body.substring(body.lastIndexOf(";") + 1);
            body = body.substring(0, body.lastIndexOf(";"));

            try {
                JSONObject jsonObject = new JSONObject(body);
                // optString returns an empty string when "tips" is missing, rather than throwing.
                tips = jsonObject.optString("tips");
                HelperLog.i("ModelPushManager", "tips  " + tips);
                DataPushInfo pushInfo = new DataPushInfo(message, System
                        .currentTimeMillis());
                pushInfo.mIsRead = "false";
                PushManager.insertSingleItem(pushInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The callback fires even when the body is not JSON, with an empty Bundle and the tips
            // text as its third argument.
            Bundle data = new Bundle();
            callback.push(type, data, tips);
        }
    }

    /**
     * Push handling does not run through the execute/doInBackground path; these overrides either
     * do nothing or defer to ModelBaseManager.
     */
    @Override
    protected void doInBackground(ModelParams params) {

    }

    @Override
    protected void callOnUiThread(ModelParams params) {

    }

    @Override
    protected void execute(ModelParams modelParams) {
        super.execute(modelParams);
    }

    @Override
    protected void call(ModelParams modelParams) {
        super.call(modelParams);
    }
}
