/*
 * Defines the signaling contract. Senders push offers, answers and ICE candidates addressed by a
 * peer id. A listener receives remote descriptions, candidates, ICE server lists, joins,
 * leadership, device presence, group peer lists and closure. A do-nothing listener and a peer
 * record of id and role complete it.
 */
package com.evtetec.hrp2p.signal;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public interface SignalChannel {
    interface SignalListener {
        void onSessionDescription(String peerID, SessionDescription sdp);

        void onIceCandidate(String peerID, IceCandidate candidate);

        void onIceServers(List<PeerConnection.IceServer> servers);

        void onJoined(String userID);

        void onLeaderSet(String groupID);

        void onDeviceOnline(String userID, boolean isOnline);

        void onGroupPeers(List<SignalPeer> peers);

        void onClosed();
    }

    /**
     * Every callback is empty, so events delivered to this listener are dropped.
     */
    class NoOpSignalListener implements SignalListener {
        @Override
        public void onSessionDescription(String peerID, SessionDescription sdp) {
        }

        @Override
        public void onIceCandidate(String peerID, IceCandidate candidate) {
        }

        @Override
        public void onIceServers(List<PeerConnection.IceServer> servers) {
        }

        @Override
        public void onJoined(String userID) {
        }

        @Override
        public void onLeaderSet(String groupID) {
        }

        @Override
        public void onClosed() {

        }

        @Override
        public void onDeviceOnline(String deviceId, boolean isOnline) {

        }

        @Override
        public void onGroupPeers(List<SignalPeer> peers) {

        }
    }

    class SignalPeer {
        public String id;
        public String role;

        public SignalPeer(String id, String role) {
            this.id = id;
            this.role = role;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SignalPeer peer = (SignalPeer) o;

            return id != null ? id.equals(peer.id) : peer.id == null;
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }
    }

    void setListener(SignalListener listener);

    SignalListener getListener();

    void sendOffer(String targetID, SessionDescription localSdp);

    void sendAnswer(String targetID, SessionDescription localSdp);

    void sendIceCandidate(String targetID, IceCandidate candidate);
}
