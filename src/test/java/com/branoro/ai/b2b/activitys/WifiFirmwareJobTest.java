package com.branoro.ai.b2b.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.Run;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import stubs.appliance.StandInAppliance;
import stubs.cloud.CloudStub;

/** The Wi-Fi module's firmware: version read over TCP, update checked at the cloud, image downloaded and served by TFTP. */
public class WifiFirmwareJobTest extends BindJob {
    /**
     * Created only by the download test and null in the others, which the after-method checks.
     */
    private HttpServer mFiles;

    /**
     * Stops the file server after each test so its port and thread do not outlive it; stop(0)
     * closes it at once without waiting for open exchanges.
     */
    @After
    public void files() {
        if (mFiles != null) {
            mFiles.stop(0);
        }
    }

    /** The firmware screen of the appliance on the LAN, reached from the module list. */
    private ActivityWifiFirmwareVersionDetail versionScreen(String sn, String mobile) throws Exception {
        // Kept in the inherited mAppliance so the tests can read afterwards what the appliance
        // received.
        mAppliance = new StandInAppliance(sn, StandInAppliance.UDP_PORT).start();
        BindJob.signIn(mobile);
        BindJob.wifi("home-router", "[WPA2-PSK-CCMP][ESS]", 2437);
        // An empty staDevice list is passed, so any row the screen lists has to be found by the
        // screen itself.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityWifiFirmwareUpgrade.class)
                .putExtra("staDevice", new ArrayList<BindBroadcastDevice>());
        ActivityWifiFirmwareUpgrade modules = BindJob.start(ActivityWifiFirmwareUpgrade.class, start);
        ListView rows = (ListView) modules.findViewById(R.id.devices_list);
        // Each poll advances the main looper's clock by one second so timed work posted there
        // runs, until at least one row is listed.
        Run.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return rows.getAdapter().getCount() > 0;
        });
        // Clicks the first row, then waits until the list screen has asked to start the next
        // activity before building it.
        rows.performItemClick(null, 0, 0);
        Run.until(() -> shadowOf(modules).peekNextStartedActivity() != null);
        return BindJob.next(modules, ActivityWifiFirmwareVersionDetail.class);
    }

    /**
     * Returns the first dialog still showing whose title view reads the text of the given string
     * resource, or null. Dialogs shown earlier and since dismissed are skipped, and getText yields
     * a CharSequence, hence contentEquals.
     */
    private static Dialog shown(int title) {
        String text = RuntimeEnvironment.getApplication().getString(title);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.isShowing() ? (TextView) d.findViewById(R.id.dialog_title) : null;
            if (t != null && text.contentEquals(t.getText())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void newerImageIsDownloadedAndServedToTheModule() throws Exception {
        ActivityWifiFirmwareVersionDetail detail = versionScreen("000000P0000000Q1B88C0A2E0E0A0501", "13800000501");
        // the module reports function 0, hardware/protocol 0x0301, version 2 of 2025 week 16
        assertEquals(detail.getString(R.string.firmware_version_number, 2),
                ((TextView) detail.findViewById(R.id.version)).getText().toString());

        // 1300 bytes in 512-byte TFTP blocks are 512 + 512 + 276; the last block, shorter than
        // 512, ends the transfer.
        byte[] image = new byte[1300];   // three TFTP blocks
        // A fixed seed keeps the image the same on every run.
        new Random(501).nextBytes(image);
        // Port 0 lets the system choose a free port, and the URL handed to the cloud reads it back
        // from getAddress.
        mFiles = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mFiles.createContext("/ota.bin", ex -> {
            ex.sendResponseHeaders(200, image.length);
            ex.getResponseBody().write(image);
            ex.close();
        });
        mFiles.start();
        // The record is newer than what the module reports, so an update is offered, and its url
        // points at the local file server.
        CloudStub.hold("wifi", "{functionCode:'0',hw1:'7',hw2:'69',version:'3',year:'26',weeks:'1',frames:'6',url:'http://127.0.0.1:"
                + mFiles.getAddress().getPort() + "/ota.bin'}");
        // External storage is reported as mounted before the update starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        detail.findViewById(R.id.btn_update).performClick();
        // Waits for the offer dialog, confirms it, then waits for the success dialog before
        // comparing what the appliance received with the served image.
        Run.until(() -> shown(R.string.firmware_new_version) != null);
        shown(R.string.firmware_new_version).findViewById(R.id.dialog_confirm).performClick();
        Run.until(() -> shown(R.string.firmware_upgrade_ok) != null);
        assertArrayEquals(image, mAppliance.firmware);
        assertTrue("the module is rebooted", mAppliance.receivedTypes.contains(0x82));
    }

    @Test
    public void noNewerImageSaysTheFirmwareIsCurrent() throws Exception {
        ActivityWifiFirmwareVersionDetail detail = versionScreen("000000P0000000Q1B88C0A2E0E0A0502", "13800000502");
        // the cloud holds only an older image for this module
        CloudStub.hold("wifi", "{functionCode:'0',hw1:'7',hw2:'69',version:'1',year:'24',weeks:'1',frames:'6',url:'http://127.0.0.1:1/old.bin'}");
        // The stored url uses port 1 and is never fetched: the test only checks that an older
        // image gives the up-to-date toast and never opens the offer dialog.
        detail.findViewById(R.id.btn_update).performClick();
        String current = detail.getString(R.string.firmware_alread_new);
        Run.until(() -> current.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shown(R.string.firmware_new_version));
    }

    @Test
    public void imageOfTwoHundredFramesIsOfferedWithItsSize() throws Exception {
        ActivityWifiFirmwareVersionDetail detail = versionScreen("000000P0000000Q1B88C0A2E0E0A0503", "13800000503");
        // 200 frames: the cloud sends the count's low byte as "c8"
        CloudStub.hold("wifi", "{functionCode:'0',hw1:'7',hw2:'69',version:'3',year:'26',weeks:'1',frames:'200',url:'http://127.0.0.1:1/ota.bin'}");
        detail.findViewById(R.id.btn_update).performClick();
        Run.until(() -> shown(R.string.firmware_new_version) != null);
        // The offer dialog's info text must contain the size string formatted with 100; the info
        // text is also the failure message, so a mismatch shows what was offered.
        String info = ((TextView) shown(R.string.firmware_new_version).findViewById(R.id.dialog_info)).getText().toString();
        assertTrue(info, info.contains(detail.getString(R.string.firmware_version_size, 100)));
    }
}
