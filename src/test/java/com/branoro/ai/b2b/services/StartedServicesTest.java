package com.branoro.ai.b2b.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.branoro.ai.b2b.AppUser;
import com.branoro.ai.b2b.Run;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SdcardFileService;
import com.branoro.msmartsdk.common.configure.BroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

/**
 * The services nothing on screen starts: PersistentService comes up with the phone (boot) and
 * keeps the SDK's LAN scan going; SdcardFileService comes up with the app and unpacks the bundled
 * cards again when their files are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class StartedServicesTest {

    @After
    public void fresh() {
        AppUser.fresh();
    }

    @Test
    public void bootStartsPersistentServiceWhichScansTheLan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (DatagramSocket appliance = new DatagramSocket(6445, InetAddress.getByName("127.0.0.1"))) {
            appliance.setSoTimeout(10000);
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = next(app, PersistentService.class);
            Robolectric.buildService(PersistentService.class, started).create().startCommand(0, 1);

            // the discovery packet of the SDK's scan reaches the LAN
            DatagramPacket scan = new DatagramPacket(new byte[1024], 1024);
            appliance.receive(scan);
            assertTrue(scan.getLength() > 0);
        } finally {
            BroadcastManager.getInstance().stopScan();
        }
    }

    @Test
    public void deletedCardFilesAreUnpackedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(SdcardFileService.class, next(app, SdcardFileService.class)).create().startCommand(0, 1);
        File panel = new File(FileUtils.CUSPATH, MainApplication.mVirtualName + "/panel.html");
        assertTrue(panel.isFile());
        assertTrue(panel.delete());

        Run.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return panel.isFile();
        });
    }

    /** The intent the app sent to start the service (among those it started). */
    private static Intent next(Application app, Class<?> service) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }
}
