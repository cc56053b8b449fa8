/*
 * Bridges two push sources into the app: JPush broadcasts arrive through onReceive, and MSmart SDK
 * status notifications arrive through a listener that init registers. The listener copies each
 * notification's fields into a Bundle and posts it to a static Handler keyed by status code. The
 * Handler stores a push record, adjusts home and device counts in AppDataSize, and informs the UI
 * through package-restricted and local broadcasts. JPush notifications are parsed by
 * ModelPushManager, then shown as system notifications in the background or rebroadcast locally in
 * the foreground. All state is static, and the Handler and broadcasts rely on mContext, which only
 * onReceive sets.
 */
package com.branoro.ai.b2b.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.branoro.ai.b2b.datas.DataPushInfo;
import com.branoro.ai.b2b.datas.event.EventAction;
import com.branoro.ai.b2b.datas.event.UserEvent;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.datas.manager.PushManager;
import com.branoro.ai.b2b.models.BackgroundModelData;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelB2bManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelDeviceManager;
import com.branoro.ai.b2b.models.ModelPushManager;
import com.branoro.ai.b2b.models.PushCallBack;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.CustomPush;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives JPush action broadcasts; each delivery overwrites the shared static context before
 * dispatching on the intent's action.
 */
public class ChannelPush extends BroadcastReceiver {

    /**
     * Action of the local broadcast that relays each handled SDK status push except 6111, with the
     * Handler's bundle as extras.
     */
    public static final String PUSH_INTENT_ACTION = "com.branoro.ai.push.common";
    /**
     * Action of the local broadcast used for JPush notification types while the app is in the
     * foreground.
     */
    public static final String PUSH_INTENT_CUSTOM_ACTION = "com.branoro.ai.push.custom.common";
    public static final String PUSH_INTENT_CUSTOM_ACTION_DELAY = "com.branoro.ai.push.custom.common.delay";
    /**
     * Prefix placed before the message text when processCustomMessage builds its summary string;
     * CUSTOM_MSG_EXTRAS precedes the extras.
     */
    public static final String CUSTOM_MSG_CONTENT = "CUSTOMMSGCONTENT:";
    public static final String CUSTOM_MSG_EXTRAS = "CUSTOMMSGEXTRAS:";
    private static final String TAG = "ChannelPush";

    /**
     * Static, so one callback is shared by every receiver instance; while it is null, onToken only
     * logs the token.
     */
    private static PushTokenCallBack mPushTokenCallBack;
    /**
     * Starts JPush with debug logging, saves the current registration ID under token_id, and
     * attaches the SDK status listener that feeds the Handler.
     */
    public static int init() {
        int nResult = -1;
        JPushInterface.setDebugMode(true);
        JPushInterface.init(MainApplication.getApplicationInstance());
        //获取JPush注册ID，与本地保存的token_id不同时更新
        String token = JPushInterface.getRegistrationID(MainApplication.getApplicationInstance());
        String strCurrentToke = PropertyManager.getConfig(MainApplication.getApplicationInstance(), "token_id");
        // An ID of 6 characters or fewer, including an empty one returned before registration
        // finishes, is ignored; a longer ID equal to the saved one also causes no write.
        if (6 < token.length()) {
            if (!token.equals(strCurrentToke)) {
                PropertyManager.setConfig(MainApplication.getApplicationInstance(), "token_id", token);
            }
        }
        // Removing the listener before adding it means repeated init calls do not register the
        // same listener twice.
        MSmartSDK.getInstance().getTransportManager().unregisterSDKUpdateListener(notifyListener);
        MSmartSDK.getInstance().getTransportManager().registerSDKUpdateListener(notifyListener);
        return nResult;
    }

    /**
     * Replaces any earlier callback; passing null turns token forwarding off.
     */
    public static void setPushTokenCallBack(PushTokenCallBack callBack) {
        mPushTokenCallBack = callBack;
    }
    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Status codes that the listener's general branch forwards to the Handler; a code missing here
     * and outside the 6111 to 6114 set handled by the listener's first branch is only logged.
     */
    public final static Integer codes[] = new Integer[] {
            6111,
            6002,
            6012,
            6013,
            6010,
            6011,
            6014,
            6009,
            6008,
            6004,
            6109,
            6110,
            6006,
            6115
    };

