// Stand-in for WebRTC's org.webrtc.PeerConnectionFactory: makes the stand-in peer connections.
package org.webrtc;

/**
 * Field trials and Android globals initialize nothing and report success; constraints are ignored.
 */
public class PeerConnectionFactory {
    public static void initializeFieldTrials(String fieldTrials) {
    }

    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
                                                   boolean initializeVideo, boolean videoHwAcceleration) {
        return true;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(config, observer);
    }
}
