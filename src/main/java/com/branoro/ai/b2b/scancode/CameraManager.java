/*
 * Owns the single camera used by the scan screen. init creates the shared instance; openDriver
 * opens the first back-facing camera onto the preview surface; startPreview and stopPreview
 * bracket the frames. requestPreviewFrame hands exactly the next frame to a Handler, and
 * requestAutoFocus reports each focus result to a Handler 1.5 seconds later so the caller can
 * request the next focus. Requests do nothing unless the camera is open and previewing.
 */
package com.branoro.ai.b2b.scancode;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理：打开后置摄像头，预览到扫码界面的 SurfaceView 上，按需取一帧交给解码线程，并定时自动对焦。
 * 预览竖屏显示（旋转 90 度），解码端（BindDecodeHandler）自己把帧转正。
 */
public final class CameraManager {

    /**
     * Delay in milliseconds between a focus result and the message that reports it.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    /** 取景框占屏幕宽度的比例 */
    private static final float FRAME_RATIO = 0.65f;

    /**
     * Created once by init with the first context passed; get returns null until then.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point previewSize;
    private Rect framingRect;
    private boolean previewing;

    /**
     * Each handler is cleared after its one message is sent, and by stopPreview, so a late
     * callback sends nothing.
     */
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera c) {
            if (previewHandler != null) {
                // 一帧只交一次，下一帧要再次 requestPreviewFrame
                previewHandler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera c) {
            if (autoFocusHandler != null) {
                autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Auto focus mode is set only when the camera lists it; otherwise the parameters stay
            // unchanged.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewSize = new Point(size.width, size.height);
            // Rotation changes only how the preview is shown; frames given to the callback keep
            // the sensor orientation and the previewSize width and height.
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The one-shot callback is removed before stopping so no frame is delivered after the
            // handlers are cleared.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /** 下一帧预览数据以 message(what, 宽, 高, byte[]) 发给 handler */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            camera.autoFocus(autoFocusCallback);
        }
    }

    /** 屏幕上的取景框（居中的正方形） */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: on a 1080x1920 screen the side is 1080*0.65 = 702, left is (1080-702)/2 =
            // 189 and top is (1920-702)/2 = 609; the result is cached after this first call.
            int side = (int) (Math.min(dm.widthPixels, dm.heightPixels) * FRAME_RATIO);
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** 整帧交给解码器：二维码不必正好落在取景框里 */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // width and height must be the frame's own size, as carried in arg1 and arg2 of the
        // preview message.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height);
    }
}
