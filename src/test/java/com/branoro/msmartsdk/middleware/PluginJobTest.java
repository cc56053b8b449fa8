/*
 * Builds a card for a bound appliance through the plug-in manager and drives its WebView under
 * Robolectric. The fragment is attached to a bare FragmentActivity so its view exists, and
 * ShadowWebView exposes the WebViewClient and the last loaded URL. Each bridge command is fed
 * straight to shouldOverrideUrlLoading, and its answer is read as the next javascript: URL, so the
 * checks run in order on one page. A push is then handed to the transport manager and awaited on
 * the same page. A second card, for an appliance whose name holds an apostrophe, checks how the
 * name is written into the script.
 */
package com.branoro.msmartsdk.middleware;

import static com.branoro.msmartsdk.middleware.SdkJob.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.branoro.msmartsdk.middleware.SdkJob.Result;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A plug-in card through the plug-in manager: its CardWebView loads the card page from the plug-in
 * folder; an iosbridge:// command from the page reaches the card and is answered back to the page
 * by a javascript: call; a platform-to-base push for the appliance reaches the card too.
 */
public class PluginJobTest extends SdkJob {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; the plug-in folder is
     * created inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cardPageCommandsAndPushAreAnswered() throws Exception {
        SdkJob.signIn("13800000010");
        Result bind = new Result();
        String sn = "000000P0000000Q1B88C0A2E0E0A0010";
        sdk().getDeviceManager().bindUserDeviceBySn(sn, "客厅空调", "0xAC", (short) 2, bind);
        bind.ok();
        Result mine = new Result();
        sdk().getDeviceManager().getConfiguredDeviceList(mine);
        String deviceId = (String) mine.ok().list.get(0).get("deviceID");
        // The folder name is "T" followed by the device type given at bind and passed to the card.
        File plugin = tmp.newFolder("T0xAC");
        Files.write(new File(plugin, "card.html").toPath(), "<html></html>".getBytes(StandardCharsets.UTF_8));

        // The -1 and true arguments are passed as they stand. The last argument is a listener that
        // ignores whatever it receives.
        Fragment card = sdk().getPluginManager().getPluginViewWithDeviceIDByMeiju(deviceId, plugin.getPath(),
                "card.html", -1, true, "0xAC", data -> { });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView returns the WebView on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        WebView web = (WebView) card.getView();
        ShadowWebView page = shadowOf(web);
        // The page is loaded as a file URL built from the folder path and the page name.
        assertEquals("file://" + plugin.getPath() + "/card.html", page.getLastLoadedUrl());

        page.getWebViewClient().shouldOverrideUrlLoading(web, "iosbridge://getCurrentDevSN?{}");
        // getCurrentDevSN is answered with the bound appliance's SN as a single-quoted script
        // argument.
        assertEquals("javascript:mdSmartios.bridge.setSnValue('" + sn + "')", page.getLastLoadedUrl());
        page.getWebViewClient().shouldOverrideUrlLoading(web, "iosbridge://getCardTitle?{}");
        // The card title is the name given when the appliance was bound.
        assertTrue(page.getLastLoadedUrl().contains("客厅空调"));
        // a '?' inside the transmitted data reaches the cloud and comes back unchanged
        page.getWebViewClient().shouldOverrideUrlLoading(web,
                "iosbridge://requestDataTransmit?{\"cammandId\":\"7\",\"cmdParamers\":{\"transmitData\":{\"q\":\"why?\"}}}");
        // The transmit answer arrives asynchronously. The await therefore polls the last URL for
        // setDataTransmit carrying command id 7.
        SdkJob.await(5000, () -> page.getLastLoadedUrl().contains("setDataTransmit(7,"));
        assertTrue(page.getLastLoadedUrl().contains("why?"));

        String body = new JSONObject().put("pid", deviceId).put("type", "alarm").put("title", "滤网提醒")
                .put("content", "请清洗滤网").put("time", "2026-12-17 12:00").toString();
        // The push is four fields joined by ';': topic, user id, JSON body and timestamp. The
        // body's pid names the device whose card should receive it.
        String push = "pro2base/msg/push;" + sdk().getUserManager().getUserId() + ";" + body + ";20261217120000";
        // The push text is wrapped as a JSON object whose message field is the quoted string.
        sdk().getTransportManager().handlePushMessage("{\"message\":" + JSONObject.quote(push) + "}");
        SdkJob.await(5000, () -> page.getLastLoadedUrl().contains("recieveAPNS"));
        assertTrue(page.getLastLoadedUrl().contains("请清洗滤网"));

        // a name with a quote stays one string of the page's script
        Result bind2 = new Result();
        sdk().getDeviceManager().bindUserDeviceBySn("000000P0000000Q1B88C0A2E0E0A0011", "Tom's AC", "0xAC", (short) 2, bind2);
        bind2.ok();
        Result all = new Result();
        sdk().getDeviceManager().getConfiguredDeviceList(all);
        // Picks the device id that differs from the first appliance's, since the list now holds
        // both.
        String id2 = all.ok().list.stream().map(d -> (String) d.get("deviceID")).filter(d -> !d.equals(deviceId)).findFirst().get();
        Fragment card2 = sdk().getPluginManager().getPluginViewWithDeviceIDByMeiju(id2, plugin.getPath(),
                "card.html", -1, true, "0xAC", data -> { });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card2).commitNow();
        ShadowWebView page2 = shadowOf((WebView) card2.getView());
        page2.getWebViewClient().shouldOverrideUrlLoading((WebView) card2.getView(), "iosbridge://getCardTitle?{}");
        // The apostrophe is escaped with a backslash inside the single-quoted argument, so the
        // script string is not cut off after Tom.
        assertEquals("javascript:mdSmartios.bridge.setCardTitle('{\"messageBody\":\"Tom\\'s AC\"}')", page2.getLastLoadedUrl());
    }
}
