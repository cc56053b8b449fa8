/*
 * Forwards plugin view and messaging calls to an implementation chosen in initialize: the plugin
 * class when BuildConfig.isSupportPlugin is set, otherwise a fake one. It is loaded by class name
 * through HelperReflect and wrapped by ProxyHandler. Until initialize succeeds, or after release,
 * the view factories return a new empty Fragment or MyCardFragmentService instead of null, and the
 * remaining calls do nothing.
 */
package com.branoro.msmartsdk.middleware.proxy;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.middleware.plugin.MyCardFragmentService;
import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;
import com.branoro.msmartsdk.openapi.plugin.MSmartPluginManager;

public class MSmartPluginManagerProxy implements MSmartPluginManager {

    private MSmartPluginManager mPluginManager;

    public MSmartPluginManagerProxy() {
    }

    /**
     * Throws NullPointerException when binding yields null. Call it before use, and again after
     * release to restore forwarding.
     */
    public void initialize() {
        ProxyHandler proxy = new ProxyHandler();
        if(BuildConfig.isSupportPlugin) {
            mPluginManager = (MSmartPluginManager)proxy.bind(HelperReflect.getObject("com.branoro.msmartsdk.middleware.plugin.MSmartPluginManagerImpl"));
        }else {
            mPluginManager = (MSmartPluginManager)proxy.bind(HelperReflect.getObject("com.branoro.msmartsdk.middleware.plugin.MSmartPluginManagerFakeImpl"));
        }


        if(mPluginManager == null) {
            throw new NullPointerException("reflect MSmartPluginManager failed !");
        }
    }

    @Override
    public Fragment getPluginViewWithDeviceID(String deviceID, String path, String fileName, boolean isCard, String type, MSmartJumpOtherPluginListener listener) {
        // A fresh Fragment is returned rather than null, but it carries no plugin content.
        if(mPluginManager == null) {
            return new Fragment();
        }
        return mPluginManager.getPluginViewWithDeviceID(deviceID, path, fileName, isCard, type, listener);
    }

    @Override
    public Fragment getPluginViewWithDeviceIDByMeiju(String deviceID, String path, String fileName, int webBg, boolean isCard, String type, MSmartJumpOtherPluginListener listener) {
        if(mPluginManager == null) {
            return new Fragment();
        }
        return mPluginManager.getPluginViewWithDeviceIDByMeiju(deviceID, path, fileName, webBg, isCard, type, listener);
    }

    @Override
    public Fragment getPluginAirViewWithDeviceID(String path, String fileName, MSmartJumpOtherPluginListener listener) {
        if(mPluginManager == null) {
            return new Fragment();
        }
        return mPluginManager.getPluginAirViewWithDeviceID(path, fileName, listener);
    }


    @Override
    public MyCardFragmentService getPluginViewWithDeviceIDByMeijuService(Context context,String deviceID, String path, String fileName, int webBg, boolean isCard, String type, MSmartJumpOtherPluginListener listener) {
        if(mPluginManager == null) {
            return new MyCardFragmentService();
        }
        return mPluginManager.getPluginViewWithDeviceIDByMeijuService(context,deviceID, path, fileName, webBg, isCard, type, listener);
    }

    @Override
    public void sendDataPluginVie(String deviceID, String tag, String data) {
        // This and the later void calls are dropped without notice when nothing is bound, so no
        // error reaches the caller.
        if(mPluginManager != null) {
            mPluginManager.sendDataPluginVie(deviceID, tag, data);
        }
    }

    @Override
    public void IsOpenSendData(String deviceId) {
        if(mPluginManager != null) {
            mPluginManager.IsOpenSendData(deviceId);
        }
    }

    @Override
    public void onRefreshCard(String deviceId) {
        if(mPluginManager != null) {
            mPluginManager.onRefreshCard(deviceId);
        }
    }

    @Override
    public void removeFragmentMap(String deviceId, Fragment fragment) {
        if(mPluginManager != null) {
            mPluginManager.removeFragmentMap(deviceId, fragment);
        }
    }

    @Override
    public void clearFragmentMap() {
        if(mPluginManager != null) {
            mPluginManager.clearFragmentMap();
        }
    }

    /**
     * Clears the binding, so view calls fall back to empty fragments until initialize is called
     * again.
     */
    public void release() {
        mPluginManager = null;
    }

}
