/*
 * Implements the SDK transport interface for family users by passing appliance sends and listener
 * hand-offs to a FamilyTransportManager, while keeping two observer subjects of its own: one for
 * data-send results and one for SDK status. The instance subscribes itself to the default EventBus
 * in initialize() and unsubscribes in release(). A PushUserLoginEvent tears the transport down,
 * broadcasts one final status and drops every status observer. Pass-through requests to the server
 * run on an AsyncTask, and their outcome reaches the caller's MSmartMapListener on the main
 * thread.
 */
package com.branoro.msmartsdk.middleware.transport.family;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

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
import com.branoro.msmartsdk.middleware.proxy.MSmartPushManagerProxy;
import com.branoro.msmartsdk.middleware.push.MSmartPushManager;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import java.util.Map;

/**
 * 家庭用户的订阅与推送管理
 */
public class MSmartFamilyTransportManagerImpl implements MSmartTransportManager, IRelease, IInitialize, ITransport {

    private static final String TAG = "MSmartFamilyTransportManagerImpl";
    /** 上下文 */
    private Context mContext = MSmartSDK.getInstance().getAppContext();
    /** 家庭用户订阅与连接 */
    private FamilyTransportManager mFamilyTransportManager;
    /** 推送管理 **/
    private MSmartPushManager mSmartPushManager;
    /** SDK状态更新主题 */
    private SDKStatusSubject mSDKStatusSubject;
    /** 数据更新主题 */
    private DataSendSubject mDataSendSubject;
    /** 当前交给订阅与连接管理的数据监听 */
    private MSmartTransportDataListener mDataResponseListener;

    /**
     * The field initializer reads the SDK app context before this body runs, so a null context
     * means the SDK was never initialized, and construction fails before any manager is built.
     */
    public MSmartFamilyTransportManagerImpl() {
        if (mContext == null) {
            throw new NullPointerException("MSmart SDK is not initialized!");
        }
        mFamilyTransportManager = new FamilyTransportManager();
        mSmartPushManager = new MSmartPushManagerProxy();
        mSDKStatusSubject = new SDKStatusSubject();
        mDataSendSubject = new DataSendSubject();
        // Calls release() before initialize(), so a fresh FamilyTransportManager first gets a
        // release call and any leftover EventBus subscription for this object is cleared before it
        // is registered again.
        release();
        initialize();
    }

    /**
     * The transport manager holds only one data listener, so a second registration replaces the
     * first there. The data-send subject, by contrast, gains a new DataSendObserver wrapper on
     * every call and so keeps every registered listener.
     */
    @Override
    public void registerDataResponseListener(MSmartTransportDataListener listener) {
        Util.notNull(listener, "registerDataResponseListener");
        LogUtils.d(TAG, "registerDataResponseListener :" + listener.toString());
        mFamilyTransportManager.setDataResponseListener(listener);
        mDataResponseListener = listener;
        mDataSendSubject.addObserver(new DataSendObserver(listener));
    }

    /**
     * The transport manager's listener is cleared only when the same instance is the current one
     * (reference equality). The removal from the data-send subject is attempted whatever the
     * outcome of that check.
     */
    @Override
    public void unregisterDataResponseListener(MSmartTransportDataListener listener) {
        Util.notNull(listener, "unregisterDataResponseListener");
        LogUtils.d(TAG, "unregisterDataResponseListener :" + listener.toString());
        if (mDataResponseListener == listener) {
            mFamilyTransportManager.setDataResponseListener(null);
            mDataResponseListener = null;
        }
        mDataSendSubject.deleteObserver(listener);
    }

    /**
     * Fans the map out to every observer on the data-send subject, not just the listener held by
     * the transport manager.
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
     * Guarding with isRegistered matters because greenrobot EventBus throws if the same subscriber
     * registers twice, and initialize() can follow an earlier registration.
     */
    @Override
    public void initialize() {
        mFamilyTransportManager.initialize();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LogUtils.d(TAG, "new MSmartTransportManagerImpl().initialize() successfully.");
    }

    /**
     * Returns the packet id produced by the family transport manager unchanged.
     */
    @Override
    public int sendDataMessage(String applianceId, short messageId, byte[] data, boolean viaWan) {
        int packetId = mFamilyTransportManager.sendDataMessage(applianceId, messageId, data, viaWan);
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
     * Passes the code and data straight to the status subject. Observers removed by a
     * PushUserLoginEvent no longer receive it.
     */
    @Override
    public void notifyStatus(int statusCode, Map<String, Object> data) {
        mSDKStatusSubject.notifyObservers(statusCode, data);
    }

    /**
     * Returns the push manager's own verdict on whether it handled the message.
     */
    @Override
    public boolean handlePushMessage(String message) {
        return mSmartPushManager.handlePushMessage(message);
    }

    /**
     * EventBus delivers this handler on the Android main thread. After release() the instance is
     * off the bus and its transport is stopped until initialize() is called again.
     */
    public void onEventMainThread(PushUserLoginEvent event) {
        LogUtils.d(TAG, "receive PushUserLoginEvent : " + event.toString());
        release();
        // The status broadcast must come before deleteObservers(), or no listener would receive
        // the 6002 notice carrying the push response.
        mSDKStatusSubject.notifyObservers(6002, event.getDataPush().getResponse());
        mSDKStatusSubject.deleteObservers();
    }

    /**
     * Both steps are guarded, so repeated calls are harmless. Neither subject is cleared here and
     * the push manager is not released, so registered observers survive.
     */
    @Override
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mFamilyTransportManager != null) {
            mFamilyTransportManager.release();
        }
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
        // queryStrings may be empty, but uri, serverType and jsonData may not. Invalid input is
        // reported to the callback with code 1002 on the caller's thread, and no task is started.
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(serverType) || TextUtils.isEmpty(jsonData)) {
            LogUtils.e(TAG, "sendDataMessageAppToBase params invalid");
            callBack.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // doInBackground runs the request off the main thread. onPostExecute then runs on the main
        // thread and passes the outcome on to the callback.
        AsyncTask<Void, Void, MSmartError> asyncTask = new AsyncTask<Void, Void, MSmartError>() {

            // These fields carry the handler's outcome from the background thread to
            // onPostExecute. They start null, so a null error means no failure was reported.
            MSmartError mSmartError = null;
            AppToBaseDataTransmitResult mAppToBaseDataTransmitResult = null;

            @Override
            protected MSmartError doInBackground(Void... voids) {
                // The request URL is the app-to-base command URL, a "?", and uri as given. For
                // example, uri "a=1" gives "<command url>?a=1". An empty queryStrings is sent as
                // "".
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
                // Reads mSmartError right after post returns, so it relies on the handler having
                // been invoked by then.
                return mSmartError;
            }

            // With no error, the stored result is converted to a map for onComplete. Otherwise
            // Util.callOnFailure reports the MSmartError to the callback.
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
