/*
 * Turns a server push string of the form type;userId;body;deadline into a typed push object. parse
 * looks up the type in a static table of subclass names and creates the instance by reflection.
 * Any type that starts with the pass-through prefix falls back to that table entry. It fills the
 * three common fields, hands the whole string to DataPushMsg subclasses, then calls parseBody with
 * the body. Each subclass gives the upper layer a numeric push code and a key-value map of what it
 * parsed.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务器推送消息。推送内容形如 "类型;用户ID;报文体;时间"，按类型以反射创建对应的推送类。
 */
public abstract class DataPush implements Serializable {
    private static final String TAG = "DataPush";
    private static final String SPLIT = ";";
    private static final String TYPE_PRO2BASE = "pro2base/msg/push";

    //推送类型 -> 推送类
    private static HashMap<String, String> sPushBodyNames = new HashMap<String, String>();

    static {
        // Keys must equal the first segment exactly; values are class names handed to
        // HelperReflect.getObject, so moving or renaming a subclass needs the matching string
        // changed here.
        sPushBodyNames.put("user/login", "com.branoro.msmartsdk.common.datas.DataPushUserLogin");
        sPushBodyNames.put("appliance/status/report", "com.branoro.msmartsdk.common.datas.DataPushApplianceStatusReport");
        sPushBodyNames.put("appliance/active", "com.branoro.msmartsdk.common.datas.DataPushApplianceActive");
        sPushBodyNames.put(TYPE_PRO2BASE, "com.branoro.msmartsdk.common.datas.DataPushPro2Base");
        sPushBodyNames.put("appliance/online/status/on", "com.branoro.msmartsdk.common.datas.DataPushApplianceOnlineStatusOn");
        sPushBodyNames.put("appliance/online/status/off", "com.branoro.msmartsdk.common.datas.DataPushApplianceOnlineStatusOff");
        sPushBodyNames.put("appliance/user/share/cancel", "com.branoro.msmartsdk.common.datas.DataPushApplianceUserShareCancel");
        sPushBodyNames.put("appliance/user/share/send", "com.branoro.msmartsdk.common.datas.DataPushApplianceUserShareSend");
        sPushBodyNames.put("appliance/user/share/response", "com.branoro.msmartsdk.common.datas.DataPushApplianceUserShareResponse");
        sPushBodyNames.put("appliance/owner/delete", "com.branoro.msmartsdk.common.datas.DataPushApplianceOwnerDelete");
        sPushBodyNames.put("homegroup/member/add/send", "com.branoro.msmartsdk.common.datas.DataPushHomegroupMemberAddSend");
        sPushBodyNames.put("homegroup/delete", "com.branoro.msmartsdk.common.datas.DataPushHomegroupDelete");
        sPushBodyNames.put("homegroup/member/delete", "com.branoro.msmartsdk.common.datas.DataPushHomegroupMemberDelete");
    }

    public String mId;
    public String mUserId;
    public String mDeadline;

    /**
     * @return 推送对象；格式不对或类型未知时为 null
     */
    public static DataPush parse(String message) {
        if (message == null) {
            return null;
        }
        // Example: for "a;1;b;c;d", first is 1, second is 3 and last is 7, giving type "a", user
        // "1", body "b;c" and deadline "d".
        int first = message.indexOf(SPLIT);
        int second = first < 0 ? -1 : message.indexOf(SPLIT, first + 1);
        int last = message.lastIndexOf(SPLIT);
        // At least three separators are needed; in "t;u;d" second and last are both 3, so it is
        // rejected, as is any string with fewer separators.
        if (second < 0 || last <= second) {
            LogUtils.e(TAG, "parse failed : " + message);
            return null;
        }
        String type = message.substring(0, first);
        String name = sPushBodyNames.get(type);
        // A type such as "pro2base/msg/push/ab" has no exact entry and is mapped by prefix to the
        // pass-through class; mId still keeps the full type with its suffix.
        if (name == null && type.startsWith(TYPE_PRO2BASE)) {
            name = sPushBodyNames.get(TYPE_PRO2BASE);
        }
        // An empty or unknown type gives null here without a log line, unlike a malformed string.
        DataPush push = name == null ? null : (DataPush) HelperReflect.getObject(name);
        if (push != null) {
            push.mId = type;
            push.mUserId = message.substring(first + 1, second);
            push.mDeadline = message.substring(last + 1);
            if (push instanceof DataPushMsg) {
                // the whole push, as the app stores it in its inbox and splits it on ';'
                ((DataPushMsg) push).pushMessage = message;
            }
            // The body may itself hold the separator, so it runs up to the last one.
            push.parseBody(message.substring(second + 1, last));
        }
        return push;
    }

    /**
     * @return 通知上层的状态码（6000 至 6020）
     */
    public abstract int getPushCode();

    /**
     * @return 交给上层的推送内容
     */
    public abstract Map<String, Object> getResponse();

    /**
     * parse ignores the returned value; implementations here return this and, on a JSON error, log
     * it and keep the fields read so far.
     */
    protected abstract DataPush parseBody(String data);

    @Override
    public String toString() {
        return "DataPush{mId=" + mId + ", mUserId=" + mUserId + ", mDeadline=" + mDeadline + "}";
    }
}
