/*
 * Sends and receives JSON signaling messages over a WebSocketSignalClient and turns incoming ones
 * into SignalListener callbacks. The constructor builds and connects the client at once. The
 * client's open and reconnect callbacks start a whoami keep-alive loop and fetch the ICE server
 * config, and a reconnect also resends the join for a group that was joined and not left. Every
 * outgoing message carries type, device_id, token and the client's current role, followed by
 * group, peer and payload fields. A JSON parse failure on any incoming message schedules a
 * reconnect.
 */
package com.evtetec.hrp2p.signal;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import com.weltarix.p2p.utils.TaskExecutor;

public class JsonSignalChannel implements SignalChannel, WebSocketSignalClient.SocketEventListener {

    private final String serverUrl;
    private final String deviceId;
    private SignalListener listener;
    private WebSocketSignalClient signalClient;

    private ChannelState state;
    private final TaskExecutor executor;
    private List<PeerConnection.IceServer> iceServers;

    /**
     * Set by joinGroup and cleared by leaveGroup; onReconnected resends the join only while this
     * is true.
     */
    private boolean joined;
    private boolean leader;
    /**
     * Holds the last group passed to joinGroup and stays set after leaveGroup. While it is null,
     * JSONObject.put removes the group_id key, so descriptions and candidates go out without one.
     */
    private String groupId;

    private KeepAlive keepAlive;

    public JsonSignalChannel(String serverUrl, String deviceId, SignalListener listener, TaskExecutor executor) {
        this.listener = listener;
        this.executor = executor;
        this.state = ChannelState.NEW;
        this.deviceId = deviceId;
        this.serverUrl = serverUrl;
        this.groupId = null;
        this.joined = false;
        this.keepAlive = new KeepAlive();
        // Connecting comes last, after every field is set, so client callbacks see a fully built
        // channel.
        connectSignalClient();
    }

    public void connectSignalClient() {
        // Each call builds a new client and replaces the field, so later sends and keep-alive
        // closes go to the newest client.
        signalClient = new WebSocketSignalClient(serverUrl, deviceId, executor);
        signalClient.setListener(this);
        signalClient.connect();
    }

