/*
 * Forwards transport calls to an implementation object that create loads by reflection, choosing
 * the family or user class by BuildConfig.isFamilyType and holding it only as an Object. Each
 * forwarded call looks up its target Method by name and parameter types on first use, caches it in
 * a field, and invokes it through HelperReflect. While no instance is held the calls do nothing,
 * sendDataMessage returns -1 and handlePushMessage returns false. Data and status listeners are
 * also kept in static lists shared by all proxy instances, so listeners registered before create
 * are replayed onto the implementation when create runs.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.interfaces.IInitialize;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.interfaces.ITransport;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MSmartTransportManagerProxy implements MSmartTransportManager, IInitialize, IRelease, ITransport {
    private static final String TAG = "MSmartTransportManagerProxy";

    /**
     * Held as Object, so every operation goes through reflection rather than a direct call; null
     * until create succeeds.
     */
    private Object mTransportManager;
    private Class mTransportManagerClass;
    //lazy loading
    private Method mSendDataMessageToBaseMethod;
    private Method mSendDataMessageMethod;
    private Method mRegisterDataResponseListenerMethod;
    private Method mUnRegisterDataResponseListenerMethod;
    private Method mNotifySendDataSuccessMethod;
    private Method mNotifySendDataFailMethod;
    private Method mRegisterSDKUpdateListenerMethod;
    private Method mUnRegisterSDKUpdateListenerMethod;
    private Method mNotifyStatusMethod;
    private Method mHandlePushMessageMethod;
    private Method mInitTransportManagerMethod;
    private Method mReleaseTransportManagerMethod;

    /**
     * Static, so registrations outlive any single proxy and are seen by every instance; duplicates
     * are filtered with contains, which relies on the listener's equals, and null listeners are
     * never stored.
     */
    private static List<MSmartTransportDataListener> sSendDataMapListenerList = new ArrayList<>();
    private static List<MSmartStatusNotifyListener> sStatusNotifyListenerList = new ArrayList<>();

    public void create() {
        mTransportManager = BuildConfig.isFamilyType ?
                HelperReflect.getObject("com.branoro.msmartsdk.middleware.transport.family.MSmartFamilyTransportManagerImpl") :
                HelperReflect.getObject("com.branoro.msmartsdk.middleware.transport.user.MSmartUserTransportManagerImpl");
        if (mTransportManager == null) {
            throw new NullPointerException("reflect MSmartTransportManager failed !");
        }

        // Kept so that every later method lookup resolves against the concrete implementation
        // class.
        mTransportManagerClass = mTransportManager.getClass();

        //for cache register listeners previous
        for(MSmartTransportDataListener item : sSendDataMapListenerList) {
            // Calling register while iterating this list works only because each item is already
            // present, so the contains check skips the add; an add here would make the iterator
            // throw ConcurrentModificationException.
            this.registerDataResponseListener(item);
        }
        // Status listeners are replayed the same way, after all data listeners.
        for(MSmartStatusNotifyListener item : sStatusNotifyListenerList) {
            this.registerSDKUpdateListener(item);
        }
    }

    @Override
    public void registerDataResponseListener(MSmartTransportDataListener listener) {
        // Recorded even when no instance exists yet, which is what lets create replay it later.
        if (listener != null && !sSendDataMapListenerList.contains(listener)) {
            sSendDataMapListenerList.add(listener);
        }
        // A null listener is not recorded but is still forwarded once an instance exists.
        if (mTransportManager != null) {
            if (mRegisterDataResponseListenerMethod == null) {
                mRegisterDataResponseListenerMethod = HelperReflect.getMethod(mTransportManagerClass, "registerDataResponseListener", MSmartTransportDataListener.class);
            }
            HelperReflect.invoke(mTransportManager, mRegisterDataResponseListenerMethod, listener);
        }
    }

    @Override
    public void unregisterDataResponseListener(MSmartTransportDataListener listener) {
        // Removed from the static list first so create will not replay it; with no instance held
        // only this bookkeeping happens.
        if (listener != null && sSendDataMapListenerList.contains(listener)) {
            sSendDataMapListenerList.remove(listener);
        }
        if (mTransportManager != null) {
            if (mUnRegisterDataResponseListenerMethod == null) {
                mUnRegisterDataResponseListenerMethod = HelperReflect.getMethod(mTransportManagerClass, "unregisterDataResponseListener", MSmartTransportDataListener.class);
            }
            HelperReflect.invoke(mTransportManager, mUnRegisterDataResponseListenerMethod, listener);
        }
    }

    @Override
    public void notifySendDataSuccess(Map<String, Object> map) {
        if (mTransportManager != null) {
            if (mNotifySendDataSuccessMethod == null) {
                mNotifySendDataSuccessMethod = HelperReflect.getMethod(mTransportManagerClass, "notifySendDataSuccess", Map.class);
            }
            HelperReflect.invoke(mTransportManager, mNotifySendDataSuccessMethod, map);
        }
    }

    @Override
    public void notifySendDataFail(Map<String, Object> map) {
        if (mTransportManager != null) {
            if (mNotifySendDataFailMethod == null) {
                mNotifySendDataFailMethod = HelperReflect.getMethod(mTransportManagerClass, "notifySendDataFail", Map.class);
            }
            HelperReflect.invoke(mTransportManager, mNotifySendDataFailMethod, map);
        }
    }

    @Override
    public int sendDataMessage(String deviceId, short messageId, byte[] data, boolean isViaWan) {
        // Returns -1 when no instance is held; otherwise returns whatever the implementation's
        // sendDataMessage gives back, unboxed from the Integer that invoke yields.
        int seqId = -1;
        if (mTransportManager == null) {
            return seqId;
        }

        if (mSendDataMessageMethod == null) {
            // Parameter types must match the implementation signature exactly, including primitive
            // short and boolean; messageId and isViaWan are boxed for the varargs call and unboxed
            // again by reflection.
            mSendDataMessageMethod = HelperReflect.getMethod(mTransportManagerClass, "sendDataMessage", String.class, short.class, byte[].class, boolean.class);
        }
        seqId = (Integer) HelperReflect.invoke(mTransportManager, mSendDataMessageMethod, deviceId, messageId, data, isViaWan);
        return seqId;
    }

    @Override
    public void registerSDKUpdateListener(MSmartStatusNotifyListener callBack) {
        if (callBack != null && !sStatusNotifyListenerList.contains(callBack)) {
            sStatusNotifyListenerList.add(callBack);
        }
        if (mTransportManager != null) {
            if (mRegisterSDKUpdateListenerMethod == null) {
                mRegisterSDKUpdateListenerMethod = HelperReflect.getMethod(mTransportManagerClass, "registerSDKUpdateListener", MSmartStatusNotifyListener.class);
            }
            HelperReflect.invoke(mTransportManager, mRegisterSDKUpdateListenerMethod, callBack);
        }
    }

    @Override
    public void unregisterSDKUpdateListener(MSmartStatusNotifyListener callBack) {
        if (callBack != null && sStatusNotifyListenerList.contains(callBack)) {
            sStatusNotifyListenerList.remove(callBack);
        }
        if (mTransportManager != null) {
            if (mUnRegisterSDKUpdateListenerMethod == null) {
                mUnRegisterSDKUpdateListenerMethod = HelperReflect.getMethod(mTransportManagerClass, "unregisterSDKUpdateListener", MSmartStatusNotifyListener.class);
            }
            HelperReflect.invoke(mTransportManager, mUnRegisterSDKUpdateListenerMethod, callBack);
        }
    }

    @Override
    public void notifyStatus(int statusCode, Map<String, Object> map) {
        if (mTransportManager != null) {
            if (mNotifyStatusMethod == null) {
                mNotifyStatusMethod = HelperReflect.getMethod(mTransportManagerClass, "notifyStatus", int.class, Map.class);
            }
            HelperReflect.invoke(mTransportManager, mNotifyStatusMethod, statusCode, map);
        }
    }

    @Override
    public boolean handlePushMessage(String message) {
        // false is also the result when no instance is held, so a caller cannot distinguish an
        // absent implementation from a false answer.
        boolean isTheSDKPushMsg = false;
        if (mTransportManager != null) {
            if (mHandlePushMessageMethod == null) {
                mHandlePushMessageMethod = HelperReflect.getMethod(mTransportManagerClass, "handlePushMessage", String.class);
            }
            isTheSDKPushMsg = (Boolean) HelperReflect.invoke(mTransportManager, mHandlePushMessageMethod, message);
        }
        return isTheSDKPushMsg;
    }


    @Override
    public void sendDataMessageAppToBase(String uri, String serverType, String queryStrings, String jsonData, MSmartMapListener listener) {
        if (mTransportManager != null) {
            if (mSendDataMessageToBaseMethod == null) {
                mSendDataMessageToBaseMethod = HelperReflect.getMethod(mTransportManagerClass, "sendDataMessageAppToBase", String.class, String.class, String.class, String.class, MSmartMapListener.class);
            }
            HelperReflect.invoke(mTransportManager, mSendDataMessageToBaseMethod, uri, serverType, queryStrings, jsonData, listener);
        }
    }

    @Override
    public void initialize() {
        if (mTransportManager != null) {
            if (mInitTransportManagerMethod == null) {
                // An empty Class array selects the no-argument overload on the implementation
                // class.
                mInitTransportManagerMethod = HelperReflect.getMethod(mTransportManagerClass, "initialize", new Class[0]);
            }
            HelperReflect.invoke(mTransportManager, mInitTransportManagerMethod);
        }
    }

    @Override
    public void release() {
        // Forwards release but keeps mTransportManager and both static listener lists, so later
        // calls still reach the same instance.
        if (mTransportManager != null) {
            if (mReleaseTransportManagerMethod == null) {
                mReleaseTransportManagerMethod = HelperReflect.getMethod(mTransportManagerClass, "release", new Class[0]);
            }
            HelperReflect.invoke(mTransportManager, mReleaseTransportManagerMethod);
        }
    }

}
