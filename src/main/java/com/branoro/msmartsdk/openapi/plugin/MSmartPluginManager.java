/*
 * Most getters return a support-library Fragment for a device page, and one returns a
 * MyCardFragmentService built with a Context. Each getter takes an MSmartJumpOtherPluginListener
 * through which the page can ask to open another plug-in. The remaining methods push data to pages
 * and remove or clear stored fragments.
 */
package com.branoro.msmartsdk.openapi.plugin;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.branoro.msmartsdk.middleware.plugin.MyCardFragmentService;

/**
 * Plug-in view interface: card and control-panel pages of a device.
 */
public interface MSmartPluginManager {

    Fragment getPluginViewWithDeviceID(String deviceID, String cachePath, String subUrl, boolean isPortrait, String pluginiOSName, MSmartJumpOtherPluginListener otherPluginListener);

    Fragment getPluginViewWithDeviceIDByMeiju(String deviceID, String cachePath, String buildURL, int appType, boolean canOpenStatus, String pluginData, MSmartJumpOtherPluginListener otherPluginListener);

    Fragment getPluginAirViewWithDeviceID(String cachePath, String subUrl, MSmartJumpOtherPluginListener otherPluginListener);

    /**
     * Unlike the other getters, this one needs a Context and returns a MyCardFragmentService
     * rather than a Fragment.
     */
    MyCardFragmentService getPluginViewWithDeviceIDByMeijuService(Context context, String deviceID, String cachePath, String buildURL, int appType, boolean canOpenStatus, String pluginData, MSmartJumpOtherPluginListener otherPluginListener);

    void sendDataPluginVie(String deviceId, String subUrl, String data);

    void IsOpenSendData(String openSendDataDeviceId);

    void onRefreshCard(String refreshCard);

    void removeFragmentMap(String deviceId, Fragment fragment);

    void clearFragmentMap();

}
