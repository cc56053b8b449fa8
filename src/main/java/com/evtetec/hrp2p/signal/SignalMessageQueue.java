/*
 * Buffers signaling payloads and known peers across threads, with every public method synchronized
 * on the queue. SDP and ICE candidates go into a FIFO deque tagged with peer id and creation time,
 * and peers go into a set keyed by id. Each add first evicts old or overflowing entries from the
 * head; pollMessage takes from the head, and takePeers hands over the peer set and clears it.
 */
package com.evtetec.hrp2p.signal;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SignalMessageQueue {
    private int maxSize = 128;
    private int maxAgeMillis = 20 * 1000;

    private Deque<QueuedMessage> messages;

    private Set<SignalChannel.SignalPeer> peers;

    public SignalMessageQueue() {
        this.messages = new ArrayDeque<>();
        this.peers = new HashSet<>();
    }

    public synchronized void addSdp(String peerID, SessionDescription sdp) {
        evictExpired();
        messages.addLast(new QueuedMessage(PayloadType.sdp, peerID, sdp));
    }

    public synchronized void addIceCandidate(String peerID, IceCandidate candidate) {
        evictExpired();
        messages.addLast(new QueuedMessage(PayloadType.candidate, peerID, candidate));
    }

    public synchronized void addPeer(String peerID, String peerRole) {
        // A peer whose id is already present is left unchanged, role included.
        peers.add(new SignalChannel.SignalPeer(peerID, peerRole));
    }

    public synchronized void resetPeers(List<SignalChannel.SignalPeer> peerList, String myID) {
        peers.clear();
        peers.addAll(peerList);
        // Because equality uses only id, this drops the own entry whatever its role.
        peers.remove(new SignalChannel.SignalPeer(myID, "1"));
    }

    public synchronized List<SignalChannel.SignalPeer> takePeers() {
        // Returns a fixed-size snapshot in set order; the clear that follows means each peer is
        // handed out once.
        List<SignalChannel.SignalPeer> peerList = Arrays.asList(peers.toArray(new SignalChannel.SignalPeer[peers.size()]));
        peers.clear();
        return peerList;
    }

    public synchronized QueuedMessage pollMessage() {
        return messages.pollFirst();
    }

    private void evictExpired() {
        long expire = System.currentTimeMillis() - maxAgeMillis;
        QueuedMessage msg = messages.peekFirst();
        // The head is the oldest entry, so removal runs while the queue holds 128 or more or the
        // head is over 20000 ms old. After an add the size is at most 128. Expiry runs only on
        // add.
        while (msg != null && (messages.size() >= maxSize || msg.timestamp < expire)) {
            messages.removeFirst();
            msg = messages.peekFirst();
        }
    }

    public enum PayloadType {sdp, candidate}

    public static class QueuedMessage {
        public PayloadType type;
        /**
         * Holds a SessionDescription when type is sdp and an IceCandidate when type is candidate,
         * matching the add methods.
         */
        public Object payload;
        public String peerID;
        public long timestamp;

        public QueuedMessage(PayloadType type, String peerID, Object payload) {
            this.type = type;
            this.payload = payload;
            this.peerID = peerID;
            this.timestamp = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "SignalMessage{" +
                    "type=" + type +
                    ", payload=" + payload +
                    ", peerID='" + peerID + '\'' +
                    ", time=" + timestamp +
                    '}';
        }
    }
}
