/*
 * Keeps one WebSocket connection to the signaling server and carries text in both directions.
 * Socket events are re-posted onto the TaskExecutor, where state changes, the retry counter and
 * listener calls are handled, and sendMessage moves itself onto that same thread. Text sent while
 * not connected waits in a queue that is flushed after the next open. A close with any code but 7
 * schedules a reconnect after 1000 ms, up to five times in a row, and then reports onClosed.
 */
package com.evtetec.hrp2p.signal;

import android.util.Log;

import de.tavendo.autobahn.f;
import de.tavendo.autobahn.h;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.message.BasicNameValuePair;

import com.weltarix.p2p.utils.TaskExecutor;

public class WebSocketSignalClient {
    static String TAG = "WebSocketSignalClient";

    private String url;
    private de.tavendo.autobahn.e socket;
    private ClientState state;
    private final TaskExecutor executor;
    private SocketHandler socketHandler;
    private SocketEventListener listener;
    private int retryCount;
    /**
     * Filled only on the executor thread while not connected, and drained in order by the open
     * handler.
     */
    private final ConcurrentLinkedQueue<String> pendingMessages;
    private final String origin;
    private final int maxRetries;
    /**
     * Starts as 1 and goes into every JsonSignalChannel message; set_leader changes it to 0.
     */
    private String role = "1";

    public WebSocketSignalClient(String url, String origin, TaskExecutor executor) {
        this.url = url;
        this.executor = executor;
        this.origin = origin;
        this.retryCount = 0;
        this.maxRetries = 5;
        this.socket = null;
        this.socketHandler = new SocketHandler();
        this.state = ClientState.NEW;
        this.pendingMessages = new ConcurrentLinkedQueue<>();
    }

    public String getOrigin() {
        return origin;
    }

    String getKey() {
        return "YOUR_ICE_SERVER_PASSWORD";
    }

    public String getRole() {
        return this.role;
    }

    public void setListener(SocketEventListener listener) {
        // A null listener is replaced by a no-op one, so callbacks need no null checks.
        if (listener == null) {
            this.listener = new NoOpSocketEventListener();
            return;
        }
        this.listener = listener;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void connect() {
        connectWith(ClientState.NEW);
    }

    public void reconnect() {
        // The count rises with each attempt and is reset only by a successful open from
        // RECONNECTING or by giving up.
        retryCount += 1;
        Log.i(TAG, "WebSocket reconnecting (" + retryCount + ")\t" + url);
        connectWith(ClientState.RECONNECTING);
    }

    public void connectWith(ClientState state) {
        if (socket != null && socket.a()) {
            closeSocket();
        }
        // The state is set before connecting so the open handler can tell a reconnect, which gets
        // onReconnected, from a first connect, which gets onOpened.
        this.state = state;
        // Only a null socket gets new options and headers; an existing socket object is kept, and
        // c() is called on it.
        if (this.socket == null) {
            this.socket = new de.tavendo.autobahn.e();
            try {
                String subprotocols[] = {"signal-protocol"};
                h mWebSocketOptions = new h();
                mWebSocketOptions.b(10000);
                mWebSocketOptions.a(10000);
                mWebSocketOptions.c(1000);
                List<BasicNameValuePair> serviceHeaders = new LinkedList<>();
                // JsonSignalChannel passes its device id as origin, so this header carries that id
                // after the fixed prefix.
                serviceHeaders.add(new BasicNameValuePair("Origin",
                        "http://p2p-client#" + origin));
                socket.a(url, subprotocols, socketHandler, mWebSocketOptions, serviceHeaders);
            } catch (f e) {
                // A failure here is printed and reported as closed, and the socket is dropped so
                // that a later connect starts over.
                e.printStackTrace();
                this.socket = null;
                this.state = ClientState.ERROR;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosed();
                    }
                });
            }
        } else {
            socket.c();
        }
    }

    void closeSocket() {
        if (socket != null) {
            if (socket.a()) {
                socket.b();
            }
        }
    }

    public void sendMessage(final String message) {
        // All queue checks and socket writes happen on the executor thread; a call from any other
        // thread re-posts itself and runs later.
        if (executor.isOnExecutorThread()) {
            if (state != ClientState.CONNECTED) {
                pendingMessages.add(message);
                return;
            }
            Log.i(TAG, "sendMessage:" + message + "\tconnected: " + socket.a());
            socket.a(message);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendMessage(message);
                }
            });
        }
    }

    public enum ClientState {NEW, CONNECTED, REGISTERED, CLOSED, ERROR, RECONNECTING}

    private class SocketHandler implements de.tavendo.autobahn.d.a {
        @Override
        public void a() {
            Log.d(TAG, "WebSocket connection opened to: " + url);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The state becomes CONNECTED before the listener runs, so messages the
                    // listener sends here go out at once, ahead of older queued ones.
                    ClientState preState = state;
                    state = ClientState.CONNECTED;
                    if (preState == ClientState.RECONNECTING) {
                        Log.i(TAG, "WebSocket reconnecting success(" + retryCount + ")");
                        retryCount = 0;
                        listener.onReconnected();
                    } else {
                        listener.onOpened();
                    }
                    if (pendingMessages.size() == 0) {
                        return;
                    }
                    String message = pendingMessages.poll();
                    // On this thread and in CONNECTED, sendMessage writes each queued text
                    // directly; a null from poll ends the loop.
                    while (message != null) {
                        sendMessage(message);
                        message = pendingMessages.poll();
                    }
                }
            });
        }

        @Override
        public void a(final int code, final String reason) {
            Log.i(TAG, "WebSocket connection closed. Code: " + code + ". Reason: " + reason + ". State: "
                    + state);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    switch (code) {
                        // close code 7: mark as reconnecting without scheduling a retry
                        case 7:
                            state = ClientState.RECONNECTING;
                            return;
                        default:
                            //reconnect
                            if (retryCount < maxRetries) {
                                state = ClientState.RECONNECTING;
                                executor.executeDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        reconnect();
                                    }
                                }, 1000);
                            } else {
                                retryCount = 0;
                                // The CLOSED check keeps a repeated close from notifying the
                                // listener twice.
                                if (state != ClientState.CLOSED) {
                                    state = ClientState.CLOSED;
                                    listener.onClosed();
                                }
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void a(final String message) {
            Log.d(TAG, "WSS->C: " + message);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Text that arrives in any other state, such as RECONNECTING, is dropped.
                    if (state == ClientState.CONNECTED || state == ClientState.REGISTERED) {
                        listener.onMessage(message);
                    }
                }
            });
        }

        /**
         * Binary payloads are ignored by both of these handlers.
         */
        @Override
        public void a(byte[] payload) {

        }

        @Override
        public void b(byte[] payload) {

        }
    }

    public interface SocketEventListener {
        void onOpened();

        void onReconnected();

        void onMessage(String message);

        void onClosed();
    }

    public static class NoOpSocketEventListener implements SocketEventListener {
        @Override
        public void onOpened() {
        }

        @Override
        public void onReconnected() {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onClosed() {

        }
    }
}
