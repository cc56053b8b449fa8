/*
 * Stand-in for the p2p signalling server at ws://relay.example:8099 (the code's address; the JVM
 * hosts file stubs/hosts sends relay.example to 127.0.0.1). A plain WebSocket server (subprotocol
 * "signal-protocol") speaking the JSON that JsonSignalChannel sends, in memory:
 *   get_config         -> get_config {candidate:{iceServers:[{urls:"stun:<this address>"}]}}
 *   join {group_id}    -> group_peers {peers:[{id,role}]} of the others to the joiner, and
 *                         join {device_id:<joiner>} to each other member
 *   app_leaving        -> the sender leaves its group
 *   new_description / new_ice_candidate {peer_id} -> passed to that peer, peer_id set to the sender
 *   whoami             -> whoami
 *   check_dev_online {device_id} -> check_dev_online {device_id, is_online 1|0}
 * A device is known by the device_id of its messages and is gone when its socket closes.
 */
package stubs.p2p;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The message and close handlers are synchronized, so the device, role and group maps only change
 * under the server's lock. Any message except check_dev_online registers its device_id with the
 * sending socket, and the role defaults to "1" when none is given. A join first removes the sender
 * from every group. On close, a device is dropped only if its id still maps to that same socket,
 * so a newer socket registered under the same id stays. startAndWait gives up after 10 seconds,
 * even if the port is not bound.
 */
public class SignalServer extends WebSocketServer {
    public static final int PORT = 8099;

    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<String, WebSocket> devices = new LinkedHashMap<String, WebSocket>();
    private final Map<String, String> roles = new LinkedHashMap<String, String>();
    private final Map<String, Set<String>> groups = new LinkedHashMap<String, Set<String>>();

    public SignalServer(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), Collections.<Draft>singletonList(
                new Draft_6455(Collections.<IExtension>emptyList(),
                        Collections.<IProtocol>singletonList(new Protocol("signal-protocol")))));
        setReuseAddr(true);
    }

    public static void main(String[] args) {
        new SignalServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        String type = m.get("type").getAsString();
        String from = conn.getAttachment();
        if (!"check_dev_online".equals(type)) {
            // check_dev_online carries the asked-for id in device_id, not the sender's.
            from = m.get("device_id").getAsString();
            conn.setAttachment(from);
            devices.put(from, conn);
            roles.put(from, m.has("role") ? m.get("role").getAsString() : "1");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("type", type);
        if ("get_config".equals(type)) {
            JsonObject server = new JsonObject();
            server.addProperty("urls", "stun:" + getAddress().getHostString() + ":" + getPort());
            JsonArray servers = new JsonArray();
            servers.add(server);
            JsonObject candidate = new JsonObject();
            candidate.add("iceServers", servers);
            reply.add("candidate", candidate);
            conn.send(reply.toString());
        } else if ("join".equals(type)) {
            String group = m.get("group_id").getAsString();
            leave(from);
            Set<String> members = groups.get(group);
            if (members == null) {
                members = new LinkedHashSet<String>();
                groups.put(group, members);
            }
            JsonArray peers = new JsonArray();
            for (String id : members) {
                JsonObject peer = new JsonObject();
                peer.addProperty("id", id);
                peer.addProperty("role", roles.get(id));
                peers.add(peer);
                JsonObject joined = new JsonObject();
                joined.addProperty("type", "join");
                joined.addProperty("device_id", from);
                send(id, joined);
            }
            members.add(from);
            reply.addProperty("type", "group_peers");
            reply.add("peers", peers);
            conn.send(reply.toString());
        } else if ("app_leaving".equals(type)) {
            leave(from);
        } else if ("new_description".equals(type) || "new_ice_candidate".equals(type)) {
            String to = m.get("peer_id").getAsString();
            m.addProperty("peer_id", from);
            send(to, m);
        } else if ("whoami".equals(type)) {
            reply.addProperty("device_id", from);
            conn.send(reply.toString());
        } else if ("check_dev_online".equals(type)) {
            String asked = m.get("device_id").getAsString();
            WebSocket device = devices.get(asked);
            reply.addProperty("device_id", asked);
            reply.addProperty("is_online", device != null && device.isOpen() ? 1 : 0);
            conn.send(reply.toString());
        }
    }

    private void send(String deviceId, JsonObject message) {
        WebSocket to = devices.get(deviceId);
        if (to != null && to.isOpen()) {
            to.send(message.toString());
        }
    }

    private void leave(String deviceId) {
        for (Set<String> members : groups.values()) {
            members.remove(deviceId);
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String id = conn.getAttachment();
        if (id != null && devices.get(id) == conn) {
            devices.remove(id);
            leave(id);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** Starts listening and returns once the port is bound. */
    public void startAndWait() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
    }
}
