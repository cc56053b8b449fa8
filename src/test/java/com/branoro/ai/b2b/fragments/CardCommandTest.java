package com.branoro.ai.b2b.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.appliance.StandInAppliance;

/**
 * A command from a card: the page asks to power the air conditioner on, the frame goes to the
 * stand-in appliance over the LAN channel (MSmartTransportManager.sendDataMessage) and the state
 * the appliance answers with is handed back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CardCommandTest {
    private StandInAppliance appliance;

    @After
    public void down() {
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
}
