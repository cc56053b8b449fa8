package com.branoro.msmartsdk.openapi.plugin;

import com.branoro.msmartsdk.middleware.plugin.MSmartB2bDataListener;

/**
 * Unlike sendMusicData, which takes the box's address as a String plus a port, getMusicStatus
 * takes only the port it listens on.
 */
public interface MSmartB2bManager {

    /**
     * Media push to the top box play.
     */
    void sendMusicData(String message, String host, int port, int commandId, MSmartB2bDataListener listener);

    /**
     * Get the play status of the music push.
     */
    void getMusicStatus(int port, int commandId, MSmartB2bDataListener listener);

    /**
     * Release the resources used for pushing music.
     */
    void stopMusicUdp(MSmartB2bDataListener listener);

    /**
     * Get device data by JSON parameters.
     */
    void getDeviceDataByJson(String url, String params, int commandId, MSmartB2bDataListener listener);

    /**
     * Get alphair data.
     */
    void getAlphairData(String mac, int commandId, MSmartB2bDataListener listener);


}
