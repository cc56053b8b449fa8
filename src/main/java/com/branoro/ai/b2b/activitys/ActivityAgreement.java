/*
 * Shows the user agreement: onCreate only inflates its layout on top of the shared base screen
 * behaviour.
 */
package com.branoro.ai.b2b.activitys;

import android.os.Bundle;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;

/**
 * 用户协议
 */
public class ActivityAgreement extends ActivityMBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }
}
