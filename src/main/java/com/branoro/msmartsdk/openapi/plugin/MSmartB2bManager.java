package com.branoro.msmartsdk.openapi.plugin;

import com.branoro.msmartsdk.middleware.plugin.MSmartB2bDataListener;

/**
 * Unlike sendMusicData, which takes the address as a String, getMusicStatus takes it as an int
 * plus a separate port.
 */
public interface MSmartB2bManager {

    /**
     * Media push to the top box play.
     */
    void sendMusicData(String ip, String musicData, int loops, int durationMs, MSmartB2bDataListener listener);

    /**
     * Get the play status of the music push.
     */
    void getMusicStatus(int IP, int port, MSmartB2bDataListener listener);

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
