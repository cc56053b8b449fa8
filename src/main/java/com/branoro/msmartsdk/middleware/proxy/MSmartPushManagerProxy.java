package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.middleware.push.MSmartPushManager;

/**
 * Forwards push handling to the push implementation, built at construction: the transport
 * implementations create this proxy and call handlePushMessage with no initialize step. The tree
 * holds one push implementation (the user one), used in both variants.
 */
public class MSmartPushManagerProxy implements MSmartPushManager {

    private MSmartPushManager mPushManager;

    public MSmartPushManagerProxy() {
        ProxyHandler proxy = new ProxyHandler();
        mPushManager = (MSmartPushManager) proxy.bind(
                HelperReflect.getObject("com.branoro.msmartsdk.middleware.push.user.MSmartUserPushManagerImpl"));
        if (mPushManager == null) {
            throw new NullPointerException("reflect MSmartPushManager failed !");
        }
    }

    @Override
    public boolean handlePushMessage(String message) {
        return mPushManager.handlePushMessage(message);
    }

    @Override
    public void release() {
        mPushManager.release();
    }
}
