/*
 * Shows the Wi-Fi module firmware version passed in the launching intent and, when the update
 * button is tapped, asks the server for a newer build, downloads it to the SD card, serves it to
 * the module over TFTP on UDP port 6999, tells the module by TCP to upgrade, and then reboots it.
 * For an unconfigured device the phone must move between the saved router, which has internet
 * access, and the module's own access point, which the LAN steps need. The flags
 * mIsInCheckingVersion, mIsRetryUpgrade and mIsUpgradding record why a Wi-Fi switch was asked for,
 * so the broadcast receiver knows which handler message to post once the wanted network connects.
 * The receiver, mHandler and the network callbacks share mUpdateInfo, mWifiNewVersion,
 * mBroadcastDevice and those flags. mHandler does the UI work.
 */
package com.branoro.ai.b2b.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.common.Runner;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.DataDeviceWifiFirmwareVersion;
import com.branoro.ai.b2b.datas.DataUpdateVersion;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelDeviceManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.utilitys.HttpDownLoader;
import com.branoro.ai.b2b.utilitys.TftpServer;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.utilitys.WifiFirmwareVersionUtil;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanWifiFirmwareUpgradeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanWifiFirmwareUpgradeResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareRebootRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionResponse;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.Util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * WIFI固件信息页面
 */
public class ActivityWifiFirmwareVersionDetail extends ActivityMBase implements View.OnClickListener {
    private static final int MARVELL_CHIPSET = 55901;

    private TextView mTVVersionId;
    private TextView mTVUpdateTime;
    private Button mBtnUpdate;
    private TextView mTVProgress;
    /**
     * Holds the progress bar and its text. It stays hidden until startDownloadFirmware or
     * TftpTask.onPreExecute makes it visible.
     */
    private View mPblayout;

    private ProgressBar mProgressBar;

    private LinearLayout mLinearLayout;
    private CommonTopBar mTopBar;
    /**
     * Read from the intent extra "device_is_unconfigured". When true, the phone has to switch
     * between router and module AP, and mBroadcastDevice is taken from mWifirmUtil instead of the
     * intent.
     */
    private boolean mIsUnconfiguredDevice;

    //线程相关
    final int GET_AO_INFORMATION_TIMEOUT = 5000;
    /**
     * What codes for mHandler. The receiver and the network callbacks post these instead of
     * touching views directly, so the matching switch case runs on the handler's thread.
     */
    private final int CHECK_VERSION = 1;                    // 线程消息，服务器检查版本
    private final int CONNECTING_DEVICE = 2;
    private final int FIRMWARE_DOWNLOAD_OK = 3;             // 设置进度条最大值
    private final int FIRMWARE_UPGRADING = 4;               // 固件开始升级
    private final int FIRMWARE_UPGRADE_OK = 5;              // 固件升级完成
    private final int FIRMWARE_UPGRADE_FAILED = 6;          // 固件升级失败
    private final int RECONNECT_WAN_WIFI_OK = 7;    //重新连接路由器成功
    private final int RECONNECT_MIDEA_WIFI_OK = 8;  //重新连接美的智能wifi
    private final int REBOOT_DEVICE_WIFI_FAILED = 9;//重启WIFI失败
    private final int TFTP_SEND_PROGRESS = 10;//TFTP发送进度
    /**
     * Tags stored in mUpdateInfo.mAppType. The receiver only accepts a download broadcast whose
     * mAppType equals the current tag, which is how it tells the download phase from the TFTP
     * phase.
     */
    public static final String TYPE_DOWNLOAD_FIRMWARE = "0x1234";
    public static final String TYPE_UPGRADE_FIRMWARE = "0x5678";
    /**
     * One key used three ways: for the DataMessageAppliances in the launching intent, for the
     * bundle inside download broadcasts, and for mUpdateInfo in saved instance state.
     */
    public static final String INTENT_VERSIONID = "versionInfo";
    public static final String INTENT_TFTP_INFO = "tftp_info";
    /**
     * Local UDP port that TftpTask binds while it waits for the module's first TFTP request.
     */
    public static final int TFTP_SERVER_PORT = 6999;
    /**
     * getFirmwareFilename picks one of these names. The same name is used as the download target
     * and as the file the TFTP step reads, so both steps must agree on it.
     */
    public static final String FIRMWARE_FILENAME_QCOM = "ota_appliances.bin";
    public static final String FIRMWARE_FILENAME_MARVELL = "ota_055901.bin";
    /**
     * Sixty seconds. It is used both as the TCP timeout of the upgrade command and as the socket
     * timeout while waiting for the TFTP request.
     */
    public static final int UPGRADE_FIRMWARE_TIMEOUT = 60 * 1000;

