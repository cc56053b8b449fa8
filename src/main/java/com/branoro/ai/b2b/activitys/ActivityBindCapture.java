/*
 * Runs a camera QR scanning screen for adding an appliance and sends the user to the next step
 * according to the kind of code read. Once the preview surface exists, the camera is opened and a
 * BindCaptureActivityHandler is created. handleDecode takes each decoded string and classifies it
 * as an AP, MSC, group-unit, JD or invalid code. Unless only a QR code is requested, an in-wifi
 * broadcast scan starts at creation. Its results post REFRESH_DATA to mMainHandler, which checks
 * for a lost wifi connection and counts rounds for the MSC path. The router credentials from the
 * launching intent, mQRCode and mConfigType are shared by these callbacks and forwarded to the
 * next screen.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.BindErrorCode;
import com.branoro.ai.b2b.datas.BindHomeDevice;
import com.branoro.ai.b2b.datas.BindScanResult;
import com.branoro.ai.b2b.datas.DataHome;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.QRCodeManager;
import com.branoro.ai.b2b.scancode.CameraManager;
import com.branoro.ai.b2b.scancode.InactivityTimer;
import com.branoro.ai.b2b.scancode.ViewfinderView;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.utilitys.BindCaptureActivityHandler;
import com.branoro.ai.b2b.utilitys.BindDeviceUtils;
import com.branoro.ai.b2b.utilitys.NetUtil;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.utilitys.Utils;
import com.branoro.ai.b2b.views.AutoLinkTextView;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.ai.b2b.views.LoadingView;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 针对连接美的wifi进行扫码
 */
public class ActivityBindCapture extends ActivityMBase implements SurfaceHolder.Callback {

    private static String TAG = "ActivityCapture";

    /**
     * The beep plays at one tenth of full volume on both channels, and the vibration on each
     * decode lasts 200 ms.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    /**
     * Delay in milliseconds before restartScanDelayed resumes preview decoding after a rejected
     * code or a failed scan, so the toast is seen first.
     */
    private static final int SCAN_DELAY = 3000;
    /**
     * startScan checks at most two LAN discovery results for cached devices. The third result ends
     * on the bind-failed screen.
     */
    private static final int BROADCAST_FIND_DEVICE_MAX_TIMES = 2;
    private static final int SHOW_PROGRESS = 0;
    private static final int DIMISS_PROGRESS = 1;
    private static final int REFRESH_DATA = 2;
    /**
     * Countdown start for findDevice. Five wifi-list results are searched for the device hotspot,
     * and the sixth triggers the timeout.
     */
    private static final int SCAN_TIMES = 6;
    /**
     * Number of REFRESH_DATA rounds an accepted MSC code waits before moving on to configuration.
     */
    private static final int MSC_BROADCAST_TIMES = 3;
    /**
     * Request code used when opening the help web page from the "cannot find QR code" link.
     */
    public final static int HELP_CODE = 2;
    private CommonTopBar mTopBar;
    private AutoLinkTextView mCannotFindQRCode;
    private LoadingView mLoadingView;
    private BindCaptureActivityHandler handler;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean hasSurface;
    private boolean playBeep;
    private boolean vibrate;
    private ViewfinderView viewfinderView;
    private boolean mOnlyGetQRCode = false;// 是否仅仅只获取二维码
    private String mQRCode;// 二维码
    private QRCodeManager mQRCodeManager;
    private String mRouterSSID;
    private String mRouterPassword;
    private String mRouterCapabilities;
    private String mDeviceSSID;
    private String mHomeId;
    /**
     * Devices reported by the in-wifi broadcast scan, kept free of duplicate SNs by
     * findBroadDevice.
     */
    List<BindBroadcastDevice> mBroadcastDeviceList;
    /**
     * Replaced as a whole when getAccountDevice returns. It stays the empty list created in
     * dataInitialization if that call fails.
     */
    private List<BindHomeDevice> mHomeDeviceList;
    private ModelBindDeviceManager mModelBindDeviceManager;
    /**
     * Set to SCAN_TIMES by findDevice and decremented once per wifi-list result.
     */
    private int scanRemainTimes;
    private boolean isScanTimeout;
    /**
     * Set only when an MSC code is accepted. Only then does each REFRESH_DATA message advance
     * mMscBrodcastTimes.
     */
    private boolean mIsMSC = false;
    private int mMscBrodcastTimes = 0;
    private ArrayList<DataHome> mHomeList = null;

