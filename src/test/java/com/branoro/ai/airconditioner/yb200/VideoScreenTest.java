package com.branoro.ai.airconditioner.yb200;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.branoro.ai.airconditioner.yb200.videomanager.AnfangDownloadActivity;
import com.branoro.ai.b2b.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.p2p.CameraStub;
import stubs.p2p.SignalServer;

/**
 * The video screen as a yb200 card opens it (extra "sn"), against the signalling and camera
 * stand-ins: login, call, live video, fill light, recording with its timer, resolution.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoScreenTest {
    static SignalServer server;
    static CameraStub camera;
    static File cameraDir;

    @BeforeClass
    public static void startStandIns() throws Exception {
        server = new SignalServer(SignalServer.PORT);
        server.startAndWait();
        cameraDir = Files.createTempDirectory("camera").toFile();
        // The camera joins the server on its fixed port as serial SN0001, the same sn every screen
        // here is opened with, and serves clips from cameraDir.
        camera = new CameraStub("ws://127.0.0.1:" + SignalServer.PORT, "SN0001", cameraDir);
        camera.start();
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        camera.stop();
        server.stop(1000);
    }

    @Before
    public void emptyCamera() {
        // Earlier tests leave recordings or clips here; clearing them is what lets later tests
        // assert exact counts, such as one clip after recording.
        for (File f : cameraDir.listFiles()) {
            f.delete();
        }
    }

    /**
     * Polls for up to 15 s of wall time. Each turn moves the main looper's clock forward 50 ms, so
     * delayed UI work such as the recording timer runs, and the real sleep gives the network and
     * camera threads time to answer.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static ActivityController<MainVideoActivity> openScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainVideoActivity.class).putExtra("sn", "SN0001");
        ActivityController<MainVideoActivity> controller = Robolectric.buildActivity(MainVideoActivity.class, intent).setup();
        final MainVideoActivity screen = controller.get();
        // setup() runs the activity up to resumed, but login and the call happen in the
        // background, so the test waits until the engine reports a connection.
        waitFor(() -> screen.mLive.isConnected());
        return controller;
    }

    @Test
    public void liveVideoLightRecordingAndResolution() throws Exception {
        ActivityController<MainVideoActivity> controller = openScreen();
        final MainVideoActivity screen = controller.get();
        View functions = screen.findViewById(R.id.funtionview);
        // The function toggles are found by their view tags inside funtionview, not by ids.
        final ToggleButton live = functions.findViewWithTag("开关");
        final ToggleButton light = functions.findViewWithTag("指示灯");
        final ToggleButton record = functions.findViewWithTag("录制视频");

        live.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.shipinglayout).getVisibility());

        light.performClick();
        // The toast appears right after the click, but the toggle is checked only once the
        // camera's state notice comes back.
        assertEquals("开启补光灯", ShadowToast.getTextOfLatestToast());
        waitFor(() -> light.isChecked());   // the camera's state says light_mode 1

        record.performClick();
        final View timer = screen.findViewById(R.id.timeParent);
        final TextView time = screen.findViewById(R.id.time);
        waitFor(() -> "录像中".equals(ShadowToast.getTextOfLatestToast()) && camera.isRecording());
        // The pattern 00:00:0d means the timer shows fewer than ten seconds, which confirms it
        // counts from zero after the camera starts recording.
        waitFor(() -> timer.getVisibility() == View.VISIBLE && time.getText().toString().matches("00:00:0\\d"));

        // the resolution can't change while recording
        screen.findViewById(R.id.anfang_fenbianlv_btn).performClick();
        // While the camera records, the resolution button gives a toast and opens no popup.
        assertEquals("正在录像，分辨率不可切换", ShadowToast.getTextOfLatestToast());

        record.performClick();
        waitFor(() -> !camera.isRecording() && timer.getVisibility() == View.GONE);
        assertFalse(record.isChecked());
        // The folder was emptied before the test, so the stopped recording must be the only file,
        // named normal_ plus its date and time with dashes.
        String[] clips = cameraDir.list();
        assertEquals(1, clips.length);
        assertTrue(clips[0].matches("normal_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d"));

        screen.findViewById(R.id.anfang_fenbianlv_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The option is tapped inside the latest popup, and the button label changes only after
        // the camera applies the new resolution, hence the wait.
        popup.getContentView().findViewById(R.id.fbl_chaoqing).performClick();
        final Button resolution = screen.findViewById(R.id.anfang_fenbianlv_btn);
        waitFor(() -> "超清".contentEquals(resolution.getText()));

        live.performClick();
        // Turning live off hides the video layout again before the activity is torn down.
        assertEquals(View.GONE, screen.findViewById(R.id.shipinglayout).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void recordingsScreenListsDownloadsAndAborts() throws Exception {
        byte[] clip = new byte[20000];
        // A fixed seed gives the same random bytes each run, so the downloaded copy can be
        // compared byte for byte.
        new java.util.Random(1).nextBytes(clip);
        Files.write(new File(cameraDir, "alarm_2024-05-01_10-20-30").toPath(), clip);
        // 200000 bytes gives a transfer long enough to cancel part-way once the chunk delay is
        // set.
        Files.write(new File(cameraDir, "normal_2024-05-02_08-00-05").toPath(), new byte[200000]);
        ActivityController<MainVideoActivity> controller = openScreen();
        controller.get().findViewById(R.id.funtionview).findViewWithTag("录像文件").performClick();
        // Robolectric only records the intent for the recordings screen, so the test builds that
        // activity itself from it.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        final AnfangDownloadActivity files = Robolectric.buildActivity(AnfangDownloadActivity.class, next).setup().get();

        // intrusion tab: the camera's alarm clip
        waitFor(() -> files.intrudeFragment.list.getChildCount() == 1);
        View row = files.intrudeFragment.list.getChildAt(0);
        // The row title comes from the file name: alarm_2024-05-01_10-20-30 is shown as the alarm
        // prefix followed by 20240501-10:20:30.
        assertEquals("入侵录像20240501-10:20:30", ((TextView) row.findViewById(R.id.intrude_video_name)).getText().toString());
        ToggleButton download = row.findViewById(R.id.intrude_download_toggleBtn);
        // The toggle is marked pressed before the click, as a finger press would leave it.
        download.setPressed(true);
        download.performClick();
        waitFor(() -> "视频录像下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(clip, Files.readAllBytes(new File(MainVideoActivity.instrude_downloadPath, "alarm_2024-05-01_10-20-30").toPath()));

        // ordinary tab: a slow download of the recording, stopped half-way
        files.findViewById(R.id.anfang_video_loaded_radioBtn).performClick();
        waitFor(() -> files.commonFragment.list.getChildCount() == 1);
        final View recording = files.commonFragment.list.getChildAt(0);
        assertEquals("录像20240502-08:00:05", ((TextView) recording.findViewById(R.id.intrude_video_name)).getText().toString());
        // A 20 ms pause per chunk keeps the transfer running long enough for the test to see
        // progress and stop it.
        camera.setChunkDelayMs(20);
        ToggleButton load = recording.findViewById(R.id.intrude_download_toggleBtn);
        load.setPressed(true);
        load.performClick();
        // The size text ending in KB shows the transfer has begun, so the next click lands
        // mid-download.
        waitFor(() -> ((TextView) recording.findViewById(R.id.intrude_totalvalue)).getText().toString().endsWith("KB"));
        load.performClick();
        waitFor(() -> !camera.isSending());
        // The camera is shared by all tests, so the delay is reset before the next test begins.
        camera.setChunkDelayMs(0);
        // A cancelled download leaves no file under its name in the ordinary download folder.
        assertFalse(new File(MainVideoActivity.common_downloadPath, "normal_2024-05-02_08-00-05").exists());
        controller.pause().stop().destroy();
    }

    @Test
    public void recordingsScreenListsASavedClipOnce() throws Exception {
        Files.write(new File(cameraDir, "alarm_2024-06-01_09-00-00").toPath(), new byte[100]);
        Files.write(new File(cameraDir, "normal_2024-06-02_09-00-00").toPath(), new byte[100]);
        ActivityController<MainVideoActivity> controller = openScreen();
        // an alarm clip saved earlier that the camera no longer holds
        Files.write(new File(MainVideoActivity.instrude_downloadPath, "alarm_2024-05-30_08-00-00").toPath(), new byte[100]);
        controller.get().findViewById(R.id.funtionview).findViewWithTag("录像文件").performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        final AnfangDownloadActivity files = Robolectric.buildActivity(AnfangDownloadActivity.class, next).setup().get();
        waitFor(() -> files.intrudeFragment.list.getCount() == 2);

        files.findViewById(R.id.anfang_video_loaded_radioBtn).performClick();
        waitFor(() -> files.commonFragment.list.getCount() == 1);
        // Loading the ordinary tab must not add the saved clip to the intrusion list a second
        // time; the count stays at 2.
        assertEquals(2, files.intrudeFragment.list.getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void fullScreenButtonAfterTheNetworkDrops() throws Exception {
        ActivityController<MainVideoActivity> controller = openScreen();
        MainVideoActivity screen = controller.get();
        // the network goes: the screen tears down its video window
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.screenbutton).performClick();
        // Even with the window gone, the full-screen button must still ask for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        controller.pause().stop().destroy();
    }

    @Test
    public void otherVideoScreenLetsGoOfItsReceiversWhenClosed() throws Exception {
        // This is the other MainVideoActivity, in the views package; it is opened and closed
        // straight away.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.branoro.ai.airconditioner.yb200.views.MainVideoActivity.class).putExtra("sn", "SN0001");
        Robolectric.buildActivity(com.branoro.ai.airconditioner.yb200.views.MainVideoActivity.class, intent).setup().pause().stop().destroy();
        // After destroy, the application must have no receiver left for connectivity changes or
        // screen-off.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
    }
}
