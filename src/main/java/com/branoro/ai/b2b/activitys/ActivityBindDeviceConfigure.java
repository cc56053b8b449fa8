/*
 * Runs one device's network setup and binding as an Android screen. Three seconds after creation a
 * step machine (mStep, dispatched by takeStep) configures the device onto the router in one of
 * three modes chosen by the configType extra, then may fetch the subtype, authenticate and
 * activate the device by serial number. Every SDK call is asynchronous: each success listener sets
 * the next mStep and calls takeStep again, and each error listener opens the failure page. A
 * circular progress bar moves one precomputed segment per startAnimation call, using the
 * mAnimateValues and mAnimateDuration arrays that each mode rebuilds. An animation that ends after
 * activation has set isFinished opens the success page. Once isStoped is set by cancel, back or a
 * push message, the step methods and navigation helpers return without acting.
 */
package com.branoro.ai.b2b.activitys;

import android.animation.Animator;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.BindErrorCode;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PromptUtil;
import com.branoro.ai.b2b.utilitys.PromptsDataBaseHelper;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.utilitys.Utils;
import com.branoro.ai.b2b.views.AutoLinkTextView;
import com.branoro.ai.b2b.views.CircleWaveView;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.HoloCircularProgressBar;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import java.util.Map;

/**
 * 配置设备
 */
public class ActivityBindDeviceConfigure extends ActivityBindDeviceBase {

