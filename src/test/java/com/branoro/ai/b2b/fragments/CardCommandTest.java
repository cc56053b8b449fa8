package com.branoro.ai.b2b.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.utilitys.FileUtils;

import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.appliance.StandInAppliance;

/**
 * A command from a card: the page asks to power the air conditioner on, the frame goes to the
 * stand-in appliance over the LAN channel (MSmartTransportManager.sendDataMessage) and the state
 * the appliance answers with is handed back to the page. The control panel opens from the card and
 * changes the mode.
 */
@RunWith(RobolectricTestRunner.class)
public class CardCommandTest {
    /**
     * Assigned in each test and stopped in down; it is still null if a test fails before starting
     * it.
     */
    private StandInAppliance appliance;

    @After
    public void down() {
        // Skips the stop when the test failed before an appliance existed.
        if (appliance != null) {
            appliance.stop();
        }
        CardApp.stop();
    }

    @Test
    public void powerOnFromTheCardReachesTheApplianceAndItsStateThePage() throws Exception {
        appliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0201", StandInAppliance.UDP_PORT).start();
        CardApp.signIn("13900000201", appliance.sn, "客厅空调");
        ExDataDevice card = CardApp.devices(CardApp.main(1)).getDeviceList().get(0);
        CardApp.until(() -> CardApp.page(card) != null && appliance.receivedTypes.contains(0x7B));
        WebView page = CardApp.page(card);

        // the page's frame (bridge.js acFrame.control(1, 制冷, 24))
        String on = "170,32,172,0,0,0,0,0,0,2,64,67,72,102,0,0,0,48,0,0,0,0,0,0,0,0,0,0,0,0,0,0,209";
        CardApp.send(page, "startCmdProcess", "{\"cammandId\":501,\"messageBody\":[" + on + "]}");
        // The page first gets the command id back at once through retObjcValue; the appliance's
        // answer arrives later as a separate callback.
        assertEquals("javascript:mdSmartios.bridge.retObjcValue = 501", CardApp.lastLoaded(page));
        CardApp.until(() -> CardApp.lastLoaded(page).startsWith("javascript:mdSmartios.bridge.callbackFunction(501,"));
        assertEquals("javascript:mdSmartios.bridge.callbackFunction(501,'{\"messageBody\":[" + on + "]}')",
                CardApp.lastLoaded(page));
        byte[] frame = new byte[33];
        String[] values = on.split(",");
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) Integer.parseInt(values[i]);
        }
        assertArrayEquals(frame, appliance.state);
        assertTrue((appliance.state[11] & 1) == 1);
    }

    @Test
    public void controlPanelOpensFromTheCardAndChangesTheMode() throws Exception {
        appliance = new StandInAppliance("000000P0000000Q1B88C0A2E0E0A0202", StandInAppliance.UDP_PORT).start();
        String id = CardApp.signIn("13900000202", appliance.sn, "客厅空调").get(0);
        ActivityMain main = CardApp.main(1);
        ExDataDevice card = CardApp.devices(main).getDeviceList().get(0);
        CardApp.until(() -> CardApp.page(card) != null && appliance.receivedTypes.contains(0x7B));

        CardApp.send(CardApp.page(card), "showControlPanelPage", "{\"controlPanelName\":\"controlPanel.html\"}");
        // The panel is the activity the card started, not a new screen the test opens.
        MangerFrgamentActivity host = CardApp.next(main, MangerFrgamentActivity.class);
        WebView panel = (WebView) host.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals("file://" + FileUtils.CUSPATH + "T0xAC/controlPanel.html", CardApp.lastLoaded(panel));

        // the panel's heat button: acFrame.control(1, 制热, 26)
        String heat = "170,32,172,0,0,0,0,0,0,2,64,67,138,102,0,0,0,48,0,0,0,0,0,0,0,0,0,0,0,0,0,0,143";
        CardApp.send(panel, "startCmdProcess", "{\"cammandId\":601,\"messageBody\":[" + heat + "]}");
        CardApp.until(() -> CardApp.lastLoaded(panel).startsWith("javascript:mdSmartios.bridge.callbackFunction(601,"));
        // Index 12 of the heat frame is 138 (0x8A); 0x8A & 0xE0 = 0x80.
        assertEquals((byte) 0x80, (byte) (appliance.state[12] & 0xE0));
        // 0x8A & 0x0F = 10, and 10 + 16 = 26.
        assertEquals(26, (appliance.state[12] & 0x0F) + 16);

        // Back is handed to an air conditioner's page, which closes the panel through goBack
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back does not finish the host; it only asks the page to go back, and the page's goBack
        // command at the next step closes it.
        assertEquals("javascript:mdSmartios.bridge.setAndroidGoBack()", CardApp.lastLoaded(panel));
        CardApp.send(panel, "goBack", "{}");
        assertTrue(host.isFinishing());
        assertEquals(id, card.deviceID);
    }
}
