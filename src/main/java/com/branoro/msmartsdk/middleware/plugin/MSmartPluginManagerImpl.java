/*
 * Plugin manager that builds card and air fragments through their factory methods and hands data
 * and refresh calls to the static TransportUtil. The first two fragment methods use the same
 * MyCardFragment factory. They differ only in what goes into the shared positions: the device-view
 * call passes -1 where the other passes appType, isPortrait where the other passes canOpenStatus,
 * and the name argument where the other passes pluginData.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;
import com.branoro.msmartsdk.openapi.plugin.MSmartPluginManager;

public class MSmartPluginManagerImpl implements MSmartPluginManager {

    @Override
    public Fragment getPluginViewWithDeviceID(String deviceID, String cachePath, String subUrl, boolean isPortrait, String pluginiOSName, MSmartJumpOtherPluginListener otherPluginListener) {
        // newInstance is called on a throwaway MyCardFragment, and its returned fragment is the
        // result.
        return new MyCardFragment().newInstance(deviceID, cachePath, subUrl, -1, isPortrait, pluginiOSName, otherPluginListener);
    }

    @Override
    public Fragment getPluginViewWithDeviceIDByMeiju(String deviceID, String cachePath, String buildURL, int appType, boolean canOpenStatus, String pluginData, MSmartJumpOtherPluginListener otherPluginListener) {
        return new MyCardFragment().newInstance(deviceID, cachePath, buildURL, appType, canOpenStatus, pluginData, otherPluginListener);
    }

    @Override
    public Fragment getPluginAirViewWithDeviceID(String cachePath, String subUrl, MSmartJumpOtherPluginListener otherPluginListener) {
        return new AirFragment().newInstance(cachePath, subUrl, otherPluginListener);
    }

    @Override
    public MyCardFragmentService getPluginViewWithDeviceIDByMeijuService(Context context, String deviceID, String cachePath, String buildURL, int appType, boolean canOpenStatus, String pluginData, MSmartJumpOtherPluginListener otherPluginListener) {
        // The service is built through a static factory, unlike the fragment methods above.
        return MyCardFragmentService.newInstance(context, deviceID, cachePath, buildURL, appType, canOpenStatus, pluginData, otherPluginListener);
    }

    @Override
    public void sendDataPluginVie(String deviceId, String subUrl, String data) {
        // Each of these calls forwards its argument straight to TransportUtil, which holds any
        // resulting state.
        TransportUtil.onSendDataPluginVie(deviceId, subUrl, data);
    }

    @Override
    public void IsOpenSendData(String openSendDataDeviceId) {
        TransportUtil.openDeviceId(openSendDataDeviceId);
    }

    @Override
    public void onRefreshCard(String refreshCard) {
        TransportUtil.onRefreshFragment(refreshCard);
    }

    @Override
    public void removeFragmentMap(String deviceId, Fragment fragment) {
        // Does nothing: no per-device entry is removed here. clearFragmentMap is the only way to
        // clear the map through this class.
        ;
    }

    @Override
    public void clearFragmentMap() {
        TransportUtil.clearMap();
    }
}
