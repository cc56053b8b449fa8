// Stand-in for WebRTC's org.webrtc.AudioTrack: no sound is carried.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack(String id) {
        super(id);
    }
}
