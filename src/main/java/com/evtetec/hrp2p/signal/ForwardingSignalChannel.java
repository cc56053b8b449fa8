/*
 * Wraps another SignalChannel and passes each offer, answer and ICE candidate send straight
 * through to it. It also keeps its own listener reference, which can be given to the constructor
 * or set later.
 */
package com.evtetec.hrp2p.signal;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class ForwardingSignalChannel implements SignalChannel {
    SignalChannel channel;
    SignalListener listener;

    public ForwardingSignalChannel(SignalChannel channel) {
        this(channel, null);
    }

    public ForwardingSignalChannel(SignalChannel channel, SignalListener listener) {
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public void setListener(SignalListener listener) {
        // The listener is only stored here, and the wrapped channel's listener is left as it was.
        this.listener = listener;
    }

    @Override
    public SignalListener getListener() {
        return listener;
    }

    @Override
    public void sendOffer(String peerID, SessionDescription localSdp) {
        channel.sendOffer(peerID, localSdp);
    }

    @Override
    public void sendAnswer(String peerID, SessionDescription localSdp) {
        channel.sendAnswer(peerID, localSdp);
    }

    @Override
    public void sendIceCandidate(String peerID, IceCandidate candidate) {
        channel.sendIceCandidate(peerID, candidate);
    }
}
