/*
 * Implements the SDK transport interface for ordinary users by passing appliance sends and
 * data-listener hand-offs to a UserTransportManager, while keeping a data-send subject and an SDK
 * status subject for fan-out to app listeners. The instance registers itself on the default
 * EventBus and handles two push events. A user-login push tears everything down, sends one last
 * status and drops all status observers. A platform-to-base push has its JSON body merged into its
 * response map and is then handed to TransportUtil. initialize() and release() are synchronized,
 * so they cannot interleave on one instance, and pass-through server requests run on an AsyncTask
 * that answers on the main thread.
 */
package com.branoro.msmartsdk.middleware.transport.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.event.PushPro2BaseEvent;
import com.branoro.msmartsdk.common.event.PushUserLoginEvent;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.interfaces.IInitialize;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.interfaces.ITransport;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.DataSendObserver;
import com.branoro.msmartsdk.common.utils.DataSendSubject;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SDKStatusObserver;
import com.branoro.msmartsdk.common.utils.SDKStatusSubject;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.plugin.TransportUtil;
import com.branoro.msmartsdk.middleware.proxy.MSmartPushManagerProxy;
import com.branoro.msmartsdk.middleware.push.MSmartPushManager;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * @description <h1>普通用户订阅与连接管理实现类</h1>
 * 
 */
public class MSmartUserTransportManagerImpl implements MSmartTransportManager, IRelease, IInitialize, ITransport {

    private static final String TAG = "MSmartUserTransportManagerImpl";
    /** 上下文 */
    private Context mContext = MSmartSDK.getInstance().getAppContext();
    /** 普通用户订阅与连接 */
    private UserTransportManager mUserTransportManager;
    /** 推送管理 */
    private MSmartPushManager mSmartPushManager;
    /** SDK状态更新主题 */
    private SDKStatusSubject mSDKStatusSubject;
    /** 数据更新主题 */
    private DataSendSubject mDataSendSubject;
    /** 当前交给订阅与连接管理的数据监听 */
    private MSmartTransportDataListener mDataResponseListener;

    /**
     * The context field is set from the SDK before this body runs. A null value means the SDK is
     * not initialized, and the constructor throws before any manager is created. Unlike the family
     * variant, nothing is released before initialize().
     */
    public MSmartUserTransportManagerImpl() {
        if (mContext == null) {
            throw new NullPointerException("MSmart SDK is not initialized!");
        }
        mUserTransportManager = new UserTransportManager();
        mSmartPushManager = new MSmartPushManagerProxy();
        mSDKStatusSubject = new SDKStatusSubject();
        mDataSendSubject = new DataSendSubject();
        initialize();
    }

    /**
     * Only the latest listener is held by the user transport manager, but each call adds another
     * DataSendObserver wrapper, so every registered listener still gets send results.
     */
    @Override
    public void registerDataResponseListener(MSmartTransportDataListener listener) {
        Util.notNull(listener, "registerDataResponseListener");
        LogUtils.d(TAG, "registerDataResponseListener :" + listener.toString());
        mUserTransportManager.setDataResponseListener(listener);
        mDataResponseListener = listener;
        mDataSendSubject.addObserver(new DataSendObserver(listener));
    }

    /**
     * The transport manager's listener is cleared only if this exact instance is the current one.
     * The data-send subject is asked to remove it either way.
     */
    @Override
    public void unregisterDataResponseListener(MSmartTransportDataListener listener) {
        Util.notNull(listener, "unregisterDataResponseListener");
        LogUtils.d(TAG, "unregisterDataResponseListener :" + listener.toString());
        if (mDataResponseListener == listener) {
            mUserTransportManager.setDataResponseListener(null);
            mDataResponseListener = null;
        }
        mDataSendSubject.deleteObserver(listener);
    }

    /**
     * Forwards to all data-send observers. The failure counterpart below behaves the same way with
     * the error map.
     */
    @Override
    public void notifySendDataSuccess(Map<String, Object> dataMap) {
        LogUtils.d(TAG, "Call notifySendDataSuccess !!!");
        mDataSendSubject.notifySuccessObservers(dataMap);
    }

    @Override
    public void notifySendDataFail(Map<String, Object> errorDataMap) {
        LogUtils.d(TAG, "Call notifySendDataFail !!!");
        mDataSendSubject.notifyFailObservers(errorDataMap);
    }

    /**
     * Shares the instance lock with release(). The isRegistered check keeps a repeat call from
     * registering twice with EventBus, which greenrobot EventBus rejects with an exception.
     */
    @Override
    public synchronized void initialize() {
        mUserTransportManager.initialize();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogUtils.d(TAG, "new MSmartTransportManagerImpl().initialize() successfully.");
    }

    /**
     * The packet id comes straight from the user transport manager.
     */
    @Override
    public int sendDataMessage(String applianceId, short messageId, byte[] data, boolean viaWan) {
        int packetId = mUserTransportManager.sendDataMessage(applianceId, messageId, data, viaWan);
        return packetId;
    }

    /**
     * 提供接口给UI,注册监听
     *
     * @see MSmartStatusNotifyListener
     */
    @Override
    public void registerSDKUpdateListener(MSmartStatusNotifyListener callBack) {
        Util.notNull(callBack, "registerSDKUpdateListener");
        LogUtils.d(TAG, "registerSDKUpdateListener :" + callBack.toString());
        mSDKStatusSubject.addObserver(new SDKStatusObserver(callBack));
    }

