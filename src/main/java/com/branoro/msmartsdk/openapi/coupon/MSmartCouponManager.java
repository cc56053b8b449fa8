/*
 * getCouponQualification reports only completion or an error code, while getCoupon and
 * getCouponInfo each deliver one result map.
 */
package com.branoro.msmartsdk.openapi.coupon;

import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

/**
 * Coupon interface.
 */
public interface MSmartCouponManager {

    void getCouponQualification(String deviceId, MSmartListener listener);

    void getCoupon(String deviceId, MSmartMapListener listener);

    void getCouponInfo(MSmartMapListener listener);

}