    /**
     * 配网方式：美的AP
     */
    public static final int CONFIG_MIDEA = 0;
    /**
     * 配网方式：京东
     */
    public static final int CONFIG_JD = 1;
    /**
     * 配置方式：快连
     */
    public static final int CONFIG_MSC = 2;
    /**
     * 配置方式 数组
     */
    public static final String[] CONFIG_MODE_STRING = new String[]{
            "[AP]", "[京东]", "[快连]"
    };
    private static final String TAG = "ActivityBindDeviceConfigure";
    /**
     * Message code for mTimeHandler; each such message lowers countdown_time by one and
     * reschedules itself a second later while the value stays positive.
     */
    private static final int COUNTDOWN_REFRESH = 10;
    /**
     * Request codes for ActivityBindDeviceConnectAp. onActivityResult continues with
     * configDeviceToWifi for the appliance AP and with addDeviceBySSID for the router, and
     * finishes on any other result code.
     */
    protected static final int REQUEST_CODE_CONNECT_APPLIANCE_AP = 1;
    protected static final int REQUEST_CODE_CONNECT_ROUTER = 2;
    /**
     * Device description built by initBroadcastDevice from an SDK result map; the subtype,
     * identification and activation steps read its SN, type, subtype, timeout and
     * identificationType, so it must be set before any of them run.
     */
    private BindBroadcastDevice mBroadcastDevice;
    /**
     * Current step of the state machine. Listeners set it before calling takeStep, and
     * stopConfigure sets STOP, which takeStep only logs.
     */
    private BindDeviceStep mStep;
    private MSmartDeviceManager mSmartDeviceManager;
    private ModelBindDeviceManager mModelBindDeviceManager;
    /**
     * Router settings taken from the intent extras; they are passed unchanged to every
     * configuration call and to the MSC failure page.
     */
    private String mRouterSSID;
    private String mRouterPassword;
    private String mRouterCapabilities;
    /**
     * Starts as the deviceSSID extra; configDeviceToWifi replaces it with the SSID the phone is
     * connected to at that moment.
     */
    private String mDeviceSSID;
    private String mQrCode;
    /**
     * One of the CONFIG_ constants, or -1 when the extra is absent; -1 matches no case, so
     * startConfigure and stopConfigure then do nothing.
     */
    private int mConfigType;
    private CircleWaveView mCircleWaveView;
    private HoloCircularProgressBar mCircularProgressBar;
    private TextView mTimeTextView;
    private TextView mInfoTextView;
    private AutoLinkTextView mCancelButton;
    /**
     * Index of the next progress segment; startAnimation advances it but holds it at the last
     * index, so extra calls animate to the final value again.
     */
    private int mCurrentAnimateStep;
    /**
     * Parallel arrays: the duration in milliseconds of each segment and the cumulative progress,
     * from 0 to 1, that the bar reaches at its end.
     */
    private int[] mAnimateDuration;
    private float[] mAnimateValues;
    /**
     * Segment index where the SDK-driven segments begin in configDeviceToWifi; segments before it
     * keep their preset values.
     */
    private int mLastAutoStep = 0;
    /**
     * The current and total SDK steps are copied from each status notification; slkStepCount
     * counts the notifications received so finishLostStep can play segments for those that never
     * arrived.
     */
    private int slkCurrentStep;
    private int slkTotalStep;
    private int slkStepCount;
    /**
     * Reference time for SSID polling; the handler measures its 10 second and 90 second thresholds
     * from this value.
     */
    private long mStartCheckSSIDTime = 0;
    /**
     * Created only in MSC mode; it is cancelled when the MSC listener reports completion or error,
     * and in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Time budget of 60 000 ms for MSC sending; when it runs out, sending stops and the failure
     * page opens.
     */
    private int MSC_SEND_DURATION = 60 * 1000;
    /**
     * Once true, the step methods and every goToBindSuccess and goToBindFailed overload return
     * without acting.
     */
    private boolean isStoped;
    /**
     * Set when activation succeeds. The next animation end clears it and opens the success page,
     * so that page is opened once.
     */
    private boolean isFinished;
    /**
     * Readable prompts database opened in dataInitialization and closed in onDestroy;
     * identifyByDevice checks isOpen before reading it.
     */
    private SQLiteDatabase database;
    private int countdown_time;//设备同意绑定的时间
    private String slkStepDescription;
    private Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNTDOWN_REFRESH:
                    // Decrements before it checks. With countdown_time at 120, the first message
                    // shows 119, and once the value reaches 0 nothing is rescheduled, so the last
                    // text shown is 1.
                    if (--countdown_time > 0) {
                        mTimeHandler.sendEmptyMessageDelayed(COUNTDOWN_REFRESH, 1000);
                        mTimeTextView.setText(String.format(getString(R.string.bind_device_downtime_string), countdown_time + ""));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * SDK step that configDeviceToWifi last animated for; a repeated notification with the same
     * step does not move the bar again.
     */
    int lastSlkCurrentStep = -1;
    /**
     * Message code for the SSID polling loop run by handler.
     */
    public static final int HANDLER_CHECK_SSID = 1;
    /**
     * True between onResume and onPause; the polling loop acts only while the screen is visible.
     */
    boolean isShow = false;
    /**
     * Router-connection alert currently shown, or null. While it is non-null each poll only
     * reschedules itself.
     */
    CommonDialog dialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HelperLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_configure);
        initialize();
        // takeStep runs three seconds after initialize. When CONFIG_MIDEA and
        // Utils.isRaise6AndroidSystem() are both true, dataInitialization has already opened the
        // connect-AP page and startConfigure does nothing, so in that case configuration resumes
        // from onActivityResult.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                takeStep();
            }
        }, 3 * 1000);
        ActivityBindDeviceSuccess.startConfigTime = System.currentTimeMillis();
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Polls the phone's SSID once a second. While the screen is visible, not finishing and
            // showing no dialog: a match with mRouterSSID runs addDeviceBySSID and ends polling;
            // more than 90 s since mStartCheckSSIDTime opens the failure page with 4047 and ends
            // polling; more than 10 s shows the alert. Every other case schedules the next poll.
            if (msg.what == HANDLER_CHECK_SSID) {
                String ssid = MSmartSDK.getInstance().getDeviceManager().getCurrentSSID();
                HelperLog.i(TAG,"checkSSID ssid="+ssid);
                if (isShow && !isFinishing() && dialog==null) {
                    HelperLog.i(TAG,"checkSSID isShow");
                    // mRouterSSID is the receiver of equals, so a null current SSID simply fails
                    // to match.
                    if (mRouterSSID.equals(ssid)) {
                        addDeviceBySSID();
                        return;
                    }
                    // Checked before the 10 s branch. Example: polling starts at 0 s and the alert
                    // appears on the poll after 10 s; if the dialog has been closed, the first
                    // poll after 90 s opens the failure page.
                    if (System.currentTimeMillis() - mStartCheckSSIDTime > 90 * 1000) { // 90秒
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        goToBindFailed(4047, "");
                        return;
                    }
                    if (System.currentTimeMillis() - mStartCheckSSIDTime > 10 * 1000 && dialog == null) { // 10秒
                        dialog = UiUtils.showAlertTips(ActivityBindDeviceConfigure.this,
                                        getString(R.string.connectap_router_title),
                                        getString(R.string.connectap_router_desctipt, mRouterSSID, mRouterSSID),
                                        getString(R.string.goto_setting),
                                        getString(R.string.back),
                                        1, new CommonDialog.DialogCallback() {
                                    @Override
                                    public void onDialogCallback(boolean bConfirm, boolean bNottip, int nPosition) {
                                        // Both buttons clear dialog, so if the SSID still does not
                                        // match, the next poll shows the alert again.
                                        if (bConfirm) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                        dialog = null;
                                    }
                                });
                    }
                }
                // Reached in every case that did not return above, including while paused, so
                // polling outlives a visit to the Wi-Fi settings; onDestroy removes the pending
                // message.
                sendEmptyMessageDelayed(msg.what, 1000);
            }
        }
    };

    /**
     * 初始化
     */
    private void initialize() {
        dataInitialization();
        viewInitialization();
    }

    /**
     * 初始化数据
     */
    private void dataInitialization() {
        // Reads all setup parameters from the launching intent; missing strings stay null and a
        // missing configType becomes -1.
        mSmartDeviceManager = MSmartSDK.getInstance().getDeviceManager();
        mModelBindDeviceManager = ModelBindDeviceManager.getInstance();
        mRouterSSID = getIntent().getStringExtra("routerSSID");
        mRouterPassword = getIntent().getStringExtra("routerPassword");
        mRouterCapabilities = getIntent().getStringExtra("routerCapabilities");
        mDeviceSSID = getIntent().getStringExtra("deviceSSID");
        mConfigType = getIntent().getIntExtra("configType", -1);
        // In this mode the user is first sent to join the device AP; the result comes back to
        // onActivityResult under REQUEST_CODE_CONNECT_APPLIANCE_AP.
        if (Utils.isRaise6AndroidSystem() && mConfigType == CONFIG_MIDEA) {
            gotoConnectAP(mDeviceSSID, getString(R.string.connectap_appliance_title), REQUEST_CODE_CONNECT_APPLIANCE_AP);
        }
        mQrCode = getIntent().getStringExtra("qrCode");
        mStep = BindDeviceStep.CONFIGURE_DEVICE;
        // The database stays open for the life of the activity, for the device prompt shown in
        // identifyByDevice.
        PromptsDataBaseHelper mDatabaseHelper = new PromptsDataBaseHelper(this);
        database = mDatabaseHelper.getReadableDatabase();
    }

    /**
     * 初始化视图
     */
    private void viewInitialization() {
        mCircleWaveView = (CircleWaveView) findViewById(R.id.circle_wave);
        mCircleWaveView.start();
        mTimeTextView = (TextView) findViewById(R.id.tv_time);
        mCancelButton = (AutoLinkTextView) findViewById(R.id.cancel_button);
        mCancelButton.setAutoLinkText(getString(R.string.autolink_cancel));
        // The stop listeners in stopConfigure call goToBindFailed on error; because isStoped is
        // set first, those calls return without opening the failure page.
        mCancelButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStoped = true;
                stopConfigure();
                ActivityBindDeviceConfigure.this.finish();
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
    protected void handleBackPressed() {
        HelperLog.i(TAG, "Handle Back Pressed");
        // Like the cancel link, isStoped is set first so that callbacks still pending open neither
        // the failed nor the success page.
        isStoped = true;
        stopConfigure();
        ActivityBindDeviceConfigure.this.finish();
    }

    @Override
    protected void onDestroy() {
        HelperLog.i(TAG, "onDestroy");
        super.onDestroy();
        // Removes both handler loops and the MSC timer so that none of them calls back into the
        // destroyed activity; closing the database here is what the isOpen check in
        // identifyByDevice depends on.
        mTimeHandler.removeMessages(COUNTDOWN_REFRESH);
        handler.removeMessages(HANDLER_CHECK_SSID);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (database != null) {
            database.close();
        }
        if (mCircularProgressBar != null) {
            HelperLog.logi(TAG, "stop animation");
            mCircularProgressBar.stopAnimation();
        }
        // Called on every destroy, whatever the configuration mode.
        mModelBindDeviceManager.stopMscPacket();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HelperLog.logi(TAG, "onActivityResult", "requestCode = " + requestCode + " resultCode = " + resultCode);
        // Any result other than RESULT_OK from a connect-AP page finishes the screen, and finish
        // records the failure event. USER_FOR_LOGIN is an inherited request code and always
        // finishes.
        switch (requestCode) {
            case REQUEST_CODE_CONNECT_APPLIANCE_AP: // 连接设备AP完毕
                if (resultCode == RESULT_OK) {
                    configDeviceToWifi();
                } else {
                    ActivityBindDeviceConfigure.this.finish();
                }
                break;
            case REQUEST_CODE_CONNECT_ROUTER:
                if (resultCode == RESULT_OK) {
                    addDeviceBySSID();
                } else {
                    ActivityBindDeviceConfigure.this.finish();
                }
                break;
            case USER_FOR_LOGIN:
                HelperLog.i(TAG, "USER_FOR_LOGIN");
                ActivityBindDeviceConfigure.this.finish();
                break;
        }
    }

    @Override
    public void catchPushMessage(ActivityMBase.DataPushObj dataPush) {
        HelperLog.i(TAG, "catchPushMessage");
        super.catchPushMessage(dataPush);
        // Status 6002 only sets isStoped. The screen stays open, but pending steps and navigation
        // no longer act.
        if (dataPush.status == 6002) {
            HelperLog.i(TAG, "catchPushMessage : STATUS_USER_LOGIN");
            isStoped = true;
        }
    }

    /**
     * 绑定设备的步骤
     */
    private void takeStep() {
        // Dispatches on mStep. The order that results is CONFIGURE_DEVICE, then GET_DEVICE_SUBTYPE
        // (CONFIG_JD and CONFIG_MSC only), then IDENTIFICATION (skipped for CONFIG_MSC), then
        // ACTIVE_DEVICE. STOP falls to the default branch.
        HelperLog.d(TAG, "takeStep mSetp = " + mStep);

        switch (mStep) {
            case CONFIGURE_DEVICE: // 配置设备
                startConfigure();
                break;
            case GET_DEVICE_SUBTYPE: // 获取设备子类信息
                getDeviceSubtype();
                break;
            case IDENTIFICATION: // 设备鉴权
                identification();
                break;
            case ACTIVE_DEVICE: // 激活设备
                activeDevice();
                break;
            default:
                HelperLog.loge(TAG, "takeStep error mSetp = " + mStep);
                break;
        }
    }

    /**
     * 开始配置 CONFIGURE_DEVICE
     */
    private void startConfigure() {
        HelperLog.logi(TAG, "Start Configure");
        if (isStoped) {
            return;
        }

        switch (mConfigType) { // 配置设备方式
            case CONFIG_MIDEA:
                // When this check is true, the mode's configuration starts instead from
                // onActivityResult through configDeviceToWifi, once the user has joined the device
                // AP.
                if (!Utils.isRaise6AndroidSystem()) { // 6.0以上需要先连接上设备AP
                    startConfigureDeviceToDirectAP();
                }
                break;
            case CONFIG_JD:
                startConfigureJDDevice();
                break;
            case CONFIG_MSC:
                startSendMSC();
                break;
            default:
                break;
        }
    }

    /**
     * 停止配置 CONFIGURE_DEVICE
     */
    private void stopConfigure() {
        HelperLog.logi(TAG, "Stop Configure");
        // STOP is set before stopping, so any later takeStep call only logs; an unknown or -1
        // config type stops nothing.
        mStep = BindDeviceStep.STOP;
        switch (mConfigType) { // 配置设备方式
            case CONFIG_MIDEA: // AP方式
                stopConfigureDeviceToDirectAP();
                break;
            case CONFIG_JD: // 京东
                stopConfigureJDDevice();
                break;
            case CONFIG_MSC: // 快连
                stopSendMSC();
                break;
            default:
                break;
        }
    }

    /**
     * 进度条动画
     */
    private void startAnimation() {
        // Animates the bar to the value at the current index over the matching duration, then
        // moves the index forward, holding it at the last index. Example with values {0.4, 1} and
        // durations {20000, 50000}: the first call goes to 0.4 over 20 s and every later call goes
        // to 1 over 50 s. Both arrays must be set before the first call.
        HelperLog.i(TAG, "startAnimation -------------------------------------------------------------" + "step=" + mCurrentAnimateStep);
        mCircularProgressBar.animate(mCircularProgressBar, new Animator.AnimatorListener() { // Animation

            @Override
            public void onAnimationStart(final Animator animation) {
                HelperLog.i(TAG, "startAnimation, current step = " + mStep);

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Checked when whichever animation ends next, and cleared so that goToBindSuccess
                // runs once.
                if (isFinished) {
                    HelperLog.logi(TAG, "当前步骤：" + "完成所有步骤");
                    isFinished = false;
                    goToBindSuccess();
                }
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                HelperLog.i(TAG, "startAnimation -------------------------------------------------------------" + "CANCEL step=" + mCurrentAnimateStep);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
                HelperLog.i(TAG, "startAnimation -------------------------------------------------------------" + "onAnimationRepeat step=" + mCurrentAnimateStep);
            }
        }, mAnimateValues[mCurrentAnimateStep], mAnimateDuration[mCurrentAnimateStep]);
        HelperLog.i(TAG, "step=" + mCurrentAnimateStep + "goto progress=" + mAnimateValues[mCurrentAnimateStep] + " in time " + mAnimateDuration[mCurrentAnimateStep] + "ms");
        mCurrentAnimateStep = mCurrentAnimateStep + 1 >= mAnimateDuration.length ? mCurrentAnimateStep : mCurrentAnimateStep + 1;
        HelperLog.i("mLastAutoStep====", "startAnimation=" + mLastAutoStep);
    }

    /**
     * 停止动画
     */
    private void stopAnimate() {
        mCircularProgressBar.clearAnimation();
    }

    /**
     * 开始配网通过直连AP的方式
     */
    private void startConfigureDeviceToDirectAP() {
        HelperLog.i(TAG, "开始配网美的AP设备 " + mRouterSSID + "  mRouterCapabilities  " + mRouterCapabilities + " mDeviceSSID " + mDeviceSSID);
        mSmartDeviceManager.startConfigureDeviceToDirectAP(mRouterSSID, mRouterPassword, mRouterCapabilities, mDeviceSSID, new MSmartMapListener() { // 配网监听

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Error 4043 opens the connect-appliance-AP page when the last SDK step was 2 and
                // starts SSID polling otherwise; every other code opens the failure page.
                HelperLog.e(TAG, "配网美的AP设备失败：" + errorCode + "->" + errorMsg + "  slkStepCount=" + slkStepCount);
                // 判断错误码
                if (errorCode == 4043 && slkCurrentStep == 2) {
                    //失败跳转到到连接设备AP界面
                    gotoConnectAP(mDeviceSSID, getString(R.string.connectap_appliance_title), REQUEST_CODE_CONNECT_APPLIANCE_AP);
                } else if (errorCode == 4043) {
                    startCheckSSID();
                } else {
                    // 页面都跳转失败页面
                    goToBindFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onComplete(Map<String, Object> deviceMap) {
                HelperLog.logi(TAG, "配网美的AP设备成功");
                // finishLostStep plays the segments for missed notifications before the device is
                // built. The device then goes straight to ACTIVE_DEVICE, skipping the subtype and
                // identification steps.
                finishLostStep();
                initBroadcastDevice(deviceMap);
                mStep = BindDeviceStep.ACTIVE_DEVICE;
                takeStep();
            }

        }, new MSmartStatusNotifyListener() {

            @Override
            public void onNotify(int code, Map<String, Object> paramMap) {
                // The map must hold Integer values under totalStep and currentStep; the casts
                // unbox them.
                slkTotalStep = (int) paramMap.get("totalStep");
                slkCurrentStep = (int) paramMap.get("currentStep");
                slkStepDescription = (String) paramMap.get("description");
                slkStepCount++;

                HelperLog.logi(TAG, "startConfigureDeviceToDirectAP totalStep: " + slkTotalStep + " currentStep: " + slkCurrentStep + " description: " + slkStepDescription);

                // On SDK step 1 the arrays are rebuilt as slkTotalStep + 1 segments of 3 s each,
                // with cumulative values. Example: a totalStep of 3 gives four segments with
                // values 0.25, 0.5, 0.75 and 1.0.
                if (slkCurrentStep == 1) {
                    mAnimateDuration = new int[slkTotalStep + 1];
                    for (int i = 0; i < mAnimateDuration.length; i++) {
                        mAnimateDuration[i] = 3 * 1000;
                    }
                    mAnimateValues = new float[mAnimateDuration.length];
                    int durationSum = 0;
                    int tempSum = 0;
                    for (int i = 0; i < mAnimateDuration.length; i++) {
                        durationSum += mAnimateDuration[i];
                    }
                    for (int i = 0; i < mAnimateDuration.length; i++) {
                        tempSum += mAnimateDuration[i];
                        mAnimateValues[i] = (float) tempSum / (float) durationSum;
                    }
                    HelperLog.i(TAG, " ----------------------------------------------------");
                    HelperLog.i(TAG, "startConfigureDeviceToDirectAP totalStep:" + mAnimateDuration.length + "  slkstep:" + slkTotalStep);
                    for (int i = 0; i < mAnimateDuration.length; i++) {
                        HelperLog.i(TAG, "mAnimateDuration[" + i + "]=" + mAnimateDuration[i] + "   mAnimateValues[" + i + "]" + mAnimateValues[i]);
                    }
                    HelperLog.i(TAG, " ----------------------------------------------------");
                }
                // Every notification, including a repeated step, advances the bar one segment.
                startAnimation();
            }
        });
    }

    /**
     * 配置设备到WIFI
     */
    private void configDeviceToWifi() {
        // The phone's current SSID becomes the device SSID. Before any SDK notification arrives
        // the bar gets two preset segments, 0.4 over 20 s and then 1 over 50 s, and the first
        // starts at once.
        mDeviceSSID = MSmartSDK.getInstance().getDeviceManager().getCurrentSSID();
        HelperLog.i(TAG, "开始配网美的AP设备到Wifi");
        mCurrentAnimateStep = 0;
        mAnimateDuration = new int[]{20 * 1000, 50 * 1000};
        mAnimateValues = new float[]{0.4f, 1f};
        startAnimation();
        mSmartDeviceManager.configureDeviceToWifi(mRouterSSID, mRouterPassword, mRouterCapabilities, mDeviceSSID, new MSmartMapListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG, "配网美的AP设备到Wifi失败：" + errorCode + "->" + errorMsg);
                // 页面都跳转失败页面
                goToBindFailed(errorCode, errorMsg);
            }

            @Override
            public void onComplete(Map<String, Object> deviceMap) {
                HelperLog.i(TAG, "配网美的AP设备到Wifi成功");
                // On success, polling waits until the phone is back on mRouterSSID before
                // addDeviceBySSID runs.
                startCheckSSID();
            }
        }, new MSmartStatusNotifyListener() {

            @Override
            public void onNotify(int code, Map<String, Object> paramMap) {
                slkTotalStep = (int) paramMap.get("totalStep");
                slkCurrentStep = (int) paramMap.get("currentStep");
                slkStepDescription = (String) paramMap.get("description");
                slkStepCount++;
                HelperLog.logi(TAG, "configDeviceToWifi totalStep: " + slkTotalStep + " currentStep: " + slkCurrentStep + " description: " + slkStepDescription);
                // On step 1, every segment from mLastAutoStep onward is replaced by slkTotalStep +
                // 1 segments of 3 s that share the remaining progress evenly, and earlier values
                // are kept. Example: the preset call left the index at 1, so mLastAutoStep is 1;
                // with a totalStep of 3 the arrays get length 5, index 0 keeps 0.4, and indices 1
                // to 4 become 0.55, 0.7, 0.85 and 1.
                if (slkCurrentStep == 1) {
                    mLastAutoStep = mCurrentAnimateStep;
                    HelperLog.i("mLastAutoStep====", "configDeviceToWifi.notify=" + mLastAutoStep);
                    mAnimateDuration = new int[mLastAutoStep + slkTotalStep + 1];
                    for (int i = mLastAutoStep; i < mAnimateDuration.length; i++) {
                        mAnimateDuration[i] = 3 * 1000;
                    }
                    float temp[] = new float[mAnimateDuration.length];
                    for (int i = 0; i < mLastAutoStep; i++) {
                        temp[i] = mAnimateValues[i];
                    }
                    mAnimateValues = temp;

                    int durationSum = 0;
                    int tempSum = 0;
                    for (int i = mLastAutoStep; i < mAnimateDuration.length; i++) {
                        durationSum += mAnimateDuration[i];
                    }
                    for (int i = mLastAutoStep; i < mAnimateDuration.length; i++) {
                        tempSum += mAnimateDuration[i];
                        // The float difference is multiplied by tempSum before dividing by
                        // durationSum, so the whole expression is computed in float.
                        mAnimateValues[i] = mAnimateValues[mLastAutoStep - 1] + (1 - mAnimateValues[mLastAutoStep - 1]) * tempSum / durationSum;
                    }
                    // Sets the last value to exactly 1 so that float rounding cannot leave the bar
                    // short of full.
                    mAnimateValues[mAnimateValues.length - 1] = 1;

                    HelperLog.i(TAG, " ----------------------------------------------------");
                    HelperLog.i(TAG, "configDeviceToWifi totalStep:" + mAnimateDuration.length + "  slkstep:" + slkTotalStep);
                    for (int i = 0; i < mAnimateDuration.length; i++) {
                        HelperLog.i(TAG, "mAnimateDuration[" + i + "]=" + mAnimateDuration[i] + "   mAnimateValues[" + i + "]" + mAnimateValues[i]);
                    }
                    HelperLog.i(TAG, " ----------------------------------------------------");
                }
                // Only a change in SDK step moves the bar; because lastSlkCurrentStep starts at
                // -1, the first notification always does.
                if (lastSlkCurrentStep != slkCurrentStep) {
                    lastSlkCurrentStep = slkCurrentStep;
                    startAnimation();
                }
            }
        });
    }


    //开始轮询检查当前连接的SSID
    private void startCheckSSID() {
        // Resets the reference time for the 10 s and 90 s thresholds and sends the first poll at
        // once.
        mStartCheckSSIDTime = System.currentTimeMillis();
        handler.sendEmptyMessage(HANDLER_CHECK_SSID);
    }
    //跳转到连接AP界面
    private void gotoConnectAP(String SSID, String title, int requestcode) {
        // The outcome arrives in onActivityResult under requestcode.
        Intent intent = new Intent(ActivityBindDeviceConfigure.this, ActivityBindDeviceConnectAp.class);
        intent.putExtra("SSID", SSID);
        intent.putExtra("title", title);
        startActivityForResult(intent, requestcode);
    }

    /**
     * SDK通过WiFi绑定设备
     */
    private void addDeviceBySSID() {
        // Runs once the phone is back on the router. On success the device goes straight to
        // ACTIVE_DEVICE, as on the direct-AP path.
        HelperLog.i(TAG, "start addDeviceBySSID");
        mSmartDeviceManager.addDeviceBySSID(mDeviceSSID, new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> deviceMap) {
                HelperLog.i(TAG, "addDeviceBySSID 成功");
                // 初始化配置设备
                initBroadcastDevice(deviceMap);
                mStep = BindDeviceStep.ACTIVE_DEVICE;
                takeStep();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG, "addDeviceBySSID失败：" + errorCode + "->" + errorMsg);
                // 页面都跳转失败页面
                goToBindFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * 停止配置通过AP的方式
     */
    private void stopConfigureDeviceToDirectAP() {
        HelperLog.i(TAG, "停止配网美的设备");
        // An error while stopping opens the failure page, unless isStoped has already been set, as
        // it is on cancel and back.
        mSmartDeviceManager.stopConfigureDeviceToDirectAP(new MSmartListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // 页面都跳转失败页面
                goToBindFailed(errorCode, errorMsg);
            }

        });
    }

    /**
     * 开始配置通过京东的方式
     */
    private void startConfigureJDDevice() {
        HelperLog.i(TAG, "开始配网京东设备");
        mSmartDeviceManager.startConfigureJDDevice(mRouterSSID, mRouterPassword, mRouterCapabilities, mDeviceSSID, new MSmartMapListener() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG, "配网京东设备失败：" + errorMsg);
                // 页面都跳转失败页面
                goToBindFailed(errorCode, errorMsg);
            }

            @Override
            public void onComplete(Map<String, Object> deviceMap) {
                HelperLog.logi(TAG, "配网京东设备成功");
                finishLostStep();
                initBroadcastDevice(deviceMap);
                // A timeout of 0, which initBroadcastDevice also assigns when the map has no
                // timeout key, is taken as the direct-AP case: the failure page opens with
                // JD_CODE_WITH_AP_DEVICE and configuration stops.
                if (mBroadcastDevice.timeout == 0) { // 直连AP的方式
                    goToBindFailed(BindErrorCode.JD_CODE_WITH_AP_DEVICE);
                    stopConfigure();
                    mStep = BindDeviceStep.STOP;
                } else {
                    mStep = BindDeviceStep.GET_DEVICE_SUBTYPE;
                    takeStep();
                }
            }

        }, new MSmartStatusNotifyListener() {

            @Override
            public void onNotify(int code, Map<String, Object> paramMap) {
                slkTotalStep = (int) paramMap.get("totalStep");
                slkCurrentStep = (int) paramMap.get("currentStep");
                slkStepDescription = (String) paramMap.get("description");
                slkStepCount++;

                HelperLog.logi(TAG, "totalStep: " + slkTotalStep + " currentStep: " + slkCurrentStep + " description: " + slkStepDescription);

                // On step 1 the arrays get slkTotalStep + 3 segments of 1 s each, which leaves
                // segments for the startAnimation calls made by the later steps. Example: a
                // totalStep of 2 gives five segments with values 0.2, 0.4, 0.6, 0.8 and 1.0.
                if (slkCurrentStep == 1) {
                    mAnimateDuration = new int[slkTotalStep + 3];
                    for (int i = 0; i < mAnimateDuration.length; i++) {
                        mAnimateDuration[i] = 1 * 1000;
                    }
                    mAnimateValues = new float[mAnimateDuration.length];
                    int durationSum = 0;
                    int tempSum = 0;
                    for (int i = 0; i < mAnimateDuration.length; i++) {
                        durationSum += mAnimateDuration[i];
                    }
                    for (int i = 0; i < mAnimateDuration.length; i++) {
                        tempSum += mAnimateDuration[i];
                        mAnimateValues[i] = (float) tempSum / (float) durationSum;
                    }
                }
                startAnimation();
            }
        });
    }

    /**
     * 停止配置通过京东的方式
     */
    private void stopConfigureJDDevice() {
        HelperLog.i(TAG, "停止配网京东设备");
        // As with the direct-AP stop, an error while stopping opens the failure page unless
        // isStoped is set.
        mSmartDeviceManager.stopConfigureJDDevice(new MSmartListener() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // 页面都跳转失败页面
                goToBindFailed(errorCode, errorMsg);
            }

        });
    }

    /**
     * 快连配置
     */
    private void startSendMSC() {
        HelperLog.i(TAG, "开始配网快连设备");
        // BindDeviceStep has five values, so this gives four segments of 5 s each with values
        // 0.25, 0.5, 0.75 and 1.
        mAnimateDuration = new int[BindDeviceStep.values().length - 1];
        for (int i = 0; i < mAnimateDuration.length; i++) {
            mAnimateDuration[i] = 5 * 1000;
        }
        mAnimateValues = new float[mAnimateDuration.length];
        int durationSum = 0;
        int tempSum = 0;
        for (int i = 0; i < mAnimateDuration.length; i++) {
            durationSum += mAnimateDuration[i];
        }
        for (int i = 0; i < mAnimateDuration.length; i++) {
            tempSum += mAnimateDuration[i];
            mAnimateValues[i] = (float) tempSum / (float) durationSum;
        }
        startAnimation();
        // If no listener callback cancels it within MSC_SEND_DURATION, sending stops and the
        // failure page receives the router settings and the QR code.
        countDownTimer = new CountDownTimer(MSC_SEND_DURATION, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                HelperLog.i(TAG, "startSendMSC time up !");
                stopSendMSC();
                goToBindFailed(BindErrorCode.MSC_CONFIGURE_FAILED, mRouterSSID, mRouterPassword, mRouterCapabilities, mQrCode);
            }
        };
        countDownTimer.start();
        MSmartMapListener listener = new MSmartMapListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.loge(TAG, "start Send MSC fail : " + errorCode + " = " + errorMsg);
                // The timer is cancelled and sending stops before the outcome is chosen, so the
                // timeout cannot also fire.
                countDownTimer.cancel();
                stopSendMSC();
                // 4070 is handled like success when the device is known, continuing to the subtype
                // step instead of failing.
                if (errorCode == 4070 && mBroadcastDevice != null) {
                    startAnimation();
                    mStep = BindDeviceStep.GET_DEVICE_SUBTYPE;
                    takeStep();
                } else {
                    goToBindFailed(BindErrorCode.MSC_CONFIGURE_FAILED, mRouterSSID, mRouterPassword, mRouterCapabilities, mQrCode);
                }
            }

            @Override
            public void onComplete(Map<String, Object> deviceMap) {
                HelperLog.loge(TAG, "start Send MSC onComplete");
                countDownTimer.cancel();
                initBroadcastDevice(deviceMap);
                // The subtype step starts before the extra segment is played; getDeviceSubtype
                // plays one more segment itself.
                mStep = BindDeviceStep.GET_DEVICE_SUBTYPE;
                takeStep();
                startAnimation();
            }
        };
        /**6.0手机*/
        if (Utils.isRaise6AndroidSystem()) {
            HelperLog.i(TAG, "configureMSCDeviceToWifi(" + mDeviceSSID + "," + mRouterSSID + "," + "***" + "," + "\"\",new  MSmartMapListener(){})");
            mSmartDeviceManager.configureMSCDeviceToWifi(mDeviceSSID, mRouterSSID, mRouterPassword, "", listener);
        } else {
            HelperLog.i(TAG, "startSendMSC(" + mDeviceSSID + "," + mRouterSSID + "," + "***" + "," + mRouterCapabilities + "," + "\"\",new  MSmartMapListener(){})");
            mSmartDeviceManager.startSendMSC(mDeviceSSID, mRouterSSID, mRouterPassword, mRouterCapabilities, "", listener);
        }
    }

    /**
     * 停止快连配置
     */
    private void stopSendMSC() {
        HelperLog.i(TAG, "停止配网快连设备");
        // Errors from stopping are ignored here, whereas the other two stop methods open the
        // failure page.
        mSmartDeviceManager.stopSendMSC(new MSmartListener() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * 完成失去的步骤
     */
    private void finishLostStep() {
        // Plays one segment for each notification that never arrived. Example: with slkTotalStep 4
        // and slkStepCount 2, startAnimation is called twice. The count is then reset for the next
        // SDK call.
        if (slkStepCount < slkTotalStep) { // 完成剩余动画
            for (int i = 0; i < slkTotalStep - slkStepCount; i++) {
                startAnimation();
            }
        }
        slkStepCount = 0;
    }

    /**
     * 获取设备子类型
     */
    private void getDeviceSubtype() {
        HelperLog.i(TAG, "获取设备子类信息");
        if (isStoped) {
            return;
        }
        // Returns early when stopped; otherwise plays one segment before querying the device by
        // its SSID.
        startAnimation();
        mSmartDeviceManager.getDeviceSubType(mBroadcastDevice.deviceSSID, new MSmartMapListener() {


            @Override
            public void onComplete(Map<String, Object> extraDataMap) {
                HelperLog.i(TAG, "获取设备子类信息成功");
                // Replaces the subtype from the broadcast with the SDK's value, which must be a
                // Short. CONFIG_MSC then goes straight to activation.
                mBroadcastDevice.deviceSubType = (short) extraDataMap.get("deviceSubType");
                mStep = BindDeviceStep.IDENTIFICATION;
                if (mConfigType == CONFIG_MSC) {
                    mStep = BindDeviceStep.ACTIVE_DEVICE;
                }
                takeStep();
            }


            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.loge(TAG, "获取设备子类型失败：" + errorMsg);
                // 页面都跳转失败页面
                goToBindFailed(errorCode, errorMsg);
            }

        });
    }

    /**
     * 初始化广播过来的设备
     */
    private void initBroadcastDevice(Map<String, Object> deviceMap) {
        HelperLog.i(TAG, "initBroadcastDevice");
        // Builds a new device each time. identificationType defaults to -1 and timeout to 0 when
        // their keys are absent; the other fields are cast directly, so deviceSubType must be a
        // Short and isAdded a Boolean.
        mBroadcastDevice = new BindBroadcastDevice();
        mBroadcastDevice.identificationType = deviceMap.containsKey("identificationType") ? (int) deviceMap.get("identificationType") : -1;
        mBroadcastDevice.deviceID = (String) deviceMap.get("deviceID");
        mBroadcastDevice.deviceSSID = (String) deviceMap.get("deviceSSID");
        mBroadcastDevice.timeout = deviceMap.containsKey("timeout") ? (int) deviceMap.get("timeout") : 0;
        mBroadcastDevice.SN = (String) deviceMap.get("SN");
        mBroadcastDevice.deviceName = (String) deviceMap.get("deviceName");
        mBroadcastDevice.deviceType = (String) deviceMap.get("deviceType");
        mBroadcastDevice.deviceSubType = (short) deviceMap.get("deviceSubType");
        mBroadcastDevice.isAdded = (boolean) deviceMap.get("isAdded");
        HelperLog.i(TAG, "initBroadcastDevice finish: " + mBroadcastDevice.toString());
    }

    /**
     * 设备鉴权
     */
    private void identification() {
        HelperLog.i(TAG, "设备鉴权");
        if (isStoped) {
            return;
        }
        // A timeout of 0 plays one segment and starts activation.
        if (mBroadcastDevice.timeout == 0) { // 无需鉴权
            HelperLog.i(TAG, "无需鉴权");
            startAnimation();
            mStep = BindDeviceStep.ACTIVE_DEVICE;
            takeStep();
        }

        // identificationType 6105 leads to identifyByDevice and 6106 to identifyBySDK; any other
        // value, including the default -1, makes no call here.
        if (mBroadcastDevice.identificationType == 6105) { // 由设备主动鉴权
            identifyByDevice();
        } else if (mBroadcastDevice.identificationType == 6106) { // 由SDK主动鉴权
            identifyBySDK();
        }
    }

    /**
     * 设备主动鉴权
     */
    private void identifyByDevice() {
        HelperLog.i(TAG, "设备主动鉴权");
        startAnimation();
        // The same timeout feeds the countdown below, which multiplies it by 60 and ticks once a
        // second.
        mSmartDeviceManager.identifyByDevice(mBroadcastDevice.timeout, mBroadcastDevice.SN, new MSmartMapListener() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Both outcomes remove pending countdown messages so that the time text stops
                // changing.
                mTimeHandler.removeCallbacksAndMessages(null);
                HelperLog.loge(TAG, "设备主动鉴权失败： " + errorMsg);
                // 页面都跳转失败页面
                goToBindFailed(errorCode, errorMsg);
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                HelperLog.i(TAG, "设备主动鉴权成功");
                mTimeHandler.removeCallbacksAndMessages(null);
                mStep = BindDeviceStep.ACTIVE_DEVICE;
                takeStep();
            }
        }, new MSmartStatusNotifyListener() {

            @Override
            public void onNotify(int code, Map<String, Object> paramMap) {
                int currentStep = (int) paramMap.get("currentStep");
                // The countdown and device prompt start only when the SDK reports step 2 and
                // onDestroy has not closed the prompts database. Other notifications are ignored.
                if (currentStep == 2 && database.isOpen()) { // 广播倒计时开始
                    HelperLog.i(TAG, "设备主动鉴权开始计时");
                    countdown_time = mBroadcastDevice.timeout * 60;
                    mTimeHandler.sendEmptyMessageDelayed(COUNTDOWN_REFRESH, 500);
                    // The prompt is looked up by device type and by the subtype narrowed to a
                    // byte.
                    mInfoTextView.setText(PromptUtil.getPrompt(database, mBroadcastDevice.deviceType, (byte) mBroadcastDevice.deviceSubType, getApplicationContext()));
                    mTimeTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * SDK主动鉴权
     */
    private void identifyBySDK() {
        HelperLog.i(TAG, "SDK主动鉴权");
        startAnimation();
        // Sends only the SN; unlike identifyByDevice, it shows no countdown or prompt.
        mSmartDeviceManager.identifyBySDK(mBroadcastDevice.SN, new MSmartMapListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.loge(TAG, "SDK主动鉴权失败： " + errorMsg);
                // 页面都跳转失败页面
                goToBindFailed(errorCode, errorMsg);
            }

            @Override
            public void onComplete(Map<String, Object> map) {
                HelperLog.i(TAG, "SDK主动鉴权成功");
                mStep = BindDeviceStep.ACTIVE_DEVICE;
                takeStep();
            }
        });
    }

    /**
     * 激活设备
     */
    private void activeDevice() {
        HelperLog.i(TAG, "激活设备");
        // Activation always goes through the serial number here.
        if (isStoped) {
            return;
        }

        activeDeviceBySN();

    }

    /**
     * 通过设备SN激活
     */
    private void activeDeviceBySN() {
        HelperLog.i(TAG, "通过设备SN激活   " + mBroadcastDevice.SN + "  deviceName " + mBroadcastDevice.deviceName + "  deviceSubType " + mBroadcastDevice.deviceSubType);
        // On error the device registered under deviceID is deleted before the failure page opens.
        // On success one segment is played and isFinished is set, so the end of that animation
        // opens the success page, while the add broadcast is sent at once.
        MSmartSDK.getInstance().getDeviceManager().bindUserDeviceBySn(mBroadcastDevice.SN , mBroadcastDevice.deviceName, mBroadcastDevice.deviceType, mBroadcastDevice.deviceSubType, new MSmartListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                showErrorMsg(errorCode, errorMsg, false);
                deleteDevice();
                goToBindFailed(errorCode, errorMsg);
            }
            @Override
            public void onComplete() {
                HelperLog.i(TAG, "通过设备SN激活成功");
                startAnimation();
                isFinished = true;
                sendAddBroadcastToMain();
            }
        });
    }



    /**
     * 通过二维码激活家电
     */
    private void activeDeviceByQRCode() {
        HelperLog.i(TAG, "通过二维码激活家电");
        // Handles outcomes as activeDeviceBySN does, but activates with mQrCode from the intent.
        mSmartDeviceManager.activeDeviceByQRCode(mQrCode, new MSmartListener() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.loge(TAG, "通过二维码激活家电失败： " + errorMsg);
                showErrorMsg(errorCode, errorMsg, false);
                deleteDevice();
                goToBindFailed(errorCode, errorMsg);
            }

            @Override
            public void onComplete() {
                HelperLog.i(TAG, "通过二维码激活家电成功");
                startAnimation();
                isFinished = true;
                sendAddBroadcastToMain();
            }
        });
    }

    /**
     * 删除经过SDK绑定后，服务器已注册的设备
     */
    private void deleteDevice() {
        HelperLog.i(TAG, "删除设备");
        // Needs mBroadcastDevice to be set; a failure to delete is only shown as a message and the
        // flow continues.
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
     * 发送广播到主界面，完成设备的添加
     */
    private void sendAddBroadcastToMain() {
        HelperLog.i(TAG, "发送广播到主界面, mBroadcastDevice: " + mBroadcastDevice.toString());
        // Each count grows by one before the broadcast; the intent carries type 16, the device
        // type, ID and name, and the selected home ID.
        AppDataSize.getInstanse().addDeviceSize(1);
        AppDataSize.getInstanse().addHomeSize(1);
        Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
        intent.putExtra("type", 16);
        intent.putExtra("deviceType", mBroadcastDevice.deviceType);
        intent.putExtra("deviceID", mBroadcastDevice.deviceID);
        intent.putExtra("deviceName", mBroadcastDevice.deviceName);
        intent.putExtra("home_id", MainApplication.getSelectedHomeId());
        sendBroadcast(intent);
    }

    /**
     * 跳转到绑定设备成功界面
     */
    private void goToBindSuccess() {
        HelperLog.logi(TAG, "跳转到绑定成功界面");
        if (isStoped) {
            return;
        }
        Intent intent = new Intent(this, ActivityBindDeviceSuccess.class);
        intent.putExtra("deviceName", mBroadcastDevice.deviceName);
        intent.putExtra("deviceId", mBroadcastDevice.deviceID);
        intent.putExtra("deviceSN", mBroadcastDevice.SN);
        intent.putExtra("deviceType", mBroadcastDevice.deviceType);
        // Re-reads the same configType extra with the same default of -1.
        intent.putExtra("configType", getIntent().getIntExtra("configType", -1));
        startActivity(intent);
        // The success page records the success event; finish must not record a failure too.
        startActivityTime = System.currentTimeMillis();
        finish();
    }

    /**
     * 跳转到绑定设备失败界面
     */
    private void goToBindFailed(BindErrorCode bindErrorCode) {
        // Each failure overload does nothing once isStoped is set; otherwise it passes the
        // arguments with the application context to the inherited overload and finishes, which
        // records the failure event.
        HelperLog.logi(TAG, "跳转到失败界面");
        if (isStoped) {
            return;
        }
        goToBindFailed(getApplicationContext(), bindErrorCode);
        finish();
    }

    /**
     * 跳转到绑定设备失败界面
     */
    private void goToBindFailed(int errorCode, String errorMsg) {
        HelperLog.logi(TAG, "跳转到失败界面");
        // Same pattern for a raw SDK error code and message.
        if (isStoped) {
            return;
        }
        goToBindFailed(getApplicationContext(), errorCode, errorMsg);
        finish();
    }

    /**
     * 跳转到绑定设备失败界面
     */
    private void goToBindFailed(BindErrorCode bindErrorCode, String routerSSID, String routerPassword, String routerCapabilities, String qrCode) {
        HelperLog.logi(TAG, "跳转到绑定失败界面,针对快连失败转AP");
        // Same pattern, also forwarding the router settings and the QR code.
        if (isStoped) {
            return;
        }
        goToBindFailed(getApplicationContext(), bindErrorCode, routerSSID, routerPassword, routerCapabilities, qrCode);
        finish();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Lets the SSID polling loop act again after a return from another screen such as Wi-Fi
        // settings.
        isShow = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling keeps rescheduling while paused but takes no action until the screen resumes.
        isShow = false;
    }

    @Override
    public void finish() {
        // Records the config event at most once per second, based on startActivityTime. Every
        // finish outside that window records it, except after goToBindSuccess, which resets the
        // window. A configType outside the label array gives an empty suffix.
        if (System.currentTimeMillis() - startActivityTime > 1000) {
            startActivityTime = System.currentTimeMillis();
            int configType = getIntent().getIntExtra("configType", -1);
            UMEvent.onEvent(this, "networkConfig", "配网" + "失败" + (configType >= 0 && configType < CONFIG_MODE_STRING.length ? CONFIG_MODE_STRING[configType] : ""));
        }
        super.finish();
    }

    /**
     * 绑定设备的步骤
     */
    enum BindDeviceStep {
        /**
         * Besides takeStep's cases, the values appear only through values().length in
         * startSendMSC, which sizes the MSC progress segments.
         */
        STOP, CONFIGURE_DEVICE, GET_DEVICE_SUBTYPE, IDENTIFICATION, ACTIVE_DEVICE,
    }
}
