// Stand-in for autobahn-android's obfuscated de.tavendo.autobahn.e (WebSocketConnection), handing
// on to the Java-WebSocket client (org.java-websocket). Close codes as autobahn's handler gets
// them: 1 normal, 2 cannot connect, 3 connection lost, 7 reconnecting (a lost or failed
// connection is retried after the options' reconnect interval, when one is set).
package de.tavendo.autobahn;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class e implements d {
    private static final Timer retryTimer = new Timer("autobahn-reconnect", true);

    private URI uri;
    private String[] subprotocols;
    private d.a handler;
    private h options;
    private List<BasicNameValuePair> headers;
    private volatile WebSocketClient client;
    private volatile boolean userClosed;

    /** Connected. */
    public boolean a() {
        WebSocketClient c = client;
        return c != null && c.isOpen();
    }

    /** Closes the connection; the handler gets code 1 and no reconnect follows. */
    public void b() {
        userClosed = true;
        WebSocketClient c = client;
        if (c != null) {
            c.close();
        }
    }

    /** Connects again to the last address if not connected. */
    public boolean c() {
        if (a() || uri == null) {
            return false;
        }
        open();
        return true;
    }

    /** Sends a text message. */
    public void a(String payload) {
        WebSocketClient c = client;
        if (c != null && c.isOpen()) {
            c.send(payload);
        }
    }

    public void a(String url, String[] subprotocols, d.a handler, h options,
                  List<BasicNameValuePair> headers) throws f {
        if (a()) {
            throw new f("already connected");
        }
        try {
            uri = new URI(url);
        } catch (URISyntaxException x) {
            throw new f("invalid WebSockets URI");
        }
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new f("unsupported scheme for WebSockets URI");
        }
        this.subprotocols = subprotocols;
        this.handler = handler;
        this.options = options == null ? new h() : options;
        this.headers = headers;
        open();
    }

    private void open() {
        userClosed = false;
        List<IProtocol> protocols = new ArrayList<IProtocol>();
        if (subprotocols != null) {
            for (String p : subprotocols) {
                protocols.add(new Protocol(p));
            }
        }
        Map<String, String> httpHeaders = new HashMap<String, String>();
        if (headers != null) {
            for (BasicNameValuePair pair : headers) {
                httpHeaders.put(pair.getName(), pair.getValue());
            }
        }
        Draft_6455 draft = new Draft_6455(Collections.<IExtension>emptyList(), protocols);
        // Only the connect timeout reaches the client; the options' receive timeout is kept but
        // never applied, unlike autobahn, which sets it on the socket.
        WebSocketClient c = new WebSocketClient(uri, draft, httpHeaders, options.connectTimeout) {
            private boolean opened;

            // These handler calls run on Java-WebSocket's own connection thread, unlike autobahn,
            // which delivers them on the looper of the thread that connected.
            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                handler.a();
            }

            @Override
            public void onMessage(String message) {
                handler.a(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                handler.b(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (client != this) {
                    return;
                }
                if (userClosed) {
                    handler.a(1, reason);
                } else if (options.reconnectInterval > 0) {
                    retryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            c();
                        }
                    }, options.reconnectInterval);
                    handler.a(7, reason);
                } else {
                    handler.a(opened ? 3 : 2, reason);
                }
            }

            // Left empty on purpose: Java-WebSocket follows a failed connect or broken link with
            // onClose, so the handler learns of errors only as a close code.
            @Override
            public void onError(Exception ex) {
            }
        };
        client = c;
        c.connect();
    }
}