    /**
     * Linear scan of codes; for example 6004 returns true and 6112 returns false. A repeated entry
     * would not change the result.
     */
    protected static boolean handlerPushMsg(int statusCode) {
        boolean r = false;
        for (int code : codes) {
            if (code == statusCode) {
                r = true;
                break;
            }
        }
        return r;
    }

    /**
     * Set on each onReceive call and read by the Handler, the callbacks and sendAppBroadcast, so a
     * JPush broadcast must have arrived before those paths run.
     */
    private static Context mContext;

    /**
     * Restricting the intent to this app's package keeps these UI broadcasts from reaching other
     * apps; unlike the LocalBroadcastManager path, it goes through the system broadcast mechanism.
     */
    private static void sendAppBroadcast(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Created in a static initialiser with no explicit Looper, so it binds to the Looper of the
     * thread that first loads this class; SDK notifications are re-delivered on that thread one at
     * a time, with the status code in msg.what.
     */
    private static Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            int statusCode = msg.what;
            // This is the Bundle the listener built; pushId is added to it below so the closing
            // local broadcast carries the stored record's ID.
            Bundle info = msg.getData();

            HelperLog.i(TAG, "statusCode"+"   "+statusCode);

            // These keys are the renamed ones the listener writes, for instance familyId rather
            // than homegroupId; a key the listener did not set yields null.
            String content = msg.getData().getString("content");
            String tips = msg.getData().getString("msg");
            String homegroupId = msg.getData().getString("familyId");
            String oldId = msg.getData().getString("oldFamilyId");
            String newId = msg.getData().getString("newFamilyId");
            String loginAccount = msg.getData().getString("loginAccount");
            String pushMessage = msg.getData().getString("pushMessage");
            String deviceId = msg.getData().getString("deviceId");
            String deviceName = msg.getData().getString("deviceName");
            String deviceType = msg.getData().getString("deviceType");
            String oldDeviceId = msg.getData().getString("oldDeviceId");
            String newDeviceId = msg.getData().getString("newDeviceId");

            // Logged as a forced logout: the session is cleared, USER_LOGOUT is posted on EventBus
            // and card type 13 is sent, and no push record is stored.
            if (statusCode == 6002) {
                HelperLog.i(TAG, "user is force logout ，用户被挤下线");
                ModelAccountManager.getInstance().logout(null);
                EventBus.getDefault().post(new UserEvent(EventAction.USER_LOGOUT));
                Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                intent.putExtra("type", 13);
                sendAppBroadcast(intent);
            } else if (statusCode == 6006) {
                Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                intent.putExtra("type", 17);
                intent.putExtra("oldDeviceID", oldDeviceId);
                intent.putExtra("newDeviceID", newDeviceId);
                sendAppBroadcast(intent);
            } else {
                // Every remaining code first gets an unread DataPushInfo row stamped with the
                // current time.
                long pushId = -1L;
                // 6115 is only stored; it skips every count update and card broadcast below.
                if (statusCode == 6115) {
                    DataPushInfo pushInfo = new DataPushInfo(pushMessage, System.currentTimeMillis());
                    pushInfo.mIsRead = "false";
                    pushId = PushManager.insertSingleItem(pushInfo);
                    info.putLong("pushId", pushId);
                } else {
                    //入库
                    DataPushInfo pushInfo = new DataPushInfo(pushMessage, System.currentTimeMillis());
                    pushInfo.mIsRead = "false";
                    pushId = PushManager.insertSingleItem(pushInfo);
                    info.putLong("pushId", pushId);
                    // 6012 and 6010 likewise stop after storage. The first chain below adjusts
                    // counts and refreshes lists, the second sends card broadcasts, and one code
                    // can act in both.
                    if (statusCode != 6012 && statusCode != 6010) {
                        if (statusCode == 6009) {
                            // Counts change only when the home is not in the parent family list,
                            // and here type 14 is sent only inside that guard.
                            if (!MainApplication.getParentFamilys().contains(homegroupId)) {
                                AppDataSize.getInstanse().addHomeSize(-1);
                                ModelDeviceManager.getInstance().getDeviceList(null);
                                Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                                intent.putExtra("home_id", homegroupId);
                                intent.putExtra("type", 14);
                                sendAppBroadcast(intent);
                            }
                        } else if (statusCode == 6008) {
                            // Worked case: with a home count of 1 the decrement gives 0, so the
                            // device count is zeroed without fetching the device list; with a
                            // count of 3 it becomes 2 and the list is refreshed.
                            if (!MainApplication.getParentFamilys().contains(homegroupId)) {
                                AppDataSize.getInstanse().addHomeSize(-1);
                                if ( AppDataSize.getInstanse().getHomeSize() == 0 ) {
                                    AppDataSize.getInstanse().setDeviceSize(0);
                                } else {
                                    ModelDeviceManager.getInstance().getDeviceList(null);
                                }
                            }
                        } else if (statusCode == 6011) {
                            // 6011 mirrors 6009: a home is counted up, devices are refetched and
                            // card type 15 is sent, again only outside the parent family list.
                            if (!MainApplication.getParentFamilys().contains(homegroupId)) {
                                AppDataSize.getInstanse().addHomeSize(1);
                                ModelDeviceManager.getInstance().getDeviceList(null);
                                Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                                intent.putExtra("home_id", homegroupId);
                                intent.putExtra("type", 15);
                                sendAppBroadcast(intent);
                            }
                        } else if (statusCode == 6004) {
                            // 6004 refreshes the device list here, and in the second chain it also
                            // decrements both the device and home counts and sends card type 1
                            // with the old family ID.
                            ModelDeviceManager.getInstance().getDeviceList(null);
                        } else if (statusCode == 6110) {
                            // 6110 and 6109 only adjust the device count here; their card
                            // broadcasts follow in the next chain.
                            AppDataSize.getInstanse().addDeviceSize(-1);
                        } else if (statusCode == 6109) {
                            AppDataSize.getInstanse().addDeviceSize(1);
                        }

                        // Type 1 goes with device-count decrements (6110, 6004, 6113), and type 2
                        // goes with the 6109 increment, adding the device name and type.
                        if (statusCode == 6110) {
                            Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                            intent.putExtra("deviceID", deviceId);
                            intent.putExtra("home_id", homegroupId);
                            intent.putExtra("type", 1);
                            sendAppBroadcast(intent);
                        } else if (statusCode == 6109) {
                            Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                            intent.putExtra("type", 2);
                            intent.putExtra("deviceID", deviceId);
                            intent.putExtra("home_id", homegroupId);
                            intent.putExtra("deviceType", deviceType);
                            intent.putExtra("deviceName", deviceName);
                            sendAppBroadcast(intent);
                        } else if (statusCode == 6004) {
                            AppDataSize.getInstanse().addDeviceSize(-1);
                            AppDataSize.getInstanse().addHomeSize(-1);
                            Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                            intent.putExtra("deviceID", deviceId);
                            intent.putExtra("home_id", oldId);
                            intent.putExtra("type", 1);
                            sendAppBroadcast(intent);
                        } else if (statusCode == 6008) {
                            Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                            intent.putExtra("home_id", homegroupId);
                            intent.putExtra("type", 14);
                            sendAppBroadcast(intent);
                        } else if(statusCode == 6111) {
                            HelperLog.d(TAG, "share deviceId  " + tips);
                            if (ChannelPush.isApplicationBroughtToBackground(mContext))  {
                                BackgroundModelData.getInstance().setBackgroundModelData(deviceId, tips, loginAccount, pushId);
                            } else {
                                //弹出分享弹框
                                Intent intent = new Intent("com.branoro.ai.b2b.fragments.share");
                                intent.putExtra("deviceID", deviceId);
                                intent.putExtra("title", tips);
                                intent.putExtra("login_account", loginAccount);
                                intent.putExtra("pushId", pushId);
                                sendAppBroadcast(intent);
                            }
                        } else if (statusCode == 6113) {
                            // Asks whether the device belongs to this user; only a successful
                            // result (result 0) saying it does not leads to card type 1 and a
                            // device-count decrement. Errors are ignored.
                            ModelB2bManager.getInstance().isMydeviceId(deviceId, new ModelCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFinish(ModelData data) {
                                    if (data.result == 0) {
                                        Boolean isMine = (Boolean)data.data;
                                        if (!isMine) {
                                            {
                                                Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                                                intent.putExtra("deviceID", deviceId);
                                                intent.putExtra("type", 1);
                                                sendAppBroadcast(intent);
                                            }
                                            {
                                                AppDataSize.getInstanse().addDeviceSize(-1);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorcode, String errorMsg) {

                                }
                            });
                        } else if (statusCode == 6114) {
                            AppDataSize.getInstanse().addDeviceSize(-1);
                        }
                    }
                }
            }

            // Relays the bundle, including pushId for stored codes, to local listeners; bundles
            // from the listener's first branch carry no statusCode extra, since only its general
            // branch adds one.
            if (statusCode != 6111) {
                Intent intent = new Intent(PUSH_INTENT_ACTION);
                intent.putExtras(info);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    };

    /**
     * Turns each SDK status notification into a Handler message keyed by the status code; it does
     * no storage or UI work itself.
     */
    static private MSmartStatusNotifyListener notifyListener = new MSmartStatusNotifyListener() {
        @Override
        public void onNotify(int statusCode, Map<String, Object> statusInfo) {
            HelperLog.i(TAG, "onNotify:"+statusCode+" "+statusInfo.toString());
            // Every entry is logged before any filtering, including notifications whose code is
            // then dropped.
            for (Iterator<Map.Entry<String, Object>> iter = statusInfo.entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, Object> entry = iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                HelperLog.i(TAG, "key:"+key+" val "+val);
            }

            // These four codes bypass the codes list: they keep only the device ID, the account,
            // the raw pushMessage and a tips string taken from it.
            if (statusCode == 6111 || statusCode == 6112 || statusCode == 6114 || statusCode == 6113) {
                String pushMessage = null;
                String tips = "";
                if (statusInfo.containsKey("pushMessage")) {
                    pushMessage = statusInfo.get("pushMessage").toString();
                }
                // A null pushMessage becomes an empty array, so the length check below fails and
                // tips stays empty.
                String[] ss = pushMessage != null ? pushMessage.split(";") : new String[0];
                try {
                    // The third semicolon-separated segment is parsed as JSON; for
                    // a;b;{"tips":"hi"} tips becomes hi, while two or fewer segments, or an
                    // unparsable third one, leave tips as the empty string.
                    if (ss.length > 2) {
                        JSONObject jsonObject = new JSONObject(ss[2]);
                        tips = jsonObject.optString("tips");
                        HelperLog.i(TAG, "tips:" + tips);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String deviceId = null;
                String loginAccount = null;
                if (statusInfo.containsKey("applianceId")) {
                    deviceId = statusInfo.get("applianceId").toString();
                }
                if (statusInfo.containsKey("loginAccount")) {
                    loginAccount = statusInfo.get("loginAccount").toString();
                }
                Bundle data = new Bundle();
                data.putString("deviceId", deviceId);
                data.putString("loginAccount", loginAccount);
                data.putString("pushMessage", pushMessage);
                data.putString("msg", tips);
                // obtainMessage puts the status code in what, which the Handler reads back as
                // statusCode.
                Message message = handler.obtainMessage(statusCode);
                message.setData(data);
                message.sendToTarget();

            } else {
            // Codes not in codes are dropped after logging.
            if (handlerPushMsg(statusCode)) {
                String content = null;
                String msg = null;
                String familyId = null;
                String oldFamilyId = null;
                String newFamilyId = null;
                String loginAccount = null;
                String memberAccount = null;
                String pushMessage = null;
                String deviceId = null;
                String deviceName = null;
                String deviceType = null;
                String oldDeviceId = null;
                String newDeviceId = null;

                // Each field is copied only if present, and SDK keys are renamed for the bundle:
                // tips to msg, homegroupId to familyId, the old and new homegroup IDs to
                // oldFamilyId and newFamilyId, preDeviceId and curDeviceId to oldDeviceId and
                // newDeviceId, memAccount to memberAccount, and applianceId to deviceId.
                if (statusInfo.containsKey("content")) {
                    content = statusInfo.get("content").toString();
                }
                if (statusInfo.containsKey("tips")) {
                    msg = statusInfo.get("tips").toString();
                }
                if (statusInfo.containsKey("homegroupId")) {
                    familyId = statusInfo.get("homegroupId").toString();
                }
                if (statusInfo.containsKey("oldHomegroupId")) {
                    oldFamilyId = statusInfo.get("oldHomegroupId").toString();
                }
                if (statusInfo.containsKey("newHomegroupId")) {
                    newFamilyId = statusInfo.get("newHomegroupId").toString();
                }
                if (statusInfo.containsKey("preDeviceId")) {
                    oldDeviceId = statusInfo.get("preDeviceId").toString();
                }
                if (statusInfo.containsKey("curDeviceId")) {
                    newDeviceId = statusInfo.get("curDeviceId").toString();
                }
                if (statusInfo.containsKey("loginAccount")) {
                    loginAccount = statusInfo.get("loginAccount").toString();
                }
                if (statusInfo.containsKey("memAccount")) {
                    memberAccount = statusInfo.get("memAccount").toString();
                }
                if (statusInfo.containsKey("pushMessage")) {
                    pushMessage = statusInfo.get("pushMessage").toString();
                }
                if (statusInfo.containsKey("applianceId")) {
                    deviceId = statusInfo.get("applianceId").toString();
                }
                if (statusInfo.containsKey("deviceName")) {
                    deviceName = statusInfo.get("deviceName").toString();
                }
                if (statusInfo.containsKey("deviceType")) {
                    deviceType = statusInfo.get("deviceType").toString();
                }

                // Absent fields go in as null values, which the Handler reads as null just like
                // missing keys; statusCode is added for receivers of the closing local broadcast.
                Bundle data = new Bundle();
                data.putString("msg", msg);
                data.putString("content", content);
                data.putString("pushMessage", pushMessage);
                data.putInt("statusCode", statusCode);
                data.putString("familyId", familyId);
                data.putString("oldFamilyId", oldFamilyId);
                data.putString("newFamilyId", newFamilyId);
                data.putString("loginAccount", loginAccount);
                data.putString("memberAccount", memberAccount);
                data.putString("deviceId", deviceId);
                data.putString("deviceName", deviceName);
                data.putString("deviceType", deviceType);
                data.putString("oldDeviceId", oldDeviceId);
                data.putString("newDeviceId", newDeviceId);
                Message message = handler.obtainMessage(statusCode);
                message.setData(data);
                message.sendToTarget();
            }
            }
        }
    };


    /**
     * Passes a JPush custom message's text and extras to CustomPush, which displays them.
     */
    private void processCustomMessage(Context ctx, Bundle bundle) {
        String msgContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String msgExtras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String msgInfo = CUSTOM_MSG_CONTENT + msgContent + CUSTOM_MSG_EXTRAS + msgExtras;
        CustomPush customPush = new CustomPush(ctx, msgContent, msgExtras);
        customPush.showPushInfo();
    }

    public ChannelPush() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before dispatch so the static Handler and broadcast helpers have a context, even
        // when this delivery's action is only logged.
        mContext = context;
        Bundle bundle = intent.getExtras();
        // Registration ID deliveries are only forwarded through onToken; they do not update the
        // token_id setting that init writes.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String token = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            HelperLog.i(TAG, "[MyReceiver] 接收到推送下来的TOKEN: " + token);
            onToken(token);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            HelperLog.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            HelperLog.i(TAG, "[MyReceiver] 接收到推送下来的通知: " + context+" | "+notifactionId+" "+extra);

            // ModelPushManager parses the extras and calls back; only push acts, while userLogin
            // and home are left empty.
            ModelPushManager.getInstanse().processPushMsg(extra, new PushCallBack() {
                @Override
                public void userLogin(String userId, String message) {

                }

                @Override
                public void home(String id, String userId, String message) {

                }

                @Override
                public void push(String type, Bundle bundle, String extra) {
                    HelperLog.i(TAG, "onPush....:" + extra);
                    HelperLog.i(TAG, "onPush type....:" + type);
                    bundle.putString("pushType", type);
                    // Type checks run in order: the first two ignore case, the rest match exactly,
                    // and a type matching none of them is dropped after logging.
                    if (type.equalsIgnoreCase("user/batchpush")) {
                        // In the background a batch push becomes a system notification via
                        // showUserBatchPushInfo; in the foreground it is relayed locally on
                        // PUSH_INTENT_CUSTOM_ACTION.
                        if (ChannelPush.isApplicationBroughtToBackground(mContext)) {
                            //处理app后台消息
                            CustomPush customPush = new CustomPush(context);
                            customPush.showUserBatchPushInfo(bundle);
                        } else {
                            Intent intent = new Intent(PUSH_INTENT_CUSTOM_ACTION);
                            intent.putExtras(bundle);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }

                    } else if (type.equalsIgnoreCase("icebox/fault/remaid") || type.equalsIgnoreCase("icebox/fault/repair")) {
                        if (ChannelPush.isApplicationBroughtToBackground(mContext)) {
                            //处理app后台消息
                            CustomPush customPush = new CustomPush(context);
                            customPush.showBxPushInfo(bundle);
                        } else {
                            Intent intent = new Intent(PUSH_INTENT_CUSTOM_ACTION);
                            intent.putExtras(bundle);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }

                    } else if (ModelPushManager.processByMeijuPushMsgType.contains(type)) {
                        if (ChannelPush.isApplicationBroughtToBackground(mContext)) {
                            CustomPush customPush = new CustomPush(context);
                            customPush.showBxPushInfo(bundle);
                        } else {
                            Intent intent = new Intent(PUSH_INTENT_CUSTOM_ACTION);
                            intent.putExtras(bundle);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    } else if ("appliance/status/report".equals(type)) {
                        if (ChannelPush.isApplicationBroughtToBackground(mContext)) {
                            CustomPush customPush = new CustomPush(context);
                            customPush.showBxPushInfo(bundle);
                        } else {
                            Intent intent = new Intent(PUSH_INTENT_CUSTOM_ACTION);
                            intent.putExtras(bundle);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }  else if ("gateway/b2b/push".equals(type)) {
                        HelperLog.i(TAG, "onPush....MSG_TYPE_B2B_SERVICE :" + extra);
                        if (ChannelPush.isApplicationBroughtToBackground(mContext)) {
                            CustomPush customPush = new CustomPush(context);
                            bundle.putString("pushType", type);
                            bundle.putString("mMsg", extra);
                            customPush.showBxPushInfo(bundle);
                        } else {
                            Intent intent = new Intent("com.branoro.ai.b2b.fragments.b2btip");
                            intent.putExtra("title", extra);
                            sendAppBroadcast(intent);
                        }
                    }
                }
            });

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            HelperLog.i(TAG, "[MyReceiver] 用户点击打开了通知");
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            HelperLog.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            HelperLog.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            HelperLog.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Exceptions thrown by the callback are caught and printed so they do not propagate out of
     * onReceive.
     */
    public void onToken(String token) {
        try {
            HelperLog.i(TAG, "[MyReceiver] 接收token : " + token);
            if (null != mPushTokenCallBack) {
                mPushTokenCallBack.onSuccess(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * APP在前台或者后台
     * @param context
     * @return
     */
    public static boolean isApplicationBroughtToBackground(final Context context){
        // Returns true only when this app's process is found and is not in the foreground. A
        // missing process list or entry counts as foreground.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches only the process named exactly after the package, so a secondary process
                // with a suffixed name is not considered.
                if (process.processName.equals(context.getPackageName())) {
                    // Any importance other than foreground, including visible, counts as
                    // background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
