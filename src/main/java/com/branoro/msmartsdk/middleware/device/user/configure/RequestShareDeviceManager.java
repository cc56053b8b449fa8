/*
 * Requests sharing of a device in three steps that take a device ID and a user ID. First it waits
 * for the device to appear in local broadcasts filtered by its ID. Then it asks the server whether
 * the device is bound, and finally it posts the share request. The current step is held in mStep
 * and takeStep dispatches on it; each asynchronous callback sets the next step and calls takeStep
 * again. Both success and failure go through reset, which clears the IDs and retry count before
 * the caller's callback runs. Because the IDs, step and retry count are single fields, a second
 * begShareDevice call on the same instance overwrites the running request's state.
 */
package com.branoro.msmartsdk.middleware.device.user.configure;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.models.ApplianceInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;

public class RequestShareDeviceManager {
    private static final String TAG = "RequestShareDeviceManager";
    private DeviceRequest mDeviceRequest;
    private String mDeviceID;
    private String mUserID;
    /**
     * Counts retries after broadcast errors; cleanInfo clears it, so each request starts at zero.
     */
    private int mRetryCount;
    private RequestShareDeviceStep mStep;
    /**
     * The caller's callback from begShareDevice; reset does not clear it, so callOnFailure can
     * still report to it after cleanup.
     */
    private RequestCallback<Bundle> mCallBack;
    /**
     * Kept in a field so that the same listener instance can be unregistered on every exit from
     * the search step.
     */
    private RequestCallback<Bundle> mShareDeviceCallBack ;

    public RequestShareDeviceManager(){
        initialize();
    }

    private void initialize() {
        mDeviceRequest = new DeviceRequest();
        mShareDeviceCallBack = new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle result) {
                ArrayList<DataDevice> hotDevices = (ArrayList<DataDevice>) result.getSerializable("result_list");
                int remainTimes = result.getInt("remainTimes");
                // While remainTimes is positive and nothing has matched, nothing happens and the
                // listener stays registered. A match advances to the bind check at once, and zero
                // remaining with no match ends in error 4039. For example, remainTimes 2 with an
                // empty list keeps waiting, while remainTimes 0 with one device still advances.
                if (remainTimes > 0 || hotDevices.size() > 0) {
                    if (hotDevices.size() > 0) {
                        BroadcastManager.getInstance().unregisterListener(mShareDeviceCallBack);
                        LogUtils.d(TAG, "find device success");
                        mStep = RequestShareDeviceStep.GET_DEVICE_BIND_INFO;
                        takeStep();
                    }
                } else {
                    BroadcastManager.getInstance().unregisterListener(mShareDeviceCallBack);
                    LogUtils.e(TAG, "find device in router timeout ");
                    callOnFailure(new MSmartError(4039));
                }
            }

