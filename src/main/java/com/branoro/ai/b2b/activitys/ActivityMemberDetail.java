/*
 * Shows one user's name, signature and avatar from the UserInfo in the datauser extra. Its button
 * either invites that user into a home or shares a device with them. A homeid extra selects the
 * home invite, addressed to the user's phone or, when the phone is empty, to the email. Without
 * homeid, the device in the deviceid extra is shared with the user's id through the MSmartSDK
 * device manager. Either success returns RESULT_OK and closes the screen, and a failure shows a
 * message and leaves it open.
 */
package com.branoro.ai.b2b.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.MideaImageLoader;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.UserInfo;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.views.CircleImageView;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

public class ActivityMemberDetail extends ActivityMBase implements View.OnClickListener {
    private UserInfo mUserInfo;
    private CircleImageView mMemPhoto;
    private TextView mUserName;
    private Button mInviteBtn;
    private TextView mUserState;
    private String mHomeId;
    private String mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memeber);
        mHomeId = getIntent().getStringExtra("homeid");
        mDeviceId = getIntent().getStringExtra("deviceid");
        // The datauser extra is required, because nickname, signature and headUrl are read from it
        // straight away.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("datauser");
        mMemPhoto = (CircleImageView) findViewById(R.id.member_actor);
        mUserName = (TextView) findViewById(R.id.member_name);
        mUserState = (TextView) findViewById(R.id.member_status);
        mInviteBtn = (Button) findViewById(R.id.invite_user);
        mUserName.setText(mUserInfo.nickname);
        mUserState.setText(mUserInfo.signature);
        MideaImageLoader.getInstanse(this).setImageSrc(mMemPhoto, mUserInfo.headUrl);
        mInviteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_user:
                // The home invite takes priority: the break inside this block keeps the
                // device-share branch from running when homeid is present.
                if (mHomeId != null) {
                    // a home's new member: invited by account (homegroup/member/add/send)
                    String account = TextUtils.isEmpty(mUserInfo.phone) ? mUserInfo.email : mUserInfo.phone;
                    ModelHomeMananger.getInstance().inviteMemeberJoinFamily(mHomeId, account, new ModelCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish(ModelData data) {
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // The error goes through the base class's showErrorMsg, while the
                            // device-share path shows errorMsg directly in a toast.
                            showErrorMsg(errorCode, errorMsg);
                        }
                    });
                    break;
                }
                LogUtils.d("shareDevice","userid " + mUserInfo.id + " mDeviceId " + mDeviceId);
                // Shares mDeviceId with the user's id. A null deviceid extra is passed on
                // unchanged.
                MSmartSDK.getInstance().getDeviceManager().shareDevice(mUserInfo.id, mDeviceId, new MSmartListener() {

                    @Override
                    public void onComplete() {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        LogUtils.d("shareDevice","errorCode " + errorCode + " errorMsg " + errorMsg);
                        Toast.makeText(ActivityMemberDetail.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            default:
                break;
        }

    }
}
