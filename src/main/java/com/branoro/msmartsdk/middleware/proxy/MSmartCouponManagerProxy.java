/*
 * Forwards coupon queries to a family or a user implementation, chosen by
 * BuildConfig.isFamilyType, loaded by class name through HelperReflect and wrapped by
 * ProxyHandler. Each query first passes its callback to Util.notNull. When no implementation is
 * bound, before initialize or after release, the query reports error 1001 through the callback.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.coupon.MSmartCouponManager;

public class MSmartCouponManagerProxy implements MSmartCouponManager {
    private static final String TAG = "MSmartCouponManagerProxy";

    private MSmartCouponManager mSmartCouponManager;

    /**
     * Throws NullPointerException when binding yields null, so no implementation is bound after a
     * failed call.
     */
    public void initialize() {
        ProxyHandler proxy = new ProxyHandler();
        if (BuildConfig.isFamilyType) {
            mSmartCouponManager = (MSmartCouponManager) proxy
                    .bind(HelperReflect.getObject("com.branoro.msmartsdk.middleware.coupon.family.MSmartFamilyCouponManagerImpl"));
        } else {
            mSmartCouponManager = (MSmartCouponManager) proxy
                    .bind(HelperReflect.getObject("com.branoro.msmartsdk.middleware.coupon.user.MSmartUserCouponManagerImpl"));
        }
        if (mSmartCouponManager == null) {
            throw new NullPointerException("reflect MSmartServerManager failed !");
        }
    }

    @Override
    public void getCouponQualification(String deviceId, MSmartListener callBack) {
        // The callback is checked first because the branch below calls onError on it.
        checkManagerValid(callBack);
        if (mSmartCouponManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }

        mSmartCouponManager.getCouponQualification(deviceId, callBack);
    }

    @Override
    public void getCoupon(String deviceId, MSmartMapListener callBack) {
        checkManagerValid(callBack);
        if (mSmartCouponManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }

        mSmartCouponManager.getCoupon(deviceId, callBack);
    }

    @Override
    public void getCouponInfo(MSmartMapListener callBack) {
        checkManagerValid(callBack);
        if (mSmartCouponManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            callBack.onError(1001, Code.getCodeMessage(1001));
            return;
        }

        mSmartCouponManager.getCouponInfo(callBack);
    }

    /**
     * Two overloads exist because MSmartListener and MSmartMapListener are separate types; both
     * hand callBack to Util.notNull with the same message.
     */
    private void checkManagerValid(MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
    }

    private void checkManagerValid(MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
    }

    /**
     * Drops the implementation, so later queries answer with error 1001 until initialize runs
     * again.
     */
    public void release() {
        mSmartCouponManager = null;
    }
}
