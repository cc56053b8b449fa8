/*
 * Implements the B2B manager over HTTP and UDP. The constructor takes the app context from the SDK
 * singleton and fails if it is missing. Two methods post HTTP requests and turn each response into
 * a listener callback tagged with the caller's cmdID. Three music methods each build a fresh
 * UdpManager and hand the work to it. release only clears the initialized flag.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.content.Context;

import com.branoro.msmartsdk.common.configure.UdpManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.models.AlpairCheckData;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.plugin.MSmartB2bManager;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class MSmartB2bManagerImpl implements MSmartB2bManager, IRelease {

    private static final String TAG = "MSmartB2bManagerImpl";
    /**
     * Comes from the SDK singleton at construction. Every HTTP and UDP call below uses it.
     */
    private Context mContext;
    private DeviceRequest mDeviceRequest;
    /**
     * Guards initialize. It is only called from the constructor, where the flag is still false.
     */
    private boolean isInitialized = false;

    public MSmartB2bManagerImpl(){
        this.initialize();
    }

    /**
     * Throws NullPointerException when the SDK has no app context, so this class cannot be built
     * before the SDK is set up.
     */
    private void initialize(){
        if(!isInitialized) {
            mContext = MSmartSDK.getInstance().getAppContext();
            if(mContext == null){
                throw new NullPointerException("MSmartSDK is not initialized!");
            }
            mDeviceRequest = new DeviceRequest();
            isInitialized = true;
            LogUtils.i(TAG, "MSmartFamilyManagerImpl initialize success");
        }
    }

    @Override
    public void getDeviceDataByJson(String url, String params, final int cmdID, final MSmartB2bDataListener b2bDataListener) {
        // The final URL is the given url followed by the suffix DeviceRequest builds from url and
        // params. The body is params in the default charset, so a null params throws here.
        String finalUrl = url + mDeviceRequest.getB2bRequestParams(url, params);
        AsyncClient.post(mContext, finalUrl, new ByteArrayEntity(params.getBytes()), new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (b2bDataListener != null) {
                    // A null response body is passed on as an empty string.
                    b2bDataListener.onSuccess(cmdID, response != null? new String(response) : "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (b2bDataListener != null) {
                    // Failure sends the response body, not the status code. That differs from
                    // getAlphairData.
                    b2bDataListener.onFailure(cmdID, response != null? new String(response) : "");
                }
            }
        });
    }

    @Override
    public void getAlphairData(String mac, final int cmdID, final MSmartB2bDataListener b2bDataListener) {
        // Uses its own DeviceRequest rather than the shared one.
        DeviceRequest deviceRequest = new DeviceRequest();
        AsyncClient.clientPost(Urls.command_b2b_alphair_check, deviceRequest.alpAirCheck(mac), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String jsonStr = response != null? new String(response) : "";
                AlpairCheckData alpairCheckData = null;
                try {
                    // Gson returns null for an empty body. Malformed JSON throws a subclass of
                    // JsonParseException, which is caught, so both cases end in onFailure.
                    alpairCheckData = new Gson().fromJson(jsonStr, AlpairCheckData.class);
                } catch (JsonParseException e) {
                    LogUtils.i(TAG, "alphair check response parse failed");
                }
                // Success needs both a parsed object and errcode 0. For example, {"errcode":0}
                // calls onSuccess, while {"errcode":3} calls onFailure with that same JSON text.
                if (alpairCheckData != null && alpairCheckData.getErrcode() == 0) {
                    if (b2bDataListener != null) {
                        b2bDataListener.onSuccess(cmdID, jsonStr);
                    }
                } else {
                    if (b2bDataListener != null) {
                        b2bDataListener.onFailure(cmdID, jsonStr);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                if (response != null) new String(response);
                if (b2bDataListener != null) {
                    // For example, status 500 produces the message "http status code = 500".
                    b2bDataListener.onFailure(cmdID,
                            "http status code = " + statusCode);
                }
            }
        });
    }

    @Override
    public void getMusicStatus(int port, int cmdID, MSmartB2bDataListener b2bDataListener) {
        // A new UdpManager for each call, given the context, cmdID and listener. The fixed value
        // 60000 is passed as the last argument.
        UdpManager udpManager = new UdpManager(mContext, cmdID, b2bDataListener);
        udpManager.startUdpBroadCast(port, 60000);
    }

    @Override
    public void sendMusicData(String message, String host, int port, int cmdID, MSmartB2bDataListener b2bDataListener) {
        UdpManager udpManager = new UdpManager(mContext, cmdID, b2bDataListener);
        udpManager.send(message, host, port, 60000);
    }

    @Override
    public void stopMusicUdp(MSmartB2bDataListener b2bDataListener) {
        // Uses a new UdpManager with cmdID 0 and passes the listener to both the constructor and
        // the stop call.
        UdpManager udpManager = new UdpManager(mContext, 0, b2bDataListener);
        udpManager.stopUdpBroadCast(b2bDataListener);
    }

    @Override
    public void release() {
        // Clears only the flag. The context and request objects stay set.
        isInitialized = false;
        LogUtils.i(TAG, "release success");
    }

}
