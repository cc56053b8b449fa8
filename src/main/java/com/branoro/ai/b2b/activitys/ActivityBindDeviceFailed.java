/*
 * Shows why a device-binding attempt failed and offers retry, help and cancel actions. onCreate
 * sets the layout, then initialize reads the failure details and the router and QR-code data from
 * the launching Intent before it builds the views. That order matters because handleErrorCode, run
 * at the end of view setup, reads those fields. The solution text comes from a BindErrorCode when
 * one was passed, and from the raw numeric error code otherwise. Each navigation method starts the
 * next screen and then calls handleBackPressed, which finishes this one.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.BindErrorCode;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.views.AutoLinkTextView;
import com.branoro.ai.b2b.views.CircleWaveView;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

public class ActivityBindDeviceFailed extends ActivityBindDeviceBase {
    private static final String TAG = "ActivityBindDeviceFailed";

    /**
     * Request code that goToHelp passes to startActivityForResult when it opens the help web page.
     */
    public static final int HELP_CODE = 2;

    private CircleWaveView mCircleWaveView;
    private AutoLinkTextView mSolutionTextView;
    private TextView mErrorInfoTextView;
    private LinearLayout mBottomLayout;
    private TextView mLeftCancelTextView;
    private TextView mRightRetryTextView;

    private MSmartDeviceManager mMSmartDeviceManager;

    /**
     * Router and QR-code values are kept only so goToConfigure can hand them back to the configure
     * screen unchanged.
     */
    private String mRouterSSID;
    private String mRouterPassword;
    private String mRouterCapabilities;
    private String mQRCode;

    private int mConfigType;
    /**
     * Defaults to -1 when the Intent has no errorCode extra. With mErrorMsg also missing, the
     * default solution text becomes "null(-1)".
     */
    private int mErrorCode;
    private String mErrorMsg;

    /**
     * Optional typed error. When it is present it takes priority over mErrorCode in
     * handleErrorCode.
     */
    private BindErrorCode mBindErrorCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_failed);
        initialize();
        // Reads configType with a default of -1, so a missing extra takes the "[unknow]" label
        // below. dataInitialization reads the same extra with a default of 0 instead.
        int configType = getIntent().getIntExtra("configType", -1);
        // The bounds check guards the array index. Example: a configType of -1, or one equal to or
        // larger than the length of CONFIG_MODE_STRING, appends "[unknow]" to the event label
        // instead of a mode name.
        UMEvent.onEvent(this, "networkConfig", "配网失败" +
                (configType >= 0 && configType < ActivityBindDeviceConfigure.CONFIG_MODE_STRING.length ?
                        ActivityBindDeviceConfigure.CONFIG_MODE_STRING[configType] : "[unknow]"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HelperLog.logi(TAG, "onActivityResult", "requestCode = " + requestCode + " resultCode = " + resultCode);
        // Only USER_FOR_LOGIN is handled, and returning from login closes this screen. Every other
        // request code is ignored.
        switch (requestCode) {
            case USER_FOR_LOGIN:
                HelperLog.i(TAG, "USER_FOR_LOGIN");
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Data must load before the views, because viewInitialization ends with handleErrorCode, which
     * reads mErrorMsg, mErrorCode, mBindErrorCode and mQRCode.
     */
    private void initialize() {
        dataInitialization();
        viewInitialization();
    }

    private void dataInitialization() {
        mMSmartDeviceManager = MSmartSDK.getInstance().getDeviceManager();

        mRouterSSID = getIntent().getStringExtra("routerSSID");
        mConfigType = getIntent().getIntExtra("configType", 0);
        mRouterPassword = getIntent().getStringExtra("routerPassword");
        mRouterCapabilities = getIntent().getStringExtra("routerCapabilities");
        mQRCode = getIntent().getStringExtra("qrCode");
        mErrorCode = getIntent().getIntExtra("errorCode", -1);
        mErrorMsg = getIntent().getStringExtra("errorMsg");

        // Stays null when the launcher put no bindErrorCode extra, and that sends handleErrorCode
        // down the raw-code branch.
        mBindErrorCode = (BindErrorCode) getIntent().getSerializableExtra("bindErrorCode");
    }

    private void viewInitialization() {
        mCircleWaveView = (CircleWaveView) findViewById(R.id.circle_wave);
        mCircleWaveView.setWaveColor(getResources().getColor(R.color.bind_failed));
        mSolutionTextView = (AutoLinkTextView) findViewById(R.id.solution_textView);
        mSolutionTextView.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//需要启动帮助界面
                goToHelp();
            }
        });
        mErrorInfoTextView = (TextView) findViewById(R.id.error_info_textView);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mLeftCancelTextView = (TextView) findViewById(R.id.cancel_textView);
        mLeftCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        mRightRetryTextView = (TextView) findViewById(R.id.retry_textView);
        mRightRetryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        // Runs after the default retry listener is set, so the MSC_CONFIGURE_FAILED case can
        // replace that listener and the button text.
        handleErrorCode();
        handleRetryLayout();
    }

    /**
     * Makes the retry button visible whether or not handleErrorCode relabelled it.
     */
    private void handleRetryLayout() {
        mRightRetryTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The default retry restarts from WLAN selection rather than configuring again with the saved
     * router data.
     */
    private void retry() {
        HelperLog.logi(TAG, "retry", "mErrorCode = " + mErrorCode);
        goToSelectWlan();
    }

    private void handleErrorCode() {
        // Fallback text is the message followed by the code in parentheses. For example, message
        // "abc" and code 7 give "abc(7)". Each matching case below overwrites it.
        mSolutionTextView.setAutoLinkText(mErrorMsg + "(" + mErrorCode + ")");
        if (mBindErrorCode != null) {
            switch (mBindErrorCode) {
                case FIND_AP_FAILED: {//未检测到你的家电(0100)
                    mSolutionTextView.setAutoLinkText(getString(R.string.bind_device_error_solution_0100));
                    break;
                }
                case MSC_CONFIGURE_FAILED: {//配网失败(0101)
                    // Derives the device SSID from the QR code and then the device type from that
                    // SSID. Only type "0xac" (case-insensitive) gets the 0101 solution text; any
                    // other type gets the general one.
                    if (mMSmartDeviceManager.getDeviceTypeFromSSID(mMSmartDeviceManager.getSSIDFromQRCode(mQRCode)).equalsIgnoreCase("0xac")) {
                        mSolutionTextView.setAutoLinkText(getString(R.string.bind_device_error_solution_0101));
                    } else {
                        mSolutionTextView.setAutoLinkText(getString(R.string.bind_device_error_solution_popular));
                    }
                    mErrorInfoTextView.setText(mBindErrorCode.getContent());
                    // Relabels and rewires the retry button so it calls goToConfigure, which
                    // re-runs configuration with the same router credentials instead of returning
                    // to WLAN selection.
                    mRightRetryTextView.setText(getString(R.string.bind_device_already_done));
                    mRightRetryTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//再次配置
                            goToConfigure();
                        }
                    });
                    break;
                }
                case JD_CODE_WITH_AP_DEVICE: {
                    mSolutionTextView.setAutoLinkText(getString(R.string.bind_device_error_solution_0102));
                    break;
                }
                case GET_QRCODE_FAIL: {
                    mSolutionTextView.setAutoLinkText(getString(R.string.bind_device_error_solution_0103));
                    break;
                }
                default:
                    break;
            }
        } else {//硬件返回的什么信息就直接显示
            // Without a BindErrorCode, only codes 1005, 4039 and 4047 get a dedicated solution
            // string. Any other code keeps the "message(code)" fallback.
            switch (mErrorCode) {
                case 1005: {
                    mSolutionTextView.setAutoLinkText(getString(R.string.bind_device_error_solution_1005));
                    break;
                }
                case 4039: {
                    mSolutionTextView.setAutoLinkText(getString(R.string.bind_device_error_solution_4039));
                    // For 4039 this also reveals the suggestion view. Clicking it opens a web view
                    // on a fixed help address and then closes this screen.
                    TextView tv = (TextView) findViewById(R.id.suggest_textView);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(R.string.bind_device_error_solution_4039_suggest);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ActivityBindDeviceFailed.this, ActivityWebView.class);
                            intent.putExtra("type", 11);
                            intent.putExtra("url", "http://qrcode.vendor.example/static/help-detail.html?target=device/closeApgeli");
                            intent.putExtra("title", getString(R.string.bind_device_error_solution_4039_suggest));
                            startActivity(intent);
                            handleBackPressed();
                        }
                    });
                    break;
                }
                case 4047: {
                    mSolutionTextView.setAutoLinkText(getString(R.string.bind_device_error_solution_4047));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds the extras the configure screen needs from the fields saved in dataInitialization.
     * deviceSSID is recomputed from the QR code, and mHomeId is an inherited field.
     */
    private void goToConfigure() {//跳转到配网界面
        Intent intent = new Intent(this, ActivityBindDeviceConfigure.class);
        intent.putExtra("qrCode", mQRCode);
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("routerSSID", mRouterSSID);
        intent.putExtra("deviceSSID", mMSmartDeviceManager.getSSIDFromQRCode(mQRCode));
        intent.putExtra("routerPassword", mRouterPassword);
        intent.putExtra("routerCapabilities", mRouterCapabilities);
        intent.putExtra("configType", mConfigType);
        startActivity(intent);
        handleBackPressed();
    }

    /**
     * Passes only homeId, so WLAN selection starts without the previous router data.
     */
    private void goToSelectWlan() {//跳转到WLAN设置界面
        Intent intent = new Intent(this, ActivitySettingWlan.class);
        intent.putExtra("homeId", mHomeId);
        startActivity(intent);
        handleBackPressed();
    }

    /**
     * Opens the help web view with type 9 and closes this screen right after launching it.
     */
    private void goToHelp() {
        Intent intent = new Intent(this, ActivityWebView.class);
        intent.putExtra("type", 9);
        startActivityForResult(intent, HELP_CODE);
        handleBackPressed();
    }


    /**
     * Cancel, back and every forward navigation in this class end here, and finishing is the only
     * action taken.
     */
    @Override
    protected void handleBackPressed() {
        finish();
    }
}