    /**
     * -1 means no configuration mode has been chosen yet, and postConfigApplianceCount then logs
     * nothing. goToConfigure overwrites it from the intent's configType extra.
     */
    private int mConfigType = -1;
    /**
     * The Activity is constructed on the main thread, so this Handler is bound to the main looper
     * and its messages run there, where view and dialog calls are allowed.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DIMISS_PROGRESS:
                    HelperLog.i(TAG, "dimiss progress main handler call.");
                    stopLoading();
                    break;
                case REFRESH_DATA:
                    // An empty current SSID is treated as a lost wifi connection. Both scans stop,
                    // and the alert finishes the activity whatever the user answers. The MSC
                    // counting below still runs for this same message.
                    String currentWifi = MSmartSDK.getInstance().getDeviceManager().getCurrentSSID();
                    if (TextUtils.isEmpty(currentWifi)) {
                        stopFindDevice();
                        stopBroadcast();
                        UiUtils.showAlertTips(ActivityBindCapture.this, getString(R.string.dialog_waring), getString(R.string.disconnect_wifi_in_bind_capture), 2, new CommonDialog.DialogCallback() {
                            @Override
                            public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {
                                finish();
                            }
                        });
                    }
                    // Each broadcast result counts as one round. With MSC_BROADCAST_TIMES at 3,
                    // the counter goes 1, 2, 3, and the third result leads to configuration.
                    if (mIsMSC) {
                        mMscBrodcastTimes = mMscBrodcastTimes + 1;
                    }
                    if (mMscBrodcastTimes >= MSC_BROADCAST_TIMES) {
                        // Resetting before leaving means that a round still queued cannot trigger
                        // a second navigation from the same count.
                        mMscBrodcastTimes = 0;
                        stopFindDevice();
                        stopBroadcast();
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("qrCode", mQRCode);
                        resultIntent.putExtra("isMSC", true);
                        resultIntent.putExtra("routerSSID", mRouterSSID);
                        resultIntent.putExtra("routerPassword", mRouterPassword);
                        resultIntent.putExtra("routerCapabilities", mRouterCapabilities);
                        // The device SSID is derived from the stored QR code, not from the
                        // broadcast results. configType 2 and isMSC mark this path for the
                        // configure screen.
                        resultIntent.putExtra("deviceSSID", mModelBindDeviceManager.getSSIDFromQRCode(mQRCode));
                        resultIntent.putExtra("configType", 2);
                        goToConfigure(resultIntent);
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Rewinding after each beep makes the next start() play the sound from the beginning again.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    /**
     * True while startScan is waiting for devices. It is cleared on success or timeout, so later
     * broadcast results are ignored.
     */
    private boolean isFindingDevice = true;
    private int mFindDeviceTimes;
    /**
     * Devices collected across LAN discovery rounds, maintained by confirmBroadcastList.
     */
    private CopyOnWriteArrayList<BindBroadcastDevice> mCacheList;
    /**
     * Set by stopScan so that onDestroy does not stop the in-wifi scan a second time.
     */
    private boolean scanInWifiIsStop = false;
    /**
     * Maps a device ID to the number of consecutive discovery rounds it has been missing, after
     * the first miss recorded as 0.
     */
    Map<String, Integer> mNeedConfirmDeviceId = new HashMap<>();

    /**
     * Called when the activity is first created.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_capture);
        initialize();
        // Records when the capture screen started, in a static field of ActivityBindDeviceSuccess.
        ActivityBindDeviceSuccess.startCaptureTime = System.currentTimeMillis();
    }

    /**
     * 初始化
     */
    private void initialize() {
        // Data is set up before the views, so the account-device fetch and the broadcast scan
        // start as early as possible.
        dataInitialization();
        viewInitialization();
    }

    /**
     * 数据初始化
     */
    private void dataInitialization() {
        mModelBindDeviceManager = ModelBindDeviceManager.getInstance();
        mBroadcastDeviceList = new ArrayList<BindBroadcastDevice>();
        mHomeDeviceList = new ArrayList<BindHomeDevice>();
        // The router credentials and the expected device SSID come from the launching intent. The
        // credentials are forwarded unchanged to later screens, and deviceSSID is used only to
        // check codes in only-QR mode.
        mHomeId = getIntent().getStringExtra("homeId");
        mOnlyGetQRCode = getIntent().getBooleanExtra("onlyGetQRCode", false);
        mRouterSSID = getIntent().getStringExtra("routerSSID");
        mRouterPassword = getIntent().getStringExtra("routerPassword");
        mRouterCapabilities = getIntent().getStringExtra("routerCapabilities");
        mDeviceSSID = getIntent().getStringExtra("deviceSSID");
        mQRCodeManager = new QRCodeManager();
        // Asynchronous. Until it finishes, mHomeDeviceList is the empty list created above.
        getAccountDevice();
        // In only-QR mode no broadcast scan is started, which is why onDestroy skips stopBroadcast
        // in that mode.
        if (!mOnlyGetQRCode) {
            initBroadcastDevices();
        }
    }

