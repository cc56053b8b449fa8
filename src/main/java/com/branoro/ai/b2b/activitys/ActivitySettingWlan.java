/*
 * Lets the user pick the home Wi-Fi network and password before device network setup. On resume it
 * loads saved passwords, reads the connected network from WifiManager, and matches it against scan
 * results to fill the name and password fields. An asynchronous scan through
 * ModelBindDeviceManager may later replace the matched network details and refresh the view.
 * Confirming runs checkWifiConnectable, which blocks or warns about the network and password; once
 * accepted, goToCapture hands SSID, BSSID, password and capabilities to the capture flow and
 * closes the screen. scanDevicesInCurrentAccount fetches the account's devices, then repeatedly
 * scans the LAN, merges results in confirmBroadcastList, and opens device selection once any
 * remain. finish reports a setup failure event unless a launch has just reset startActivityTime.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branoro.ai.airconditioner.yb200.utils.TimeUtils;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.BindHomeDevice;
import com.branoro.ai.b2b.datas.BindScanResult;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.CaptureCapability;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.NetUtil;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extends ActivityBindDeviceBase, which supplies mHomeId, startActivityTime and handleBackPressed
 * as used here, and handles its own button clicks through onClick.
 */
public class ActivitySettingWlan extends ActivityBindDeviceBase implements View.OnClickListener {

    /**
     * Lowest acceptable bar count from getWifiLevel; a result at or below it (1 of 0..3, or -1
     * when the level is unknown) triggers the weak-signal warning in checkWifiConnectable.
     */
    private static final int WIFI_MIN_LEVEL = 1;
    /**
     * Details of the connected network, set by loadCurrentWifiInfo and possibly replaced by the
     * asynchronous scan in scanWifiList. Null means no network is chosen yet, and confirming is
     * refused.
     */
    private BindScanResult mCurrentWifiScanInfo;
    private ModelBindDeviceManager mModelBindDeviceManager;
    /**
     * The first call to confirmBroadcastList adopts the scan's own list; later calls add to it and
     * remove from it. A non-empty list ends the device search.
     */
    private CopyOnWriteArrayList<BindBroadcastDevice> mCacheList;// 设备列表
    /**
     * Filled by scanDevicesInCurrentAccount and read by containsDevice to drop devices already in
     * the account from scan results, matched by serial number.
     */
    private List<BindHomeDevice> mHomeDeviceList;// 已配置设备列表

    /******************* View ***********************/
    private CommonTopBar mTopBar;
    private TextView mSelectWifiTipsView;
    private View mWifiInputLayout;
    private View mNoInternetTipsLayout;
    private Button mSettingWifiButton;
    private Button mWifiConnectedButton;
    private View mWifiNameLayout;
    private TextView mWifiNameView;
    private View mPasswordLayout;
    private View mPasswordLine;
    private EditText mPasswordEditText;
    private ImageButton mPasswordVisibleImageButton;
    private Button mConfirmButton;

    /**
     * SSID with its quotes removed; a change between two loads clears the typed password.
     */
    private String mCurrentConnectedSSID;
    /*** 保存路由器信息 **/
    private Map<String, String> mSavedRouterInfo;

    /**
     * Set in checkWifiConnectable before the soft warnings, so a confirmed warning dialog can
     * still call goToCapture with it; set to an empty string for open networks.
     */
    private String mSelectPassword;

    /**
     * Created in initView during onCreate, so posted work runs on the main thread.
     */
    private Handler mHandler;

    /**
     * Request code handed to CaptureCapability.startCaptureActivity.
     */
    private static final int SCAN_CODE = 1;

    /** 查找设备反复发现次数 **/
    private int mFindDeviceTimes;

    /** 查找设备最大反复发现次数 **/
    private final int BROADCAST_FIND_DEVICE_MAX_TIMES = 2;

    /** 是否处于设备查找状态 **/
    private boolean isFindingDevice = true;

