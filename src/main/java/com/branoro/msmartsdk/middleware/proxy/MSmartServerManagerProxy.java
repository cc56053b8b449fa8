/*
 * Forwards each server request of MSmartServerManager to one implementation object that initialize
 * loads by reflection. The family or user class is chosen by BuildConfig.isFamilyType, and the
 * object goes through ProxyHandler.bind first. Each listener-taking method validates the listener,
 * then either delegates with its arguments unchanged or, when no implementation is held, logs code
 * 1001 and reports it through the listener's onError without calling anything else. The held
 * instance is the only state: initialize must run before requests reach the implementation, and
 * release drops it so later requests fall back to the 1001 error path.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;

import java.util.Map;

public class MSmartServerManagerProxy implements MSmartServerManager {
    private static final String TAG = "MSmartServerManagerProxy";

    /**
     * Implementation reached by every delegating method; null before initialize and after release,
     * which is exactly the condition each guarded method checks.
     */
    private MSmartServerManager mSmartServerManager;

    /**
     * Picks the implementation class name from the build flag, instantiates it through
     * HelperReflect.getObject and casts whatever ProxyHandler.bind returns to MSmartServerManager;
     * calling it again replaces the held instance.
     */
    public void initialize() {
        ProxyHandler proxyHandler = new ProxyHandler();
        mSmartServerManager = (MSmartServerManager) proxyHandler.bind(BuildConfig.isFamilyType ?
                HelperReflect.getObject("com.branoro.msmartsdk.middleware.server.family.MSmartFamilyServerManagerImpl") :
                HelperReflect.getObject("com.branoro.msmartsdk.middleware.server.user.MSmartUserServerManagerImpl"));
        // A null result means the reflective lookup or binding produced nothing; throwing here
        // keeps the proxy from starting in the state where every guarded method would only report
        // error 1001.
        if (mSmartServerManager == null) {
            throw new NullPointerException("reflect MSmartServerManager failed !");
        }
    }


    /**
     * sexIsBoy and age are forwarded exactly as given; age stays a String and the proxy performs
     * no conversion or range check.
     */
    @Override
    public void modifyUserInfo(String nickName, boolean sexIsBoy, String age, String address, String phone, String signature, MSmartListener listener) {
        // The listener is checked before the instance because the fallback path below calls
        // listener.onError, so a null listener could not receive the missing-implementation error.
        checkManagerValid(listener);
        // Reached when initialize was never called or release has run; code 1001 is both logged
        // and delivered, and the method returns without delegating. The other guarded methods
        // repeat this pattern unchanged.
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.modifyUserInfo(nickName, sexIsBoy, age, address, phone, signature, listener);
    }

    @Override
    public void uploadUserAvatar(String pic, MSmartMapListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.uploadUserAvatar(pic, listener);
    }

    @Override
    public void uploadProductCode(String deviceSn, String productCode, MSmartListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.uploadProductCode(deviceSn, productCode, listener);
    }

    @Override
    public void updatePushToken(String pushToken, MSmartListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.updatePushToken(pushToken, listener);
    }

    @Override
    public void checkWifiUpdate(String wifiVersion, MSmartMapListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.checkWifiUpdate(wifiVersion, listener);
    }

    @Override
    public void getProductTypes(String serviceType, MSmartListListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.getProductTypes(serviceType, listener);
    }

    @Override
    public void getRegions(String sparentRegId, final int sclassifyCode, MSmartListListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.getRegions(sparentRegId, sclassifyCode, listener);
    }

    @Override
    public void checkElectronicBookByDeviceType(String deviceType, MSmartListListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.checkElectronicBookByDeviceType(deviceType, listener);
    }

    /**
     * Takes no request values, so only the listener check and the 1001 fallback apply before
     * delegating.
     */
    @Override
    public void getDeviceTypePullRefreshBoxList(MSmartListListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.getDeviceTypePullRefreshBoxList(listener);
    }

    @Override
    public void getServiceItems(String productTypeId, MSmartListListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.getServiceItems(productTypeId, listener);
    }

    /**
     * All eleven values, including pushId, go through in the same order; the proxy validates none
     * of them, only the listener.
     */
    @Override
    public void addServiceInfo(String customerName, String phone, String areaNum, String region, String regionStr, String address, String serviceType, String prodId, String serviceItem, String infoDesc, final String pushId, MSmartMapListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.addServiceInfo(customerName, phone, areaNum, region, regionStr, address, serviceType, prodId, serviceItem, infoDesc, pushId, listener);
    }

    /**
     * The paging values arrive as Strings and are passed on as-is; the proxy neither parses nor
     * bounds them.
     */
    @Override
    public void getServiceInfoList(String phoneNum, String status, String pageNumber, String pageSize, MSmartMapListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.getServiceInfoList(phoneNum, status, pageNumber, pageSize, listener);
    }

    @Override
    public void getServiceInfoDetail(String serviceRecordId, MSmartMapListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.getServiceInfoDetail(serviceRecordId, listener);
    }

    @Override
    public void getServiceInfoByPushId(String pushId, String token, MSmartMapListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.getServiceInfoByPushId(pushId, token, listener);
    }

    @Override
    public void getToken(MSmartMapListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.getToken(listener);
    }

    /**
     * confirm is forwarded as given, so acceptance and refusal take the same path through the
     * proxy.
     */
    @Override
    public void applianceUpdateConfirm(String applianceId, String newPackVersion, boolean confirm, MSmartListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.applianceUpdateConfirm(applianceId, newPackVersion, confirm, listener);
    }

    @Override
    public void getCode(final String mobile, final String token, final MSmartMapListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.getCode(mobile, token, listener);
    }

    /**
     * locationMap is handed on as the same reference; the proxy neither copies nor inspects its
     * entries.
     */
    @Override
    public void uploadGPSInfoWithDeviceId(String deviceId, Map<String, String> locationMap, MSmartListener listener) {
        checkManagerValid(listener);
        if (mSmartServerManager == null) {
            LogUtils.e(TAG, Code.getCodeMessage(1001));
            listener.onError(1001, Code.getCodeMessage(1001));
            return;
        }
        mSmartServerManager.uploadGPSInfoWithDeviceId(deviceId, locationMap, listener);
    }

    /**
     * Takes no listener, so neither the listener check nor the 1001 fallback applies and the call
     * goes straight to the held instance.
     */
    @Override
    public void enableSSIDFormatWithFormartArray(String[] formatArray) {
        mSmartServerManager.enableSSIDFormatWithFormartArray(formatArray);
    }

    /**
     * Three overloads exist because the listener types are declared separately; Java selects one
     * at compile time from the argument's static type, and each leaves the null handling and
     * message to Util.notNull.
     */
    private void checkManagerValid(MSmartListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
    }

    private void checkManagerValid(MSmartListListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
    }

    private void checkManagerValid(MSmartMapListener callBack) {
        Util.notNull(callBack, "callBack should not be null!");
    }

    /**
     * Clears the held instance without notifying it; later guarded calls report 1001 until
     * initialize runs again.
     */
    public void release() {
        mSmartServerManager = null;
    }
}
