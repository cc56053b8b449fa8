/*
 * Runs a device-binding sequence as a chain of asynchronous device SDK calls, while a circular
 * progress bar moves forward one slot per started call. Each SDK callback stores the next
 * BindDeviceStep in mStep and calls takeStep, so the order is GET_DEVICE_A0, then ADD_DEVICE, then
 * IDENTIFICATION only when adding reports code 4070, then ACTIVE_DEVICE. Activation success sets
 * isFinished, and the success screen opens from the end of a progress animation rather than from
 * the SDK callback. Cancel, back and a 6002 push set isStoped, which every step and both
 * navigation helpers check before acting. A seconds countdown and a prompts database are used only
 * during device-side identification.
 */
package com.branoro.ai.b2b.activitys;

import android.animation.Animator;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.utility.CaptureCapability;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PromptUtil;
import com.branoro.ai.b2b.utilitys.PromptsDataBaseHelper;
import com.branoro.ai.b2b.views.AutoLinkTextView;
import com.branoro.ai.b2b.views.CircleWaveView;
import com.branoro.ai.b2b.views.HoloCircularProgressBar;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import java.util.Map;

public class ActivityBindBroadcaseDeviceConfigure extends ActivityBindDeviceBase {

    /**
     * Request code used both when launching the scanner in goToCapture and when matching its
     * result in onActivityResult.
     */
    public static final int SCAN_CODE = 1;
    private static final String TAG = "ActivityBindBroadcaseDeviceConfigure";

    /**
     * takeStep never dispatches STOP; each of the other four values maps to one SDK call, and the
     * enum size sets the progress bar's slot count.
     */
    enum BindDeviceStep {
        STOP,
        GET_DEVICE_A0,
        ADD_DEVICE,
        IDENTIFICATION,
        ACTIVE_DEVICE,
    }

    /**
     * Device description read from the intent extras; its SSID, SN, ID, type and identification
     * settings feed every SDK call, and the GET_DEVICE_A0 step fills in deviceSubType.
     */
    private BindBroadcastDevice mBroadcastDevice;
    private String qrCode;

    /**
     * Step that the next takeStep call will run; each SDK callback writes it before calling
     * takeStep, and stopConfigure sets it to STOP.
     */
    private BindDeviceStep mStep;
    private MSmartDeviceManager mSmartDeviceManager;
    /**
     * Progress targets, one per slot, as fractions of a full circle that rise evenly to 1.0.
     */
    private float[] mAnimateValues;
    private int mTotalSteps;
    private ModelBindDeviceManager mModelBindDeviceManager;
    /**
     * Set by cancel, back or a 6002 push; once it is true no further step calls the SDK and
     * neither the success nor the failure screen opens, although callbacks already in flight still
     * run.
     */
    private boolean isStoped;
    /**
     * Index into mAnimateValues of the next animation target; it advances after each
     * startAnimation call but stops at the last slot.
     */
    private int mCurrentAnimateStep;
    /**
     * Raised when activation succeeds and consumed by the progress listener, which resets it so
     * the success screen opens only once.
     */
    private boolean isFinished;

    private CircleWaveView mCircleWaveView;

    private AutoLinkTextView mCancelButton;
    private HoloCircularProgressBar mCircularProgressBar;
    private TextView mInfoTextView;
    private TextView mTimeTextView;
    /**
     * Seconds left in device-side identification, decremented by mTimeHandler.
     */
    private int countdown_time;
    private static final int COUNTDOWN_REFRESH = 10;

