/*
 * Serves the coupon manager interface for users by forwarding each call unchanged to a family
 * coupon manager, so validation, endpoints and listener callbacks are identical.
 */
package com.branoro.msmartsdk.middleware.coupon.user;

import com.branoro.msmartsdk.middleware.coupon.family.MSmartFamilyCouponManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.coupon.MSmartCouponManager;

/**
 * 用户优惠券管理器, 查询和获取家电优惠券；请求与家庭版相同，交给家庭版实现
 *
 */
public class MSmartUserCouponManagerImpl implements MSmartCouponManager {

    /**
     * This field is built during field initialization, so creating this class also needs the SDK
     * application context, or it fails with the family manager's NullPointerException.
     */
    private MSmartCouponManager mFamilyCouponManager = new MSmartFamilyCouponManagerImpl();

    @Override
    public void getCouponQualification(String deviceId, MSmartListener listener) {
        mFamilyCouponManager.getCouponQualification(deviceId, listener);
    }

    @Override
    public void getCoupon(String deviceId, MSmartMapListener listener) {
        mFamilyCouponManager.getCoupon(deviceId, listener);
    }

    @Override
    public void getCouponInfo(MSmartMapListener listener) {
        mFamilyCouponManager.getCouponInfo(listener);
    }
}
