/*
 * Wraps a lazily created HrLiveImpl behind the RecoLiveInterface API, adding a token handshake and
 * a process-wide cache of resolved server addresses. init tears down any earlier engine, records
 * the context and, when a network is active, starts a background task that fills nsCache and then
 * reports onLogin. The engine itself is built only on the first start or checkDeviceIsOnline call.
 * At that point the server host is swapped for a cached IP and the caller's listener is wrapped,
 * so connect and notify events pass through AuthSession first. While no engine exists, calls
 * return false or -1 or do nothing, and data calls also wait until AuthSession reports ready.
 */
package com.weltarix.p2p;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltarix.p2p.impl.AuthSession;
import com.weltarix.p2p.impl.HrLiveImpl;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RecoLive implements RecoLiveInterface {

    /**
     * Shared by every instance and keyed by host name, each entry holding that host's resolved IP
     * strings. It is synchronized because NSResolveTask writes it on a worker thread while
     * resolveAddress reads it on the caller's thread.
     */
    private static Map<String, List<String>> nsCache = Collections.synchronizedMap(new HashMap());
    private Context context;
    private Handler handler;
    private RecoLiveInterface impl;
    /**
     * Set by NSResolveTask once name resolution succeeds and copied into a new engine by
     * startLive. clean clears it only when an engine exists.
     */
    private boolean loggedIn = false;
    private boolean initSuccess = false;
    private String serverAddr;
    private RecoLiveEvent listener;
    private FrameLayout frame;
    private int wndWidth;
    private int wndHeight;
    private String devId;
    /**
     * The constructor switches auth off and start(devID, token) switches it on, so whichever start
     * overload ran last decides whether the token handshake happens.
     */
    private AuthSession authSession = new AuthSession();

    private RecoLiveInterface getImpl() {
        return this.impl;
    }

    public RecoLive() {
        authSession.setAuthRequired(false);
    }

    @Override
    public synchronized void setLiveEventListener(RecoLiveEvent onEvent) {
        listener = onEvent;
        if (impl != null) {
            impl.setLiveEventListener(new LoginedListner(listener));
            return;
        } else {
            listener = onEvent;
        }
    }

    @Override
    public void serverNetMode(int mode) {
        if (impl != null) {
            getImpl().serverNetMode(mode);
        }

    }

    @Override
    public boolean isInitSuccess() {
        if (impl != null) {
            return getImpl().isInitSuccess();
        }

        return initSuccess;
    }

    @Override
    public boolean isLogined() {
        if (impl != null) {
            return getImpl().isLogined();
        }

        return loggedIn;
    }

    @Override
    public boolean isConnected() {

        // With auth not required, isAuthReady is always true, so this then depends only on the
        // engine's link. With auth required, it also waits for a successful auth reply.
        return (impl != null) && getImpl().isConnected() && authSession.isAuthReady();
    }

    @Override
    public synchronized boolean init(Context context) {
        return init(context, null);
    }

    @Override
    public synchronized boolean init(Context context, String serverAddr) {
        // Stops and releases any earlier engine first, so a second init leaves no engine behind
        // and the next start builds a fresh one.
        tearDown();

        this.context = context;
        this.serverAddr = serverAddr;
        // Set to true whatever the network state is; connectivity shows up only in the return
        // value.
        this.initSuccess = true;

        this.initHandler(context);

        // Resolution runs only when connected. Without a network, loggedIn is cleared, so a later
        // engine is not given setLogined(true).
        boolean bNetWorkConnected = isNetworkConnected(context);

        if (bNetWorkConnected) {
            resolveNameServers();
        } else {
            loggedIn = false;
        }

        // True only if the network was connected at this moment; name resolution carries on
        // asynchronously after the return.
        return (context != null && bNetWorkConnected);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as
     * disconnected.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetInfo != null && activeNetInfo.isConnected());
    }

    // Rebuilds the address, swapping the host for a cached resolved IP when one is known
    private String resolveAddress(String url) {
        try {
            String schema;
            String host;
            String port;
            String path;

            // Three schemes are parsed with URI; any other input is treated as host[:port]. For
            // example, "myhost:8099" gives host "myhost", port "8099", and an empty scheme and
            // path.
            if (url.startsWith("http://") || url.startsWith("ws://") || url.startsWith("https://")) {
                URI addrUri = new URI(url);

                schema = addrUri.getScheme();
                host = addrUri.getHost();
                // getPort gives -1 when there is no port, and the empty string then keeps ":" out
                // of the rebuilt address.
                port = addrUri.getPort() != -1 ? String.valueOf(addrUri.getPort()) : "";
                path = addrUri.getPath();
            } else {
                String[] parts = url.split(":");

                host = parts[0];
                port = parts.length > 1 ? parts[1] : "";
                schema = "";
                path = "";
            }

            // Each call picks a random cached address; with three IPs, nextInt(3) yields 0 to 2. A
            // host not yet resolved, or one with an empty list, keeps its name.
            if (nsCache.containsKey(host)) {
                List<String> addrs = nsCache.get(host);

                if (addrs.size() > 0) {
                    Random rnd = new Random();
                    int idx = rnd.nextInt(addrs.size());
                    host = addrs.get(idx);
                }
            }

            StringBuilder builder = new StringBuilder();

            if (!"".equals(schema)) {
                builder.append(schema).append("://");
            }

            builder.append(host);

            if (!"".equals(port)) {
                builder.append(":").append(port);
            }

            builder.append(path);

            url = builder.toString();

            return url;
        } catch (URISyntaxException ex) {
        }

        // If URI parsing fails, the input comes back unchanged.
        return url;
    }

    @Override
    public void checkDeviceIsOnline(String devid) {
        // Builds the engine on demand as startLive does, but without copying the init or login
        // flags and without attaching a window. It refuses to run before init because the engine
        // needs a context.
        if (impl == null) {

            if (context == null) {
                Log.w(RecoLive.class.getSimpleName(), "Can not check before init");
                return;
            }

            impl = new HrLiveImpl();
            //set listener before init
            if (listener != null) {
                getImpl().setLiveEventListener(new LoginedListner(listener));
            }
            // Once NSResolveTask has finished, resolveAddress puts a cached IP in place of the
            // host; before that, the host name is used.
            getImpl().init(context, resolveAddress("ws://relay.example:8099"));

        }
        impl.checkDeviceIsOnline(devid);
    }


    private void resolveNameServers() {
        new NSResolveTask().execute();
    }

    private void initHandler(Context context) {
        // Bound to the main looper, so postDelayed runs callbacks on the UI thread even when it is
        // called from NSResolveTask's worker thread.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Before init there is no handler, so the runnable runs at once on the calling thread and the
     * delay is ignored.
     */
    public void postDelayed(Runnable runnable, long delay) {
        if (handler != null) {
            handler.postDelayed(runnable, delay);
        } else {
            runnable.run();
        }
    }

    @Override
    public synchronized View createWnd(int width, int height) {
        frame = new FrameLayout(context);
        frame.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        wndWidth = width;
        wndHeight = height;
        if (impl != null) {
            android.view.View view = getImpl().createWnd(width, height);
            frame.addView(view, new ViewGroup.LayoutParams(-1, -1));
        }
        return frame;
    }

    @Override
    public android.view.View createWnd() {
        return createWnd(-1, -1);
    }

    @Override
    public synchronized void destroyWnd() {
        if (frame != null) {
            if (frame.getChildCount() != 0) {
                frame.removeAllViews();
            }
            frame = null;
            if (impl != null) {
                getImpl().destroyWnd();
            }
        }
    }

    @Override
    @Deprecated
    public synchronized boolean start(String devID) {
        // Turns the handshake off and clears earlier credentials, so isAuthReady is true at once
        // and data calls are not held back.
        authSession.setAuthRequired(false);
        authSession.reset();
        devId = devID;
        startLive();

        return true;
    }

    @Override
    public synchronized boolean start(String devID, String token) {
        // After reset, isAuthReady stays false until LoginedListner parses a successful auth
        // reply, so sendMessage, startVideo and the file calls are refused until then.
        authSession.setAuthRequired(true);
        authSession.reset();
        authSession.setCredentials(devID, token);
        devId = devID;
        startLive();

        return true;
    }

    @Override
    public void stop() {
        if (impl != null) {
            getImpl().stop();
        }
    }

    @Override
    public void clean() {
        // Auth state is reset even without an engine, but the flags and the engine reference are
        // cleared only when an engine existed.
        authSession.reset();
        if (impl != null) {
            getImpl().clean();
            loggedIn = false;
            initSuccess = false;
            impl = null;
        }
    }

    @Override
    public boolean startVideo() {

        return (impl != null) && authSession.isAuthReady() && getImpl().startVideo();
    }

    @Override
    public void stopVideo() {
        if (impl != null) {
            getImpl().stopVideo();
        }
    }

    @Override
    public boolean sendMessage(String msg) {

        return authSession.isAuthReady() && (impl != null) && getImpl().sendMessage(msg);
    }

    @Override
    public int acceptFile(String localPath) {

        // Auth is checked before the engine. It returns 1 while auth is pending and -1 when no
        // engine exists, so with both missing the result is 1 if a token is required and -1 if
        // not.
        return !authSession.isAuthReady() ? 1 : (impl != null) ? getImpl().acceptFile(localPath) : -1;
    }

    @Override
    public int requestGetFile(String remotePath, String localPath) {

        return !authSession.isAuthReady() ? 1 : (impl != null) ? getImpl().requestGetFile(remotePath, localPath) : -1;
    }

    @Override
    public void rejectFile() {
        if (authSession.isAuthReady() && (impl != null)) {
            getImpl().rejectFile();
        }
    }

    @Override
    public void cancelFile() {
        if (authSession.isAuthReady() && (impl != null)) {
            getImpl().cancelFile();
        }
    }

    @Override
    public boolean snapShot(String localPath) {
        if (frame != null && frame.getChildCount() != 0) {
            frame.getChildAt(0);
        }

        return (impl != null) && getImpl().snapShot(localPath);
    }

    /**
     * Creates and configures the engine once, under the lock. Later calls reuse it and only join
     * again with the current devId.
     */
    private void startLive() {
        synchronized (this) {
            if (impl == null) {
                impl = new HrLiveImpl();
                //set listener before init
                if (listener != null) {
                    getImpl().setLiveEventListener(new LoginedListner(listener));
                }

                // The saved flags are pushed into the new engine before its init, and init then
                // overwrites initSuccess with the factory result.
                if (context != null) {
                    if (initSuccess) {
                        applyInitState(getImpl(), true);
                    }

                    if (loggedIn) {
                        applyLoginState(getImpl(), true);
                    }


                    if (this.serverAddr != null) {
                        getImpl().init(context, resolveAddress("ws://relay.example:8099"));
                    } else {
                        getImpl().init(context, resolveAddress("ws://relay.example:8099"));
                    }
                }

                // A window created before the engine gets the engine's view now, at the size
                // createWnd remembered.
                if (frame != null) {
                    android.view.View view = getImpl().createWnd(wndWidth, wndHeight);
                    frame.addView(view);
                }
            }
        }

        getImpl().start(devId);
    }

    /**
     * Only called from startLive on the HrLiveImpl it has just created, so the cast holds.
     */
    private void applyInitState(RecoLiveInterface rli, boolean init) {
        ((HrLiveImpl) rli).setInitSuccess(init);
    }

    private void applyLoginState(RecoLiveInterface rli, boolean logined) {
        ((HrLiveImpl) rli).setLogined(logined);
    }

    /**
     * Detaches views and releases renderers before stopping and releasing the engine, and sends
     * stop only while the engine reports a connection. The frame is kept, so a window created
     * earlier can take a new engine's view.
     */
    private void tearDown() {
        if (frame != null) {
            frame.removeAllViews();

            if (impl != null) {
                getImpl().destroyWnd();
            }
        }

        if (impl != null) {
            if (getImpl().isConnected()) {
                getImpl().stop();
            }

            getImpl().clean();

            impl = null;
        }
    }

    /**
     * Stands between the engine and the caller's listener. It holds back onConnect until the auth
     * reply arrives, drops notify messages until then, and clears auth state on disconnect or
     * offline.
     */
    private class LoginedListner implements RecoLive.RecoLiveEvent {
        private final RecoLive.RecoLiveEvent listener;

        public LoginedListner(RecoLiveEvent listener) {
            this.listener = listener;
        }

        /**
         * Returns true once auth is ready. While auth is pending, a parsed reply settles it: a
         * positive result fires onConnect and returns true, so the reply is also forwarded through
         * onNotify. A negative result fires onAuth(false, msg) and returns false. Any other
         * message, or a null listener, returns false.
         */
        private boolean handleAuthenticated(String message) {
            if (!authSession.isAuthReady()) {
                if (authSession.parseAuthResponse(message) && listener != null) {
                    if (authSession.isAuthed()) {
                        listener.onConnect();
                    } else {
                        listener.onAuth(false, authSession.getMessage());
                        return false;
                    }
                } else {
                    return false;
                }
            }

            return true;
        }

        @Override
        public void onLogin() {
            // Skipped while loggedIn is true, the flag NSResolveTask sets when it posts its own
            // onLogin, so the caller does not get it twice.
            if (!loggedIn && listener != null) listener.onLogin();
        }

        @Override
        public void onLogout() {
            if (listener != null) listener.onLogout();
        }

        @Override
        public void onAuth(boolean success, String msg) {
            if (listener != null) listener.onAuth(success, msg);
        }

        @Override
        public void onConnect() {
            // With auth required, the link is not reported yet and the token request goes out
            // instead. onConnect reaches the caller only from handleAuthenticated, after a
            // successful reply.
            if (authSession.isAuthRequired()) {
                getImpl().sendMessage(authSession.buildAuthRequest());
            } else {
                if (listener != null) {
                    listener.onConnect();
                }
            }
        }

        @Override
        public void onDisconnected() {
            // Clears the authed flag, the message and the credentials before forwarding.
            authSession.reset();

            if (listener != null) {
                listener.onDisconnected();
            }
        }

        @Override
        public void onOffLine() {
            authSession.reset();

            if (listener != null) {
                listener.onOffLine();
            }
        }

        @Override
        public void onNotify(String msg) {
            if (handleAuthenticated(msg) && listener != null) {

                listener.onNotify(msg);

            }
        }

        @Override
        public void onFilePutRequest(String path) {
            // Forwarded with the same null check used by the connection callbacks.
            if (listener != null) listener.onFilePutRequest(path);
        }

        @Override
        public void onFileAccept() {
            if (listener != null) listener.onFileAccept();
        }

        @Override
        public void onFileAbort() {
            if (listener != null) listener.onFileAbort();
        }

        @Override
        public void onFileFinish() {
            if (listener != null) listener.onFileFinish();
        }

        @Override
        public void onFileReject() {
            if (listener != null) listener.onFileReject();
        }

        @Override
        public void onFileProgress(String filepath, int size, int progress) {
            if (listener != null) listener.onFileProgress(filepath, size, progress);
        }

        @Override
        public void onSnapShot(String path) {
            if (listener != null) listener.onSnapShot(path);
        }


        @Override
        public void onDeviceIsOnline(String devid, boolean isOnline) {
            if (listener != null) listener.onDeviceIsOnline(devid, isOnline);
        }


    }

    // Resolves the server host names in the background and caches their addresses
    private class NSResolveTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                boolean succ = true;
                List<String> hosts = new ArrayList<>();
                // Only names not yet cached are collected. If every name is already cached,
                // nothing is resolved but onLogin is still reported.
                String host = new URI("ws://relay.example:8099").getHost();

                if (!nsCache.containsKey(host)) {
                    hosts.add(host);
                }

                host = "relay.example";
                if (!nsCache.containsKey(host)) {
                    hosts.add(host);
                }
                for (int i = 0; i < hosts.size(); i++) {
                    String name = hosts.get(i);
                    // getAllByName throws UnknownHostException for a name it cannot resolve. That
                    // ends the loop, skips onLogin, and leaves names resolved earlier in the
                    // cache.
                    InetAddress[] addrs = InetAddress.getAllByName(name);

                    if (null == addrs || addrs.length == 0) {
                        succ = false;
                    } else {
                        List<String> result = new ArrayList<>();

                        for (InetAddress addr : addrs) {
                            result.add(addr.getHostAddress());
                        }

                        nsCache.put(name, result);
                    }
                }

                if (succ) {
                    loggedIn = true;
                    // The listener is captured now, so a listener set during the 150 ms delay does
                    // not get this callback, which runs on the main looper via postDelayed.
                    RecoLiveEvent listener = RecoLive.this.listener;
                    RecoLive.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLogin();
                            }
                        }
                    }, 150);
                }
            } catch (UnknownHostException | URISyntaxException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * HrLiveImpl posts events to the main looper once its handler exists. onDeviceIsOnline is the
     * exception: it is forwarded on the thread the engine calls from.
     */
    public interface RecoLiveEvent {
        void onLogin();

        void onLogout();

        void onAuth(boolean success, String msg);

        void onConnect();

        void onDisconnected();

        void onOffLine();

        void onNotify(String msg);

        void onFilePutRequest(String filepath);

        void onFileAccept();

        void onFileAbort();

        void onFileFinish();

        void onFileReject();

        void onFileProgress(String filePath,
                            int fileSize,
                            int progress);

        void onSnapShot(String path);

        void onDeviceIsOnline(String devid, boolean isOnline);
    }


}
