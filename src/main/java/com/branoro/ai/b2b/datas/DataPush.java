/*
 * Turns a raw push string of the form "type;userId;body;time" into a typed message object. A
 * static table maps each push type to a subclass name. parse looks the type up, getBody creates
 * the instance through HelperReflect, and the subclass's parseBody fills its own fields from the
 * body text. The table is a plain static HashMap filled in the static initializer, and putBody can
 * add to it later.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.data.Data;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.HelperReflect;

import java.util.HashMap;

public abstract class DataPush extends Data implements IDataPush {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1355027937414385136L;

    /** The Constant SPLIT. */
    private static final String SPLIT = ";";

    /** The s push body names. 记录推送的所有类型 */
    private static HashMap<String, String> sPushBodyNames = new HashMap<String, String>();

    static {
        // Registered under the literal key "default". parse only reaches it when an incoming type
        // is exactly "default", because getBody has no general fallback.
        putBody("default", "com.branoro.ai.b2b.datas.DataPushDatabaseDefault");
        putBody("user/login",
                "com.branoro.ai.b2b.datas.DataPushDatabaseUserLogin");
        // 群删除
        putBody("homegroup/delete",
                "com.branoro.ai.b2b.datas.DataPushDatabaseHomegroupDelete");

        // 来自管理员的加群请求
        putBody("homegroup/member/add/send",
                "com.branoro.ai.b2b.datas.DataPushDatabaseHomegroupMemberAddSend");
        // 来自被邀请者的回复
        putBody("homegroup/member/add/response",
                "com.branoro.ai.b2b.datas.DataPushDatabaseHomegroupMemberAddResponse");
        // 成员删除
        putBody("homegroup/member/delete",
                "com.branoro.ai.b2b.datas.DataPushDatabaseHomegroupMemberDelete");
        // 权限分配
        putBody("homegroup/role/assignment",
                "com.branoro.ai.b2b.datas.DataPushDatabaseHomegroupRoleAssignment");
        // 被邀请者接收到来自管理员的加群请求
        putBody("homegroup/member/join/send",
                "com.branoro.ai.b2b.datas.DataPushDatabaseHomegroupMemberJoinSend");
        // 来自管理员的批准信息
        putBody("homegroup/member/join/response",
                "com.branoro.ai.b2b.datas.DataPushDatabaseHomegroupMemberJoinResponse");
        // 成员退群
        putBody("homegroup/member/quit",
                "com.branoro.ai.b2b.datas.DataPushDatabaseHomegroupMemberQuit");
        // 角色转让
        putBody("homegroup/creator/devolve",
                "com.branoro.ai.b2b.datas.DataPushDatabaseHomegroupCreatorDevolve");

        // 设备上线
        putBody("appliance/online/status/on",
                "com.branoro.ai.b2b.datas.DataPushDatabaseApplianceOnlineStatusOn");
        // 设备下线
        putBody("appliance/online/status/off",
                "com.branoro.ai.b2b.datas.DataPushDatabaseApplianceOnlineStatusOff");

        // 设备状态信息
        putBody("appliance/status/report",
                "com.branoro.ai.b2b.datas.DataPushDeviceApplianceStatusReport");
        // 设备实时数据信息
        putBody("appliance/vital/data/report",
                "com.branoro.ai.b2b.datas.DataPushDeviceApplianceVitalDataReport");
        // 设备激活推送
        putBody("appliance/active",
                "com.branoro.ai.b2b.datas.DataPushDatabaseApplianceActive");

        // Pro2base消息
        putBody("pro2base/msg/push",
                "com.branoro.ai.b2b.datas.DataPushDatabasePro2baseMsg");

        // 家庭新增设备推送
        putBody("appliance/add",
                "com.branoro.ai.b2b.datas.DataPushFamilyAddDevice");
        // 家庭删除设备推送
        putBody("appliance/delete",
                "com.branoro.ai.b2b.datas.DataPushFamilyDeleteDevice");

        // 批量推送
        putBody("user/batchpush",
                "com.branoro.ai.b2b.datas.DataPushUserBatch");

        putBody("icebox/fault/remaid",
                "com.branoro.ai.b2b.datas.DataPushBXService");

        putBody("icebox/fault/repair",
                "com.branoro.ai.b2b.datas.DataPushBXServiceRepair");

        // 设备分享请求
        putBody("appliance/user/share/send",
                "com.branoro.ai.b2b.datas.DataPushShareApplianceRequest");

        // 设备分享结果响应
        putBody("appliance/user/share/response",
                "com.branoro.ai.b2b.datas.DataPushShareApplianceResponse");

        // 设备被解绑
        putBody("appliance/owner/delete",
                "com.branoro.ai.b2b.datas.DataPushDeviceOwnerDelete");

        // 取消分享设备推送
        putBody("appliance/user/share/cancel",
                "com.branoro.ai.b2b.datas.DataPushCancelShareDevice");

        // 网关推送
        putBody("gateway/b2b/push",
                "com.branoro.ai.b2b.datas.DataPushB2b");
    }

    /** The m id. */
    public String mId;

    /** The m user id. */
    public String mUserId;

    /** The m deadline. */
    public String mDeadline;

    /** The m content. */
    public String mContent;

    @Override
    public String toString() {
        // The superclass string is appended inside the brackets, after mContent.
        return new StringBuffer()
                .append("DataPush<")
                .append(" mId:")
                .append(mId)
                .append(", mUserId:")
                .append(mUserId)
                .append(", mDeadline:")
                .append(mDeadline)
                .append(", mContent:")
                .append(mContent)
                .append(super.toString())
                .append(" >")
                .toString();
    }

    /**
     * 根据传递的推送数据解析出推送消息具体对象 .
     *
     * @param push the push
     * @return the data push
     */
    public static DataPush parse(String push) {

        // Logs the whole raw push before any parsing.
        HelperLog.i("test19881", "->dataPush=" + push);
        // The type is the text before the first ";". A string without ";" makes indexOf return -1,
        // and substring then throws.
        String type = push.substring(0, push.indexOf(SPLIT));

        DataPush dataPush = null;
        // 批量推送和网关推送：报文体中可能含有分隔符，按首尾的分隔符拆分
        if (type.equalsIgnoreCase("user/batchpush")
                || type.equals("gateway/b2b/push")) {
            // Splitting on the first two and the last ";" lets the body keep its own semicolons.
            // "user/batchpush;u1;{a;b};123" gives userId "u1", body "{a;b}" and time "123".
            String next = push.substring(push.indexOf(SPLIT) + 1);
            String userId = next.substring(0, next.indexOf(SPLIT));
            String nextstr = next.substring(next.indexOf(SPLIT) + 1);
            String body = nextstr.substring(0, nextstr.lastIndexOf(SPLIT));
            String time = nextstr.substring(nextstr.lastIndexOf(SPLIT) + 1);
            // The exact type string is used for lookup. A case variant of the batch type only
            // resolves if the table holds that exact spelling.
            dataPush = getBody(type);
            if (null != dataPush) {
                dataPush.mId = type;
                dataPush.mUserId = userId;
                dataPush.mDeadline = time;
                // mContent keeps the whole raw string, not just the body.
                dataPush.mContent = push;
                dataPush.parseBody(body);
            }
        } else {
            //现有的推送类型
            String[] pushItems = push.split(SPLIT);

            // At least four items are required. split drops trailing empty items, so "t;u;b;"
            // yields three and is rejected. A body containing ";" shifts the fields: "t;u;{a;b};9"
            // gives body "{a" and deadline "b}".
            if (pushItems != null && pushItems.length >= 4) {
                String id = pushItems[0];
                dataPush = getBody(id);

                if (null != dataPush) {
                    dataPush.mId = id;
                    dataPush.mUserId = pushItems[1];
                    dataPush.mDeadline = pushItems[3];
                    dataPush.mContent = push;

                    dataPush.parseBody(pushItems[2]);
                }
            }
        }
        // Null when the type has no registered class or the string has too few items.
        return dataPush;
    }

    /**
     * 根据推送类型为每个推送类型设置对应的处理类.
     *
     * @param id             the id
     * @param pushBodyName the push body name
     */
    public static void putBody(String id, String pushBodyName) {
        // A later call with the same id replaces the earlier class name.
        sPushBodyNames.put(id, pushBodyName);
    }

    /**
     * Gets the body.
     *
     * @param id the id
     * @return the body
     */
    public static DataPush getBody(String id) {
        // Exact ids are tried first. An unmatched id that starts with "pro2base/msg/push", such as
        // "pro2base/msg/push/x", falls back to that entry's class. Each call returns a new
        // instance cast to DataPush.
        DataPush push = null;
        String devBodyName = sPushBodyNames.get(id);
        if (devBodyName == null) {
            if (id.startsWith("pro2base/msg/push")) {
                devBodyName = sPushBodyNames.get("pro2base/msg/push");
                if (null != devBodyName) {
                    push = (DataPush) HelperReflect
                            .getObject(devBodyName);
                }
            }
        } else {
            push = (DataPush) HelperReflect
                    .getObject(devBodyName);
        }
        return push;
    }

    /**
     * 对服务器推送数据的报文体进行处理，并记录到推送消息对象里面.
     *
     * @param data the data
     * @return the data push
     */
    protected abstract DataPush parseBody(String data);

}
