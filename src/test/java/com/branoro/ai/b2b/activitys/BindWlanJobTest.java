/*
 * Drives router selection from the devices tab. After a sign-in and a faked connected Wi-Fi, the
 * tab's "+" opens the Wi-Fi settings screen, which shows the SSID. That screen rejects an empty
 * password with a toast and otherwise starts the capture screen with SSID, password and
 * capabilities as extras. Reopening the settings screen checks that the password was kept for that
 * network.
 */
package com.branoro.ai.b2b.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.fragments.FragmentDevices;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Choosing the router from the devices tab's "+": the connected Wi-Fi, its password, then the scan screen. */
public class BindWlanJobTest extends BindJob {

    @Test
    public void routerAndPasswordGoToTheScanScreen() throws Exception {
        BindJob.signIn("13800000101");
        BindJob.wifi("home-router", "[WPA2-PSK-CCMP][ESS]", 2437);
        // the devices tab's "+"
        ActivityMain main = BindJob.start(ActivityMain.class, null);
        // The devices tab is found by type among the fragment manager's fragments; if it is absent
        // nothing is clicked and BindJob.next below fails.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FragmentDevices) {
                tab.getView().findViewById(R.id.top_bar_right).performClick();
            }
        }
        ActivitySettingWlan wlan = BindJob.next(main, ActivitySettingWlan.class);
        assertEquals("home-router", ((TextView) wlan.findViewById(R.id.wifi_name)).getText().toString());

        wlan.findViewById(R.id.confirm_button).performClick();
        // With the password field still empty, confirm shows this toast and starts no screen.
        assertEquals(wlan.getString(R.string.bind_device_input_password), ShadowToast.getTextOfLatestToast());

        ((EditText) wlan.findViewById(R.id.password_input)).setText("pass1234");
        wlan.findViewById(R.id.confirm_button).performClick();
        // Get takes the queued intent; all three router values must travel to the capture screen
        // as extras.
        Intent capture = shadowOf(wlan).getNextStartedActivity();
        assertEquals(ActivityBindCapture.class.getName(), capture.getComponent().getClassName());
        assertEquals("home-router", capture.getStringExtra("routerSSID"));
        assertEquals("pass1234", capture.getStringExtra("routerPassword"));
        assertEquals("[WPA2-PSK-CCMP][ESS]", capture.getStringExtra("routerCapabilities"));

        // the password is kept for that network and filled in next time
        ActivitySettingWlan again = BindJob.start(ActivitySettingWlan.class, null);
        assertEquals("pass1234", ((EditText) again.findViewById(R.id.password_input)).getText().toString());
    }
}
