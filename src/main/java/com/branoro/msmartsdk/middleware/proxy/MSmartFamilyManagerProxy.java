/*
 * Guards a family manager implementation behind one nullable field. initialize fills the field
 * from HelperReflect.getObject wrapped by ProxyHandler.bind. Each interface method checks the
 * field through notReady and then passes its arguments and listener on unchanged, and release
 * empties the field again. That field is the only state, so calls must come after initialize, and
 * after release initialize may run again to build a fresh instance. The proxy never reports
 * success to a listener itself; completion comes only from the implementation it forwards to.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.family.MSmartFamilyManager;

/**
 * Forwards every MSmartFamilyManager call to the implementation built by initialize(), one for
 * both variants. Before initialize and after release nothing is forwarded and the listener gets
 * error 1001.
 */
public class MSmartFamilyManagerProxy implements MSmartFamilyManager {
    /**
     * Log tag used by notReady; it is logged even when the caller passed no usable listener.
     */
    private static final String TAG = "MSmartFamilyManagerProxy";

    /**
     * Null until initialize succeeds and again after release; every forwarding method reads it, so
     * null is the single signal for not ready.
     */
    private MSmartFamilyManager mFamilyManager;

    /**
     * Does nothing while the field is set. If bind yields null, the field stays null and the
     * NullPointerException reaches the caller, so a later call starts over.
     */
    public void initialize() {
        if (mFamilyManager != null) {
            return;
        }
        ProxyHandler proxyHandler = new ProxyHandler();
        // If the bound object does not implement MSmartFamilyManager, the cast throws
        // ClassCastException before assignment, so the field keeps its previous value, which the
        // guard above ensures is null.
        mFamilyManager = (MSmartFamilyManager) proxyHandler.bind(
                HelperReflect.getObject("com.branoro.msmartsdk.middleware.family.MSmartFamilyManagerImpl"));
        if (mFamilyManager == null) {
            throw new NullPointerException("reflect MSmartFamilyManager failed !");
        }
    }

    @Override
    public void createFamily(String name, String description, String address, String coordinate, MSmartMapListener listener) {
        // Every method below follows this pattern: the readiness check returns before any
        // forwarding, so a call made too early never dereferences the field and gets at most one
        // error from here.
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.createFamily(name, description, address, coordinate, listener);
    }

    @Override
    public void deleteFamily(String homeId, MSmartListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.deleteFamily(homeId, listener);
    }

    @Override
    public void quitFamily(String homeId, MSmartListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.quitFamily(homeId, listener);
    }

    @Override
    public void modifyFamilyInfo(String homeId, String name, String description, MSmartMapListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.modifyFamilyInfo(homeId, name, description, listener);
    }

    @Override
    public void getFamilyList(MSmartListListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.getFamilyList(listener);
    }

    @Override
    public void getFamilyListFromLocal(MSmartListListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.getFamilyListFromLocal(listener);
    }

    @Override
    public void switchCurrentFamily(String homeId, MSmartMapListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.switchCurrentFamily(homeId, listener);
    }

    @Override
    public void setDefaultFamily(String homeId, MSmartMapListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.setDefaultFamily(homeId, listener);
    }

    @Override
    public void getFamilyMemberList(String homeId, MSmartListListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.getFamilyMemberList(homeId, listener);
    }

    @Override
    public void inviteFamilyMember(String familyId, String account, MSmartListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.inviteFamilyMember(familyId, account, listener);
    }

    @Override
    public void inviteFamilyMemberResponse(String homegroupId, boolean isAccept, MSmartListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.inviteFamilyMemberResponse(homegroupId, isAccept, listener);
    }

    @Override
    public void joinFamily(String invitationCode, MSmartListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.joinFamily(invitationCode, listener);
    }

    @Override
    public void joinFamilyResponse(boolean isAccept, String homegroupId, String memberAccount, MSmartListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.joinFamilyResponse(isAccept, homegroupId, memberAccount, listener);
    }

    @Override
    public void deleteFamilyMember(String userId, String homeId, MSmartListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.deleteFamilyMember(userId, homeId, listener);
    }

    @Override
    public void getDeviceListByFamilyId(String familyId, MSmartListListener listener) {
        if (notReady(listener)) {
            return;
        }
        mFamilyManager.getDeviceListByFamilyId(familyId, listener);
    }

    /**
     * Takes Object so one helper serves all three listener types, and returns false with no side
     * effect when ready. A null listener, or one of another type, fails every instanceof test, so
     * the failure is only logged.
     */
    private boolean notReady(Object listener) {
        if (mFamilyManager != null) {
            return false;
        }
        LogUtils.e(TAG, Code.getCodeMessage(1001));
        // The order matters when an object implements several of these interfaces: one that is
        // both MSmartListener and MSmartMapListener gets onError only through MSmartListener.
        if (listener instanceof MSmartListener) {
            ((MSmartListener) listener).onError(1001, Code.getCodeMessage(1001));
        } else if (listener instanceof MSmartMapListener) {
            ((MSmartMapListener) listener).onError(1001, Code.getCodeMessage(1001));
        } else if (listener instanceof MSmartListListener) {
            ((MSmartListListener) listener).onError(1001, Code.getCodeMessage(1001));
        }
        return true;
    }

    /**
     * Only drops the reference and calls nothing on the old instance; the next initialize builds a
     * new one.
     */
    public void release() {
        mFamilyManager = null;
    }
}