    // 设备二次确认列表
    private Map<String, Integer> mNeedConfirmDeviceId = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wlan);
        // Views must be looked up in initView before initListerners attaches handlers to them.
        initView();
        initListerners();
    }

    private Context mContext;

    private void initView() {
        // mContext and mHandler are set first because callbacks and later steps depend on them.
        mContext = this;
        mModelBindDeviceManager = ModelBindDeviceManager.getInstance();
        mHandler = new Handler();

        mTopBar = (CommonTopBar) findViewById(R.id.top_bar);
        mWifiInputLayout = findViewById(R.id.wifi_input_layout);
        mNoInternetTipsLayout = findViewById(R.id.no_internet_tips_layout);
        mSettingWifiButton = (Button) findViewById(R.id.setting_wifi_button);
        mWifiConnectedButton = (Button) findViewById(R.id.wifi_connected_button);
        mWifiNameLayout = findViewById(R.id.wifi_name_layout);
        mWifiNameView = (TextView) findViewById(R.id.wifi_name);
        mPasswordLayout = findViewById(R.id.password_input_layout);
        mPasswordEditText = (EditText) findViewById(R.id.password_input);
        mPasswordVisibleImageButton = (ImageButton) findViewById(R.id.imgEye);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mSelectWifiTipsView = (TextView) findViewById(R.id.select_wifi_tips);
        mPasswordLine = findViewById(R.id.password_layout_line);

        mTopBar.setTitle(getString(R.string.menu_pop_add_devices));
        // The tips colouring and the panel state are set once here; onResume may switch the panels
        // again.
        updateHightLightTips();
        mNoInternetTipsLayout.setVisibility(View.GONE);
        mWifiInputLayout.setVisibility(View.VISIBLE);
    }

    private void initListerners() {
        mSettingWifiButton.setOnClickListener(this);
        mWifiConnectedButton.setOnClickListener(this);
        mWifiNameLayout.setOnClickListener(this);
        mPasswordVisibleImageButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);

        // The top-bar back button goes through the same handleBackPressed as the system back key,
        // so both end in finish and its event check.
        mTopBar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {
            @Override
            public void leftClick() {
                handleBackPressed();
            }
        });
    }

    private void updateWifiData() {
        // Saved passwords are loaded before the current network is read, so
        // updateCurrentWifiInfoView can prefill the password for that SSID.
        getSavedRouterInfo();
        loadCurrentWifiInfo();
        updateCurrentWifiInfoView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Wi-Fi is off, only the no-internet panel shows and no network data is read;
        // returning from system settings runs this check again.
        if (!NetUtil.isWifiEnabled(mContext)) {
            mNoInternetTipsLayout.setVisibility(View.VISIBLE);
            mWifiInputLayout.setVisibility(View.GONE);
        } else {
            updateWifiData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgEye:
                changePasswordVisible();
                break;
            case R.id.confirm_button:
                handleConfirmJob();
                break;
            case R.id.setting_wifi_button:
            // Both the settings button and a tap on the network name open system Wi-Fi settings;
            // the new choice is picked up in onResume.
            case R.id.wifi_name_layout:
                gotoSystemWifiSettingActivity();
                break;
            case R.id.wifi_connected_button:
                // Manual retry after the user reconnects: swaps the panels back and reloads
                // without checking whether Wi-Fi is now on.
                mNoInternetTipsLayout.setVisibility(View.GONE);
                mWifiInputLayout.setVisibility(View.VISIBLE);
                updateWifiData();
                break;
            default:
                break;
        }
    }

    //加载当前已经连接的WIFI
    private void loadCurrentWifiInfo() {
        String currentSSID = null;
        WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // startScan only requests a new scan, and getScanResults below returns what the system
        // holds right now, so this call matches against the previous scan.
        mWifiManager.startScan();
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (null != wifiInfo) {
            HelperLog.i("ActivityMBase", "wifiManager.getConnectionInfo() getSSID : " + wifiInfo.getSSID() + " , getSSID : " + wifiInfo.getSSID());
            currentSSID = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(currentSSID)) {
                // getSSID wraps names in double quotes, so "HomeNet" with quotes becomes HomeNet
                // here.
                currentSSID = currentSSID.replaceAll("\"", "");
            }
        } else {
            HelperLog.i("ActivityMBase", "wifiManager.getConnectionInfo() is null ");
        }
        HelperLog.i("ActivityMBase", "System wifiManager ssid : " + currentSSID + " , and mModelBindDeviceManager.getCurrentSSID() : " + mModelBindDeviceManager.getCurrentSSID());
        if (TextUtils.isEmpty(currentSSID)) {
            // Falls back to the SDK's current SSID when the system reports none.
            currentSSID = mModelBindDeviceManager.getCurrentSSID();
        }
        // The password field is cleared only when an earlier load saw a different network, so a
        // first load keeps whatever was typed.
        if (!TextUtils.isEmpty(mCurrentConnectedSSID) && !TextUtils.equals(currentSSID, mCurrentConnectedSSID)) {
            mPasswordEditText.setText("");
        }
        mCurrentConnectedSSID = currentSSID;
        // Drops scan details left over from a previous network so they are never paired with the
        // new SSID.
        if (null != mCurrentWifiScanInfo && !TextUtils.equals(mCurrentWifiScanInfo.getSSID(), mCurrentConnectedSSID)) {
            mCurrentWifiScanInfo = null;
        }
        HelperLog.i("ActivityMBase", "mCurrentConnectedSSID : " + mCurrentConnectedSSID);
        List<ScanResult> scanList = mWifiManager.getScanResults();
        if (null != scanList && !scanList.isEmpty()) {
            // The first result with the same SSID wins; when several access points share one name,
            // that result's BSSID, frequency and level are the ones used.
            ScanResult wifiEntity = null;
            //查找与当前连接的SSID一致的扫描结果
            for (ScanResult sr : scanList) {
                HelperLog.i("ActivityMBase", sr.toString());
                if (TextUtils.equals(sr.SSID, mCurrentConnectedSSID)) {
                    wifiEntity = sr;
                    break;
                }
            }
            if (null != wifiEntity) {
                // Rebuilt from the system result on every match, replacing any earlier object.
                mCurrentWifiScanInfo = new BindScanResult();
                mCurrentWifiScanInfo.setSSID(mCurrentConnectedSSID);
                mCurrentWifiScanInfo.setBSSID(wifiEntity.BSSID);
                mCurrentWifiScanInfo.setCapabilities(wifiEntity.capabilities);
                mCurrentWifiScanInfo.setFrequency(wifiEntity.frequency);
                mCurrentWifiScanInfo.setLevel(wifiEntity.level);
            }
        } else {
            HelperLog.w("ActivityMBase", "wifiManager.getScanResults() is empty");
        }
        HelperLog.i("ActivityMBase", "mCurrentConnectedSSID  " + mCurrentConnectedSSID + " , mCurrentWifiScanInfo : " + mCurrentWifiScanInfo + " , scanResultList.size : " + (null == scanList ? 0 : scanList.size()));
        if (null == mCurrentWifiScanInfo) {
            // With no match, a minimal entry holding the SSID and, when known, the BSSID keeps
            // later checks from seeing null, and scanWifiList tries to supply capabilities,
            // frequency and level.
            HelperLog.w("ActivityMBase", "mCurrentWifiScanInfo is null here , build the default BindScanResult with SSID is " + mCurrentConnectedSSID);
            mCurrentWifiScanInfo = new BindScanResult();
            mCurrentWifiScanInfo.setSSID(mCurrentConnectedSSID);
            if (null != wifiInfo && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
                mCurrentWifiScanInfo.setBSSID(wifiInfo.getBSSID());
            }
            scanWifiList();
        }
    }

    private void scanWifiList() {
        HelperLog.i("ActivityMBase", "scanWifiList start at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()) + " , mCurrentConnectedSSID : " + mCurrentConnectedSSID);
        // Skipped when no SSID is known, because results are matched by SSID.
        if (!TextUtils.isEmpty(mCurrentConnectedSSID)) {
            // Posted so the scan starts after the current call returns, on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mModelBindDeviceManager.startScanWifiList(new ModelCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish(ModelData data) {
                            HelperLog.i("ActivityMBase", "scanWifiList end : " + data);
                            List<BindScanResult> scanResultList = null;
                            // Null data or an empty list ends quietly, and the minimal entry from
                            // loadCurrentWifiInfo stays in place.
                            if (null == data || null == data.data) {
                                return;
                            }
                            scanResultList = (List<BindScanResult>) data.data;
                            if (null == scanResultList || scanResultList.isEmpty()) {
                                HelperLog.i("ActivityMBase", "scanWifiList end and scanWifi results is empty");
                                return;
                            }
                            BindScanResult bindScanResult = null;
                            for (int i = 0; i < scanResultList.size(); i++) {
                                bindScanResult = scanResultList.get(i);
                                // The first non-null entry with the connected SSID replaces
                                // mCurrentWifiScanInfo; with no match, the view is still refreshed
                                // with the old entry.
                                if (null != bindScanResult && TextUtils.equals(mCurrentConnectedSSID, bindScanResult.getSSID())) {
                                    mCurrentWifiScanInfo = bindScanResult;
                                    break;
                                }
                            }
                            HelperLog.i("ActivityMBase", "scanWifiList end at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
                            HelperLog.i("ActivityMBase", "mCurrentConnectedSSID : " + mCurrentConnectedSSID + " , mCurrentWifiScanInfo : " + mCurrentWifiScanInfo);
                            updateCurrentWifiInfoView();
                        }

                        @Override
                        public void onError(int errorcode, String errorMsg) {
                            HelperLog.e("ActivityMBase", "scan AP list fail: " + errorMsg);
                        }
                    });
                }
            });
        }
    }

    private void updateCurrentWifiInfoView() {
        HelperLog.i("ActivityMBase", "updateCurrentWifiInfoView mCurrentConnectedSSID :  " + mCurrentConnectedSSID + " , mCurrentWifiScanInfo : " + mCurrentWifiScanInfo);
        // Takes the SSID from the scan entry when none was read from the system.
        if (TextUtils.isEmpty(mCurrentConnectedSSID) && null != mCurrentWifiScanInfo) {
            mCurrentConnectedSSID = mCurrentWifiScanInfo.getSSID();
        }
        String password = null;
        if (!TextUtils.isEmpty(mCurrentConnectedSSID)) {
            mWifiNameView.setText(mCurrentConnectedSSID);
            if (mSavedRouterInfo != null && !mSavedRouterInfo.isEmpty()) {
                // The saved password is looked up by SSID; an unknown SSID gives null and leaves
                // the field untouched.
                password = mSavedRouterInfo.get(mCurrentConnectedSSID);
            }
        }
        // Without scan details the encryption is unknown, so the password row is hidden.
        if (null == mCurrentWifiScanInfo) {
            mPasswordLayout.setVisibility(View.GONE);
            mPasswordLine.setVisibility(View.GONE);
        } else {
            HelperLog.i("ActivityMBase", "mCurrentWifiScanInfo : " + mCurrentWifiScanInfo.toString());
            // Encrypted includes empty capabilities (see isWifiEncrypt); a saved password is
            // filled in with the cursor at its end.
            if (isWifiEncrypt(mCurrentWifiScanInfo)) {//加密
                if (!TextUtils.isEmpty(password)) {
                    mPasswordEditText.setText(password);
                    mPasswordEditText.setSelection(password.length());
                }
                mPasswordLayout.setVisibility(View.VISIBLE);
                mPasswordLine.setVisibility(View.VISIBLE);
            } else {
                mPasswordLayout.setVisibility(View.GONE);
                mPasswordLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the RSSI into 4 bars, 0..3, through calculateSignalLevel; returns -1 for null input or
     * a level of Integer.MAX_VALUE, which then falls below WIFI_MIN_LEVEL.
     */
    public int getWifiLevel(BindScanResult scResult) {
        int wifilevel = -1;
        if (null != scResult && scResult.getLevel() != Integer.MAX_VALUE) {
            wifilevel = WifiManager.calculateSignalLevel(scResult.getLevel(), 4);
        }
        return wifilevel;
    }

    /**
     * Adds or overwrites the password for one SSID, then writes the whole map back through
     * PropertyManager.
     */
    private void saveRouterInfo(String name, String password) {
        if (null == mSavedRouterInfo) {
            mSavedRouterInfo = new HashMap<String, String>();
        }
        mSavedRouterInfo.put(name, password);
        PropertyManager.setRouterInfo(this, mSavedRouterInfo);
    }

    /**
     * Keeps one map for the life of the screen and passes it to PropertyManager.getRouterInfo on
     * each refresh.
     */
    private void getSavedRouterInfo() {
        if (null == mSavedRouterInfo) {
            mSavedRouterInfo = new HashMap<String, String>();
        }
        PropertyManager.getRouterInfo(this, mSavedRouterInfo);
    }

    /**
     * Returns false for a null entry or an empty password. Capabilities containing WPA need at
     * least 8 characters. WEP accepts 5 letters or digits, 10 hex digits, or any 13 or 26
     * characters; for example "1a2B3c4D5e" passes as 10 hex. Empty capabilities return true, and
     * any other capability string returns false.
     */
    private boolean isPasswordConformToTheFormat(BindScanResult scanResult, String passwd) {
        boolean isLegal = true;
        String WEPPasswordRigex1 = "^[0-9A-Fa-f]+$";
        String WEPPasswordRigex2 = "^[0-9a-zA-Z]+$";
        HelperLog.i("ActivityMBase", "RESULT =" + scanResult);
        if (null == scanResult || TextUtils.isEmpty(passwd)) {
            return false;
        }
        String capabilities = scanResult.getCapabilities();
        if (!TextUtils.isEmpty(capabilities)) {
            if (capabilities.contains("WPA")) {
                HelperLog.i("ActivityMBase", "RESULT =" + scanResult);
                if (passwd.length() < 8) {
                    isLegal = false;
                }
                return isLegal;
            } else if (capabilities.contains("WEP")) {
                if ((passwd.matches(WEPPasswordRigex2) && passwd.length() == 5)
                        || passwd.length() == 13
                        || (passwd.matches(WEPPasswordRigex1) && passwd.length() == 10)
                        || passwd.length() == 26) {
                    return true;
                }
            } else if (passwd.equalsIgnoreCase("")) {
                return true;
            }
            return false;
        }
        return isLegal;
    }

    /**
     * True when capabilities mention WEP or WPA2-EAP, for example "[WPA2-EAP-CCMP][ESS]";
     * checkWifiConnectable rejects such networks.
     */
    private boolean isCompanyMidea(BindScanResult scanResult) {
        boolean result = false;
        if (null != scanResult) {
            String capabilities = scanResult.getCapabilities();
            if (!TextUtils.isEmpty(capabilities) && (capabilities.contains("WEP") || capabilities.contains("WPA2-EAP"))) {
                result = true;
            }
        }
        return result;
    }

    private boolean isWifiMidea(String SSID) {
        // The argument only needs to be non-empty. The name tested is the one the SDK's device
        // manager reports, lowercased and matched against a fixed prefix, two characters from a
        // hex-digit class, an underscore and four more characters.
        boolean result = false;

        if (!TextUtils.isEmpty(SSID)) {

            String currentSSID = MSmartSDK.getInstance().getDeviceManager().getCurrentSSID();
            if (!TextUtils.isEmpty(currentSSID) && currentSSID.toLowerCase().matches("midea_[0,1,2,3,4,5,6,7,8,9,a,b,c,d,e,f]{2}_.{4}")) {
                result = true;
            }
        }
        return result;
    }

    private boolean isWifi5G(int frequency) {
        // Any frequency above 5000 MHz counts as 5 GHz: 2437 gives false, and 5180 gives true.
        return frequency > 5000 ? true : false;
    }

    public boolean isWifiEncrypt(BindScanResult scanResult) {
        // Empty capabilities count as encrypted, so the password row stays available when details
        // are unknown. Otherwise WEP, PSK or EAP marks a network as encrypted, while "[ESS]" alone
        // gives false.
        boolean result = false;
        if (null != scanResult) {
            String capabilities = scanResult.getCapabilities();
            if (TextUtils.isEmpty(capabilities)) {
                result = true;
            } else if (capabilities.contains("WEP") || capabilities.contains("PSK") || capabilities.contains("EAP")) {
                result = true;
            }
        }
        return result;
    }

    private boolean isWifiASCII(String wifiName) {
        // Accepts only printable ASCII from '!' (33) to '~' (126). A space (32) or any non-Latin
        // character gives false, as in "Home Net", and an empty name returns true.
        boolean result = true;
        for (int i = 0; i < wifiName.length(); i++) {
            char ch = wifiName.charAt(i);
            if (ch < 33 || ch > 126) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 查找该用户下面的所有设备
     */
    private void scanDevicesInCurrentAccount() {
        // The loading dialog is limited to 20000 ms; it is dismissed on error here or by stopScan
        // in scanConfiguredApplicance.
        UiUtils.showLoadingDialog(mContext, getString(R.string.bind_device_discovery_device),
                20000L);
        if (null == mModelBindDeviceManager) {
            mModelBindDeviceManager = ModelBindDeviceManager.getInstance();
        }
        HelperLog.i("ActivityMBase", "获取该用户所有设备 start at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
        mModelBindDeviceManager.getAllDeviceList(new ModelCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ModelData data) {
                HelperLog.i("ActivityMBase", "getAllDeviceList end at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
                // Stored before the LAN scan starts, so containsDevice can filter the found
                // devices.
                mHomeDeviceList = (List<BindHomeDevice>) data.data;
                scanConfiguredApplicance();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.logi("ActivityMBase", "获取该用户所有设备失败: " + errorCode + " = " + errorMsg);
                UiUtils.dismissLoadingDialog(mContext);
                showWfiInputLayout();
            }
        });
    }

    /**
     * 检查是否可连
     *
     * @return
     */
    private boolean checkWifiConnectable() {
        // Checks run in a fixed order and stop at the first failure. Hard blocks (pattern SSID,
        // WEP or WPA2-EAP, 5 GHz) show an acknowledge-only dialog, and password problems show a
        // toast or dialog. The last three checks (non-ASCII name, weak signal, open network) show
        // a dialog whose confirm still proceeds to goToCapture. The method returns false when no
        // network is chosen.
        if (null != mCurrentWifiScanInfo) {//如果有
            if (isWifiMidea(mCurrentWifiScanInfo.getSSID())) {//判断是不是美的WIFI
                HelperLog.loge("ActivityMBase", "wifi is a MideaWifi, Not connectable");
                showWifiWarningDialogInSure(getString(R.string.wifi_warning_midea));
                return false;
            }
            if (isCompanyMidea(mCurrentWifiScanInfo)) {//判断不是公司WIFI
                HelperLog.loge("ActivityMBase", "wifi is a Company Wifi, Not connectable");
                showWifiWarningDialogInSure(getString(R.string.bind_device_not_support_wep_network));
                return false;
            }
            if (isWifi5G(mCurrentWifiScanInfo.getFrequency())) {
                HelperLog.loge("ActivityMBase", "wifi is a 5GWifi, Not connectable");
                showWifiWarningDialogInSure(getString(R.string.bind_device_not_support_5ghz_network));
                return false;
            }
            String password = mPasswordEditText.getText().toString();
            if (isWifiEncrypt(mCurrentWifiScanInfo)) {
                if (TextUtils.isEmpty(password)) {
                    MToast.show(mContext, R.string.bind_device_input_password);
                    return false;
                }
                // Any encrypted network with fewer than 8 characters stops here, so 5-character
                // WEP keys never reach the format check.
                if (password.length() < 8) {
                    HelperLog.loge("ActivityMBase", "handleWifiConnect WEP Router, but passwd length is smaller than 8, Not connectable");
                    showWifiWarningDialogInSure(getString(R.string.bind_device_not_support_wep_5bit_passwd));
                    return false;
                }
                if (!isPasswordConformToTheFormat(mCurrentWifiScanInfo, password)) {
                    MToast.show(mContext, R.string.bind_device_password_invalid);
                    return false;
                }
                // Saved only after the password passes, so a rejected entry never overwrites the
                // stored one.
                mSelectPassword = password;
                if (!TextUtils.isEmpty(mSelectPassword)) {
                    saveRouterInfo(mCurrentWifiScanInfo.getSSID(), mSelectPassword);
                }
            } else {
                mSelectPassword = "";
            }
            // mSelectPassword is already set at this point, which the warning dialog's goToCapture
            // relies on.
            if (!isWifiASCII(mCurrentWifiScanInfo.getSSID())) {
                HelperLog.loge("ActivityMBase", "wifi name has illegal, Not Suggest connectable");
                showWifiWarningDialogInChoose(getString(R.string.bind_device_not_suggest_to_select_message_not_ascii));
                return false;
            }
            // -1, an unknown level, also counts as weak.
            if (getWifiLevel(mCurrentWifiScanInfo) <= WIFI_MIN_LEVEL) {
                HelperLog.loge("ActivityMBase", "wifi is weak, Not Suggest connectable");
                showWifiWarningDialogInChoose(getString(R.string.bind_device_not_suggest_to_select_message_week));
                return false;
            }

            // True here only for open networks, whose mSelectPassword was set to an empty string.
            if (!isWifiEncrypt(mCurrentWifiScanInfo)) {
                HelperLog.loge("ActivityMBase", "wifi is not encrypt, Not Suggest connectable");
                showWifiWarningDialogInChoose(getString(R.string.bind_device_not_suggest_to_select_message_nopwd));
                return false;
            }
            return true;
        }
        return false;
    }

    private void handleConfirmJob() {
        // Null only when no load has run, for example when Wi-Fi was off in onResume and the retry
        // button was not used.
        if (null == mCurrentWifiScanInfo) {
            MToast.show(mContext, R.string.appliance_connect_prompt_first);
            return;
        }
        if (!checkWifiConnectable()) {
            return;
        }
        goToCapture();
    }

    private void handleWifiConnectedButtonJob() {
        // Applies the same hard blocks as checkWifiConnectable, then starts the device search
        // instead of password checks. loadCurrentWifiInfo runs first and always leaves
        // mCurrentWifiScanInfo set, so the calls below never see null.
        if (NetUtil.isWifiEnabled(mContext)) {
            loadCurrentWifiInfo();
            if (isWifiMidea(mCurrentWifiScanInfo.getSSID())) {
                showWifiWarningDialogInSure(getString(R.string.wifi_warning_midea));
            } else if (isCompanyMidea(mCurrentWifiScanInfo)) {
                showWifiWarningDialogInSure(getString(R.string.bind_device_not_support_wep_network));
            } else if (isWifi5G(mCurrentWifiScanInfo.getFrequency())) {
                showWifiWarningDialogInSure(getString(R.string.bind_device_not_support_5ghz_network));
            } else {
                scanDevicesInCurrentAccount();
            }
        } else {
            // With Wi-Fi off, switches to the no-internet panel and offers system settings.
            mNoInternetTipsLayout.setVisibility(View.VISIBLE);
            mWifiInputLayout.setVisibility(View.GONE);
            showWifiNotConnectedDialog();
        }
    }

    private void changePasswordVisible() {
        // Decides the current mode by comparing with the shared HideReturnsTransformationMethod
        // instance; a field in any other mode becomes visible on the first tap.
        if (mPasswordEditText.getTransformationMethod().equals(
                HideReturnsTransformationMethod.getInstance())) {
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            mPasswordVisibleImageButton
                    .setImageResource(R.drawable.image_button_password_hide);
        } else {
            mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            mPasswordVisibleImageButton.setImageResource(R.drawable.image_button_password_show);
        }
        String str = mPasswordEditText.getText().toString();
        // Puts the cursor back at the end after the transformation is swapped.
        if (!TextUtils.isEmpty(str)) {
            mPasswordEditText.setSelection(str.length());
        }
    }

    private boolean containsDevice(String SN) {
        // Matches by SN; an empty account list returns false at once.
        if (mHomeDeviceList.size() == 0) return false;
        for (BindHomeDevice device : mHomeDeviceList) {
            if (SN.equals(device.SN)) {
                HelperLog.i("ActivityMBase", "find device in family : " + device.toString());
                return true;
            }
        }
        return false;
    }

    private void showWfiInputLayout() {
        // Restores the network entry panel after a failed or timed-out device search.
        mNoInternetTipsLayout.setVisibility(View.GONE);
        mWifiInputLayout.setVisibility(View.VISIBLE);
        updateCurrentWifiInfoView();
    }

    private void showWifiNotConnectedDialog() {
        UiUtils.showAlertTips(mContext, getString(R.string.dialog_waring), getString(R.string.dialog_content_of_no_internet_in_setting_wifi),
                getString(R.string.goto_setting), null, 1, new CommonDialog.DialogCallback() {
                    @Override
                    public void onDialogCallback(boolean confirm, boolean isCheck, int whichDialog) {
                        // Confirm opens system Wi-Fi settings; dismissing does nothing.
                        if (confirm) {
                            gotoSystemWifiSettingActivity();
                        }
                    }
                });
    }

    private void showWifiWarningDialogInChoose(String description) {
        // A warning the user may override: confirm continues to goToCapture with the current
        // network and mSelectPassword. Empty text shows no dialog.
        if (!TextUtils.isEmpty(description)) {
            UiUtils.showAlertTips(mContext, getString(R.string.dialog_waring), description,
                    getString(R.string.bind_device_not_suggest_preserve), null, 1,
                    new CommonDialog.DialogCallback() {
                        @Override
                        public void onDialogCallback(boolean confirm, boolean isCheck, int whichDialog) {
                            if (confirm) {
                                goToCapture();
                            }
                        }
                    });
        }
    }

    private void showWifiWarningDialogInSure(String description) {
        // Acknowledge-only dialog with no callback, so the flow stops here. Empty text shows no
        // dialog.
        if (!TextUtils.isEmpty(description)) {
            UiUtils.showAlertTips(mContext, getString(R.string.dialog_waring), description,
                    getString(R.string.sure), 3, (CommonDialog.DialogCallback) null);
        }
    }

    private void goToCapture() {
        HelperLog.logi("ActivityMBase", "goToCapture");
        // Hands the SSID and password to the manager's startMscPacket before the capture screen
        // opens.
        mModelBindDeviceManager.startMscPacket(mCurrentWifiScanInfo.getSSID(), mSelectPassword, "");
        String capabilities = mCurrentWifiScanInfo.getCapabilities();
        // Empty capabilities with a password (the minimal entry from loadCurrentWifiInfo) are
        // replaced by a WPA-PSK string, so the next screen treats the network as secured.
        if (TextUtils.isEmpty(capabilities) && !TextUtils.isEmpty(mSelectPassword)) {
            capabilities = "[WPA-PSK-CCMP][ESS]";
        }
        Intent intent = new Intent(mContext, ActivityBindCapture.class);
        // If ActivityBindCapture is already in the task, CLEAR_TOP drops the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("userId", String.valueOf(MainApplication.getUserId_2()));
        intent.putExtra("routerSSID", mCurrentWifiScanInfo.getSSID());
        intent.putExtra("routerBSSID", mCurrentWifiScanInfo.getBSSID());
        intent.putExtra("routerPassword", mSelectPassword);
        intent.putExtra("routerCapabilities", capabilities);
        CaptureCapability.startCaptureActivity(mContext, SCAN_CODE, intent);
        // This screen closes after launching the capture flow, so going back does not return here.
        // Restarting the interval keeps the failure event from being sent on this path.
        startActivityTime = System.currentTimeMillis();
        finish();
    }

    /**
     * 扫描wifi范围内已配置设备回调
     */
    private void scanConfiguredApplicance() {
        // The counter and flag are reset on each search, so every search gets its own attempts.
        mFindDeviceTimes = 0;
        isFindingDevice = true;
        ModelBindDeviceManager.getInstance().startScanDeviceInWifi(new ModelCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ModelData data) {
                HelperLog.i("ActivityMBase", "扫描wifi下面已配置设备 end at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
                HelperLog.i("ActivityMBase", "scan device success times:" + mFindDeviceTimes);
                CopyOnWriteArrayList<BindBroadcastDevice> deviceList = (CopyOnWriteArrayList<BindBroadcastDevice>) data.data;
                // Removing inside the loop is allowed because a CopyOnWriteArrayList iterator
                // walks a snapshot.
                for (BindBroadcastDevice device : deviceList) {
                    HelperLog.i("ActivityMBase", "find device : " + device.deviceName);
                    if (containsDevice(device.SN)) {
                        deviceList.remove(device);
                    }
                }
                // With an interval of 4, a cached device that stops appearing is dropped on its
                // sixth consecutive miss.
                confirmBroadcastList(deviceList, 4);

                // 重复查找设备判断
                if (isFindingDevice) {
                    // 先反复2次查找设备
                    if (mFindDeviceTimes < BROADCAST_FIND_DEVICE_MAX_TIMES) {
                        // Callbacks with a count of 0 and 1 move to device selection as soon as
                        // mCacheList has entries. The third callback stops the search and shows
                        // the network panel even if devices were just merged.
                        mFindDeviceTimes++;
                        if (mCacheList.size() > 0) {// 停止广播
                            HelperLog.i("ActivityMBase", "家电扫描结束 end at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
                            isFindingDevice = false;
                            stopScan();
                            gotoAppliancesSelect();
                            finish();
                        }
                    } else {
                        HelperLog.loge("ActivityMBase", "发现设备超时");
                        isFindingDevice = false;
                        stopScan();
                        showWfiInputLayout();
                    }
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                HelperLog.loge("ActivityMBase", "扫描设备失败：" + errorMsg);
                stopScan();
                showWfiInputLayout();
            }

            // Shared cleanup for success, timeout and error.
            private void stopScan() {
                mModelBindDeviceManager.stopScanDeviceInWifi();
                UiUtils.dismissLoadingDialog(mContext);
            }
        });
    }

    private void gotoAppliancesSelect() {
        Intent intent = new Intent(mContext, ActivityBindDeviceSelectAppliances.class);
        // The merged list is sent through the Serializable overload of putExtra.
        intent.putExtra("cacheList", mCacheList);
        startActivity(intent);
        // The finish that follows must not send the failure event.
        startActivityTime = System.currentTimeMillis();
    }

    /**
     * 设备二次确认(判断这一次扫描到的设备是否是上一次扫描到的设备)
     **/
    private void confirmBroadcastList(CopyOnWriteArrayList<BindBroadcastDevice> tempList, int expectInterval) {
        // With an empty or missing cache, tempList is adopted as is, so both names refer to the
        // same list object afterwards.
        if (null == mCacheList || mCacheList.size() == 0) {
            mCacheList = tempList;
        } else {
            /** cacheDevice 上次发现的设备 **/
            CopyOnWriteArrayList<String> cacheDeviceIdList = new CopyOnWriteArrayList<String>();

            /** tempDevice 新查到的设备 **/
            CopyOnWriteArrayList<String> tempDeviceIdList = new CopyOnWriteArrayList<String>();

            // Lists of IDs are built first so membership can be compared by deviceID rather than
            // by object.
            for (int i = 0; i < mCacheList.size(); i++) {
                cacheDeviceIdList.add(mCacheList.get(i).deviceID);
            }
            for (int i = 0; i < tempList.size(); i++) {
                tempDeviceIdList.add(tempList.get(i).deviceID);
            }

            // New IDs are appended to mCacheList once, and any ID seen again clears its pending
            // miss count.
            for (int i = 0; i < tempDeviceIdList.size(); i++) {
                if (!cacheDeviceIdList.contains(tempDeviceIdList.get(i))) {
                    cacheDeviceIdList.add(tempDeviceIdList.get(i));
                    for (int j = 0; j < tempList.size(); j++) {
                        if (tempList.get(j).deviceID.equals(tempDeviceIdList.get(i))) {
                            mCacheList.add(tempList.get(j));
                            break;
                        }
                    }
                }
                if (mNeedConfirmDeviceId.containsKey(tempDeviceIdList.get(i)))
                    mNeedConfirmDeviceId.remove(tempDeviceIdList.get(i));
            }

            // For IDs missing from this scan, the first miss stores 0 and each later miss adds 1.
            // Past expectInterval the device leaves mCacheList, so with 4 the misses store 0, 1,
            // 2, 3, 4 and the sixth consecutive miss removes it.
            for (int i = 0; i < cacheDeviceIdList.size(); i++) {
                if (!tempDeviceIdList.contains(cacheDeviceIdList.get(i))) {
                    if (mNeedConfirmDeviceId.keySet().contains(cacheDeviceIdList.get(i))) {
                        Integer count = mNeedConfirmDeviceId.get(cacheDeviceIdList.get(i));
                        count++;
                        if (count > expectInterval) {
                            mNeedConfirmDeviceId.remove(cacheDeviceIdList.get(i));
                            for (int j = 0; j < mCacheList.size(); j++) {
                                if (mCacheList.get(j).deviceID.equals(cacheDeviceIdList.get(i))) {
                                    mCacheList.remove(j);
                                    break;
                                }
                            }
                        } else {
                            mNeedConfirmDeviceId.put(cacheDeviceIdList.get(i), count);
                        }
                    } else {
                        mNeedConfirmDeviceId.put(cacheDeviceIdList.get(i), 0);
                    }
                }
            }
        }
    }

    private void gotoSystemWifiSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK opens the system settings in a task of their own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void handleBackPressed() {
        // Back from either source just closes the screen, leaving finish to decide on the failure
        // event.
        finish();
    }

    @Override
    public void finish() {
        // Reports a failure only when more than 1000 ms have passed since startActivityTime;
        // resetting it stops a second finish within that window from reporting again.
        if (System.currentTimeMillis() - startActivityTime > 1000) {
            startActivityTime = System.currentTimeMillis();
            //友盟统计
            int configType = this.getIntent().getIntExtra("configType", -1);
            // configType selects the mode label; a missing extra (-1) or an out-of-range value
            // appends an empty string.
            UMEvent.onEvent(this, "networkConfig", "配网失败" +
                    (configType >= 0 && configType < ActivityBindDeviceConfigure.CONFIG_MODE_STRING.length ?
                            ActivityBindDeviceConfigure.CONFIG_MODE_STRING[configType] : ""));
        }
        super.finish();
    }

    private void updateHightLightTips() {
        // Colours the text from the first opening bracket through the last closing bracket in the
        // blue text colour. Half-width brackets are tried first, then full-width ones; for
        // "ab(cd)" the span runs from 2 to 6 and covers "(cd)".
        String content = getString(R.string.bind_device_select_network);
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        int indexOfLeft = content.indexOf("(");
        // A result of 0 is treated like not found, so a bracket at the very start also triggers
        // the full-width lookup.
        if (indexOfLeft <= 0) {
            indexOfLeft = content.indexOf("（");
        }
        int indexOfRight = content.lastIndexOf(")");
        if (indexOfRight <= 0) {
            indexOfRight = content.lastIndexOf("）");
        }
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.blue_text));
        sb.setSpan(fcs, indexOfLeft, indexOfRight + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSelectWifiTipsView.setText(sb);
    }
}
