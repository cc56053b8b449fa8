/*
 * Runs a card plug-in's firmware update through BluetoothManager against a simulated BLE module
 * registered at a fixed MAC. The test writes an image under the card's folder and starts the
 * update with the plug-in's JSON. It then polls checkUpdateProgress on the main looper until
 * progress reaches 100 and the module holds the new firmware. Finally it checks the last progress
 * message, the single callback to the plug-in and the bytes the module received.
 */
package com.branoro.ai.b2b.utilitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import normezo.dev.ble.profile.MideaDfuTest;
import stubs.ble.DfuApplianceStub;

/**
 * The air conditioner's firmware update as the card's plug-in drives it: "FirmwareUpdate" with the
 * module's MAC and the image file, then "MiUpgradeProgress" until done.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Test
    public void cardMessagesUpdateTheModule() throws Exception {
        // The update is expected to run only with Bluetooth reported as on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DfuApplianceStub module = new DfuApplianceStub();
        MideaDfuTest.moduleAt("AA:BB:CC:00:11:22", module);
        byte[] image = new byte[4321];
        // Seed 3 gives the same 4321 bytes on every run.
        new Random(3).nextBytes(image);
        File file = new File(FileUtils.CUSPATH + "T0xAC/fw.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);

        final List<String> toPlugin = new ArrayList<>();
        // upgradeFile ./fw.bin resolves against the T0xAC folder written above.
        BluetoothManager.getInstance().startACFirmwareUpdate("dev1",
                "{\"pageParameters\":{\"deviceBluetoothMAC\":\"AA:BB:CC:00:11:22\",\"upgradeFile\":\"./fw.bin\"}}",
                new BluetoothManager.ScanCallback() {
                    public void onScanOpenBluetoothHint() { toPlugin.add("hint"); }
                    public void onScanFailed() { toPlugin.add("failed"); }
                    public void onScanStart() { }
                    public void onScanFinish(String deviceId, String data) { toPlugin.add(deviceId + " " + data); }
                });
        // A 15-second deadline; each pass sleeps 20 ms to give the transfer time, then runs posted
        // main-looper work before polling.
        long end = System.currentTimeMillis() + 15000;
        final String[] progress = {null};
        do {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            BluetoothManager.getInstance().checkUpdateProgress("dev1", (deviceId, data) -> progress[0] = data);
            // 100 already shows once every byte went out, before validation and activation
        } while (!progress[0].contains("\"progress\":100") || module.getFirmware() == null);

        assertEquals("{\"result\":\"YES\",\"progress\":100}", progress[0]);
        // Exactly one callback, onScanFinish with dev1 and result YES, and no hint or failure.
        assertEquals("[dev1 {\"result\":\"YES\"}]", toPlugin.toString());
        // The module received the image byte for byte.
        assertArrayEquals(image, module.getFirmware());
    }
}