            @Override
            public void onError(final MSmartError MSmartError) {
                BroadcastManager.getInstance().unregisterListener(mShareDeviceCallBack);
                LogUtils.e(TAG, "find device failed : " + MSmartError.toString());
                // The step is set back to the search explicitly so that retry restarts the scan.
                mStep = RequestShareDeviceStep.FIND_DEVICE_IN_ROUTER;
                retry(MSmartError);
            }
        };
    }


    /**
     * 请求设备共享
     * @param deviceId
     * @param userId
     * @param callBack
     */
    public void begShareDevice(String deviceId,String userId, RequestCallback<Bundle> callBack) {
        // A null callback is rejected before any state changes; empty IDs report 4074 and leave
        // the fields untouched.
        Util.notNull(callBack, "begShareDevice callBack");
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(userId)) {
            LogUtils.e(TAG, "begShareDevice failed : " + Code.getCodeMessage(4074));
            Util.callOnFailure(callBack,4074);
            return;
        }
        mDeviceID = deviceId;
        mUserID = userId;
        mCallBack = callBack;

        // Every request starts from the search step, whatever step a previous request stopped at.
        mStep = RequestShareDeviceStep.FIND_DEVICE_IN_ROUTER;
        takeStep();
    }

    private void takeStep() {
        // Runs the method for mStep; callers must set mStep first, which is how each callback
        // chooses the next stage.
        switch (mStep) {
            case FIND_DEVICE_IN_ROUTER:
                findDevice();
                break;
            case GET_DEVICE_BIND_INFO:
                getDeviceBindInfo();
                break;
            case REQUEST_SHARE_DEVICE:
                startRequestShareDevice();
                break;
        }
    }

    /**
     * 扫描设备
     */
    private void findDevice() {
        LogUtils.i(TAG , "start find device");
        BroadcastFilter filter = new BroadcastFilter();
        filter.addRules("DID", mDeviceID);
        // The DID rule limits matches to mDeviceID. The period of 5 is passed through unchanged,
        // and the callback built in initialize unregisters itself once it has an outcome.
        BroadcastManager.getInstance().registerListenerByPeriod(5, mShareDeviceCallBack, filter);
    }

    /**
     * 获取该设备被绑定的信息
     */
    private void getDeviceBindInfo() {
        AsyncClient.post(Urls.command_appliance_info_bind_get, mDeviceRequest.appliancesInfoGet(mDeviceID), new BaseJsonHttpResponseHandler<ApplianceInfoGetResult>(new TypeToken<BaseResult<ApplianceInfoGetResult>>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawData, BaseResult<ApplianceInfoGetResult> baseResult) {
                ApplianceInfoGetResult result = baseResult.getResult();

                // Sharing is requested only for a device the server reports as bound; an unbound
                // device ends with error 4076. HTTP failures reach the caller unchanged and are
                // not retried.
                if(result.isNotBind()) {
                    MSmartError MSmartError = new MSmartError(4076);
                    LogUtils.e(TAG, "device info failed : errorCode = " + MSmartError.getErrorCode() + ", errorMsg = " + MSmartError.getErrorMsg());
                    callOnFailure(MSmartError);
                } else {
                    mStep = RequestShareDeviceStep.REQUEST_SHARE_DEVICE;
                    takeStep();
                }
            }

            @Override
            public void onFailure(MSmartError MSmartError) {
                LogUtils.e(TAG, "get device info failed : errorCode = " + MSmartError.getErrorCode() + ", errorMsg = " + MSmartError.getErrorMsg());
                callOnFailure(MSmartError);
            }
        });
    }

    /**
     * 请求分享设备
     */
    private void startRequestShareDevice() {
        LogUtils.i(TAG , "startRequestShareDevice!");
        AsyncClient.post(Urls.command_appliance_share_beg, mDeviceRequest.begShareDevice(mDeviceID,mUserID), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawData, BaseResult baseResult) {
                    // The response body is not read; any success reply completes the request.
                    LogUtils.e(TAG, "beg share device  success!");
                    callOnSuccess();
            }

            @Override
            public void onFailure(MSmartError MSmartError) {
                LogUtils.e(TAG, "beg share device  failed : errorCode = " + MSmartError.getErrorCode() + ", errorMsg = " + MSmartError.getErrorMsg());
                callOnFailure(MSmartError);
            }
        });
    }

    private void callOnSuccess(){
        mRetryCount = 0;
        reset(null);
        // reset has already cleared the IDs, and the caller receives onComplete with a null Bundle
        // rather than a result.
        if (mCallBack != null) {
            mCallBack.onComplete(null);
        }
    }

    private void callOnFailure(final MSmartError MSmartError){

        LogUtils.e(TAG, "call on failure : " + MSmartError.toString());
        // reset runs before the caller hears anything, and both of its outcomes forward the
        // original error, so the caller gets the error that caused the failure and never a reset
        // error.
        reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                LogUtils.e(TAG, "call on failure : " + MSmartError.toString());
                Util.callOnFailure(mCallBack,MSmartError);
            }

            @Override
            public void onError(MSmartError resetError) {
                Util.callOnFailure(mCallBack,MSmartError);
            }
        });
    }

    private void cleanInfo() {
        mDeviceID = null;
        mUserID = null;
        mRetryCount = 0;
        LogUtils.d(TAG , "clean info");
    }

    /**
     * Public so a caller can abort: it resets TCP state, removes the broadcast listener, clears
     * the IDs and retry count, then reports success to callBack through Util.callOnSuccess.
     */
    public void reset(RequestCallback<Void> callBack) {
        LogUtils.d(TAG , "start reset");
        TcpManager.getInstance().reset(null);

        BroadcastManager.getInstance().unregisterListener(mShareDeviceCallBack);

        cleanInfo();
        Util.callOnSuccess(callBack, null);
    }
    private void retry(MSmartError MSmartError) {
        // Allows three retries, so the scan runs at most four times: errors 1 to 3 raise the count
        // to 1, 2 and 3 and rescan each time, and the fourth error fails with that error.
        if (mRetryCount >= 3) {
            callOnFailure(MSmartError);
            return;
        }
        mRetryCount++;
        LogUtils.i(TAG , "retry :" + mStep + "  times:" + mRetryCount);
        takeStep();
    }
}
