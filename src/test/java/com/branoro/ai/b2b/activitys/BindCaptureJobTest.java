/*
 * Feeds QR codes to the scanner screen as camera frames. showToCamera fires the preview surface's
 * callbacks so the screen opens its camera; nextFrame then reads that camera from CameraManager by
 * reflection and pushes a frame built by frame through Robolectric's preview callback. The tests
 * wait for the scanner to start the configure screen or to show its scan_failed toast.
 */
package com.branoro.ai.b2b.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.scancode.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.branoro.ai.b2b.Run;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** Scanning the appliance's QR code: camera frames through the project's decode handlers. */
public class BindCaptureJobTest extends BindJob {

    /** A 106-character appliance code: it names the appliance's access point in its last 13 characters. */
    static String apCode(String apSsid) {
        String head = "http://qrcode.example/index.html?cd=";
        // For midea_ac_0007, 13 characters, the 36-character head leaves 106 - 36 - 13 = 57 zeros;
        // an SSID longer than 70 characters makes the size negative and throws.
        char[] pad = new char[106 - head.length() - apSsid.length()];
        Arrays.fill(pad, '0');
        return head + new String(pad) + apSsid;
    }

    @Test
    public void apCodeGoesToConfiguration() throws Exception {
        ActivityBindCapture capture = BindJob.scanning("13800000102");

        String code = apCode("midea_ac_0007");
        showToCamera(capture, code);
        Run.until(() -> shadowOf(capture).peekNextStartedActivity() != null);

        Intent configure = shadowOf(capture).getNextStartedActivity();
        assertEquals(ActivityBindDeviceConfigure.class.getName(), configure.getComponent().getClassName());
        assertEquals(code, configure.getStringExtra("qrCode"));
        assertEquals("midea_ac_0007", configure.getStringExtra("deviceSSID"));
        // An AP code goes on with configType 0; the JD route in BindJdJobTest expects 1.
        assertEquals(0, configure.getIntExtra("configType", -1));
        assertEquals("pass1234", configure.getStringExtra("routerPassword"));
    }

    @Test
    public void otherCodeIsRefusedAndTheScanGoesOnAfterThreeSeconds() throws Exception {
        ActivityBindCapture capture = BindJob.scanning("13800000103");

        showToCamera(capture, "http://example.org/not-an-appliance");
        String refused = capture.getString(R.string.scan_failed);
        Run.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(capture).peekNextStartedActivity());
        // The scanner resumes three seconds after a refusal, so only after this idle is the next
        // frame decoded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        nextFrame(apCode("midea_ac_0103"));
        Run.until(() -> shadowOf(capture).peekNextStartedActivity() != null);
        assertEquals("midea_ac_0103", shadowOf(capture).getNextStartedActivity().getStringExtra("deviceSSID"));
    }

    @Test
    public void groupUnitCodeWithTooShortATypeIsRefusedNotACrash() throws Exception {
        ActivityBindCapture capture = BindJob.scanning("13800000104");

        // A code with a type but nothing else; the test needs the refusal toast and no exception.
        showToCamera(capture, "http://qrcode.branoro.com/index.html?v=1&type=ac");
        String refused = capture.getString(R.string.scan_failed);
        Run.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(capture).peekNextStartedActivity());
    }

    /** The preview surface comes up, the camera opens and its next frame shows the code. */
    static void showToCamera(ActivityBindCapture capture, String code) throws Exception {
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Every registered callback's surfaceCreated must run for the capture screen to open its
        // camera, which nextFrame needs.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        nextFrame(code);
    }

    /** The open camera's next frame shows the code. */
    static void nextFrame(String code) throws Exception {
        // The private field is read by reflection; showToCamera must have run first so the camera
        // is open.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
    }

    /** An NV21 frame whose grey plane shows the QR code in the middle. */
    static byte[] frame(String code, int width, int height) throws Exception {
        // For a 640 by 480 preview, side is 360 and the code sits at left 140, top 60, in a buffer
        // of 640*480*3/2 = 460800 bytes.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        byte[] yuv = new byte[width * height * 3 / 2];
        // All bytes start at 0xFF, white luminance; dark modules are written only into the first
        // width*height bytes, the grey plane the decoder reads.
        Arrays.fill(yuv, (byte) 0xFF);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (qr.get(x, y)) {
                    yuv[(top + y) * width + left + x] = 0;
                }
            }
        }
        return yuv;
    }
}
