/*
 * Saves one rendered video frame as a JPEG on request. A caller registers a file path and an
 * observer. The next frame passed to checkCaptureFrame is converted from planar I420 to
 * interleaved NV21, compressed at quality 100 into that file, and then the observer gets the path.
 * The pending request is cleared after one attempt, whether it succeeds or hits an IOException.
 */
package org.webrtc;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class VideoFrameCapturer {
    static final String TAG = "VideoFrameCapturer";

    public interface FrameCaptureObserver {
        // Called with the path of the captured JPEG file.
        void onFrameCaptured(final String path);
    }

    private FrameCaptureObserver captureObserver;
    private String captureJpgPath;

    public VideoFrameCapturer() {
    }

    /**
     * Overwrites any earlier pending request; nothing is written until checkCaptureFrame next
     * runs.
     */
    public void requestCaptureFrame(String absJpgPath, FrameCaptureObserver observer) {
        this.captureJpgPath = absJpgPath;
        this.captureObserver = observer;
    }

    /**
     * Does nothing unless a path is pending. Frames whose yuvFrame is false write no file, but the
     * observer is still called with the path.
     */
    void checkCaptureFrame(VideoRenderer.I420Frame i420Frame) {
        if (captureJpgPath != null) {
            try {
                if (i420Frame.yuvFrame) {
                    YuvImage yuvImage = I420ToNV21(i420Frame);
                    Rect rect = new Rect(0, 0, i420Frame.width, i420Frame.height);
                    FileOutputStream file = new FileOutputStream(captureJpgPath);
                    try {
                        yuvImage.compressToJpeg(rect, 100, file);
                    } finally {
                        file.close();
                    }
                }
                if (captureObserver != null) {
                    captureObserver.onFrameCaptured(captureJpgPath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Clearing in finally makes each request one-shot, even when writing throws.
                captureJpgPath = null;
                captureObserver = null;
            }
        }
    }

    /**
     * With three planes, copies Y rows without their stride padding, then interleaves V and U
     * bytes as NV21 expects. With any other plane count, concatenates the buffers unchanged and
     * passes the frame strides to YuvImage.
     */
    private YuvImage I420ToNV21(VideoRenderer.I420Frame i420Frame) {
        if (i420Frame.yuvPlanes.length == 3) {
            ByteBuffer buffY = i420Frame.yuvPlanes[0].duplicate();
            ByteBuffer buffU = i420Frame.yuvPlanes[1].duplicate();
            ByteBuffer buffV = i420Frame.yuvPlanes[2].duplicate();
            Log.e(TAG, "converting I420ToNV21: strides:" + Arrays.toString(i420Frame.yuvStrides));
            int width = i420Frame.width;
            int height = i420Frame.height;
            // These defaults assume tightly packed planes and apply only when yuvStrides is null.
            int strides_y = width;
            int strides_u = width / 2;
            int strides_v = width / 2;
            if (i420Frame.yuvStrides != null) {
                strides_y = i420Frame.yuvStrides[0];
                strides_u = i420Frame.yuvStrides[1];
                strides_v = i420Frame.yuvStrides[2];
            }
            buffY.remaining();
            buffU.remaining();
            // NV21 size is Y plus half again for chroma; for example, 640x480 gives 307200 +
            // 153600 = 460800 bytes.
            byte[] nv21 = new byte[width * height + width * height / 2];
            byte[] slice = new byte[width];
            // Unequal chroma strides return a correctly sized but all-zero image.
            if (strides_u != strides_v) {
                Log.e(TAG, "I420 with different strides_u=" + strides_u + ", strides_v=" + strides_v + " not supported!");
                return new YuvImage(nv21, ImageFormat.NV21, i420Frame.width, i420Frame.height, null);
            }
            int index = 0;
            for (int i = 0; i < height; i++) {
                buffY.get(nv21, index, width);
                index += width;
                // Discards each row's padding into slice; for example, stride 672 with width 640
                // skips 32 bytes.
                if (strides_y > width) {
                    buffY.get(slice, 0, strides_y - width);
                }
            }
            // Chroma is subsampled 2x2, hence the half-height and half-width loops.
            for (int j = 0; j < height / 2; j++) {
                for (int k = 0; k < width / 2; k++) {
                    nv21[index++] = buffV.get(); //v first
                    nv21[index++] = buffU.get();
                }
                if (strides_u > width / 2) {
                    buffU.get(slice, 0, strides_u - width / 2);
                    buffV.get(slice, 0, strides_v - width / 2);
                }
            }
            return new YuvImage(nv21, ImageFormat.NV21, i420Frame.width, i420Frame.height, null);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int i = 0; i < i420Frame.yuvPlanes.length; i++) {
                ByteBuffer buff = i420Frame.yuvPlanes[i].duplicate();
                baos.write(buff.array(), 0, buff.remaining());
            }
            return new YuvImage(baos.toByteArray(), ImageFormat.NV21, i420Frame.width, i420Frame.height, i420Frame.yuvStrides);
        }
    }
}