    /**
     * 视图初始化
     */
    private void viewInitialization() {
        mCannotFindQRCode = (AutoLinkTextView) findViewById(R.id.cannot_find_qrcode_textView);
        mCannotFindQRCode.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHelp();
            }
        });
        mCannotFindQRCode.setAutoLinkText(getString(R.string.bind_device_cannot_find_qrcode));
        initTopBar(getString(R.string.scan_qr_code));
        // 初始化CameraManager
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        mLoadingView = (LoadingView) findViewById(R.id.scan_loading_view);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The loading view takes about 60 % of the screen width. For example, 1080 px ×
        // 0.6000000000000001 is cast to 648 px.
        mLoadingView.getLayoutParams().width = (int) (dm.widthPixels * 0.6000000000000001);
        // Starting with no surface makes onResume register the callback and wait for
        // surfaceCreated to open the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

    }

    /**
     * Linear search of the broadcast list by SN. It returns false when the list is null or no
     * entry matches.
     */
    private boolean findBroadDevice(String SN) {
        if (mBroadcastDeviceList != null) {
            for (BindBroadcastDevice bd : mBroadcastDeviceList) {
                if (SN.equals(bd.SN)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 初始化顶部bar
     */
    private void initTopBar(String title) {
        if (mTopBar == null) {
            mTopBar = (CommonTopBar) findViewById(R.id.top_bar);
        }
        if (mTopBar != null) {
            mTopBar.setTitle(title);
            mTopBar.setBgTransable();
            // The top-bar back button goes through onBackPressed, so it runs the same cancel logic
            // as the hardware back key.
            mTopBar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {
                @Override
                public void leftClick() {
                    onBackPressed();
                }
            });
        }
    }

    private void goToHelp() {
        Intent intent = new Intent(this, ActivityWebView.class);
        intent.putExtra("type", 7);
        startActivityForResult(intent, HELP_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // This surface type is ignored on Android 3.0 and later, where it is set
            // automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Decode formats and character set are reset to null on each resume and passed to the
        // handler built in initCamera.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Sound plays only in normal ringer mode. Silent and vibrate modes suppress the beep, but
        // vibration stays enabled.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quitting and dropping the handler before closing the camera lets initCamera build a
        // fresh handler on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        HelperLog.i(TAG, "onDestroy.");
        // The broadcast scan is stopped only if it was started, which happens only outside only-QR
        // mode, and only if stopScan has not already stopped it.
        if (!mOnlyGetQRCode && !scanInWifiIsStop) {
            stopBroadcast();
        }
        stopLoading();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Only the current timer is shut down here. Each callOnSuccess or cancel replaces the
        // field with a new InactivityTimer.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void stopBroadcast() {
        HelperLog.i(TAG, "--> stopBroadcast.");
        // Removing queued REFRESH_DATA messages stops a pending round from counting toward MSC or
        // showing the lost-wifi dialog after the scan has ended.
        mMainHandler.removeMessages(REFRESH_DATA);
        mModelBindDeviceManager.stopScanDeviceInWifi();
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, and cancel then decides which screen follows.
        super.onBackPressed();
        cancel();
    }

    private void startLoading(String msg) {
        mLoadingView.setMessage(msg);
        mLoadingView.show();
    }

    private void stopLoading() {
        mLoadingView.dismiss();
    }

    private void cancel() {
        // The dismissal is posted through mMainHandler, so it runs on the main thread after the
        // current message.
        mMainHandler.sendEmptyMessage(DIMISS_PROGRESS);
        mModelBindDeviceManager.stopMscPacket();
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        Toast.makeText(getApplicationContext(), getString(R.string.no_scan_result), Toast.LENGTH_SHORT).show();
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        // Only-QR callers get RESULT_CANCELED and the screen closes. Otherwise the user goes to
        // wifi selection with the current mConfigType, which is -1 if no code was accepted.
        if (mOnlyGetQRCode) {
            stopFindDevice();
            setResult(RESULT_CANCELED);
            finish();
        } else {
            stopFindDevice();
            goToSelectWlan();
        }
    }

    // 扫描二维码成功后关闭监听
    private void callOnSuccess() {
        // Shared by every success path: it notifies the inactivity timer, clears the surface flag
        // and installs a new timer before the screen is left.
        inactivityTimer.onActivity();
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    // 遍历二维码是否属于已入网设备
    private boolean containsDevice(String sn) {
        // Compares the SN with each account device. An empty list, including when the fetch failed
        // or has not returned, gives false.
        if (mHomeDeviceList.size() != 0) {
            for (BindHomeDevice hd : mHomeDeviceList) {
                if (sn.equals(hd.SN)) {
                    HelperLog.i(TAG, "find device in family : " + hd.toString());
                    return true;
                }
            }
        }
        return false;
    }

    private void findDevice(final String SSID) {
        HelperLog.i(TAG, "findDevice -> SSID = " + SSID);
        scanRemainTimes = SCAN_TIMES;
        // A device type of 16, derived from the SSID, selects the scan_loading_power_socket text.
        // Any other type selects the general loading text.
        startLoading(BindDeviceUtils.getDeviceType(SSID) == 16 ? getString(R.string.scan_loading_power_socket) : getString(R.string.scan_loading));
        mModelBindDeviceManager.startScanWifiList(new ModelCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ModelData data) {
                // The countdown ends the search once a result brings it to zero. Starting from 6,
                // results one to five are searched, and the sixth calls handleTimeout without
                // being searched.
                scanRemainTimes--;
                HelperLog.i(TAG, "find device onFinish, remainTimes=" + scanRemainTimes);
                if (scanRemainTimes == 0) {
                    isScanTimeout = true;
                    HelperLog.i(TAG, "scan ap timeout");
                    handleTimeout();
                } else {
                    // Entries are compared with the QR-derived SSID ignoring case. The first match
                    // stops both scans and opens configuration with configType 0, and the break
                    // ends the loop.
                    List<BindScanResult> bindScanResults = (List<BindScanResult>) data.data;
                    if (bindScanResults.size() > 0) {
                        for (int i = 0; i < bindScanResults.size(); i++) {
                            if (bindScanResults.get(i).getSSID().equalsIgnoreCase(SSID)) {
                                HelperLog.i(TAG, "find ap : " + bindScanResults.get(i).getSSID());
                                stopFindDevice();
                                stopBroadcast();
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("qrCode", mQRCode);
                                resultIntent.putExtra("deviceSSID",
                                        bindScanResults.get(i).getSSID());
                                resultIntent.putExtra("configType", 0);
                                goToConfigure(resultIntent);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                // A failed wifi-list scan stops the search, shows a toast and restarts decoding
                // after SCAN_DELAY, so the user can scan again.
                HelperLog.e(TAG, "find device failed : " + errorMsg);
                stopFindDevice();
                MToast.show(ActivityBindCapture.this, getString(R.string.scan_loading_failed));
                restartScanDelayed(SCAN_DELAY);
            }
        });
    }

    private void stopFindDevice() {
        HelperLog.i(TAG, "stop find device");
        // Dismissal is posted rather than called directly, so it also works when this method runs
        // from a model callback.
        mMainHandler.sendEmptyMessage(DIMISS_PROGRESS);
        mModelBindDeviceManager.stopScanWifiList();
    }


    private void handleTimeout() {
        HelperLog.i(TAG, "handle timeout");
        // The flag makes the failure path run once per timeout. It is cleared before navigating to
        // the bind-failed screen.
        if (isScanTimeout) {
            isScanTimeout = false;
            HelperLog.e(TAG, "find device failed");
            stopFindDevice();
            stopBroadcast();
            inactivityTimer.onActivity();
            goToBindFailed(BindErrorCode.FIND_AP_FAILED);
            hasSurface = false;
            inactivityTimer = new InactivityTimer(this);
        }
    }

    private void restartScanDelayed(int delay) {
        stopFindDevice();
        // mQRCode is cleared, so the next decode does not start with the rejected code still
        // stored.
        mQRCode = "";
        // If the activity was paused during the delay, onPause has nulled handler and nothing
        // restarts. onResume then builds a new decode handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.restartPreviewAndDecode();
                }
            }
        }, delay);
    }

    private void initBroadcastDevices() {
        HelperLog.i(TAG, "start broadcast");
        mModelBindDeviceManager.startScanDeviceInWifi(new ModelCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ModelData data) {
                HelperLog.i(TAG, "broadcast device success");
                List<BindBroadcastDevice> deviceList = (List<BindBroadcastDevice>) data.data;
                // Each newly reported SN is added once, and an SN already in the list is skipped.
                // One REFRESH_DATA message is sent per result, however many devices it holds.
                for (BindBroadcastDevice broadcastDevice : deviceList) {
                    HelperLog.i(TAG, "broadcast: deviceSSID= " + broadcastDevice.deviceSSID + " SN= " + broadcastDevice.SN);
                    if (!findBroadDevice(broadcastDevice.SN)) {
                        HelperLog.i(TAG, "broadcast: add deviceSn " + broadcastDevice.SN);
                        mBroadcastDeviceList.add(broadcastDevice);
                    }
                }
                mMainHandler.sendEmptyMessage(REFRESH_DATA);
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                HelperLog.e(TAG, "broadcast device failed : " + errorMsg);
                // A broadcast error uses the same recovery as a wifi-list error: toast, then a
                // delayed restart of decoding.
                stopFindDevice();
                MToast.show(ActivityBindCapture.this, getString(R.string.scan_loading_failed));
                restartScanDelayed(SCAN_DELAY);
            }
        });
    }

    /**
     * Handler scan result
     *
     * @param result
     */
    public void handleDecode(String result) {
        HelperLog.i(TAG, "handle decode and result = " + result);
        // Feedback is given for every decoded string, including codes that are later rejected.
        playBeepSoundAndVibrate();
        // Branch order matters. The manager's 6101 and 6102 are tried first, then this class's own
        // group-unit parse, then the manager's 6103 and 6104. getConfigureTypeByQRCode is
        // evaluated again for each else-if.
        if (mModelBindDeviceManager.getConfigureTypeByQRCode(result) == 6101) {
            HelperLog.i(TAG, "QRCode is Midea AP QRcode: " + result);
            mQRCode = result;
            if (mOnlyGetQRCode) {
                String getSSID = mModelBindDeviceManager.getSSIDFromQRCode(mQRCode);
                // In only-QR mode, the code is returned to the caller only if its SSID matches the
                // expected deviceSSID, ignoring case. An empty or different SSID is rejected, and
                // decoding restarts after SCAN_DELAY.
                if (!TextUtils.isEmpty(getSSID) && getSSID.equalsIgnoreCase(mDeviceSSID)) {
                    HelperLog.i(TAG, "mQRCode is: " + mQRCode);
                    HelperLog.i(TAG, "getSSID is: " + getSSID);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", mQRCode);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    MToast.show(this, getString(R.string.scan_failed));
                    restartScanDelayed(SCAN_DELAY);
                }
            } else {
                mConfigType = ActivityBindDeviceConfigure.CONFIG_MIDEA;
                // When isRaise6AndroidSystem is false, the device hotspot is searched for in the
                // wifi list first. Otherwise configuration opens directly with the QR-derived
                // SSID.
                if (!Utils.isRaise6AndroidSystem()) {
                    findDevice(mModelBindDeviceManager.getSSIDFromQRCode(mQRCode));
                } else {
                    // 发现设备
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("qrCode", mQRCode);
                    resultIntent.putExtra("deviceSSID", mModelBindDeviceManager.getSSIDFromQRCode(mQRCode));
                    resultIntent.putExtra("configType", 0);
                    goToConfigure(resultIntent);
                }
                // Runs right after navigation has been set up, while mQRCode and mConfigType still
                // hold this code's values.
                postConfigApplianceCount();
            }
        } else if (mModelBindDeviceManager.getConfigureTypeByQRCode(result) == 6102) {
            HelperLog.i(TAG, "QRCode is MSC QRcode: " + result);
            mQRCode = result;
            if (mOnlyGetQRCode) {
                String getSSID = mModelBindDeviceManager.getSSIDFromQRCode(mQRCode);
                if (!TextUtils.isEmpty(getSSID) && getSSID.equalsIgnoreCase(mDeviceSSID)) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", mQRCode);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    MToast.show(this, getString(R.string.scan_failed));
                    restartScanDelayed(SCAN_DELAY);
                }
            } else {
                mConfigType = ActivityBindDeviceConfigure.CONFIG_MSC;
                // The MSC path does not search the wifi list. It shows the loading view and waits
                // for MSC_BROADCAST_TIMES broadcast rounds in mMainHandler before moving on.
                mIsMSC = true;
                isScanTimeout = true;
                startLoading(BindDeviceUtils.getDeviceType(BindDeviceUtils.getSSIDFromQRCode(mQRCode)) == 16 ? getString(R.string.scan_loading_power_socket) : getString(R.string.scan_loading));
                postConfigApplianceCount();
            }
        } else if(getGroupUnitQrodeType(result)==6102) {
            mConfigType = ActivityBindDeviceConfigure.CONFIG_MSC;
            // A group-unit code with mode=1 goes to the fast-connect screen, using the device type
            // parsed from mQRCode.
            mQRCode = result;
            gotoFastConnect();

        } else if (getGroupUnitQrodeType(result) == 6101){
            // Without a device type no AP name can be built, so the code is refused like an
            // invalid one, before the in-wifi scan is stopped.
            if (Utils.isRaise6AndroidSystem() && getDeviceTypeInGroupUnitQrode(result) == null) {
                MToast.show(this, getString(R.string.scan_failed));
                restartScanDelayed(SCAN_DELAY);
                return;
            }
            mConfigType = ActivityBindDeviceConfigure.CONFIG_MIDEA;
            mQRCode = result;
            // The broadcast scan is stopped before leaving, so no further REFRESH_DATA rounds
            // arrive.
            stopBroadcast();
            if (Utils.isRaise6AndroidSystem()) {
                Intent resultIntent = new Intent();
                String deviceType = getDeviceTypeInGroupUnitQrode(mQRCode);
                // The two hex digits after 0x become the middle of a placeholder AP name. For
                // example, a type value of 000017 gives 0x17, which has its own ms0001_ prefix. A
                // value of 0000ac gives 0xac, which uses the other prefix and becomes …_ac_xxxx.
                if(deviceType.equals("0x17")){
                    String temp =deviceType.substring(2);
                    String deviceSSID = "ms0001_"+temp+"_xxxx";
                    resultIntent.putExtra("deviceSSID",deviceSSID);
                }else {
                    resultIntent.putExtra("deviceSSID", "midea_" + getDeviceTypeInGroupUnitQrode(mQRCode).substring(2) + "_xxxx");
                }
                resultIntent.putExtra("configType", 0);
                goToConfigure(resultIntent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("isJDQRCode", true);
                goToAPDeviceList();
                postConfigApplianceCount();
            }
        }else if (mModelBindDeviceManager.getConfigureTypeByQRCode(result) == 6103) {
            HelperLog.i(TAG, "QRCode is JD QRcode: " + result);
            // JD codes cannot satisfy an only-QR request, so they are rejected and decoding
            // restarts.
            if (mOnlyGetQRCode) {
                MToast.show(this, getString(R.string.scan_failed));
                restartScanDelayed(SCAN_DELAY);
            } else {
                mConfigType = ActivityBindDeviceConfigure.CONFIG_JD;
                stopBroadcast();
                Intent intent = new Intent();
                intent.putExtra("isJDQRCode", true);
                goToAPDeviceList();
                postConfigApplianceCount();
            }
        }else if (mModelBindDeviceManager.getConfigureTypeByQRCode(result) == 6104) {
            HelperLog.i(TAG, "QRCode is INVALID QRcode: " + result);
            // Invalid codes show the scan-failed toast and restart decoding after SCAN_DELAY.
            MToast.show(this, getString(R.string.scan_failed));
            restartScanDelayed(SCAN_DELAY);
        }

    }

    private void postConfigApplianceCount() {
        // Nothing is logged without a stored code or with a mode outside CONFIG_MODE_STRING, so
        // the array lookup below cannot go out of bounds.
        if (mQRCode == null || mConfigType < 0 || mConfigType >= ActivityBindDeviceConfigure.CONFIG_MODE_STRING.length) {
            return;
        }
        String lastQRcode = (String) SharedPreferencesUtils.getParam(this, "lastConfigQRCODE", "");
        // The last logged code is kept in shared preferences, so scanning the same code again,
        // even in a later session, is counted only once.
        if (!mQRCode.equals(lastQRcode)) {
            SharedPreferencesUtils.setParam(this, "lastConfigQRCODE", mQRCode);
            UMEvent.onEvent(this, "networkConfig", "配网家电" + (mConfigType >= 0 && mConfigType < ActivityBindDeviceConfigure.CONFIG_MODE_STRING.length ? ActivityBindDeviceConfigure.CONFIG_MODE_STRING[mConfigType] : ""));
        }
    }

    /**
     * 从二维码中得到联网单元的二维码类型
     * @param qrcode 二维码
     * @return 6102(mode=1) or 6101 or 6104(无效)
     */
    private int getGroupUnitQrodeType(String qrcode) {
        // Lowercasing makes the prefix, the keys and the values case-insensitive. Every value
        // parsed from the query is therefore lowercase.
        String lowerQrcode = qrcode.toLowerCase();
        if (!lowerQrcode.startsWith("http://qrcode.branoro.com/")) {
            HelperLog.i(TAG,"QRCode getGroupUnitQrodeType1");
            return 6104;
        } else {
            int idx = lowerQrcode.indexOf("?");
            // Without a '?' after position 0 there is no query string, so the code is invalid
            // (6104).
            if (idx>0) {
                String params[] = lowerQrcode.substring(idx+1).split("&");
                HelperLog.i(TAG,"QRCode getGroupUnitQrodeType 2");
                if(params==null || params.length==0) {
                    return 6104;
                } else {
                    HashMap<String,String> paramMap=new HashMap<String, String>();
                    for(String param:params) {
                        // Every parameter must split into exactly key and value. A parameter such
                        // as a=b=c gives 3 parts, and a= gives 1 part because split drops trailing
                        // empty strings, so either makes the whole code 6104.
                        String pair[] = param.split("=");
                        if(pair==null || pair.length!=2) {
                            return 6104;
                        }
                        paramMap.put(pair[0],pair[1]);
                    }
                    HelperLog.i(TAG,"QRCode getGroupUnitQrodeType 3");
                    // Both v and type must be present. Then mode=1 gives 6102, while a missing
                    // mode, any other number or a non-numeric mode gives 6101. For example,
                    // v=1&type=000017&mode=1 gives 6102.
                    if(paramMap.containsKey("v")&&paramMap.containsKey("type")) {
                        HelperLog.i(TAG,"QRCode getGroupUnitQrodeType 4");
                        if(!paramMap.containsKey("mode")){
                            return 6101;
                        }
                        try {
                            int mode = Integer.parseInt(paramMap.get("mode"));
                            if(mode==1) {
                                HelperLog.i(TAG,"QRCode getGroupUnitQrodeType5");
                                return 6102;
                            }
                        } catch (NumberFormatException e) {
                            HelperLog.i(TAG,"QRCode getGroupUnitQrodeType6");
                            return 6101;
                        }
                        HelperLog.i(TAG,"QRCode getGroupUnitQrodeType7");
                        return 6101;
                    } else {
                        return 6104;
                    }
                }
            } else {
                return 6104;
            }
        }
    }

    /**
     * 从联网单元的二维码中得到设备类型，以0x开头的16进制字符串表示，如0x17
     * @param qrcode 二维码
     * @return 若二维码类型为联网单元二维码，则返回设备类型；否则返回null
     */
    private String getDeviceTypeInGroupUnitQrode(String qrcode) {
        String deviceType;
        // A null or empty code gives null without parsing.
        if (qrcode == null || StringUtil.isEmpty(qrcode)) {
            deviceType = null;
        } else {
            String lowerQrcode = qrcode.toLowerCase();
            deviceType = null;
            if (lowerQrcode.startsWith("http://qrcode.branoro.com/")) {
                int idx = lowerQrcode.indexOf("?");
                if (idx > 0) {
                    String params[] = lowerQrcode.substring(idx + 1).split("&");
                    if (params != null && params.length != 0) {
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        for (String param : params) {
                            String pair[] = param.split("=");
                            // A malformed parameter ends parsing and returns null, matching the
                            // 6104 case in getGroupUnitQrodeType.
                            if (pair == null || pair.length != 2) {
                                return deviceType;
                            } else {
                                paramMap.put(pair[0], pair[1]);
                            }
                        }
                        if (paramMap.containsKey("v") && paramMap.containsKey("type")) {
                            try {
                                String type = paramMap.get("type");
                                if (type == null) {
                                    deviceType = null;
                                } else if (type.length() < 6) {
                                    deviceType = null;
                                } else {
                                    // For example, type=000017 gives "17", so the result is
                                    // "0x17". Letters stay lowercase, as in "0xac".
                                    deviceType = "0x" + type.substring(4, 6);
                                }
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
            }
        }
        return deviceType;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // If opening the camera fails, the method returns without creating a decode handler, so
        // nothing is decoded until a later resume opens the camera successfully.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept, so only one BindCaptureActivityHandler is created per
        // resume cycle.
        if (handler == null) {
            handler = new BindCaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps the camera from being opened twice if onResume has already done so for a
        // surface that still exists.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
        // camera on a dead surface.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    private void initBeepSound() {
        // The player is created once and only when sound is allowed. A later resume in normal
        // ringer mode reuses it.
        if (playBeep && mediaPlayer == null) {
            // 在音乐流上播放提示音
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                // The offset and length are needed because the raw resource sits inside the
                // package file, not in its own file.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On a load failure the player is released and set to null, so
                // playBeepSoundAndVibrate skips the sound but still vibrates.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private void getAccountDevice() {
        mModelBindDeviceManager.getAllDeviceList(new ModelCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ModelData data) {
                // The list is replaced with the model's result instead of being merged. An error
                // leaves the previous list unchanged.
                mHomeDeviceList = (List<BindHomeDevice>) data.data;
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
            }
        });
    }

    // 跳转到配置
    private void goToConfigure(Intent intent) {
        HelperLog.logi(TAG, "跳转到配置");
        // mConfigType is taken from the intent so the recorded mode matches the configType passed
        // to ActivityBindDeviceConfigure. A missing extra gives -1.
        callOnSuccess();
        mConfigType = intent.getIntExtra("configType", -1);
        intent.setClass(this, ActivityBindDeviceConfigure.class);
        intent.putExtra("routerSSID", mRouterSSID);
        intent.putExtra("routerPassword", mRouterPassword);
        intent.putExtra("routerCapabilities", mRouterCapabilities);
        // The next screen is started before the wifi-list scan is stopped and this activity is
        // finished.
        startActivity(intent);
        stopFindDevice();
        finish();
    }

    // 跳转到选择网络
    private void goToSelectWlan() {
        HelperLog.logi(TAG, "跳转到选择网络");
        callOnSuccess();
        Intent intent = new Intent(this, ActivitySettingWlan.class);
        // mConfigType is passed on, even when it is still -1.
        intent.putExtra("configType", mConfigType);
        startActivity(intent);
        finish();
    }

    private void goToAPDeviceList() {
        HelperLog.logi(TAG, "跳转到AP设备列表");
        callOnSuccess();
        Intent intent = new Intent(this, ActivityBindAPDeviceList.class);
        intent.putExtra("routerSSID", mRouterSSID);
        intent.putExtra("routerPassword", mRouterPassword);
        intent.putExtra("routerCapabilities", mRouterCapabilities);
        // The type filter is null when mQRCode is not a group-unit code with a usable type.
        intent.putExtra("typeFilter", getDeviceTypeInGroupUnitQrode(mQRCode));
        intent.putExtra("configType", mConfigType);
        startActivity(intent);
        stopFindDevice();
        finish();
    }


    // 跳转到绑定失败
    private void goToBindFailed(BindErrorCode bindErrorCode) {
        HelperLog.logi(TAG, "跳转到失败界面");
        // The failure screen is started with the application context. It receives the error code
        // and the homeId from the launching intent.
        Intent intent = new Intent(getApplicationContext(), ActivityBindDeviceFailed.class);
        HelperLog.e(TAG, "goToBindFailed : " + intent.toString() + "  context= " + getApplicationContext().getClass().getSimpleName());
        intent.putExtra("bindErrorCode", bindErrorCode);
        intent.putExtra("homeId", mHomeId);
        startActivity(intent);
        stopFindDevice();
        finish();
    }

    /**
     * 开始搜索
     */
    private void startScan() {
        HelperLog.logi(TAG, "开始扫描wifi下面已配置设备");
        // The counter is reset and discovery is re-armed for each new LAN discovery run.
        mFindDeviceTimes = 0;
        isFindingDevice = true;
        ModelBindDeviceManager.getInstance().startScanDeviceInWifi(new ModelCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ModelData data) {
                HelperLog.i(TAG, "scan device success times:" + mFindDeviceTimes);
                // Each result first goes through confirmBroadcastList with a limit of 4 missed
                // rounds, so mCacheList is up to date before it is checked.
                CopyOnWriteArrayList<BindBroadcastDevice> deviceList = (CopyOnWriteArrayList<BindBroadcastDevice>) data.data;
                //去掉已经确认删除的设备
                confirmBroadcastList(deviceList, 4);
                if (isFindingDevice) {
                    // Trace: result 1 raises the counter from 0 to 1, and result 2 raises it to 2,
                    // each time checking mCacheList. Result 3 finds the counter at 2, which is not
                    // below the limit, and ends on the bind-failed screen.
                    if (mFindDeviceTimes < BROADCAST_FIND_DEVICE_MAX_TIMES) {
                        mFindDeviceTimes++;
                        if (mCacheList.size() > 0) {
                            isFindingDevice = false;
                            UiUtils.dismissLoadingDialog(ActivityBindCapture.this);
                            gotoAppliancesSelect();
                        }
                    } else {
                        HelperLog.loge(TAG, "发现设备超时");
                        isFindingDevice = false;
                        stopScan();
                        UiUtils.dismissLoadingDialog(ActivityBindCapture.this);
                        goToBindFailed(BindErrorCode.FIND_AP_FAILED);
                    }
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                // A discovery error stops the scan and sends the user to wifi selection rather
                // than the failure screen.
                HelperLog.loge(TAG, "扫描设备失败：" + errorMsg);
                UiUtils.dismissLoadingDialog(ActivityBindCapture.this);
                stopScan();
                goToSelectWlan();
            }
        });
    }

    private void stopScan() {
        HelperLog.logi(TAG, "stop scan");
        scanInWifiIsStop = true;
        mModelBindDeviceManager.stopScanDeviceInWifi();
    }

    private void confirmBroadcastList(CopyOnWriteArrayList<BindBroadcastDevice> deviceList, int times) {
        // The first result seeds the cache. The passed list object itself becomes mCacheList.
        if (mCacheList == null || mCacheList.size() == 0) {
            mCacheList = deviceList;
        } else {
            CopyOnWriteArrayList<String> tempDeviceIdList = new CopyOnWriteArrayList<>();
            CopyOnWriteArrayList<String> cacheDeviceIdList = new CopyOnWriteArrayList<>();
            for (int i = 0; i < mCacheList.size(); i++) {
                cacheDeviceIdList.add(mCacheList.get(i).deviceID);
            }
            for (int i = 0; i < deviceList.size(); i++) {
                tempDeviceIdList.add(deviceList.get(i).deviceID);
            }
            //找到新加入的设备
            for (int i = 0; i < tempDeviceIdList.size(); i++) {
                if (!cacheDeviceIdList.contains(tempDeviceIdList.get(i))) {
                    cacheDeviceIdList.add(tempDeviceIdList.get(i));
                    for (int j = 0; j < deviceList.size(); j++) {
                        if (deviceList.get(j).deviceID.equals(tempDeviceIdList.get(i))) {
                            mCacheList.add(deviceList.get(j));
                            break;
                        }
                    }
                }
                //如果回复了广播，则清除次数
                if (mNeedConfirmDeviceId.containsKey(tempDeviceIdList.get(i))) {
                    mNeedConfirmDeviceId.remove(tempDeviceIdList.get(i));
                }
            }
            // 找到需要确认是否删除的设备
            for (int i = 0; i < cacheDeviceIdList.size(); i++) {
                if (!tempDeviceIdList.contains(cacheDeviceIdList.get(i))) {
                    if (mNeedConfirmDeviceId.keySet().contains(cacheDeviceIdList.get(i))) {
                        Integer confirmCount = mNeedConfirmDeviceId.get(cacheDeviceIdList.get(i)) + 1;
                        if (confirmCount > times) {
                            mNeedConfirmDeviceId.remove(cacheDeviceIdList.get(i));
                            for (int j = 0; j < mCacheList.size(); j++) {
                                if (mCacheList.get(j).deviceID.equals(cacheDeviceIdList.get(i))) {
                                    mCacheList.remove(j);
                                    break;
                                }
                            }
                        } else {
                            mNeedConfirmDeviceId.put(cacheDeviceIdList.get(i), confirmCount);
                        }
                    } else {
                        mNeedConfirmDeviceId.put(cacheDeviceIdList.get(i), 0);
                    }
                }
            }
        }
    }

    private void scanDeviceInLan() {
        // 发现设备检测
        ActivityBindDeviceSuccess.clearBindTime();
        ActivityBindDeviceSuccess.startBindTime = System.currentTimeMillis();
        // The loading dialog is given a 20000 ms value, and the bind start time is stamped before
        // discovery begins.
        UiUtils.showLoadingDialog(this, getString(R.string.bind_device_discovery_device), 20000L);
        if (mCacheList != null) {
            // The cache is emptied so the first discovery result of this run seeds it again.
            mCacheList.clear();
        }
        startScan();
    }

    private void gotoAppliancesSelect() {
        UiUtils.dismissLoadingDialog(this);
        stopScan();
        Intent intent = new Intent(this, ActivityBindDeviceSelectAppliances.class);
        // The CopyOnWriteArrayList is passed as a Serializable extra, together with the group-unit
        // type filter and the mode.
        intent.putExtra("cacheList", mCacheList);
        intent.putExtra("typeFilter", getDeviceTypeInGroupUnitQrode(mQRCode));
        intent.putExtra("configType", mConfigType);
        HelperLog.i(TAG, "goto seleteappliance filter=" + getDeviceTypeInGroupUnitQrode(mQRCode));
        startActivity(intent);
        finish();
    }

    private void gotoFastConnect() {
        UiUtils.dismissLoadingDialog(this);
        stopScan();
        // With a network connection, the fast-connect fragment opens with the device type and
        // router credentials. Without one, wifi settings open instead. Either way this screen
        // finishes.
        if(NetUtil.isNetConnect(this)) {
            startActivity(MangerFrgamentActivity.actionToConnectDeviceFragment(this,getDeviceTypeInGroupUnitQrode(mQRCode),mRouterSSID, mRouterPassword));
        } else {
            Intent intent = new Intent(this, ActivitySettingWlan.class);
            startActivity(intent);
        }
        finish();
    }

}
