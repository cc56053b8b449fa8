/*
 * No-op plugin manager. The fragment methods return blank new instances, the service method
 * returns a new MyCardFragmentService, and the data and map methods do nothing. Callers get
 * non-null results that show no plugin content and change no state.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;
import com.branoro.msmartsdk.openapi.plugin.MSmartPluginManager;

public class MSmartPluginManagerFakeImpl implements MSmartPluginManager {

    @Override
    public Fragment getPluginViewWithDeviceID(String deviceID, String cachePath, String subUrl, boolean isPortrait, String pluginiOSName, MSmartJumpOtherPluginListener otherPluginListener) {
        // Ignores every argument. The same applies to the other fragment methods here.
        return new Fragment();
    }

    @Override
    public Fragment getPluginViewWithDeviceIDByMeiju(String deviceID, String cachePath, String buildURL, int appType, boolean canOpenStatus, String pluginData, MSmartJumpOtherPluginListener otherPluginListener) {
        return new Fragment();
    }

    @Override
    public Fragment getPluginAirViewWithDeviceID(String cachePath, String subUrl, MSmartJumpOtherPluginListener otherPluginListener) {
        return new Fragment();
    }

    @Override
    public MyCardFragmentService getPluginViewWithDeviceIDByMeijuService(Context context, String deviceID, String cachePath, String buildURL, int appType, boolean canOpenStatus, String pluginData, MSmartJumpOtherPluginListener otherPluginListener) {
        // Uses the no-argument constructor, so none of the context or device arguments reach the
        // service.
        return new MyCardFragmentService();
    }

    @Override
    public void sendDataPluginVie(String deviceId, String subUrl, String data) {
        // Drops the data, as do the other void methods below.
        ;
    }

    @Override
    public void IsOpenSendData(String openSendDataDeviceId) {
        ;
    }

    @Override
    public void onRefreshCard(String refreshCard) {
        ;
    }

    @Override
    public void removeFragmentMap(String deviceId, Fragment fragment) {
        ;
    }

    @Override
    public void clearFragmentMap() { ; }
}