    /**
     * Describes the transfer in progress (file name and phase tag). Matching broadcasts overwrite
     * it through save(), and it survives activity recreation through the saved-state methods.
     */
    private DataUpdateVersion mUpdateInfo = new DataUpdateVersion();
    /**
     * Supplies the ip and port for every TCP send. For a configured device it comes from the
     * intent. For an unconfigured one it stays null until startSendFirmware copies
     * mWifirmUtil.mBroadcastDevice.
     */
    private BindBroadcastDevice mBroadcastDevice;

    private WifiManager mWifiManager = null;
    /**
     * Shared singleton that keeps the saved router and module AP network infos and performs the
     * reconnects.
     */
    private WifiFirmwareVersionUtil mWifirmUtil;
    // current version
    private DataDeviceWifiFirmwareVersion mWifiCurVersion = new DataDeviceWifiFirmwareVersion();
    /**
     * Null until the server check succeeds. startDownloadFirmware does nothing while it is null.
     */
    private DataDeviceWifiFirmwareVersion mWifiNewVersion = null;
    /**
     * Set just before a switch back to the router is requested while checking the version.
     * RECONNECT_WAN_WIFI_OK clears it after starting the server query.
     */
    private boolean mIsInCheckingVersion = false;
    /**
     * Marks a router switch requested by retryUpgrade, so that RECONNECT_WAN_WIFI_OK restarts the
     * download.
     */
    private boolean mIsRetryUpgrade = false;
    /**
     * Marks a switch to the module AP requested after a download. RECONNECT_MIDEA_WIFI_OK only
     * acts while this is true.
     */
    private boolean mIsUpgradding = false;
    // TFTP传送数目
    private int mTftpSendCount = 0;
    /**
     * Built once on the first failure. Later failures re-show the same dialog when it is hidden
     * instead of building another one.
     */
    private CommonDialog mFailUpgradeDialog;
    //广播
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HelperLog.i("ActivityMBase", "收到广播-->" + action);
            // Only a connection to the saved router or the saved module AP counts, and any other
            // network is ignored. Example: when the router connects while mIsInCheckingVersion is
            // true, RECONNECT_WAN_WIFI_OK is posted and the server check runs. The module AP only
            // counts while mIsUpgradding is set.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // something happened on our wifi
                int curNetId = mWifiManager.getConnectionInfo().getNetworkId();
                // 当前连接成功的wifi是路由器或美的AP
                if (isWifiConnected() && ((mWifirmUtil.mCurRouterWifiInfo != null && curNetId == mWifirmUtil.mCurRouterWifiInfo.getNetworkId())
                        || (mWifirmUtil.mCurMideaWifiInfo != null && curNetId == mWifirmUtil.mCurMideaWifiInfo.getNetworkId()))) {
                    HelperLog.i("ActivityMBase", "wifi connected: " + curNetId + " SSID: " + mWifiManager.getConnectionInfo().getSSID());
                    if (mIsUpgradding && mWifirmUtil.mCurMideaWifiInfo != null && curNetId == mWifirmUtil.mCurMideaWifiInfo.getNetworkId()) {
                        HelperLog.i("ActivityMBase", "upgrading,switch to midea AP ok");
                        mHandler.sendEmptyMessage(RECONNECT_MIDEA_WIFI_OK);
                    } else if ((mIsInCheckingVersion || mIsRetryUpgrade) && mWifirmUtil.mCurRouterWifiInfo != null && curNetId == mWifirmUtil.mCurRouterWifiInfo.getNetworkId()) {
                        HelperLog.i("ActivityMBase", "checking version,switch to wan AP ok");
                        mHandler.sendEmptyMessage(RECONNECT_WAN_WIFI_OK);
                    }
                }
            } else if(action.endsWith("tftp.send.progress")){
                  mTftpSendCount = intent.getIntExtra("tftp_info",1);
                  mHandler.sendEmptyMessage(TFTP_SEND_PROGRESS);
            }else {

                // Every remaining action is a download broadcast that carries a DataUpdateVersion
                // in a bundle under INTENT_VERSIONID.
                Bundle bundle = intent.getBundleExtra(INTENT_VERSIONID);
                DataUpdateVersion up = bundle.getParcelable(INTENT_VERSIONID);
                // Broadcasts whose type differs from the current phase are dropped. For example,
                // once TftpTask has set TYPE_UPGRADE_FIRMWARE, late download-type events change
                // nothing apart from the dialog dismissal below.
                if (mUpdateInfo.mAppType.equalsIgnoreCase(up.mAppType)) {
                    mUpdateInfo.save(up);

                    if (up.mAppType.equals(TYPE_DOWNLOAD_FIRMWARE)) {//下载固件
                        if ("download.recevice.complete".equals(action)) {
                            HelperLog.i("ActivityMBase", "download firmware completed: " + mUpdateInfo.mFileName);
                            // For an unconfigured device with no saved router, or with the phone
                            // not yet on the module AP, mIsUpgradding is set before asking for the
                            // switch. The receiver then posts RECONNECT_MIDEA_WIFI_OK, which calls
                            // startSendFirmware. In every other case the firmware is sent at once.
                            if (mIsUnconfiguredDevice && (mWifirmUtil.mCurRouterWifiInfo == null || !isWifiConnected(mWifirmUtil.mCurMideaWifiInfo.getSSID()))) {
                                mIsUpgradding = true;
                                mWifirmUtil.reconnectMideaAP();
                            } else {
                                startSendFirmware();
                            }
                        } else if ("download.recevice.error".equals(action)) {
                            showStringMsg(R.string.download_fail);
                        } else if ("download.recevice.sdcard.unmounted".equals(action)) {// sd卡拔出
                            showStringMsg(R.string.download_fail_sdcard_unmounted);
                        }
                    } else {//升级固件
                        // In the upgrade phase, completion is only logged. Success or failure of
                        // the upgrade is decided by the TCP reply handled in startSendFirmware.
                        if ("download.recevice.complete".equals(action)) {
                            HelperLog.i("ActivityMBase", "upgrade firmware completed: " +
                                    "" + mUpdateInfo.mFileName);

                        } else if ("download.recevice.error".equals(action)) {
                            showStringMsg(R.string.firmware_upgrade_failed);

                        }
                    }
                }
                // Runs for every download broadcast, including progress and type-mismatched ones,
                // so the loading dialog closes on the first one received.
                dismissDialog();
            }

        }
    };
    /**
     * Set when the upgrade succeeds or fails. Here it is only read by the log line in
     * TftpTask.onPostExecute.
     */
    private boolean mIsUpgradeCompleted = false;
    /**
     * The no-argument Handler binds to the thread that constructs the activity, so every case
     * below runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case CHECK_VERSION:
                    // 当不是路由器热点时候，重新连接路由器，并置标志位
                    if (mIsUnconfiguredDevice && !isWifiConnected(mWifirmUtil.mCurRouterWifiInfo.getSSID())) {
                        mIsInCheckingVersion = true;
                        if (!mWifirmUtil.reconnectRouter()) {
                            HelperLog.e("ActivityMBase", "try to reconnect to ap failed: " + mWifirmUtil.mCurRouterWifiInfo.getSSID());
                            mIsInCheckingVersion = false;
                            dismissDialog();
                            MToast.show(ActivityWifiFirmwareVersionDetail.this, R.string.firmware_get_version_failed);
                        }
                    } else {
                        // 如果是已经配置好的，直接上网获取固件信息
                        checkFirmwareOnServer();
                    }
                    break;

                // Posted by checkFirmwareOnServer once a server version is known. It sets the
                // bar's maximum to framesOfFirmware, which TFTP progress then fills.
                case FIRMWARE_DOWNLOAD_OK:
                    mProgressBar.setMax(mWifiNewVersion.framesOfFirmware);
                    mProgressBar.setProgress(0);
                    break;

                case FIRMWARE_UPGRADE_OK:
                    // Success is followed by a TCP reboot of the module. rebootWifiFirmware shows
                    // the final dialog or posts REBOOT_DEVICE_WIFI_FAILED.
                    mIsUpgradeCompleted = true;

                    // 重启设备
                    rebootWifiFirmware();
                    break;

                case FIRMWARE_UPGRADE_FAILED:
                    mIsUpgradeCompleted = true;
                    // dismiss progress dialog
                    dismissDialog();

                    // Confirm runs retryUpgrade, which downloads again. Cancel moves the phone
                    // back to the router and closes the screen.
                    if (mFailUpgradeDialog == null) {
                        mFailUpgradeDialog = UiUtils.showAlertTips(ActivityWifiFirmwareVersionDetail.this, getString(R.string.firmware_upgrade_failed),
                                getString(R.string.firmware_upgrade_failed_retry_info),
                                getString(R.string.firmware_upgrade_failed_retry), getString(R.string.cancel), 1,
                                new CommonDialog.DialogCallback() {

                                    @Override
                                    public void onDialogCallback(boolean isConfirm,
                                                                 boolean isNottip, int Position) {
                                        if (isConfirm) {
                                            HelperLog.i("ActivityMBase", "retry to upgrade the wifiFirm");
                                            retryUpgrade();
                                        } else {
                                            mWifirmUtil.reconnectRouter();
                                            finish();
                                        }
                                    }
                                });
                    } else if (!mFailUpgradeDialog.isShowing()) {
                        mFailUpgradeDialog.show();
                    }
                    break;

                case RECONNECT_WAN_WIFI_OK:
                    // If both flags were set, the version check takes priority. Each flag is
                    // cleared as it is handled, so a repeated connectivity broadcast does not run
                    // the step twice.
                    if (mIsInCheckingVersion) {
                        checkFirmwareOnServer();
                        mIsInCheckingVersion = false;
                    } else if (mIsRetryUpgrade) {
                        mIsRetryUpgrade = false;
                        startDownloadFirmware();
                    }
                    break;

                // 连接美的局域网wifi
                case RECONNECT_MIDEA_WIFI_OK:
                    // The guard plus the reset below stop a second TFTP send when several
                    // connectivity broadcasts arrive after the switch. startSendFirmware also
                    // clears the flag itself.
                    if (mIsUpgradding) {
                        dismissDialog();
                        startSendFirmware();
                        mIsUpgradding = false;
                    }
                    break;

                case REBOOT_DEVICE_WIFI_FAILED:
                    // After a failed reboot, an unconfigured device's phone is sent back to the
                    // router. A configured device's phone stays where it is.
                    if (mIsUnconfiguredDevice) {
                        mWifirmUtil.reconnectRouter();
                    }
                    break;
                case TFTP_SEND_PROGRESS:
                    HelperLog.i("ActivityMBase", "设置新的进度系数"+mTftpSendCount);
                    // Adds a fixed offset of 20 to the reported count. For example, a count of 30
                    // moves the bar to 50 out of the framesOfFirmware maximum.
                    mProgressBar.setProgress(mTftpSendCount+20);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets the bar and downloads again. If an unconfigured device is not on the router, the
     * download waits for RECONNECT_WAN_WIFI_OK through mIsRetryUpgrade. When reconnectRouter
     * returns false, the flag is cleared and nothing else happens.
     */
    void retryUpgrade() {
        mProgressBar.setProgress(0);
        if (mIsUnconfiguredDevice && !isWifiConnected(mWifirmUtil.mCurRouterWifiInfo.getSSID())) {
            mIsRetryUpgrade = true;
            if (!mWifirmUtil.reconnectRouter()) {
                HelperLog.e("ActivityMBase", "retry upgrade, try to reconnect to ap failed: " + mWifirmUtil.mCurRouterWifiInfo.getSSID());
                mIsRetryUpgrade = false;
            }
        } else {
            startDownloadFirmware();
        }
    }

    /**
     * True only for function code 0x05 together with hardware code 5901. For example, (5, 5901)
     * gives true, while (5, 5902) or (4, 5901) give false.
     */
    private boolean isMarvellChipset(int functionCode, int hardwareCode) {
        if (functionCode == 0x05 && hardwareCode == 5901) {
            return true;
        }

        return false;
    }

    /**
     * Called with the current version's codes by both startDownloadFirmware and
     * TftpTask.onPreExecute, so the downloaded file and the file sent over TFTP have the same
     * name.
     */
    private String getFirmwareFilename(int functionCode, int hardwareCode) {
        if (isMarvellChipset(functionCode, hardwareCode))
            return FIRMWARE_FILENAME_MARVELL;
        else
            return FIRMWARE_FILENAME_QCOM;
    }

    /**
     * Does nothing while the activity is finishing.
     */
    private void showDialog(String info, CommonDialog.DialogCallback callback) {
        if (!isFinishing()) {
            UiUtils.showAlertTips(this, getString(R.string.app_name_main), info, getString(R.string.confirm), 2, callback);
        }
    }

    /**
     * The date line puts release_year and release_weeks into the firmware_version_date pattern.
     * The details layout becomes visible only after both texts are set.
     */
    private void displayVersionInfo() {
        mTVVersionId.setText(getString(R.string.firmware_version_number, mWifiCurVersion.version));
        String date = getString(R.string.firmware_version_date);
        mTVUpdateTime.setText(getString(R.string.update_time, String.format(date, mWifiCurVersion.release_year, mWifiCurVersion.release_weeks)));
        mLinearLayout.setVisibility(View.VISIBLE);
    }


    /**
     * The extras must hold "device_is_unconfigured", "device_name" and the version message under
     * INTENT_VERSIONID. initViews must run before setVersioninfo, because that call writes into
     * the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wififirmware_version);

        Bundle bundle = getIntent().getExtras();

        mIsUnconfiguredDevice = bundle.getBoolean("device_is_unconfigured");
        mUpdateInfo.mAppName = bundle.getString("device_name");

        initViews();

        // The cast assumes the message body is a version response, since setVersioninfo reads its
        // fields directly.
        DataMessageAppliances dataMsg = (DataMessageAppliances) bundle.get(INTENT_VERSIONID);
        setVersioninfo((DataBodyNetWifiFirmwareVersionResponse) dataMsg.mDataBody);

        mTopBar.setTitle(mUpdateInfo.mAppName);

        // The download actions feed the download branch of the receiver, "tftp.send.progress"
        // drives the progress bar, and the connectivity action drives the Wi-Fi switch flow.
        IntentFilter filter = new IntentFilter();
        filter.addAction("download.recevice.complete");
        filter.addAction("download.recevice.progress");
        filter.addAction("download.recevice.error");
        filter.addAction("download.recevice.sdcard.unmounted");
        filter.addAction("tftp.send.progress");

        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Only a configured device brings its target address in the intent. An unconfigured device
        // gets one later in startSendFirmware.
        if (!mIsUnconfiguredDevice) {
            mBroadcastDevice = (BindBroadcastDevice) bundle.getSerializable("broadcast_device");
        }

        mWifirmUtil = WifiFirmwareVersionUtil.getInstance();
    }

    /**
     * Copies the response into mWifiCurVersion, which getBodyData, getFirmwareFilename and the
     * chipset check read later, and then refreshes the display.
     */
    void setVersioninfo(DataBodyNetWifiFirmwareVersionResponse obj) {
        mWifiCurVersion.functionCode = obj.getFunctionCode();
        mWifiCurVersion.hardwareAndProtocol = obj.getHardwareAndProtocol();
        mWifiCurVersion.release_weeks = obj.getWeeks();
        mWifiCurVersion.release_year = obj.getYear();
        mWifiCurVersion.version = obj.getVersion();
        displayVersionInfo();
    }

    //是否Wifi连接上
    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State ns = networkInfo.getState();
        int wifiState = mWifiManager.getWifiState();
        if (ns == NetworkInfo.State.CONNECTED && wifiState == WifiManager.WIFI_STATE_ENABLED) {
            HelperLog.i("ActivityMBase", "Wifi enabled: " + mWifiManager.getConnectionInfo().getSSID());
            return true;
        } else {
            HelperLog.i("ActivityMBase", "current wifi: " + mWifiManager.getConnectionInfo().getSSID() + " network state: " + ns + " wifi state: " + wifiState);
            return false;
        }
    }

    //是否已连接上指定SSID的Wifi
    private boolean isWifiConnected(String ssid) {
        HelperLog.i("ActivityMBase", "isWifiConnected :  "+ssid);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State ns = networkInfo.getState();
        if (ns.equals(NetworkInfo.State.CONNECTED)){
            HelperLog.i("ActivityMBase", "netState equals CONNECTED");
        }
        int wifiState = mWifiManager.getWifiState();
        if (ns == NetworkInfo.State.CONNECTED && wifiState == WifiManager.WIFI_STATE_ENABLED && ssid.replace("\"","").equals(mWifiManager.getConnectionInfo().getSSID().replace("\"",""))) {
            HelperLog.i("ActivityMBase", "Wifi enabled: " + mWifiManager.getConnectionInfo().getSSID());
            return true;
        } else {
            HelperLog.i("ActivityMBase", "current wifi: " + mWifiManager.getConnectionInfo().getSSID() + " network state: " + ns + " wifi state: " + wifiState);
            return false;
        }
    }

    //获得数据体请求
    private DataMessageAppliances getWifiFirmwareVersionData() {
        DataMessageAppliances appliances = new DataMessageAppliances(mBroadcastDevice.type, Util.decToHexString(mBroadcastDevice.deviceID), mBroadcastDevice.protocolVersion,
                mBroadcastDevice.deviceSubType, (short) 0x87);
        DataBodyNetWifiFirmwareVersionRequest dataBody = new DataBodyNetWifiFirmwareVersionRequest();
        appliances.mDataBody = dataBody;
        // 如果无法获取设备ID，使用默认的0填充
        if (appliances.mDeviceID == null) {
            appliances.mDeviceID = "000000000000";
        }

        HelperLog.i("ActivityMBase", "getWifiFirmwareVersion information data = deviceType:" + appliances.mDeviceType + " deviceId:" +
                appliances.mDeviceID + " protocol:" + appliances.mDeviceProtocol + " deviceSubType:" +
                appliances.mDeviceSubType + " messageType:" + appliances.mMessageType);
        return appliances;
    }

    /**
     * Same addressing as the other builders but with message type 0x82 and a reboot request body.
     * rebootWifiFirmware sends it.
     */
    private DataMessageAppliances getWifiFirmwareRebootData() {
        DataMessageAppliances appliances = new DataMessageAppliances(mBroadcastDevice.type, Util.decToHexString(mBroadcastDevice.deviceID), mBroadcastDevice.protocolVersion,
                mBroadcastDevice.deviceSubType, (short) 0x82);
        DataBodyNetWifiFirmwareRebootRequest dataBody = new DataBodyNetWifiFirmwareRebootRequest();
        appliances.mDataBody = dataBody;
        // 如果无法获取设备ID，使用默认的0填充
        if (appliances.mDeviceID == null) {
            appliances.mDeviceID = "000000000000";
        }

        return appliances;
    }

    //获取升级wifi信息
    private DataMessageAppliances getWifiLanUpgradeData() {
        DataMessageAppliances appliances = new DataMessageAppliances(mBroadcastDevice.type, Util.decToHexString(mBroadcastDevice.deviceID), mBroadcastDevice.protocolVersion,
                mBroadcastDevice.deviceSubType, (short) 0x88);
        DataBodyNetLanWifiFirmwareUpgradeRequest dataBody;
        if (isMarvellChipset(mWifiCurVersion.functionCode, mWifiCurVersion.hardwareAndProtocol)) {
            dataBody = new DataBodyNetLanWifiFirmwareUpgradeRequest();
             } else {
            dataBody = new DataBodyNetLanWifiFirmwareUpgradeRequest();
        }
        appliances.mDataBody = dataBody;
        // 如果无法获取设备ID，使用默认的0填充
        if (appliances.mDeviceID == null) {
            appliances.mDeviceID = "000000000000";
        }

        return appliances;
    }

    /**
     * mBroadcastDevice must be set here. For an unconfigured device, that happens in
     * startSendFirmware before any upgrade reply can arrive.
     */
    private void rebootWifiFirmware() {
        HelperLog.i("ActivityMBase", "start rebootWifiFirmware");
        TcpManager.getInstance().send(mBroadcastDevice.ip, mBroadcastDevice.port,
                GET_AO_INFORMATION_TIMEOUT, getWifiFirmwareRebootData(), new RequestCallback<Bundle>() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        // stop wait dialog
                        dismissDialog();

                        // The reply message is read from the "data" key of the callback bundle.
                        DataMessageAppliances dataResponse = (DataMessageAppliances) bundle.getSerializable("data");

                        HelperLog.i("ActivityMBase", "rebootWifiFirmware  success : response = " + dataResponse.toString());
                        try {
                            // The phone is moved back to the router before the success dialog.
                            // Confirming that dialog closes the screen.
                            if (mIsUnconfiguredDevice) {
                                mWifirmUtil.reconnectRouter();
                            }
                            UiUtils.showAlertTips(ActivityWifiFirmwareVersionDetail.this, getString(R.string.firmware_upgrade_ok),
                                    getString(R.string.firmware_upgrade_ok_info, mWifiNewVersion.version),
                                    getString(R.string.sure), 3, new CommonDialog.DialogCallback() {
                                        @Override
                                        public void onDialogCallback(boolean isConfirm,
                                                                     boolean isNottip, int Position) {
                                            finish();
                                        }
                                    });
                        } catch (ClassCastException e) {
                            HelperLog.e("ActivityMBase", "rebootWifiFirmware exception : " + e.toString());
                        }
                    }

                    @Override
                    public void onError(MSmartError e) {
                        // stop wait dialog
                        dismissDialog();
                        HelperLog.e("ActivityMBase", "rebootWifiFirmware information failed : " + e.getErrorCode() + " " + e.getErrorMsg());
                        mHandler.sendEmptyMessage(REBOOT_DEVICE_WIFI_FAILED);
                    }
                });
    }

    /**
     * Restores mUpdateInfo so the receiver's phase check still matches broadcasts after the
     * activity is recreated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getParcelable(INTENT_VERSIONID) != null) {
            mUpdateInfo = savedInstanceState.getParcelable(INTENT_VERSIONID);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The transfer info is stored before super so it is saved together with the view state.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable(INTENT_VERSIONID, mUpdateInfo);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    private void initViews() {

        mTopBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        mLinearLayout = (LinearLayout) findViewById(R.id.view);
        mTVVersionId = (TextView) findViewById(R.id.version);
        mTVUpdateTime = (TextView) findViewById(R.id.update_time);
        mBtnUpdate = (Button) findViewById(R.id.btn_update);
        mBtnUpdate.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        mPblayout = findViewById(R.id.pblayout);
        mTVProgress = (TextView) findViewById(R.id.text_progress);



    }



    /**
     * Builds 20 comma-separated two-digit decimal fields, with no trailing comma. Example:
     * function 5, hardware 5901, version 3, year 18, weeks 20 gives "05,59,01,03,18,20," followed
     * by fourteen "00" fields. Hardware 5901 splits into 5901/100 = 59 and 5901%100 = 1. The byte
     * cast keeps each half within -128..127.
     */
    public String getBodyData() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%02d,", mWifiCurVersion.functionCode));
        sb.append(String.format("%02d,", (byte) (mWifiCurVersion.hardwareAndProtocol / 100)));
        sb.append(String.format("%02d,", (byte) (mWifiCurVersion.hardwareAndProtocol % 100)));
        sb.append(String.format("%02d,", mWifiCurVersion.version));
        sb.append(String.format("%02d,", mWifiCurVersion.release_year));
        sb.append(String.format("%02d,", mWifiCurVersion.release_weeks));
        // 填充中间未用到的字节:13个,从第7个字节到第19个字节
        for (int i = 0; i < 13; i++) {
            sb.append(String.format("%02d,", 0x00));
        }
        sb.append(String.format("%02d", 0x00));
        return sb.toString();
    }


    /**
     * A result of 0 stores the server version and posts FIRMWARE_DOWNLOAD_OK. A non-zero
     * hasNewVersion then asks the user whether to download. Any other result code shows the
     * failure toast, because hasServerVersion stays false.
     */
    private void checkFirmwareOnServer() {
        HelperLog.i("ActivityMBase", "checking new version on server");
        ModelDeviceManager.getInstance().checkDeviceWifiUpdate(getBodyData(), new ModelCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ModelData result) {

                // dismiss progress dialog
                dismissDialog();

                boolean hasServerVersion = false;
                if (result.result == 0) {
                    // 服务器获取到最新版本
                    DataDeviceWifiFirmwareVersion serverVerData = (DataDeviceWifiFirmwareVersion) result.data;
                    HelperLog.i("ActivityMBase", "firmware version in server: " + serverVerData);
                    mWifiNewVersion = serverVerData;
                    hasServerVersion = true;
                    mHandler.sendEmptyMessage(FIRMWARE_DOWNLOAD_OK);
                    if (serverVerData.hasNewVersion != 0) {
                        // 服务器端有新版本，提示
                        String versionInfo = getString(R.string.firmware_version_number, serverVerData.version) +
                                "\n" + getString(R.string.firmware_version_size, serverVerData.framesOfFirmware / 2);
                        CommonDialog.DialogCallback dc = new CommonDialog.DialogCallback() {

                            @Override
                            public void onDialogCallback(boolean isConfirm,
                                                         boolean isNottip, int Position) {
                                if (isConfirm) {
                                    HelperLog.i("ActivityMBase", "begin to download firmware");
                                    startDownloadFirmware();
                                } else {
                                    HelperLog.i("ActivityMBase", "user don't want to upgrade");
                                }
                            }
                        };
                        UiUtils.showAlertTips(ActivityWifiFirmwareVersionDetail.this, getString(R.string.firmware_new_version),
                                versionInfo, getString(R.string.firmware_upgrade_now),
                                getString(R.string.cancel), 1, dc);
                    } else {
                        // 已经是最新版本
                        dismissDialog();
                        MToast.show(ActivityWifiFirmwareVersionDetail.this, R.string.firmware_alread_new);
                    }
                }

                if (!hasServerVersion) {
                    // 服务器端没有获取到版本信息
                    dismissDialog();
                    MToast.show(ActivityWifiFirmwareVersionDetail.this, R.string.firmware_get_version_failed);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                HelperLog.e("ActivityMBase", "get the server new device version fail! " + "error code " + error + "  error msg " + errorMsg);
                dismissDialog();
                // Error code 4124 is shown to the user as already up to date. Every other error is
                // shown as a failed check.
                if (error == 4124) {
                    MToast.show(ActivityWifiFirmwareVersionDetail.this, R.string.firmware_alread_new);
                } else {
                    MToast.show(ActivityWifiFirmwareVersionDetail.this, R.string.firmware_get_version_failed);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        HelperLog.i("ActivityMBase", "onBackPressed");
        super.onBackPressed();
        // The dialog is dismissed after super.onBackPressed, so a loading dialog does not outlive
        // the screen.
        dismissDialog();
        finish();
    }

    private void startDownloadFirmware() {
        HelperLog.i("ActivityMBase", "starting download firmware from server");
        // Does nothing unless a server version exists, is flagged as new and has a non-empty URL.
        // In that case the button stays visible and no progress is shown.
        if (mWifiNewVersion != null && mWifiNewVersion.hasNewVersion != 0 && !mWifiNewVersion.firmwareUrl.isEmpty()) {
            mBtnUpdate.setVisibility(View.GONE);
            mPblayout.setVisibility(View.VISIBLE);
            mTVProgress.setText(getString(R.string.firmware_upgrading));

            // 开始下载
            mUpdateInfo.mFileName = HttpDownLoader.createSDCardDir() + "/"
                    + getFirmwareFilename(mWifiCurVersion.functionCode, mWifiCurVersion.hardwareAndProtocol);
            // The phase tag must be set before the download starts, so that the receiver accepts
            // the resulting download broadcasts.
            mUpdateInfo.mAppType = TYPE_DOWNLOAD_FIRMWARE;
            doDownload();
        }
    }

    /**
     * Must be called with the phone on the module's network. For an unconfigured device, a false
     * return from reconnectMideaAP ends the attempt here without posting a failure message.
     */
    private void startSendFirmware() {
        // download complete, send firmware to module
        HelperLog.i("ActivityMBase", "starting upgrade firmware");
        mIsUpgradding = false;
        mHandler.sendEmptyMessage(FIRMWARE_UPGRADING);

        if (mIsUnconfiguredDevice && !mWifirmUtil.reconnectMideaAP()) {
            HelperLog.e("ActivityMBase", "reconnectMideaAP fail!!");
            return;
        } else {
            if (mIsUnconfiguredDevice) {
                // An unconfigured device's address comes from the utility, because the intent did
                // not supply one.
                mBroadcastDevice = mWifirmUtil.mBroadcastDevice;
            }

            // The TFTP task is started before the upgrade command so the module has a listener to
            // fetch the file from. It is given the download directory, not the file path.
            new TftpTask().execute(HttpDownLoader.createSDCardDir());
            HelperLog.i("ActivityMBase", "tfpt is opened ,notify the module");

            TcpManager.getInstance().send(mBroadcastDevice.ip, mBroadcastDevice.port,
                    UPGRADE_FIRMWARE_TIMEOUT, getWifiLanUpgradeData(), new RequestCallback<Bundle>() {
                        @Override
                        public void onComplete(Bundle bundle) {
                            DataMessageAppliances dataResponse = (DataMessageAppliances) bundle.getSerializable("data");

                            HelperLog.i("ActivityMBase", " send Firmware to module success" + " : response = " + dataResponse.toString());
                            try {
                                DataBodyNetLanWifiFirmwareUpgradeResponse dataBody = (DataBodyNetLanWifiFirmwareUpgradeResponse) dataResponse.mDataBody;
                                HelperLog.i("ActivityMBase", "send Firmware = " + dataBody.getResult());
                                // Only a result byte of 0x00 counts as success. Any other value,
                                // or a body that is not an upgrade response, posts
                                // FIRMWARE_UPGRADE_FAILED.
                                if (dataBody.getResult() == 0x00) {
                                    mHandler.sendEmptyMessage(FIRMWARE_UPGRADE_OK);
                                } else {
                                    HelperLog.e("ActivityMBase", "send Firmware result return fail message");
                                    mHandler.sendEmptyMessage(FIRMWARE_UPGRADE_FAILED);
                                }
                            } catch (ClassCastException e) {
                                HelperLog.e("ActivityMBase", "send Firmware exception : " + e.toString());
                                mHandler.sendEmptyMessage(FIRMWARE_UPGRADE_FAILED);
                            }
                        }

                        @Override
                        public void onError(MSmartError e) {
                            HelperLog.e("ActivityMBase", "send Firmware  failed : " + e.getErrorCode() + " " + e.getErrorMsg());
                            mHandler.sendEmptyMessage(FIRMWARE_UPGRADE_FAILED);
                        }
                    });
        }
    }

    /**
     * Hands the URL and mUpdateInfo to HttpDownLoader inside a Runner that is started here.
     * mUpdateInfo carries the target file name and the download tag set by startDownloadFirmware.
     */
    private void doDownload() {

        new Runner() {

            @Override
            public void run() {
                String url = mWifiNewVersion.firmwareUrl;
                HttpDownLoader.downLoadFile(url, ActivityWifiFirmwareVersionDetail.this, mUpdateInfo);
            }
        }.start();
    }


    private void dismissDialog() {
        UiUtils.dismissLoadingDialog(ActivityWifiFirmwareVersionDetail.this);
    }


    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. The loading dialog is closed before the window
        // goes away.
        unregisterReceiver(receiver);
        dismissDialog();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                // The loading dialog opened here is closed by whichever path ends the check: the
                // server callbacks or a failed reconnect.
                UiUtils.showLoadingDialog(this, this.getString(R.string.firmware_getting_server_version));
                mHandler.sendEmptyMessage(CHECK_VERSION);
                break;
        }
    }

    //tftp任务
    private class TftpTask extends AsyncTask<String, Void, Boolean> {
        DatagramSocket srv;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HelperLog.i("ActivityMBase", "将要进行固件升级");
            mTVProgress.setText(getString(R.string.firmware_upgrading));
            mUpdateInfo.mAppType = TYPE_UPGRADE_FIRMWARE;
            mUpdateInfo.mFileName = HttpDownLoader.createSDCardDir() + "/"
                    + getFirmwareFilename(mWifiCurVersion.functionCode, mWifiCurVersion.hardwareAndProtocol);
            mPblayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String firmware_path = params[0];
            HelperLog.i("ActivityMBase", "开始固件升级"+"doInBackground:" + firmware_path);
            try {
                // A new socket is bound for each task and closed in finally, so a retry can bind
                // port 6999 again.
                srv = new DatagramSocket(TFTP_SERVER_PORT);
                srv.setSoTimeout(UPGRADE_FIRMWARE_TIMEOUT);
                // 516 bytes is the largest TFTP packet: a 4-byte header plus a 512-byte data
                // block.
                byte[] buf = new byte[516];
                DatagramPacket pkt = new DatagramPacket(buf, buf.length);
                // Blocks for up to UPGRADE_FIRMWARE_TIMEOUT. On timeout the exception is logged
                // and the task returns false.
                srv.receive(pkt);
                pkt.getData();

                // TftpServer runs on this background thread with the first request, the firmware
                // directory and this activity as context.
                new TftpServer(pkt, firmware_path, ActivityWifiFirmwareVersionDetail.this).run();
            } catch (Exception e) {
                HelperLog.e("ActivityMBase", Log.getStackTraceString(e));
                return false;
            } finally {
                if (srv != null) {
                    srv.close();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            HelperLog.e("ActivityMBase", "正在固件升级"+"onPostExecute:" + success+" mIsUpgradeCompleted"+mIsUpgradeCompleted);
        }
    }
}