    /**
     * Opened readable in dataInitialization and closed in onDestroy; used only to look up the
     * identification prompt text.
     */
    private SQLiteDatabase database;
    private static final int HELP_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_configure);
        initialize();
    }

    private void initialize() {
        viewInitialization();
        dataInitialization();
    }

    /**
     * The SDK and model managers are singletons fetched here; the database opens before any step
     * can reach the prompt lookup.
     */
    private void dataInitialization() {
        PromptsDataBaseHelper dbHelper = new PromptsDataBaseHelper(this);
        database = dbHelper.getReadableDatabase();
        mSmartDeviceManager = MSmartSDK.getInstance().getDeviceManager();
        mModelBindDeviceManager = ModelBindDeviceManager.getInstance();
        qrCode = getIntent().getStringExtra("qrCode");
        mBroadcastDevice = (BindBroadcastDevice) getIntent().getSerializableExtra("broadcastDevice");
        // When there is no QR code, identificationType is -1 and timeout is 0, the subtype query
        // is skipped and the sequence starts at ADD_DEVICE.
        if (qrCode == null && mBroadcastDevice.identificationType == -1
                && mBroadcastDevice.timeout == 0) {// 说明不是从二维码来的
            mStep = BindDeviceStep.ADD_DEVICE;
            // Five enum values minus two gives 3 slots, filled as 1/3, 2/3 and 1.0.
            mTotalSteps = BindDeviceStep.values().length - 2;
            mAnimateValues = new float[mTotalSteps];
            for (int i = 0; i < mTotalSteps; i++) {
                mAnimateValues[i] = (float) (1.0 / (float) mTotalSteps) * (i + 1);
            }
            // The handler is created on the main thread here, so takeStep runs on that thread
            // after the 3 second pause while the wave animation is already playing.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                   takeStep();
                }
             }, 3000);
        } else {
            mStep = BindDeviceStep.GET_DEVICE_A0;
            // Five values minus one gives 4 slots, filled as 0.25, 0.5, 0.75 and 1.0, so the extra
            // subtype query gets its own slot.
            mTotalSteps = BindDeviceStep.values().length - 1;
            mAnimateValues = new float[mTotalSteps];
            for (int i = 0; i < mTotalSteps; i++) {
                mAnimateValues[i] = (float) (1.0 / (float) mTotalSteps) * (i + 1);
            }
            // On this path the first step starts after 5 seconds.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    takeStep();
                }
             }, 5000);
        }
    }

    private void viewInitialization() {
        mCircleWaveView = (CircleWaveView) findViewById(R.id.circle_wave);

        // The wave animation starts before the data setup, so it plays during the initial delay.
        mCircleWaveView.start();
        mTimeTextView = (TextView) findViewById(R.id.tv_time);

        mCancelButton = (AutoLinkTextView) findViewById(R.id.cancel_button);
        mCancelButton.setAutoLinkText(getString(R.string.autolink_cancel));
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before stopping, so any SDK callback still pending finds it and
                // does nothing further.
                isStoped = true;
                stopConfigure();
                finish();
            }
        });

        mCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.circular_progress_bar);
        mCircularProgressBar.setTextVisible(true);
        mCircularProgressBar.setMarkerEnabled(false);
        mCircularProgressBar.setThumbEnabled(false);
        mCircularProgressBar.setProgressColor(getResources().getColor(R.color.menu_item_tip1_color));
        mCircularProgressBar.setProgressBackgroundColor(getResources().getColor(R.color.family_item_select_color));
        mInfoTextView = (TextView) findViewById(R.id.text_info);
        mInfoTextView.setText(getString(R.string.bind_device_process_configure));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the scanner, the help page and the login screen arrive here; USER_FOR_LOGIN
        // is an inherited constant.
        switch (requestCode) {
            case SCAN_CODE:
                if (resultCode == RESULT_OK) {
                    // The scanner can return asking for help instead of a code; the help page
                    // opens under HELP_CODE, and returning from it reopens the scanner through
                    // goToCapture.
                    if(data.getBooleanExtra("isGoToHelp", false)){
                        Intent goToHelp = new Intent(this,ActivityWebView.class);
                        goToHelp.putExtra("type", 7);
                        startActivityForResult(goToHelp, HELP_CODE);
                        return;
                    }
                    // A scanned result restarts the sequence at ADD_DEVICE with the 3-slot layout,
                    // the same as the non-QR start path.
                    qrCode = data.getStringExtra("result");
                    mStep = BindDeviceStep.ADD_DEVICE;
                    mTotalSteps = BindDeviceStep.values().length - 2;
                    mAnimateValues = new float[mTotalSteps];
                    for (int i = 0; i < mTotalSteps; i++) {
                        mAnimateValues[i] = (float) (1.0 / (float) mTotalSteps) * (i + 1);
                    }
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                           takeStep();
                        }
                     }, 3000);
                } else if (resultCode == RESULT_CANCELED){
                    HelperLog.e(TAG, "没有扫描到二维码即返回");
                    // Leaving the scanner without a code sends the user back to the appliance list
                    // and closes this screen.
                    goToSelectAppliances();
                }
                break;
            case HELP_CODE:
                goToCapture();
                break;
            case USER_FOR_LOGIN:
                HelperLog.i(TAG, "USER_FOR_LOGIN");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void catchPushMessage(ActivityMBase.DataPushObj dataPush) {
        HelperLog.i(TAG, "catchPushMessage");
        super.catchPushMessage(dataPush);
        // Status 6002 only raises isStoped; pending steps then stop quietly, and this screen is
        // not closed here.
        if (dataPush.status == 6002) {
            HelperLog.i(TAG, "catchPushMessage : STATUS_USER_LOGIN");
            isStoped = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks are dropped so they do not update the views of a destroyed
        // screen.
        mTimeHandler.removeMessages(COUNTDOWN_REFRESH);
        if(mCircularProgressBar != null) {
            HelperLog.logi(TAG, "stop animation");
            mCircularProgressBar.stopAnimation();
        }
        mModelBindDeviceManager.stopMscPacket();
        database.close();
    }

    @Override
    protected void handleBackPressed() {
        isStoped = true;
        stopConfigure();
        finish();
    }

    /**
     * Dispatches the current mStep to its SDK call; each call's success callback sets the next
     * step and re-enters here, so the whole chain runs through this method.
     */
    private void takeStep() {
        switch (mStep) {
            case GET_DEVICE_A0:
                getDeviceSubType();
                break;
            case ADD_DEVICE:
                addDeviceBySSID();
                break;

            case IDENTIFICATION:
                identification();
                break;
            case ACTIVE_DEVICE:
                activeDevice();
                break;
            default:
                // Reached for STOP after stopConfigure, where it only logs.
                HelperLog.e(TAG, "takeStep error mSetp = " + mStep);
                break;
        }
    }

    private void stopConfigure() {
        HelperLog.i(TAG, "stopConfigure, stopAnimation");
        // The outcome of the SDK stop request is only logged; the local step and animation are
        // reset whatever it reports.
        mSmartDeviceManager.stopAddDeviceBySSID(new MSmartListener() {

            @Override
            public void onError(int code, String errorMsg) {
                HelperLog.e(TAG, "Stop Add Device By SSID fail: " + errorMsg);
            }

            @Override
            public void onComplete() {
                HelperLog.i(TAG, "Stop Add Device By SSID success");
            }
        });
        mStep = BindDeviceStep.STOP;
        stopAnimate();
    }

    /**
     * 动画执行一次,进度条向前移动一步,程序结束以后动画才播放最后一步
     */
    private void startAnimation() {
        // Animates the bar to mAnimateValues[mCurrentAnimateStep] over 4000 ms and then moves the
        // index on.
        mCircularProgressBar.animate(mCircularProgressBar, new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                HelperLog.i(TAG, "startAnimation, current step = "
                        + String.valueOf(mStep));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                HelperLog.logi(TAG, "onAnimationEnd : " + mCircularProgressBar.getMarkerProgress());
                // Because the flag is reset here, the first animation to end after activation
                // succeeds opens the success screen, and only once.
                if (isFinished) {
                    HelperLog.logi(TAG, "当前步骤：完成所有步骤 ");
                    isFinished = false;
                    goToBindSuccess();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        }, mAnimateValues[mCurrentAnimateStep], 4000);
        // Stops at the last slot instead of running past the array: with 3 slots the index goes 0,
        // 1, 2, 2, so extra calls re-target 1.0.
        mCurrentAnimateStep = (mCurrentAnimateStep+1 >= mTotalSteps) ? (mCurrentAnimateStep) : ++mCurrentAnimateStep;
    }

    private void getDeviceSubType() {
        HelperLog.logi(TAG, "当前步骤：获取设备子类型");
        if(!isStoped){
            // The animation starts before the SDK call, so the bar moves while the query runs.
            startAnimation();
            mSmartDeviceManager.getDeviceSubType(mBroadcastDevice.deviceSSID,
                    new MSmartMapListener() {

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            HelperLog.loge(TAG, "获取设备子类型失败: " + errorMsg);
                            goToBindFailed(errorCode, errorMsg);
                        }

                        @Override
                        public void onComplete(Map<String, Object> dataMap) {
                            HelperLog.logi(TAG, "获取设备子类型成功");
                            // The subtype is stored for the later prompt lookup in identification;
                            // the map value is cast to Short, so it must be present with that
                            // type.
                            mBroadcastDevice.deviceSubType = (Short) dataMap.get("deviceSubType");
                            mStep = BindDeviceStep.ADD_DEVICE;
                            takeStep();
                        }
                    });
        }

    }

    private void addDeviceBySSID() {
        HelperLog.logi(TAG, "当前步骤：通过SSID添加设备到本地数据库");
        if(!isStoped){
            startAnimation();
            mSmartDeviceManager.addDeviceBySSID(mBroadcastDevice.deviceSSID,
                    new MSmartMapListener() {

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            HelperLog.loge(TAG, "通过SSID添加设备到本地数据库失败: " + errorMsg);
                            // Error 4070 is handled as a request for identification: the bar moves
                            // on a slot and the sequence goes to IDENTIFICATION instead of
                            // failing.
                            if (errorCode == 4070) {
                                HelperLog.i(TAG, "need indentification");
                                startAnimation();
                                mStep = BindDeviceStep.IDENTIFICATION;
                                takeStep();
                            } else {
                                goToBindFailed(errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onComplete(Map<String, Object> dataMap) {
                            HelperLog.logi(TAG, "通过SSID添加设备到本地数据库成功");
                            // On success identification is skipped; the next step starts before
                            // the bar advances.
                            mStep = BindDeviceStep.ACTIVE_DEVICE;
                            takeStep();
                            startAnimation();
                        }
                    });
        }

    }

    private void identification() {
        HelperLog.logi(TAG, "当前步骤：鉴权");
        if(!isStoped){
            // identificationType picks the method: 6105 waits for the device, using a timeout in
            // minutes and status notices, and 6106 asks the SDK directly; any other value makes no
            // call and leaves the sequence where it is.
            if (mBroadcastDevice.identificationType == 6105) {
                HelperLog.logi(TAG, "鉴权 : 设备主动鉴权");
                startAnimation();
                mSmartDeviceManager.identifyByDevice(mBroadcastDevice.timeout,mBroadcastDevice.SN, new MSmartMapListener() {

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.loge(TAG, "设备主动鉴权失败: " + errorMsg);
                        // Both outcomes cancel the countdown, including its pending tick.
                        mTimeHandler.removeCallbacksAndMessages(null);
                        goToBindFailed(errorCode, errorMsg);
                    }

                    @Override
                    public void onComplete(Map<String, Object> dataMap) {
                        HelperLog.logi(TAG, "设备主动鉴权成功");
                        mTimeHandler.removeCallbacksAndMessages(null);
                        mStep = BindDeviceStep.ACTIVE_DEVICE;
                        takeStep();
                    }
                }, new MSmartStatusNotifyListener() {

                    @Override
                    public void onNotify(int notifyCode, Map<String, Object> dataMap) {
                        // step 2: the device has started identifying, start the countdown (not
                        // once onDestroy has closed the prompts database)
                        if (((Integer) dataMap.get("currentStep")).intValue() == 2 && database.isOpen()) {
                            HelperLog.i(TAG, "设备主动鉴权开始计时");
                            // The timeout is in minutes: for timeout 2 the countdown starts at
                            // 120, and the first tick after 500 ms shows 119.
                            countdown_time = mBroadcastDevice.timeout * 60;
                            mTimeHandler.sendEmptyMessageDelayed(COUNTDOWN_REFRESH, 500);
                            // The prompt is looked up by device type and subtype, with the subtype
                            // narrowed to a byte.
                            mInfoTextView.setText(PromptUtil.getPrompt(database, mBroadcastDevice.deviceType, (byte) mBroadcastDevice.deviceSubType, getApplicationContext()));
                            mTimeTextView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else if (mBroadcastDevice.identificationType == 6106) {
                HelperLog.logi(TAG, "鉴权 : 通过SDK鉴权");
                startAnimation();
                mSmartDeviceManager.identifyBySDK(mBroadcastDevice.SN, new MSmartMapListener() {

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.loge(TAG, "通过SDK鉴权失败: " + errorMsg);
                        goToBindFailed(errorCode, errorMsg);
                    }

                    @Override
                    public void onComplete(Map<String, Object> dataMap) {
                        HelperLog.logi(TAG, "通过SDK鉴权成功");
                        mStep = BindDeviceStep.ACTIVE_DEVICE;
                        takeStep();
                    }
                });
            }
        }

    }

    private void activeDevice() {
        HelperLog.logi(TAG, "当前步骤：激活设备");
        if(!isStoped){
            HelperLog.i(TAG, "通过设备SN激活");
            // Activation has no animation before the call; the bar advances only after success.
            mSmartDeviceManager.activeDeviceBySN(
                    mBroadcastDevice.SN, new MSmartListener() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            HelperLog.loge(TAG, "通过设备SN激活失败： " + errorMsg);
                            // On failure the error is shown, the device is deleted by its ID and
                            // the failure screen opens; deleteDevice runs asynchronously, so its
                            // result can arrive after this screen has closed.
                            showErrorMsg(errorCode, errorMsg, false);
                            deleteDevice();
                            goToBindFailed(errorCode, errorMsg);
                        }

                        @Override
                        public void onComplete() {
                            HelperLog.i(TAG, "通过设备SN激活成功");
                            startAnimation();
                            // Success here does not navigate; the flag is read when a progress
                            // animation ends.
                            isFinished = true;
                            sendAddBroadcastToMain();

                        }

                    });
        }
    }



    /**
     * Tells other screens about the new device: it bumps the app's device count by one and
     * broadcasts type 16 with the device fields and the currently selected home ID.
     */
    private void sendAddBroadcastToMain(){
        HelperLog.i(TAG, "发送广播到主界面, mBroadcastDevice: " + mBroadcastDevice.toString());
        AppDataSize.getInstanse().addDeviceSize(1);
        Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
        intent.putExtra("type", 16);
        intent.putExtra("deviceType", mBroadcastDevice.deviceType);
        intent.putExtra("deviceID", mBroadcastDevice.deviceID);
        intent.putExtra("deviceName", mBroadcastDevice.deviceName);
        intent.putExtra("home_id", MainApplication.getSelectedHomeId());
        sendBroadcast(intent);
    }

    /**
     * Used only to undo the device entry after activation fails; a delete error is shown but does
     * not change navigation.
     */
    private void deleteDevice() {
        HelperLog.logi(TAG, "当前步骤：删除设备");
        mSmartDeviceManager.deleteDevice(mBroadcastDevice.deviceID, new MSmartListener() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.loge(TAG, "删除家电失败: " + errorMsg);
                showErrorMsg(errorCode, errorMsg, false);
            }

            @Override
            public void onComplete() {
                HelperLog.loge(TAG, "成功删除家电: " + mBroadcastDevice.toString());
            }
        });
    }

    /**
     * Part of stopConfigure; clears the progress bar's animation once the sequence is cancelled.
     */
    private void stopAnimate() {
        mCircularProgressBar.clearAnimation();
    }

    private void goToCapture() {
        HelperLog.logi(TAG, "跳转到扫码界面");
        // CLEAR_TOP and onlyGetQRCode are passed along with the device SSID, and the scanner's
        // result comes back to onActivityResult under SCAN_CODE.
        Intent intent = new Intent(this, ActivityBindCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("onlyGetQRCode", true);
        intent.putExtra("deviceSSID", mBroadcastDevice.deviceSSID);
        CaptureCapability.startCaptureActivity(this, SCAN_CODE, intent);
    }

    private void goToSelectAppliances() {
        Intent selectAppliances = new Intent(this, ActivityBindDeviceSelectAppliances.class);
        startActivity(selectAppliances);
        finish();
    }

    private void goToBindFailed(int errorCode, String errorMsg) {
        HelperLog.e(TAG, "跳转到失败界面");
        // Skipped once the user has stopped the sequence, so a late error from a cancelled call
        // opens no failure screen; otherwise it delegates to the inherited Context-based overload
        // and closes this screen.
        if (!isStoped) {
            goToBindFailed(getApplicationContext(), errorCode, errorMsg);
            finish();
        }
    }

    private void goToBindSuccess() {
        HelperLog.logi(TAG, "跳转到绑定成功界面");
        // Uses the same isStoped guard; the success screen receives the device's name, ID, SN and
        // type.
        if (!isStoped) {
            Intent intent = new Intent(this, ActivityBindDeviceSuccess.class);
            intent.putExtra("deviceName", mBroadcastDevice.deviceName);
            intent.putExtra("deviceId", mBroadcastDevice.deviceID);
            intent.putExtra("deviceSN", mBroadcastDevice.SN);
            intent.putExtra("deviceType", mBroadcastDevice.deviceType);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Counts down once per second; when the value reaches 0, no further tick is queued and the
     * text keeps showing 1.
     */
    private Handler mTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case COUNTDOWN_REFRESH:
                    // The decrement comes before the check, so a countdown of 1 ends without
                    // showing 0.
                    countdown_time--;
                    if (countdown_time > 0) {
                        mTimeHandler.sendEmptyMessageDelayed(COUNTDOWN_REFRESH, 1000);
                        mTimeTextView.setText(String.format(getString(R.string.bind_device_downtime_string), countdown_time + ""));
                    }
                    break;

                default:
                    break;
            }
        }

    };
}
