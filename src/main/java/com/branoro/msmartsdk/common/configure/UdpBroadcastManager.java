/*
 * Lazily creates one shared instance that holds a ChannelUdp. getInstance synchronizes on the
 * class, so concurrent first calls create one instance, always with a null Context. No method
 * shown here uses the channel.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.Context;

import com.branoro.msmartsdk.common.net.socket.ChannelUdp;

public class UdpBroadcastManager {

    private Context mContext;
    private static UdpBroadcastManager mInstance;
    private ChannelUdp mChannelUdp;

    public static UdpBroadcastManager getInstance() {
        synchronized (UdpBroadcastManager.class) {
            if (mInstance == null) {
                mInstance = new UdpBroadcastManager(null);
            }
        }
        return mInstance;
    }


    private UdpBroadcastManager(Context context) {
        this.mContext = context;
        initialize();
    }

    private void initialize() {
        mChannelUdp = new ChannelUdp();
    }


}