    @Override
    public void onMessage(String message) {
        // A type string with no enum constant is logged and dropped. Known types with no case
        // below, such as callee_arrived or app_leaving, fall through the switch and are ignored.
        try {
            Log.i("JsonSignalChannel", "Message Received: " + message);
            JSONObject json = new JSONObject(message);
            MessageType messageType;
            try {
                // valueOf throws IllegalArgumentException for an unknown name. A missing type
                // field throws JSONException instead and takes the reconnect path.
                messageType = MessageType.valueOf(json.getString(FieldName.type.name()));
            } catch (IllegalArgumentException e) {
                Log.w("JsonSignalChannel", "Ignoring unknown message type");
                return;
            }
            switch (messageType) {
                case get_config:
                    // The server list is read from candidate.iceServers. Each entry's urls string
                    // becomes one IceServer, with the client's origin as username and its key as
                    // password.
                    JSONArray iceConfigArray = json.getJSONObject(FieldName.candidate.name())
                            .getJSONArray(FieldName.iceServers.name());
                    List<PeerConnection.IceServer> configs = new ArrayList<>();
                    for (int i = 0; i < iceConfigArray.length(); i++) {
                        JSONObject cfg = iceConfigArray.getJSONObject(i);
                        PeerConnection.IceServer s = new PeerConnection.IceServer(
                                cfg.getString(FieldName.urls.name()),
                                signalClient.getOrigin(),
                                signalClient.getKey());
                        configs.add(s);
                    }
                    // Caching the list lets onReconnected skip a second get_config request.
                    this.iceServers = configs;
                    listener.onIceServers(configs);
                    break;
                case join:
                    String userID = json.getString(FieldName.device_id.name());
                    listener.onJoined(userID);
                    break;
                case new_description:
                    JSONObject sdpJson = json.getJSONObject(FieldName.sdp.name());
                    String sdpType = sdpJson.getString(FieldName.type.name());
                    String sdpStr = sdpJson.getString(FieldName.sdp.name());
                    String peerID = json.getString(FieldName.peer_id.name());

                    // Upper-casing maps the wire value offer to Type.OFFER and answer to
                    // Type.ANSWER.
                    SessionDescription.Type sdpObjType = SessionDescription.Type.valueOf(sdpType.toUpperCase());
                    SessionDescription sdpObj = new SessionDescription(sdpObjType, sdpStr);
                    listener.onSessionDescription(peerID, sdpObj);
                    break;
                case new_ice_candidate:
                    JSONObject candidateJson = json.getJSONObject(FieldName.candidate.name());
                    // The candidate text sits under candidate.candidate, next to sdpMid and
                    // sdpMLineIndex in the same nested object.
                    final IceCandidate candidateObj = new IceCandidate(candidateJson.getString(FieldName.sdpMid.name()),
                            candidateJson.getInt(FieldName.sdpMLineIndex.name()),
                            candidateJson.getString(FieldName.candidate.name()));
                    String remoteID = json.getString(FieldName.peer_id.name());
                    listener.onIceCandidate(remoteID, candidateObj);
                    break;
                case set_leader:
                    // From here on, every message built by addCommonFields carries role 0 instead
                    // of the default 1. The callback gets the stored group id, which is null if
                    // joinGroup never ran.
                    leader = true;
                    signalClient.setRole("0");
                    listener.onLeaderSet(groupId);
                    break;
                case whoami:
                    Log.i("JsonSignalChannel", "whoami ping received");
                    // Any incoming whoami counts as a reply for the keep-alive timeout.
                    keepAlive.markReceived();
                    break;
                case check_dev_online:
                    // Only is_online equal to 1 means online; any other integer reports offline.
                    boolean isOnline = json.getInt("is_online") == 1;
                    String online_device_id = json.getString(FieldName.device_id.name());
                    listener.onDeviceOnline(online_device_id, isOnline);
                    break;
                case group_peers:
                    JSONArray peerJsonArray = json.getJSONArray(FieldName.peers.name());
                    List<SignalPeer> peersList = new ArrayList<>();
                    for (int i = 0; i < peerJsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) peerJsonArray.get(i);
                        String id = obj.getString(FieldName.id.name());
                        String role = obj.getString(FieldName.role.name());
                        peersList.add(new SignalPeer(id, role));
                    }
                    listener.onGroupPeers(peersList);
                    break;
            }
        } catch (JSONException e) {
            Log.e("JsonSignalChannel", "JSON parse failed:" + e);
            e.printStackTrace();
            // The reconnect is posted to the executor rather than run inside this message
            // callback.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    signalClient.reconnect();
                }
            });
        }
    }

    @Override
    public void onClosed() {
        Log.i("JsonSignalChannel", "onWebSocketClose, Logout");
        // setListener accepts null, so the close notice is skipped when no listener is set.
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Wraps the checked JSONException in a RuntimeException so the message builders need no try
     * blocks.
     */
    private static void putJson(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onOpened() {
        // start does nothing while a loop is already running, so repeated opens do not stack
        // timers.
        keepAlive.start();
        if (listener != null) {
            // Config is fetched only when a listener exists to receive onIceServers.
            requestConfig();
        }
    }

    @Override
    public void onReconnected() {
        keepAlive.start();
        // ICE config is requested again only if no get_config reply has arrived yet.
        if (iceServers == null)
            requestConfig();
        if (groupId != null) {
            if (joined) {
                joinGroup(groupId);
            }
        }
    }

    private void sendJson(JSONObject json) {
        signalClient.sendMessage(json.toString());
    }

    private void addCommonFields(MessageType type, JSONObject json) {
        // The role is read from the client at send time, so it changes after set_leader.
        putJson(json, FieldName.type.name(), type.name());
        putJson(json, FieldName.device_id.name(), deviceId);
        putJson(json, FieldName.token.name(), TokenKey.token.name());
        putJson(json, FieldName.role.name(), signalClient.getRole());
    }

    private void sendWhoami() {
        // The send time is stamped before the message is handed over, so a whoami still queued in
        // the client already counts as sent.
        keepAlive.markSent();
        JSONObject json = new JSONObject();
        addCommonFields(MessageType.whoami, json);
        signalClient.sendMessage(json.toString());
    }

    public void joinGroup(String groupID) {
        // Storing the group and the joined flag first lets onReconnected resend this join after a
        // drop.
        this.groupId = groupID;
        this.joined = true;
        JSONObject json = new JSONObject();
        addCommonFields(MessageType.join, json);
        putJson(json, FieldName.group_id.name(), groupID);
        signalClient.sendMessage(json.toString());
    }

    public void leaveGroup() {
        JSONObject json = new JSONObject();
        addCommonFields(MessageType.app_leaving, json);
        putJson(json, FieldName.group_id.name(), groupId);
        sendJson(json);
        // Clearing joined stops reconnects from rejoining, while groupId keeps its value.
        this.joined = false;
    }

    public void requestConfig() {
        JSONObject json = new JSONObject();
        addCommonFields(MessageType.get_config, json);
        sendJson(json);
    }

    @Override
    public void sendOffer(String peerID, SessionDescription sdp) {
        Log.i("JsonSignalChannel", "sendOfferSdp:" + sdp);
        sendDescription(sdp, "offer", peerID);
    }

    @Override
    public void sendAnswer(String peerID, SessionDescription sdp) {
        Log.i("JsonSignalChannel", "sendAnswerSdp:" + sdp);
        sendDescription(sdp, "answer", peerID);
    }

    void sendDescription(SessionDescription sdp, String type, String peerID) {
        JSONObject json = new JSONObject();
        addCommonFields(MessageType.new_description, json);
        putJson(json, FieldName.group_id.name(), groupId);
        putJson(json, FieldName.peer_id.name(), peerID);
        JSONObject descJson = new JSONObject();
        // The type written is the caller's string, offer or answer, not sdp.type; only
        // sdp.description supplies the text.
        putJson(descJson, FieldName.type.name(), type);
        putJson(descJson, FieldName.sdp.name(), sdp.description);
        putJson(json, FieldName.sdp.name(), descJson);
        signalClient.sendMessage(json.toString());
    }

    @Override
    public void sendIceCandidate(String targetID, IceCandidate candidate) {
        Log.i("JsonSignalChannel", "sendLocalIceCandidate:" + candidate);
        JSONObject json = new JSONObject();
        addCommonFields(MessageType.new_ice_candidate, json);
        putJson(json, FieldName.peer_id.name(), targetID);
        putJson(json, FieldName.group_id.name(), groupId);

        JSONObject candObj = new JSONObject();
        putJson(candObj, FieldName.sdpMid.name(), candidate.sdpMid);
        putJson(candObj, FieldName.sdpMLineIndex.name(), candidate.sdpMLineIndex);
        putJson(candObj, FieldName.candidate.name(), candidate.sdp);

        putJson(json, FieldName.candidate.name(), candObj);
        signalClient.sendMessage(json.toString());
    }

    public void checkDeviceOnline(String deviceID) {
        JSONObject json = new JSONObject();
        addCommonFields(MessageType.check_dev_online, json);
        // This put replaces the sender's own device_id, set by addCommonFields, with the queried
        // id.
        putJson(json, FieldName.device_id.name(), deviceID);
        signalClient.sendMessage(json.toString());
    }

    @Override
    public SignalListener getListener() {
        return listener;
    }

    @Override
    public void setListener(SignalListener listener) {
        this.listener = listener;
    }

    private enum ChannelState {NEW, CONNECTED, CLOSED, ERROR}

    // every 15s send a whoami ping when idle,
    // close the socket when the last ping went out 30s or more after the last reply.
    private class KeepAlive {
        /**
         * Only this flag ends the loop: a tick that finds it false returns without rescheduling.
         */
        private boolean running = false;
        private long lastSentTime = 0;
        private long lastReceivedTime = 0;

        public KeepAlive() {
        }

        void start() {
            Log.e("JsonSignalChannel", "KeepAlive.start");
            if (!running) {
                lastSentTime = 0;
                // Setting lastSentTime to 0 makes the first tick send at once, and setting
                // lastReceivedTime to now gives the server a fresh 30000 ms window.
                lastReceivedTime = System.currentTimeMillis();
                running = true;
                executor.executeDelayed(new KeepAliveTask(), 15000);
            }
        }

        void stop() {
            running = false;
        }

        public void markSent() {
            lastSentTime = System.currentTimeMillis();
        }

        public void markReceived() {
            lastReceivedTime = System.currentTimeMillis();
        }

        class KeepAliveTask implements Runnable {
            @Override
            public void run() {
                if (!running)
                    return;
                // Example: started at 1000 with no replies, the tick at 16000 sends, since 0 minus
                // 1000 is below 30000, and lastSent becomes 16000. The tick at 31000 sends again
                // (15000 gap). The tick at 46000 finds 31000 minus 1000 equals 30000 and closes.
                long t = System.currentTimeMillis();
                try {
                    // A tick that comes less than 15000 ms after the last send only reschedules.
                    if (t - lastSentTime < 15000) {
                        return;
                    }
                    if (lastSentTime - lastReceivedTime < 30000) {
                        sendWhoami();
                        return;
                    }
                    Log.e("JsonSignalChannel", "KeepAlive timeout! last send:" + lastSentTime + ", last receive:" + lastReceivedTime);
                    // Stopping before the close keeps the finally block from scheduling another
                    // tick; the next onOpened or onReconnected restarts the loop.
                    stop();
                    signalClient.closeSocket();
                } finally {
                    // This runs on every path, including the early returns, so the loop keeps
                    // ticking while running.
                    if (running) {
                        executor.executeDelayed(new KeepAliveTask(), 15000);
                    }
                }
            }
        }
    }

    /**
     * Constant names are the wire values of the type field, both when sent and when matched by
     * valueOf, so renaming one changes the protocol.
     */
    enum MessageType {
        get_config,
        callee_arrived,
        new_description,
        new_ice_candidate,
        join,
        set_leader,
        app_leaving,
        whoami,
        group_peers,
        check_dev_online
    }

    enum TokenKey {
        token
    }

    /**
     * Keys are written and read through name(), so these constants spell the JSON field names
     * exactly.
     */
    enum FieldName {
        type, candidate,
        sdpMid, sdpMLineIndex,
        device_id, sdp, role,
        user_code, token,
        iceServers, urls,
        user_id, peer_id, group_id, id, peers
    }
}
