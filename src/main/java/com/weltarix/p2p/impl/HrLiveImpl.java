/*
 * Adapts the CallEngine to RecoLiveInterface by forwarding calls to one engine fetched on the
 * first init. The engine's callbacks update the local connection flags and are posted to the main
 * looper before they reach the listener. The listener starts as a no-op, so callbacks that arrive
 * before setLiveEventListener are dropped. Most methods use hrLive directly, so init has to create
 * it before windows, calls, messages or file operations are used.
 */
package com.weltarix.p2p.impl;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.evtetec.hrp2p.CallEngine;
import com.evtetec.hrp2p.MessageCodec;
import com.weltarix.p2p.RecoLive.RecoLiveEvent;
import com.weltarix.p2p.RecoLiveInterface;

public class HrLiveImpl implements CallEngine.EngineListener, RecoLiveInterface {
    private boolean initSuccess = false;
    private boolean logined = false;

    private boolean connected = false;

    private boolean started = false;
    /**
     * Until a real listener is set, events land in this empty implementation instead of needing
     * null checks.
     */
    private RecoLiveEvent listener = new NoOpEvent();
    private Handler handler;

    private CallEngine hrLive;

    private int netMode;

    public HrLiveImpl() {
    }


    @Override
    public void setLiveEventListener(RecoLiveEvent e) {
        this.listener = e;
    }

    @Override
    public void serverNetMode(int mode) {
        netMode = mode;
    }

    @Override
    public boolean isInitSuccess() {
        return this.initSuccess;
    }

    @Override
    public boolean isLogined() {
        return this.logined;
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    public void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public boolean init(Context context) {
        return init(context, "ws://relay.example:8099");
    }

    public boolean init(Context context, String serv) {
        if (serv != null && !serv.startsWith("ws://")) {
            serv = "ws://".concat(serv);
        }

        if (hrLive == null) {
            hrLive = CallEngine.getInstance(context, serv);
            initHandler(context);
        }

        hrLive.setListener(this);

        boolean val = hrLive.initFactory();
        this.initSuccess = val;

        return val;
    }

    private void initHandler(Context context) {
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
    }

    public View createWnd(int width, int height) {
        return hrLive.createSurfaceView(width, height);
    }

    public View createWnd() {
        return this.createWnd(-1, -1);
    }

    public void destroyWnd() {
        hrLive.releaseRenderers();
    }

    public boolean startVideo() {
        return hrLive.startAudio();
    }

    public void stopVideo() {
        hrLive.stopAudio();
    }

    public boolean start(String ID) {
        return hrLive.joinGroup(ID);
    }

    /**
     * The token is not used here; RecoLive sends it through sendMessage after the connection is
     * up.
     */
    public boolean start(String ID, String token) {
        return hrLive.joinGroup(ID);
    }

    public void stop() {
        hrLive.leaveGroup();
    }

    /**
     * Releases the engine but keeps the reference, so a later init on this instance reuses it. All
     * three flags return to false.
     */
    public void clean() {
        if (hrLive != null) {
            hrLive.release();
        }

        this.connected = false;
        this.logined = false;
        this.initSuccess = false;
    }

    public boolean sendMessage(String msg) {
        return hrLive.sendText(msg);
    }

    public int acceptFile(String path) {
        return hrLive.acceptFile(path);
    }

    public int requestGetFile(String path, String to) {
        return hrLive.sendFile(path, to);
    }

    public void rejectFile() {
        hrLive.rejectFile();
    }

    public void cancelFile() {
        hrLive.abortFile();
    }

    public boolean snapShot(String path) {
        return hrLive.captureFrame(path);
    }


    public void checkDeviceIsOnline(String devid) {
        hrLive.sendToGroup(devid);
    }

    /**
     * Every text message, including an auth reply, goes to onNotify on the main thread.
     */
    @Override
    public void onMessage(String text) {
        Log.d("RecoLiveHRImpl", "onDataChannelMessage:" + text);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onNotify(text);
            }
        });
    }

    @Override
    public void onFileMessage(final MessageCodec.SystemMessage message) {
        // Arguments are read by position: a progress event carries path, size and progress in
        // args[0] to args[2], and a put request carries the path in args[0]. Other system types
        // are ignored.
        switch (message.systemType) {
            case LIVE_EVENT_FILE_ABORT:
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFileAbort();
                    }
                });
                break;
            case LIVE_EVENT_FILE_ACCEPT:
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFileAccept();
                    }
                });
                break;
            case LIVE_EVENT_FILE_FINISH:
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFileFinish();
                    }
                });

                break;
            case LIVE_EVENT_FILE_PROGRESS:
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("RecoLiveHRImpl", "onFileProgress:" + String.valueOf(message));
                        listener.onFileProgress(
                                (String) message.args[0],
                                (Integer) message.args[1],
                                (Integer) message.args[2]
                        );
                    }
                });
                break;
            case LIVE_EVENT_FILE_PUT_REQUEST:
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFilePutRequest((String) message.args[0]);
                    }
                });
                break;
            case LIVE_EVENT_FILE_REJECT:
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFileReject();
                    }
                });
                break;
        }
    }

    @Override
    public void onConnected() {
        this.connected = true;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onConnect();
            }
        });
    }

    /**
     * Without a handler, which is the case before init, the runnable runs synchronously on the
     * calling thread.
     */
    public void runOnMain(Runnable r) {
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    @Override
    public void onDisconnected() {
        this.connected = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected();
            }
        });
    }

    @Override
    public void onLogin() {
        // Marks the session logged in and clears connected, so isConnected stays false until
        // onConnected sets it.
        this.logined = true;
        this.connected = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onLogin();
            }
        });
    }

    @Override
    public void onVideoState(String peerId, boolean hasVideo) {
        // Not posted through runOnMain, so the listener gets it on the thread the engine calls
        // from.
        listener.onDeviceIsOnline(peerId, hasVideo);
    }

    @Override
    public void onError() {
        // Handled as a logout: both flags drop and the listener gets onLogout.
        this.logined = false;
        this.connected = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    @Override
    public void onFrameCaptured(final String path) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onSnapShot(path);
            }
        });
    }

    /**
     * Each method is empty, so any event sent before setLiveEventListener has no effect.
     */
    private class NoOpEvent implements RecoLiveEvent {

        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onAuth(boolean success, String msg) {

        }

        @Override
        public void onConnect() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onOffLine() {

        }

        @Override
        public void onNotify(String msg) {

        }

        @Override
        public void onFilePutRequest(String filepath) {

        }

        @Override
        public void onFileAccept() {

        }

        @Override
        public void onFileAbort() {

        }

        @Override
        public void onFileFinish() {

        }

        @Override
        public void onFileReject() {

        }

        @Override
        public void onFileProgress(String filePath, int fileSize, int progress) {

        }

        @Override
        public void onSnapShot(String path) {

        }


        @Override
        public void onDeviceIsOnline(String devid, boolean isOnline) {

        }

    }

}
