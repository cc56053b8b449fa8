/*
 * Asks the user to join the device's own Wi-Fi hotspot and reports to the caller whether the phone
 * is connected to it. The expected SSID and an optional title come from the intent. The result
 * starts as RESULT_CANCELED and becomes RESULT_OK, with the screen finishing, only when the
 * phone's current SSID matches the expected one. One button opens the system Wi-Fi settings, and
 * the help link opens a web page in ActivityWebView.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.openapi.MSmartSDK;

public class ActivityBindDeviceConnectAp extends ActivityMBase implements View.OnClickListener {

  /**
   * The expected SSID from the "SSID" extra. It may contain the "_xxxx" placeholder that onClick
   * turns into a pattern.
   */
  String ssid = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_activity_bind_device_connect_ap);
    Intent intent = getIntent();
    ssid = intent.getStringExtra("SSID");
    String title = intent.getStringExtra("title");
    if (!TextUtils.isEmpty(title)) {
      CommonTopBar titleBar = (CommonTopBar) findViewById(R.id.top_bar);
      titleBar.setTitle(title);
    }
    TextView ssidNameView = (TextView) findViewById(R.id.SSID_text);
    TextView imageSSID = (TextView) findViewById(R.id.image_text);
    if (ssid != null) {
      ssidNameView.setText(getString(R.string.connectap_appliance_name, ssid));
      imageSSID.setText(ssid);
    }
    findViewById(R.id.goto_connect_button).setOnClickListener(this);
    findViewById(R.id.connected_button).setOnClickListener(this);
    // Set as the default result so that leaving by back tells the caller the connection was not
    // confirmed.
    setResult(RESULT_CANCELED);

    findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(ActivityBindDeviceConnectAp.this, ActivityWebView.class);
        intent.putExtra("type", 11);
        intent.putExtra("url", "http://help.vendor.example/static/help-detail.html?target=device/cannotFindDevice2");
        intent.putExtra("title", getString(R.string.connectap_appliance_help));
        startActivity(intent);
      }
    });

  }


  @Override
  public void onClick(View view) {
    int id = view.getId();
    switch (id) {
      case R.id.goto_connect_button:
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task, and this screen stays
        // open for the user to come back to.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        break;
      case R.id.connected_button:
        String connectSSID = MSmartSDK.getInstance().getDeviceManager().getCurrentSSID();
        // "_xxxx" in the expected SSID stands for any four characters
        String ssidPattern = ssid == null ? null : ssid.replace("_xxxx", "_....").toLowerCase();
        // Both sides are lower-cased, and matches() needs the whole SSID to fit. Example:
        // "net_xxxx" becomes "net_....", which matches a current SSID of "NET_AB12" but not
        // "net_ab123". Other regex characters in the expected SSID also act as pattern syntax.
        if (ssidPattern != null && !TextUtils.isEmpty(connectSSID) && connectSSID.toLowerCase().matches(ssidPattern)) {
          setResult(RESULT_OK);
          finish();
        } else {
          // On a mismatch, or when there is no current or expected SSID, a warning dialog is shown
          // and the screen stays open.
          UiUtils.showAlertTips(ActivityBindDeviceConnectAp.this, getString(R.string.dialog_waring), getString(R.string.connectap_appliance_dialog_content),
              getString(R.string.sure));
        }
        break;
      default:
        break;
    }
  }
}
