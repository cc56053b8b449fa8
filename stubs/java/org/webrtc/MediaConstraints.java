// Stand-in for WebRTC's org.webrtc.MediaConstraints: the stand-in reads no constraints.
package org.webrtc;

public class MediaConstraints {
}
