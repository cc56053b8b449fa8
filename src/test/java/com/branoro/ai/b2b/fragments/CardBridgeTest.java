package com.branoro.ai.b2b.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.utilitys.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * What the app does with the commands a card's page sends it (FragmentExtendDeviceBase's
 * dispatch): an alert is shown, only web addresses leave for the browser, a jump to an
 * appliance opens that appliance's control panel, and a command the SDK refuses turns the card
 * into the disconnected card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardBridgeTest {

    @After
    public void down() {
        CardApp.stop();
    }

    @Test
    public void pageCommandsReachTheirScreens() throws Exception {
        String id = CardApp.signIn("13900000501", "000000P0000000Q1B88C0A2E0E0A0501", "客厅空调").get(0);
        ActivityMain main = CardApp.main(1);
        ExDataDevice card = CardApp.devices(main).getDeviceList().get(0);
        CardApp.until(() -> CardApp.page(card) != null);
        WebView page = CardApp.page(card);

        CardApp.send(page, "showAlert",
                "{\"cmdParamers\":\"{\\\"title\\\":\\\"提示\\\",\\\"message\\\":\\\"请清洗滤网\\\",\\\"btnText\\\":\\\"知道了\\\"}\"}");
        assertEquals("请清洗滤网",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info)).getText().toString());

        CardApp.send(page, "openWeb", "{\"cmdParamers\":\"file:///sdcard/page.html\"}");
        assertNull(shadowOf(main).getNextStartedActivity());
        CardApp.send(page, "openWeb", "{\"cmdParamers\":\"https://help.example/ac\"}");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://help.example/ac", web.getDataString());

        CardApp.send(page, "jumpOtherPlugin", "{\"cmdParamers\":{\"applianceId\":\"" + id + "\"}}");
        Intent panel = shadowOf(main).getNextStartedActivity();
        assertEquals(MangerFrgamentActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals(id, panel.getStringExtra("deviceID"));
        assertEquals("controlPanel.html", panel.getStringExtra("deviceName"));

        // a frame shorter than 10 bytes: the SDK answers 4051, which is no notify-only error
        CardApp.send(page, "startCmdProcess", "{\"cammandId\":502,\"messageBody\":[170,1]}");
        CardApp.until(() -> card.status == 2);
        assertEquals("file://" + FileUtils.CUSPATH + "T0xAC/cardDisconnect.html", CardApp.lastLoaded(CardApp.page(card)));
    }

    /** A card's page asks for another appliance's control panel: the panel of that appliance opens. */
    @Test
    public void jumpOpensTheNamedAppliancesPanel() throws Exception {
        CardApp.signIn("13900000502", "000000P0000000Q1B88C0A2E0E0A0502", "客厅空调",
                "000000P0000000Q1B88C0A2E0E0A0503", "卧室空调");
        ActivityMain main = CardApp.main(2);
        List<ExDataDevice> cards = CardApp.devices(main).getDeviceList();
        ExDataDevice from = cards.get(0);
        String other = cards.get(1).deviceID;
        CardApp.until(() -> CardApp.page(from) != null && cards.get(1).status == 1);

        CardApp.send(CardApp.page(from), "jumpOtherPlugin", "{\"cmdParamers\":{\"applianceId\":\"" + other + "\"}}");
        Intent panel = shadowOf(main).getNextStartedActivity();
        assertEquals(other, panel.getStringExtra("deviceID"));
        assertEquals("controlPanel.html", panel.getStringExtra("deviceName"));
    }
}
