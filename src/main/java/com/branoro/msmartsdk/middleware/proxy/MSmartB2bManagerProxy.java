/*
 * Forwards B2B data requests to an implementation chosen in initialize: the plugin class when
 * BuildConfig.isSupportPlugin is set, otherwise a fake class. The instance comes from
 * HelperReflect.getObject with the class name as a string and is wrapped by ProxyHandler.bind.
 * Every forwarding method does nothing until initialize has bound an implementation.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.middleware.plugin.MSmartB2bDataListener;
import com.branoro.msmartsdk.openapi.plugin.MSmartB2bManager;

public class MSmartB2bManagerProxy implements MSmartB2bManager {
    private MSmartB2bManager mB2bManager;

    public MSmartB2bManagerProxy() {
    }

    /**
     * Must run before any forwarding call. It throws NullPointerException when binding yields
     * null, which leaves the field null so later calls stay no-ops.
     */
    public void initialize() {
        ProxyHandler proxy = new ProxyHandler();
        if(BuildConfig.isSupportPlugin) {
            mB2bManager = (MSmartB2bManager)proxy.bind(HelperReflect.getObject("com.branoro.msmartsdk.middleware.plugin.MSmartB2bManagerImpl"));
        }else {
            mB2bManager = (MSmartB2bManager)proxy.bind(HelperReflect.getObject("com.branoro.msmartsdk.middleware.plugin.MSmartB2bManagerFakeImpl"));
        }

        if(mB2bManager == null) {
            throw new NullPointerException("reflect MSmartPluginManager failed !");
        }
    }

    @Override
    public void getDeviceDataByJson(String url, String json, int commandId, MSmartB2bDataListener listener) {
        // A call made before a successful initialize is dropped, and its listener is never
        // invoked.
        if(mB2bManager != null) {
            mB2bManager.getDeviceDataByJson(url, json, commandId, listener);
        }
    }

    @Override
    public void getAlphairData(String deviceMac, int commandId, MSmartB2bDataListener listener) {
        if(mB2bManager != null) {
            mB2bManager.getAlphairData(deviceMac, commandId, listener);
        }
    }

    @Override
    public void getMusicStatus(int port, int commandId, MSmartB2bDataListener listener) {
        if(mB2bManager != null) {
            mB2bManager.getMusicStatus(port, commandId, listener);
        }
    }

    @Override
    public void sendMusicData(String data, String host, int port, int commandId, MSmartB2bDataListener listener) {
        if(mB2bManager != null) {
            mB2bManager.sendMusicData(data, host, port, commandId, listener);
        }
    }

    @Override
    public void stopMusicUdp(MSmartB2bDataListener listener) {
        if(mB2bManager != null) {
            mB2bManager.stopMusicUdp(listener);
        }
    }
}
