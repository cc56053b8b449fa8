package com.weltarix.p2p;

import android.content.Context;
import android.view.View;

/**
 * What a live-video engine offers the app: login to the signalling server, a call to one camera,
 * its video window, text messages and file requests over the call.
 */
public interface RecoLiveInterface {
    void setLiveEventListener(RecoLive.RecoLiveEvent listener);

    void serverNetMode(int mode);

    boolean isInitSuccess();

    boolean isLogined();

    boolean isConnected();

    boolean init(Context context);

    boolean init(Context context, String serverAddr);

    void checkDeviceIsOnline(String devId);

    View createWnd(int width, int height);

    View createWnd();

    void destroyWnd();

    boolean start(String devId);

    boolean start(String devId, String token);

    void stop();

    void clean();

    boolean startVideo();

    void stopVideo();

    boolean sendMessage(String msg);

    int acceptFile(String localPath);

    int requestGetFile(String remotePath, String localPath);

    void rejectFile();

    void cancelFile();

    boolean snapShot(String localPath);
}
