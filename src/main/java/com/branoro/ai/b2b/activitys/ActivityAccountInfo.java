/*
 * Shows the account name, nickname and signature and opens one edit screen per row. Nickname and
 * signature start from the launching intent's extras; initData replaces them with the local user
 * store's values for the current user when that store has an entry. Each edit screen is given the
 * value currently held.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.DataUser;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.ai.b2b.utilitys.MainApplication;

/**
 * 个人信息: 昵称、个性签名、修改密码
 */
public class ActivityAccountInfo extends ActivityMBase implements View.OnClickListener {

    private TextView mNicknameText;
    private TextView mSignatureText;
    /**
     * Start as the intent extras and may be null, which the text views show as empty.
     */
    private String mNickname;
    private String mSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        mNickname = getIntent().getStringExtra("nickName");
        mSignature = getIntent().getStringExtra("statement");
        mNicknameText = (TextView) findViewById(R.id.account_nickname_text);
        mSignatureText = (TextView) findViewById(R.id.account_signature_text);
        ((TextView) findViewById(R.id.account_name_text)).setText(MainApplication.getAccountName());
        findViewById(R.id.account_nickname).setOnClickListener(this);
        findViewById(R.id.account_signature).setOnClickListener(this);
        findViewById(R.id.account_password).setOnClickListener(this);
        showInfo();
    }

    /** The nickname and signature as the local user store has them after a change. */
    @Override
    protected void initData() {
        super.initData();
        DataUser user = UserManager.getUserInfo(MainApplication.getUserId_2());
        // With no stored user the previous values stay.
        if (user != null) {
            mNickname = user.mNickName;
            mSignature = user.mPersonalSignature;
        }
        showInfo();
    }

    private void showInfo() {
        // The views are null until onCreate looks them up, so an earlier call only keeps the
        // fields; both are found together, so one check covers both.
        if (mNicknameText != null) {
            mNicknameText.setText(mNickname);
            mSignatureText.setText(mSignature);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_nickname:
                startActivity(new Intent(this, ActivityModifyNickname.class).putExtra("nickName", mNickname));
                break;
            case R.id.account_signature:
                // The value goes under "persionSign", not the "statement" key this screen reads
                // its own value from.
                startActivity(new Intent(this, ActivityModifySignature.class).putExtra("persionSign", mSignature));
                break;
            case R.id.account_password:
                startActivity(new Intent(this, ActivityModifyPassword.class));
                break;
            default:
                break;
        }
    }
}
