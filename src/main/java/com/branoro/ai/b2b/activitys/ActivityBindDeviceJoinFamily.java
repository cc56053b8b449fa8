/*
 * Asks to join the family named in the bind info for a broadcast device. The device and bind info
 * arrive as Intent extras, and updateInfo formats them into the prompt text. When bind info
 * exists, the confirm button shows a non-cancellable progress dialog and calls
 * ModelBindDeviceManager.joinFamily with the family id. The callback dismisses the dialog and then
 * opens the success screen on result 0, shows a toast on any other result, or opens the failure
 * screen on error. Back navigation goes to appliance selection, and onDestroy stops the manager's
 * MSC packets.
 */
package com.branoro.ai.b2b.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.BindDeviceBindInfo;
import com.branoro.ai.b2b.datas.BindErrorCode;
import com.branoro.ai.b2b.datas.DataHome;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.views.AutoLinkTextView;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

public class ActivityBindDeviceJoinFamily extends ActivityBindDeviceBase {
    private static final String TAG = "ActivityBindDeviceJoinFamily";

    public static final int SCAN_CODE = 1;
    private static final int GET_IDENTIFICATION = 10;

    private CommonTopBar mTopBar;
    private TextView mInfoText;
    private AutoLinkTextView mFamilyDescriptionText;
    private Button mConfirmButton;

    private int mUserId = 4;

    private ProgressDialog mProgressDialog;

    private MSmartDeviceManager mSmartDeviceManager;
    private ModelBindDeviceManager mModelBindDeviceManager;

    private DataHome mDataHome;
    private BindBroadcastDevice mBroadcastDevice;
    private BindDeviceBindInfo mBindDeviceBindInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_join_family);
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
        mSmartDeviceManager = MSmartSDK.getInstance().getDeviceManager();
        mModelBindDeviceManager = ModelBindDeviceManager.getInstance();

        // Either extra may be missing, in which case get returns null. updateInfo and the confirm
        // handler both check for that.
        mBroadcastDevice = (BindBroadcastDevice) getIntent().getExtras().get("broadcastDevice");
        mBindDeviceBindInfo = (BindDeviceBindInfo) getIntent().getExtras().get("bindDeviceBindInfo");
    }

    private void viewInitialization() {
        initTopBar(getResources().getString(R.string.menu_pop_add_family));
        mInfoText = (TextView) findViewById(R.id.info_textView);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The family id comes from mBindDeviceBindInfo, so without it no request is sent
                // and the user sees only a toast.
                if (mBindDeviceBindInfo == null) {
                    MToast.show(ActivityBindDeviceJoinFamily.this, getString(R.string.bind_device_error_message));
                    return;
                }
                // The dialog cannot be cancelled by the user. onError and onFinish dismiss it.
                showProgress(R.string.sending_apply);
                // Runs after showProgress whether or not the dialog could be shown.
                joinFamily();
            }
        });
        updateInfo();
    }

    @Override
    protected void handleBackPressed() {
        goToSelectAppliances();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops MSC packets on the shared manager from getInstance, so leaving this screen by any
        // route ends them.
        mModelBindDeviceManager.stopMscPacket();
    }

    /**
     * Looks up the top bar once and caches it. The second null check skips setup when the layout
     * has no top_bar view.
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
     * Reuses an existing dialog and sets it non-cancellable on each call. Any exception from
     * building or showing it is printed and swallowed.
     */
    private void showProgress(int resId) {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setMessage(getString(resId));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void dismissDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                // Clears the field after dismissing, so the next showProgress builds a new dialog.
                mProgressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateInfo() {
        String info = getString(R.string.bind_device_family_join_family_info);
        // Quotes each name when present and uses an empty string when its object is null. Example:
        // a device named Fridge and a family named Home give "'Fridge'" and "'Home'" as the two
        // format arguments.
        String finalInfo = String.format(info, mBroadcastDevice == null ? "" : "'" + mBroadcastDevice.deviceName + "'",
                mBindDeviceBindInfo == null ? "" : "'" + mBindDeviceBindInfo.familyName + "'");
        mInfoText.setText(finalInfo);
    }

    private void joinFamily() {
        // The family id is sent as text through String.valueOf.
        mModelBindDeviceManager.joinFamily(String.valueOf(mBindDeviceBindInfo.familyId), new ModelCallback() {
            @Override
            public void onStart() {
                HelperLog.logi(TAG, "start to join family");
            }

            @Override
            public void onFinish(ModelData data) {
                HelperLog.logi(TAG, "join family complete");
                dismissDialog();
                // Only result 0 counts as success. Any other result leaves the user on this screen
                // with a generic toast.
                if (data.result == 0) {
                    goToJoinSuccess();
                } else {
                    MToast.show(ActivityBindDeviceJoinFamily.this, getString(R.string.bind_device_error_message));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG, "申请加入家庭失败: " + errorCode + " = " + errorMsg);
                dismissDialog();
                // Shows the error through the inherited showErrorMsg, then opens the failure
                // screen with the same code and message, which also finishes this one.
                showErrorMsg(errorCode, errorMsg, false);
                goToBindFailed(errorCode, errorMsg);
            }
        });
    }

    private void goToJoinSuccess() {
        HelperLog.logi(TAG, "goToJoinSuccess");
        Intent intent = new Intent(this, ActivityBindDeviceJoinSuccess.class);
        startActivity(intent);
        // Finishes so that going back from the success screen does not return here.
        finish();
    }

    private void goToSelectAppliances() {
        HelperLog.logi(TAG, "goToSelectAppliances");
        // Back starts a new appliance-selection screen and finishes this one instead of popping
        // the stack.
        Intent intent = new Intent(this, ActivityBindDeviceSelectAppliances.class);
        startActivity(intent);
        finish();
    }

    private void goToBindFailed(BindErrorCode bindErrorCode) {
        HelperLog.logi(TAG, "跳转到失败界面");
        // Delegates to the base-class helper with the application context, then finishes this
        // screen.
        goToBindFailed(getApplicationContext(), bindErrorCode);
        finish();
    }

    private void goToBindFailed(int errorCode, String errorMsg) {
        HelperLog.logi(TAG, "跳转到失败界面");
        goToBindFailed(getApplicationContext(), errorCode, errorMsg);
        finish();
    }
}
