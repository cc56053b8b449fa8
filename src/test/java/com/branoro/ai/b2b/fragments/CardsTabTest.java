package com.branoro.ai.b2b.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.Run;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.fragments.card.FragmentCard;
import com.branoro.ai.b2b.fragments.card.FragmentLoadingCard;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.views.PullDownScrollView;
import com.branoro.msmartsdk.middleware.plugin.MyCardFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

/**
 * The devices tab: one card per bound appliance. Without its plug-in a card is the download card,
 * which fetches the plug-in the cloud offers, unpacks it and gives way to the plug-in's card; the
 * card's colours follow what its page reports.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTabTest {

    @After
    public void down() {
        CardApp.stop();
    }

    @Test
    public void cardPerDeviceDownloadedPluginAndColours() throws Exception {
        CardApp.signIn("13900000101", "000000P0000000Q1B88C0A2E0E0A0101", "客厅空调",
                "000000P0000000Q1B88C0A2E0E0A0102", "卧室空调");
        File plugin = new File(FileUtils.CUSPATH, "T0xAC");
        Files.walk(plugin.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
        byte[] zip = CardApp.pluginZip("0xAC");
        CardApp.offer("0xAC", "2", CardApp.serve("0xAC.zip", zip), zip.length);

        ActivityMain main = CardApp.main(2);
        List<ExDataDevice> cards = CardApp.devices(main).getDeviceList();
        assertEquals(4, cards.get(0).status);
        assertTrue(((FragmentCard) cards.get(0).fragment).getChildFragment() instanceof FragmentLoadingCard);

        // on Wi-Fi the download card fetches the plug-in at once; then every 0xAC card is its plug-in's card
        CardApp.until(() -> cards.get(0).status == 1 && cards.get(1).status == 1);
        assertEquals(1, CardApp.downloads.size());
        assertTrue(new File(plugin, "card.html").isFile());
        ExDataDevice first = cards.get(0);
        assertTrue(((FragmentCard) first.fragment).getChildFragment() instanceof MyCardFragment);
        CardApp.until(() -> CardApp.page(first) != null);
        assertEquals("file://" + plugin.getPath() + "/card.html", CardApp.lastLoaded(CardApp.page(first)));
        assertEquals(Color.parseColor("#5c6573"), first.startColor);

        // the page reports the appliance is on: the card takes the colours its plug-in names for "on"
        CardApp.send(CardApp.page(first), "jumpOtherPlugin", "{\"cmdParamers\":\"on\"}");
        assertEquals(Color.parseColor("#2f9be8"), first.startColor);
        assertEquals(Color.parseColor("#1a5f9e"), first.endColor);

        // the appliance drops off the network: the cloud pushes it through JPush and its card turns disconnected
        Run.push("appliance/online/status/off;" + MainApplication.getUserId_2() + ";{\"applianceId\":\"" + first.deviceID
                + "\",\"tips\":\"设备已离线\"};20261217120000");
        CardApp.until(() -> first.status == 3 && CardApp.page(first) != null);
        assertEquals("file://" + plugin.getPath() + "/cardDisconnect.html", CardApp.lastLoaded(CardApp.page(first)));
    }

    @Test
    public void aShortPullOnTheTabDoesNotRefreshAndTheHeaderHidesAgain() throws Exception {
        CardApp.signIn("13900000102", "000000P0000000Q1B88C0A2E0E0A0103", "书房空调");
        ActivityMain main = CardApp.main(1);
        PullDownScrollView pull = (PullDownScrollView) CardApp.devices(main).getView().findViewById(R.id.refreshable_view);
        View header = pull.getChildAt(0);
        CardApp.until(() -> header.getHeight() == 0 && pull.getHeight() > 0);

        // a 20 px pull moves the header 10 px, far less than its height: letting go hides it again
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 120, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 120, 0));
        assertTrue(header.getPaddingTop() < 0);

        // a long pull refreshes; once done, with the time of the update added, the header hides whole again
        pull.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_DOWN, 0, 100, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 0, 900, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 900, 0));
        assertEquals(0, header.getPaddingTop() - header.getPaddingBottom());
        CardApp.until(() -> header.getPaddingTop() < 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, header.getHeight());
    }
}
