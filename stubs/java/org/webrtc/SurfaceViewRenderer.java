// Stand-in for WebRTC's org.webrtc.SurfaceViewRenderer: a SurfaceView that counts the frames it gets and lets its
// frame capturer (first-commit VideoFrameCapturer) see each one; nothing is drawn.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Frames before init or after release are dropped; the scaling type is stored but never applied.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    private final VideoFrameCapturer frameCapturer = new VideoFrameCapturer();
    private RendererCommon.ScalingType scalingType;
    private RendererCommon.RendererEvents events;
    private boolean initialized;
    private int frames;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        this.events = events;
        this.initialized = true;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void release() {
        initialized = false;
    }

    public VideoFrameCapturer getFrameCapturer() {
        return frameCapturer;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        if (!initialized) {
            return;
        }
        if (frames++ == 0 && events != null) {
            events.onFirstFrameRendered();
        }
        frameCapturer.checkCaptureFrame(frame);
    }
}
