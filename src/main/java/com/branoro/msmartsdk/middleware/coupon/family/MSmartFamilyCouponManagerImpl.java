/*
 * Queries and claims appliance coupons over HTTP, and reports the results through listeners the
 * caller supplies. Construction takes the application context from the MSmartSDK singleton and
 * fails at once if it is absent, then builds one CouponRequest that all three methods share to
 * produce request bodies. Each method posts to its own Urls endpoint with a handler built for the
 * GetCouponResult type. On success the listener gets either a plain completion or a map made by
 * Util; on failure it gets the MSmartError's code and message. The two device-scoped calls reject
 * an empty id before any request is made.
 */
package com.branoro.msmartsdk.middleware.coupon.family;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.CouponRequest;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.GetCouponResult;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.coupon.MSmartCouponManager;

/**
 * 家电优惠券管理器, 查询和获取家电优惠券
 *
 */
public class MSmartFamilyCouponManagerImpl implements MSmartCouponManager {
    private static final String TAG = "MSmartCouponManagerIml";

    private Context mContext;

    private MSmartSDK mSDK;

    private CouponRequest mCouponRequest;

    public MSmartFamilyCouponManagerImpl() {
        mSDK = MSmartSDK.getInstance();
        initialize();
    }

    /**
     * The SDK must already hold an application context when this runs; otherwise the
     * NullPointerException aborts construction, so no instance ever exists without mCouponRequest
     * set.
     */
    private void initialize() {
        mContext = MSmartSDK.getInstance().getAppContext();
        if (mContext == null) {
            throw new NullPointerException("MSmartSDK is not initialized!");
        }
        mCouponRequest = new CouponRequest();
    }

    /**
     * 查询优惠券的获取资格
     * <p>
     * 输入参数
     *
     * @param deviceId 设备id
     *                 <p>
     *                 回调函数
     * @param listener 回调函数
     */
    @Override
    public void getCouponQualification(String deviceId, final MSmartListener listener) {
        // TextUtils.isEmpty treats null and "" alike, so both report code 1002 right away with no
        // network call; the listener must be non-null because every path calls it.
        if (TextUtils.isEmpty(deviceId)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            AsyncClient.post(Urls.command_activity_coupon_status_get, mCouponRequest.getCouponQualification(deviceId), new BaseJsonHttpResponseHandler<Void>(new TypeToken<GetCouponResult>() {
            }.getType()) {

                // The response body is not read here, so a successful call carries no data and
                // only onComplete fires.
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                    listener.onComplete();
                }

                @Override
                public void onFailure(MSmartError error) {
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            });
        }
    }

    /**
     * 为设备获取优惠券
     * <p>
     * 输入参数
     *
     * @param deviceId 设备id
     *                 <p>
     *                 回调函数
     * @param listener 回调函数
     */
    @Override
    public void getCoupon(String deviceId, final MSmartMapListener listener) {
        // This is the same guard as in getCouponQualification: a null or "" id yields code 1002
        // immediately.
        if (TextUtils.isEmpty(deviceId)) {
            listener.onError(1002, Code.getCodeMessage(1002));
        } else {
            AsyncClient.post(Urls.command_activity_coupon_get, mCouponRequest.getCoupon(deviceId), new BaseJsonHttpResponseHandler<Void>(new TypeToken<GetCouponResult>() {
            }.getType()) {
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                    // The cast depends on the handler having parsed the body into the
                    // GetCouponResult type passed to its constructor; Util then turns it into the
                    // map the listener receives.
                    GetCouponResult result = (GetCouponResult) response;
                    listener.onComplete(Util.convertGetCouponResultToMap(result));
                }

                @Override
                public void onFailure(MSmartError error) {
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            });
        }

    }

    /**
     * 获取优惠券基本信息
     * <p>
     * 回调函数
     *
     * @param listener 回调函数
     */
    @Override
    public void getCouponInfo(final MSmartMapListener listener) {
        // This call takes no device id, so it has no guard, and its request body comes only from
        // the shared CouponRequest.
        AsyncClient.post(Urls.command_activity_coupon_info_get, mCouponRequest.getCouponInfo(), new BaseJsonHttpResponseHandler<Void>(new TypeToken<GetCouponResult>() {
        }.getType()) {

            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                GetCouponResult result = (GetCouponResult) response;
                listener.onComplete(Util.convertGetCouponResultToMap(result));
            }

            @Override
            public void onFailure(MSmartError error) {
                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }
}
