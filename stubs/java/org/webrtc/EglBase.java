// Stand-in for WebRTC's org.webrtc.EglBase (libjingle Android API): no GL here, only a context object to hand to the renderer.
package org.webrtc;

public class EglBase {
    public static class Context {
    }

    private Context context = new Context();

    public Context getContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
