/*
 * Confirmation screen opened after a join-family request returns result 0. It reads no Intent
 * data, so dataInitialization is empty. The confirm button, the top-bar back button and the back
 * handler all finish the screen. The "continue add device" link opens WLAN settings and finishes
 * this screen.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.views.AutoLinkTextView;
import com.branoro.ai.b2b.views.CommonTopBar;

public class ActivityBindDeviceJoinSuccess extends ActivityBindDeviceBase {
    private static final String TAG = "ActivityBindDeviceJoinSuccess";

    private CommonTopBar mTopBar;
    private Button mConfirmButton;
    private AutoLinkTextView mContinueAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_join_success);
        initialize();
    }

    private void initialize() {
        dataInitialization();
        viewInitialization();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first, then closes this screen when returning from login.
        super.onActivityResult(requestCode, resultCode, data);
        HelperLog.logi(TAG, "onActivityResult", "requestCode = " + requestCode + " resultCode = " + resultCode);
        switch (requestCode) {
            case USER_FOR_LOGIN:
                HelperLog.i(TAG, "USER_FOR_LOGIN");
                finish();
                break;
            default:
                break;
        }
    }

    private void dataInitialization() {
    }

    private void viewInitialization() {
        initTopBar(getResources().getString(R.string.menu_pop_add_family));
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleBackPressed();
            }
        });
        mContinueAdd = (AutoLinkTextView) findViewById(R.id.continue_add_device);
        // The link text comes from a string resource, and tapping the AutoLinkTextView runs the
        // listener set below.
        mContinueAdd.setAutoLinkText(getString(R.string.bind_device_continue_add_device));
        mContinueAdd.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSelectWlan();
            }
        });
    }

    @Override
    protected void handleBackPressed() {
        finish();
    }

    /**
     * Looks up the top bar once and caches it, and skips setup when the layout has no top_bar
     * view.
     */
    private void initTopBar(String title) {
        if (mTopBar == null) {
            mTopBar = (CommonTopBar) findViewById(R.id.top_bar);
        }
        if (mTopBar != null) {
            mTopBar.setTitle(title);
            mTopBar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {
                @Override
                public void leftClick() {
                    handleBackPressed();
                }
            });
        }
    }

    /**
     * Starts WLAN settings with no extras and finishes this screen.
     */
    private void goToSelectWlan() {
        Intent intent = new Intent(this, ActivitySettingWlan.class);
        startActivity(intent);
        finish();
    }

}
