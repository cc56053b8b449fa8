package com.branoro.msmartsdk.middleware.coupon.user;

import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.coupon.MSmartCouponManager;

/**
 * 用户优惠券管理器, 所有方法均为空实现
 *
 */
public class MSmartUserCouponManagerImpl implements MSmartCouponManager {

    /**
     * None of these methods calls its listener, so a caller waiting for a callback never receives
     * one.
     */
    @Override
    public void getCouponQualification(String deviceId, MSmartListener listener) {
        
    }

    @Override
    public void getCoupon(String deviceId, MSmartMapListener listener) {
        
    }

    @Override
    public void getCouponInfo(MSmartMapListener listener) {

    }
}
