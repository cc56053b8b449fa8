// Stand-in for WebRTC's org.webrtc.RendererCommon: the scaling choice and the renderer events interface.
package org.webrtc;

public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    public interface RendererEvents {
        void onFirstFrameRendered();
    }
}
