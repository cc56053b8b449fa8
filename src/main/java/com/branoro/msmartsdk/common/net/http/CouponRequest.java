/*
 * Builds request parameters for the coupon endpoints. Each method turns a command constant into a
 * command with the parent's helper and fills the base parameters for it. It then adds the app ID
 * and, for device-specific calls, the appliance ID, and returns them as RequestParams.
 */
package com.branoro.msmartsdk.common.net.http;

import com.loopj.android.http.RequestParams;
import com.branoro.msmartsdk.common.utils.Urls;

/**
 * 优惠券相关
 */
public class CouponRequest extends MSmartAPI {
    /**
     * 优惠券领取资格查询接口
     * @param deviceId
     * @return
     */
    public RequestParams getCouponQualification(String deviceId){
        // The deviceId argument is sent under the key applianceId.
        String command = generateCommand(Urls.command_activity_coupon_status_get);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("appId",sdk.getAppId());
        params.put("applianceId",deviceId);
        return getRequestParams(params);
    }

    /**
     * 领取优惠券
     * @param deviceId
     * @return
     */
    public RequestParams getCoupon(String deviceId) {
        String command = generateCommand(Urls.command_activity_coupon_get);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("appId",sdk.getAppId());
        params.put("applianceId",deviceId);
        return getRequestParams(params);
    }

    /**
     * 查询优惠券信息
     * @return
     */
    public RequestParams getCouponInfo() {
        // Unlike the two calls above, no appliance ID is sent, so the query is not tied to a
        // device.
        String command = generateCommand(Urls.command_activity_coupon_info_get);
        MSmartParameters params = getBaseParamsIn(command);
        params.put("appId",sdk.getAppId());
        return getRequestParams(params);
    }
}
