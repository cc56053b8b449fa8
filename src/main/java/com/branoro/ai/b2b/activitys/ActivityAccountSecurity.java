/*
 * Account and security screen: it shows the signed-in account name and opens the change-password
 * or bind-mobile screen when the matching row is tapped. Both rows use this activity as their
 * click listener, and onClick picks the screen by view id.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.utilitys.MainApplication;

/**
 * 账号与安全: 修改密码、绑定手机
 */
public class ActivityAccountSecurity extends ActivityMBase implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        ((TextView) findViewById(R.id.account_name_text)).setText(MainApplication.getAccountName());
        findViewById(R.id.account_password).setOnClickListener(this);
        findViewById(R.id.account_bind_mobile).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps from any other view fall to the default branch and do nothing; only the two rows
        // registered in onCreate open a screen.
        switch (v.getId()) {
            case R.id.account_password:
                startActivity(new Intent(this, ActivityModifyPassword.class));
                break;
            case R.id.account_bind_mobile:
                startActivity(new Intent(this, ActivityBindMobile.class));
                break;
            default:
                break;
        }
    }
}
