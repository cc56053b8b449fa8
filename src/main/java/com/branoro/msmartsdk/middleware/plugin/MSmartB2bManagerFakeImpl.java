/*
 * No-op B2B manager. Every method returns at once and never calls the listener, so callers get no
 * results and no side effects.
 */
package com.branoro.msmartsdk.middleware.plugin;

import com.branoro.msmartsdk.openapi.plugin.MSmartB2bManager;

/**
 * A listener passed to any of these methods is never invoked, so callers must not wait on it.
 */
public class MSmartB2bManagerFakeImpl implements MSmartB2bManager {

    @Override
    public void getDeviceDataByJson(String url, String params, int cmdID, MSmartB2bDataListener b2bDataListener) {
        ;
    }

    @Override
    public void getAlphairData(String mac, int cmdID, MSmartB2bDataListener b2bDataListener) {
        ;
    }

    @Override
    public void getMusicStatus(int port, int cmdID, MSmartB2bDataListener b2bDataListener) {
        ;
    }

    @Override
    public void sendMusicData(String message, String host, int port, int cmdID, MSmartB2bDataListener b2bDataListener) {
        ;
    }

    @Override
    public void stopMusicUdp(MSmartB2bDataListener b2bDataListener) {
        ;
    }
}