    /**
     * 提供接口给UI,取消注册监听
     *
     * @see MSmartStatusNotifyListener
     */
    @Override
    public void unregisterSDKUpdateListener(MSmartStatusNotifyListener callBack) {
        Util.notNull(callBack, "unregisterSDKUpdateListener");
        LogUtils.d(TAG, "unregisterSDKUpdateListener :" + callBack.toString());
        mSDKStatusSubject.deleteObserver(callBack);
    }

    /**
     * Observers dropped after a login push are not notified.
     */
    @Override
    public void notifyStatus(int statusCode, Map<String, Object> data) {
        mSDKStatusSubject.notifyObservers(statusCode, data);
    }

    /**
     * The boolean is the push manager's answer, unchanged.
     */
    @Override
    public boolean handlePushMessage(String message) {
        return mSmartPushManager.handlePushMessage(message);
    }

    /**
     * Runs on the main thread under EventBus naming. Once release() has run, this object gets no
     * more events and its transport and push manager are stopped until initialize() is called
     * again.
     */
    public void onEventMainThread(PushUserLoginEvent event) {
        LogUtils.d(TAG, "receive PushUserLoginEvent : " + event.toString());
        release();
        // Sent before deleteObservers() so current listeners still see code 6002 with the push
        // response; afterwards the subject is empty.
        mSDKStatusSubject.notifyObservers(6002, event.getDataPush().getResponse());
        mSDKStatusSubject.deleteObservers();
    }

    /**
     * A platform-to-base push (6005): its message body (JSON: pid, type, title, content, time) goes
     * to the plug-in cards of that appliance.
     */
    public void onEventMainThread(PushPro2BaseEvent event) {
        LogUtils.d(TAG, "receive PushPro2BaseEvent : " + event.toString());
        // Copying into a new HashMap leaves the event's own response map untouched while body keys
        // are added.
        Map<String, Object> result = new HashMap<>(event.getDataPush().getResponse());
        try {
            // Every top-level key of the "msg" JSON is copied in as a string, and same-named
            // entries are overwritten. For example, msg {"pid":"7","title":"t"} adds pid="7" and
            // title="t" next to the original msg entry.
            JSONObject body = new JSONObject((String) result.get("msg"));
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, body.optString(key));
            }
        } catch (JSONException e) {
            // A body that is not JSON is only logged, and the unmerged copy is still handed on
            // below.
            LogUtils.e(TAG, "pro2base push body is not json : " + e.getMessage());
        }
        TransportUtil.handlePro2BasePush(result);
    }

    /**
     * Unlike the family variant, this also releases the push manager. The subjects keep their
     * observers.
     */
    @Override
    public synchronized void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mUserTransportManager != null) {
            mUserTransportManager.release();
        }
        mSmartPushManager.release();
        LogUtils.i(TAG, "release success");
    }

    /**
     * App调用Mapi服务器透传的接口
     *
     * @param uri
     *            访问服务器的URI参数
     * @param serverType
     *            访问服务器标识
     * @param queryStrings
     *            访问服务器参数信息
     * @param jsonData
     *            访问服务器发送的Json串
     * @param callBack
     *            发送数据回调接口
     */
    @Override
    public void sendDataMessageAppToBase(final String uri, final String serverType, final String queryStrings, final String jsonData, final MSmartMapListener callBack) {
        // Checks uri, serverType and jsonData for emptiness. Any empty value ends the call with
        // code 1002 sent to the callback on the caller's thread. queryStrings may be empty.
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(serverType) || TextUtils.isEmpty(jsonData)) {
            LogUtils.e(TAG, "sendDataMessageAppToBase params invalid");
            callBack.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // Runs the POST in doInBackground. onPostExecute, on the main thread, turns the stored
        // outcome into a callback.
        AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {

            // These fields hold what the response handler saw and pass it across threads. A null
            // error is taken as success.
            MSmartError mSmartError = null;
            AppToBaseDataTransmitResult mAppToBaseDataTransmitResult = null;

            @Override
            protected MSmartError doInBackground(Void... voids) {
                // The URL is the app-to-base command URL, then "?", then uri. For example, "a=1"
                // yields "<command url>?a=1". An empty queryStrings becomes "" in the request
                // body.
                SyncClient.post(Urls.command_app_to_base + "?" + uri, new DeviceRequest().appToBaseDataTransmit(serverType, TextUtils.isEmpty(queryStrings) ? "" : queryStrings.toString(), jsonData), new BaseJsonHttpResponseHandler<AppToBaseDataTransmitResult>(new TypeToken<BaseResult<AppToBaseDataTransmitResult>>() {
                }.getType()) {

                    @Override
                    public void onFailure(MSmartError error) {
                        mSmartError = error;
                        LogUtils.e("TAG", "Post request to app server failed! errorCode: " + error.getErrorCode()
                                + " error message: " + error.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<AppToBaseDataTransmitResult> response) {
                        LogUtils.i("TAG", "Post request to app server success! ");
                        mAppToBaseDataTransmitResult = response.getResult();
                    }
                });
                // Returned immediately after post, which assumes the handler has already run by
                // this point.
                return mSmartError;
            }

            // A null error converts the stored result into a map for onComplete. A non-null error
            // goes through Util.callOnFailure.
            @Override
            protected void onPostExecute(MSmartError error) {
                super.onPostExecute(error);
                if (error == null) {
                    LogUtils.d(TAG, "Post request to app server success");
                    callBack.onComplete(Util.convertAppToBaseInfoToMap(mAppToBaseDataTransmitResult));
                } else {
                    LogUtils.e(TAG, "Post request to app server failed: " + error.toString());
                    Util.callOnFailure(callBack, error);
                }
            }
        };
        asyncTask.execute();
    }
}
