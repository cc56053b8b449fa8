/*
 * Creates a JDK proxy for each interface the target's own class declares, logs each call's class
 * and method name, then runs the call on the target.
 */
package com.branoro.msmartsdk.common.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a manager in a dynamic proxy over all its interfaces; every call is logged and forwarded.
 */
public class ProxyHandler implements InvocationHandler {
    private static final String TAG = "ProxyHandler";
    private Object mTarget;

    public Object bind(Object target) {
        if (target == null) {
            return null;
        }
        // Each bind replaces the target, so one handler instance serves one target at a time.
        mTarget = target;
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        LogUtils.d(TAG, "invoke " + mTarget.getClass().getSimpleName() + "." + method.getName());
        try {
            return method.invoke(mTarget, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers see the target's own exception rather than
            // InvocationTargetException.
            throw e.getTargetException();
        }
    }
}
