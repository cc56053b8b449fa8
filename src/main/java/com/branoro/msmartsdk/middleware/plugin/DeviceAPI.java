/*
 * Wraps one blocking cloud call that passes data through to an appliance and turns both success
 * and failure into a BaseResult, so the caller reads a single return value instead of handling
 * callbacks.
 */
package com.branoro.msmartsdk.middleware.plugin;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.Urls;
import com.google.gson.reflect.TypeToken;

/**
 * 插件页面使用的同步云端接口，须在后台线程调用
 */
public class DeviceAPI {

    /**
     * 透传数据到家电（app2base/data/transmit?serviceUrl）
     *
     * @return 云端应答；失败时为带错误码的结果
     */
    public BaseResult<AppToBaseDataTransmitResult> appToBaseDataTransmit(String proType, String query,
                                                                         String serviceUrl, String data) {
        // A one-slot array lets the anonymous handler store its result, since a plain local
        // assigned inside it would have to be effectively final.
        final Object[] out = new Object[1];
        // serviceUrl becomes the query string of the command URL; out[0] is read right after this
        // call, so the code depends on SyncClient running the handler before it returns.
        SyncClient.post(Urls.command_app_to_base + "?" + serviceUrl,
                new DeviceRequest().appToBaseDataTransmit(proType, query, data),
                new BaseJsonHttpResponseHandler<AppToBaseDataTransmitResult>(
                        new TypeToken<BaseResult<AppToBaseDataTransmitResult>>() {
                        }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<AppToBaseDataTransmitResult> response) {
                        out[0] = response;
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        // A failure is turned into a result holding the error code and message, so
                        // callers check the code rather than catching anything.
                        out[0] = new BaseResult<AppToBaseDataTransmitResult>(error.getErrorCode(), error.getErrorMsg());
                    }
                });
        // Unchecked cast of whatever the handler stored; it is null if neither handler ran.
        return (BaseResult<AppToBaseDataTransmitResult>) out[0];
    }
}
