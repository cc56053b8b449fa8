/*
 * Shows the version name from UpdateUtil inside the about_version string and opens the agreement
 * screen when that row is tapped.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.utilitys.UpdateUtil;

/**
 * 关于: 应用名称与版本, 用户协议
 */
public class ActivityAbout extends ActivityMBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById, which finds nothing until the layout is set.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.about_version, UpdateUtil.getVersionName(this)));
        findViewById(R.id.about_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityAbout.this is needed because this inside the listener is the listener
                // itself.
                startActivity(new Intent(ActivityAbout.this, ActivityAgreement.class));
            }
        });
    }
}
