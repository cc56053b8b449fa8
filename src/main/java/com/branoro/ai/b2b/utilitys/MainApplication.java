/*
 * Application subclass that keeps the signed-in account, the selected home, UI flags and counts in
 * static fields, so any class can read them through the static getters. Its startup hook,
 * subOncreate, records the instance, sets up logging and the SDKs, unpacks the bundled card files
 * once per app version, starts the file-watching service, asks the server for a newer app version
 * and deletes an old database file. onSaveInstanceState and onRestoreInstanceState copy the
 * account and count state to and from a Bundle, and the restore also re-initializes the SDK.
 * clearUserInfo resets the account state on logout.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.branoro.ai.b2b.datas.DataHttpIn;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.datas.manager.PushManager;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.models.BackgroundModelData;
import com.branoro.ai.b2b.models.LogcatFileManager;
import com.branoro.ai.b2b.models.ModelVersionManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MideaApplication;
import com.branoro.msmartsdk.common.content.DaoMaster;
import com.branoro.msmartsdk.common.content.DaoSession;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartssk.MsmartSSK;
import com.branoro.msmartssk.openapi.voice.SpeechRecognizerManager;
import com.branoro.msmartssk.openapi.voice.SpeechSythesizerManager;
import com.umeng.analytics.AnalyticsConfig;
import com.videogo.constant.Config;
import com.videogo.openapi.EZOpenSDK;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MainApplication extends MideaApplication {

    /**
     * Set in subOncreate, so it is null until that hook has run. getApplicationInstance returns it
     * as it stands.
     */
    public static MainApplication sInstance;
    private static final String TAG = "MainApplication";


    /**
     * Holds the pending app update found by initUpdateData, or null when the server version is not
     * newer.
     */
    private static UpdateResultBean updateAppBean;
    private static int mAccountId = 0;
    private static String mUserId = null;
    private static String mSelectedHomeId = null;
    private static String mAccountName = null;
    private static String mAccountPwd = null;
    private static boolean isLoadingShow = false;

    /*用户签名*/
    private static String sUserSig = "";
    /*默认家庭*/
    private static String sDefaultHomdId = "";
    /*用户头像*/
    private static String sUserHeadImageUrl = "";


    /**
     * These counts are only saved and restored here. During a save, the values written come from
     * AppDataSize, not from these fields, and a restore copies them back into AppDataSize.
     */
    private static int mHomesSize = 0;
    private static int mDevicesSize = 0;
    private static int mMessageSize = 0;
    private static int mVersionSize = 0;
    private static int mMainSize = 0;
    public static String mLurl;
    public static String APP_KEY = "YOUR_EZ_APP_KEY";

    public static String getmLurl() {
        return mLurl;
    }

    public static void setmLurl(String mLurl) {
        MainApplication.mLurl = mLurl;
    }

    public static Context getApplicationInstance() {
        return sInstance;
    }

    public static String[] getTabs() {
        return tabs;
    }

    public static void setTabs(String[] tabs) {
        MainApplication.tabs = tabs;
    }

    private static String[] tabs;

    public static int getHomesSize() {
        return mHomesSize;
    }

    public static void setHomesSize(int homes_size) {
        MainApplication.mHomesSize = homes_size;
    }

    public static int getDevicesSize() {
        return mDevicesSize;
    }

    public static void setDevicesSize(int devices_size) {
        MainApplication.mDevicesSize = devices_size;
    }

    private static boolean isLogin = false;
    private static int UdpScanStatus = 0;
    private static boolean isThirdLogin = false;

    public static boolean isAccountLogined() {
        return isLogin;
    }

    public static int getUdpScanEnable() {
        return UdpScanStatus;
    }

    public static boolean isThirdLogin() {
        return isThirdLogin;
    }

    /**
     * Sets both the general login flag and the third-party flag. Passing false also resets the UDP
     * scan status through setLogin.
     */
    public static void setThirdLogin(boolean login) {
        MainApplication.setLogin(login);
        isThirdLogin = login;
    }

    public static void clearThirdLogin() {
        isThirdLogin = false;
    }

    /**
     * Logging out always turns UDP scanning off (status 0). Logging in leaves the current status
     * unchanged.
     */
    public static void setLogin(boolean login) {
        isLogin = login;
        if (!isLogin) {
            UdpScanStatus = 0;
        }
    }

    public static void setUdpScan(int status) {
        UdpScanStatus = status;
    }

    private static boolean isPad = false;

    public static boolean isPad() {
        return isPad;
    }

    public static void setIsPad(boolean is_pad) {
        MainApplication.isPad = is_pad;
    }

    public static String getUserId_2() {
        return mUserId;
    }

    public static void setUserId(String userId) {
        mUserId = userId;
    }

    public static int getAccountId() {
        return mAccountId;
    }

    public static void setAccountId(int accountId) {
        MainApplication.mAccountId = accountId;
    }

    public static String getAccountName() {
        return mAccountName;
    }

    public static void setAccountName(String account_name) {
        mAccountName = account_name;
    }

    public static String getAccountPwd() {
        return mAccountPwd;
    }

    public static void setAccountPwd(String act_pwd) {
        mAccountPwd = act_pwd;
    }

    public static String getSelectedHomeId() {
        return mSelectedHomeId;
    }

    public static void setSelectedHomeId(String mSelectedHomeId) {
        MainApplication.mSelectedHomeId = mSelectedHomeId;
    }

    public static boolean isLoadingShow() {
        return isLoadingShow;
    }

    public static void setIsLoadingShow(boolean isLoadingShow) {
        MainApplication.isLoadingShow = isLoadingShow;
    }

    public static UpdateResultBean getUpdateAppBean() {
        return updateAppBean;
    }

    public static void setUpdateAppBean(UpdateResultBean updateAppBean) {
        MainApplication.updateAppBean = updateAppBean;
    }

    private int mVersionCode;
    public static String mVirtualName = "Virtual_T0xFC";
    private DaoMaster daoMaster;

    /**
     * Returns the instance recorded in subOncreate. Before that hook has run, it builds a plain
     * object that has no base context attached.
     */
    public static MainApplication getInstance() {
        if (null == sInstance) {
            sInstance = new MainApplication();
        }
        return sInstance;
    }

    public static BackgroundModelData mBackgroundModelData;

    /**
     * Returns true when BackgroundModelData.getInstance() returned an object, which has then been
     * cleared.
     */
    public static boolean clearBackgroundModelData() {
        boolean ret = false;
        mBackgroundModelData = BackgroundModelData.getInstance();
        if (mBackgroundModelData != null) {
            mBackgroundModelData.clearBackgroundModelData();
            ret = true;
        }
        return ret;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * MultiDex.install must run here, right after super.attachBaseContext, so that classes in
     * secondary dex files can be loaded before any startup code uses them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private ModelVersionManager mModelVersionManager;

    /**
     * Overrides a hook of the base application class. It stores this as sInstance before anything
     * else so that later steps, and code they call, can reach the application statically.
     */
    @Override
    protected void subOncreate() {
        MainApplication.sInstance = this;
        String channel = ChannelUtils.getChannelConfig(this);
        AnalyticsConfig.setChannel(channel);
        //异常捕捉
        HelperLog.collectApplicationCrash();
        // Restores the selected home from the persisted config so it survives process restarts.
        mSelectedHomeId = PropertyManager.getConfig(MainApplication.this, "home_id_selected");
        mModelVersionManager = ModelVersionManager.getInstance();
        mVersionCode = UpdateUtil.getVersionCode(this);
        // Both branches turn SDK logging on. The enabled branch also starts writing logcat to
        // files, and the other sets HelperLog's default level to 4.
        if (PropertyManager.getLogEnable(this)) {
            LogcatFileManager.getInstance().startLogcatManager(getApplicationContext());
            MSmartSDK.getInstance().enableLog(true);
        } else {
            HelperLog.DEFAULT_LOG_LEVEL = 4;
            MSmartSDK.getInstance().enableLog(true);
        }

        MSmartSDK.getInstance().initSDKWithAppID(this, "YOUR_APP_ID", "YOUR_APP_SECRET", "23");
        //Smart AI Helper Initialize
        MsmartSSK.getInstance().initialize(getApplicationContext());
        SpeechRecognizerManager.getInstance().initialize(getApplicationContext());
        SpeechSythesizerManager.getInstance().initialize(getApplicationContext());

        try {
            // Both paths call createSDCardDir, which can return null when storage is unavailable.
            // The card zip is copied out of the assets and unpacked into FileUtils.CUSPATH under
            // mVirtualName.
            String virtualPath = FileUtils.createSDCardDir() + File.separator + "card_base.zip";
            String localPath = FileUtils.createSDCardDir() + File.separator + mVirtualName;
            String versionName = UpdateUtil.getVersionName(this);
            String localVersionName = (String) SharedPreferencesUtils.getParam(getApplicationContext(),
                    "basecommon_key", "");
            // unpack the bundled card files only once per app version
            if (!versionName.equals(localVersionName)) {
                FileUtils.assetsDataToSD(MainApplication.this, virtualPath);
                ZipUtil.UnZipFolder(virtualPath, FileUtils.CUSPATH, mVirtualName);
                // The version name is saved only after the unpack succeeds. If an exception stops
                // the copy or the unpack, the key stays old and the next start tries again.
                SharedPreferencesUtils.setParam(getApplicationContext(), "basecommon_key", versionName);
            }
            // The .nomedia marker tells media scanners to skip the unpacked folder.
            File nomediaFile = new File(FileUtils.CUSPATH, ".nomedia");
            if (!nomediaFile.exists()) {
                nomediaFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // watches the unpacked card files and unpacks again what gets deleted
        startService(new Intent(this, SdcardFileService.class));
        // Asynchronous: the result arrives later in the listener, which sets updateAppBean.
        initUpdateData();

        //移除旧的数据库文件
        File dbPath = this.getDatabasePath("Midea.db");
        File dbJournalPath = this.getDatabasePath("Midea.db-journal");
        if (dbPath.exists()) {
            dbPath.delete();
        }
        if (dbJournalPath.exists()) {
            dbJournalPath.delete();
        }

        // Seeds the message count from the stored unread push items.
        AppDataSize.getInstanse().setMessageSize(PushManager.getUnReadInfosSize());

        initLocation();


        Config.LOGGING = true;
        EZOpenSDK.initLib(this, APP_KEY, "");
    }

    private void initLocation() {
    }

    private void initCityInfoDatas() {
    }


    /**
     * Asks the SDK for the latest app version. The server's versionCode is parsed as a float and
     * truncated, so "12.0" becomes 12. A missing or empty value counts as 0, so no update is
     * found. If the installed code is smaller, for example 11 against 12, it builds a bean with
     * whatever optional fields are present and sets the "sub_version_update" preference to true.
     * Otherwise it clears the bean. Errors are ignored, and the previous bean is kept.
     */
    public void initUpdateData() {
        MSmartSDK.getInstance().getUserManager().queryAppUpdateInfo(new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> result) {
                String versionCodeStr = result.get("versionCode") == null ? null : result.get("versionCode").toString();
                int mUpdateVersionCode;
                if (StringUtil.isNullOrEmpty(versionCodeStr)) {
                    mUpdateVersionCode = 0;
                } else {
                    mUpdateVersionCode = (int) Float.parseFloat(versionCodeStr);
                }
                if (mVersionCode < mUpdateVersionCode) {
                    UpdateResultBean bean = new UpdateResultBean("0x00", String.valueOf(mUpdateVersionCode));
                    if (result.get("des") != null) {
                        bean.des = result.get("des").toString();
                    }
                    if (result.get("updateTime") != null) {
                        bean.uploadTime = result.get("updateTime").toString();
                    }
                    if (result.get("packageSize") != null) {
                        bean.packageSize = result.get("packageSize").toString();
                    }
                    bean.versionCode = String.valueOf(mUpdateVersionCode);
                    if (result.get("url") != null) {
                        bean.url = result.get("url").toString();
                    }
                    bean.appType = "0x00";
                    MainApplication.setUpdateAppBean(bean);
                    SharedPreferencesUtils.setParam(MainApplication.this.getApplicationContext(), "sub_version_update", true);

                } else {
                    MainApplication.setUpdateAppBean(null);
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

        });
    }


    /**
     * Returns false without saving when no Bundle is given. The password and session id are stored
     * in the Bundle along with the other state.
     */
    @Override
    public boolean onSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }
        savedInstanceState.putInt("mAccountId", mAccountId);
        savedInstanceState.putInt("mMainSize", AppDataSize.getInstanse().getMainSize());
        savedInstanceState.putInt("mHomesSize", AppDataSize.getInstanse().getHomeSize());
        savedInstanceState.putInt("mDevicesSize", AppDataSize.getInstanse().getDeviceSize());
        savedInstanceState.putInt("mMessageSize", AppDataSize.getInstanse().getMessageSize());
        savedInstanceState.putInt("mVersionSize", AppDataSize.getInstanse().getVersionSize());
        savedInstanceState.putString("mAccountName", mAccountName);
        savedInstanceState.putString("mAccountPwd", mAccountPwd);
        savedInstanceState.putString("mUserId", mUserId);
        savedInstanceState.putString("sUserHeadImageUrl", sUserHeadImageUrl);
        savedInstanceState.putString("sUserSig", sUserSig);
        savedInstanceState.putString("sDefaultHomdId", sDefaultHomdId);
        savedInstanceState.putString("mSelectedHomeId", mSelectedHomeId);
        savedInstanceState.putString("sessionId", DataHttpIn.sSessionId);
        savedInstanceState.putBoolean("isLogin", isLogin);
        savedInstanceState.putBoolean("isThirdLogin", isThirdLogin);
        return super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Reads each key back in the same way it was written. Keys that are missing come back as 0,
     * false or null. After restoring, it pushes the counts into AppDataSize and re-initializes the
     * SDK, using the static instance as the context.
     */
    @Override
    public boolean onRestoreInstanceState(Bundle savedInstanceState) {
        mAccountId = savedInstanceState.getInt("mAccountId");
        mHomesSize = savedInstanceState.getInt("mHomesSize");
        mDevicesSize = savedInstanceState.getInt("mDevicesSize");
        mMainSize = savedInstanceState.getInt("mMainSize");
        mMessageSize = savedInstanceState.getInt("mMessageSize");
        mVersionSize = savedInstanceState.getInt("mVersionSize");
        mAccountName = savedInstanceState.getString("mAccountName");
        mAccountPwd = savedInstanceState.getString("mAccountPwd");
        sUserHeadImageUrl = savedInstanceState.getString("sUserHeadImageUrl");
        sUserSig = savedInstanceState.getString("sUserSig");
        sDefaultHomdId = savedInstanceState.getString("sDefaultHomdId");
        mSelectedHomeId = savedInstanceState.getString("mSelectedHomeId");
        DataHttpIn.sSessionId = savedInstanceState.getString("sessionId");
        isLogin = savedInstanceState.getBoolean("isLogin");
        isThirdLogin = savedInstanceState.getBoolean("isThirdLogin");

        AppDataSize.getInstanse().setMainSize(mMainSize);
        AppDataSize.getInstanse().setHomeSize(mHomesSize);
        AppDataSize.getInstanse().setDeviceSize(mDevicesSize);
        AppDataSize.getInstanse().setMessageSize(mMessageSize);
        AppDataSize.getInstanse().setVersionSize(mVersionSize);
        //SDK重新初始化
        MSmartSDK.getInstance().initSDKWithAppID(MainApplication.getApplicationInstance(), "YOUR_APP_ID", "YOUR_APP_SECRET", "23");
        return super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        HelperLog.e(TAG, "onTerminate-----------");
    }

    public static void setUserSignature(String sig) {
        sUserSig = sig;
    }

    public static String getUserSignature() {
        return sUserSig;
    }

    public static void setUserHeadImageUrl(String url) {
        sUserHeadImageUrl = url;
    }

    public static String getUserHeadImageUrl() {
        return sUserHeadImageUrl;
    }

    public static void setDefaultHomeId(String homeId) {
        sDefaultHomdId = homeId;
    }

    public static String getDefaultHomeId() {
        return sDefaultHomdId;
    }

    public static void setRestart(boolean flag) {
        restart = flag;
    }

    public static boolean isRestart() {
        return restart;
    }

    private DaoSession daoSession;
    private static boolean restart = false;

    /**
     * Created lazily, so it never returns null, even after setParentFamilys(null).
     */
    public static Set<String> getParentFamilys() {
        if (parentFamilys == null) {
            parentFamilys = new HashSet<>();
        }
        return parentFamilys;
    }

    public static void setParentFamilys(Set<String> parentFamilys) {
        MainApplication.parentFamilys = parentFamilys;
    }

    private static Set<String> parentFamilys;


    /**
     * Logout path. It clears the third-party flag first, then setLogin(false) also resets UDP
     * scanning. Identifiers are set to empty strings, not null, and the account id is set to 0. It
     * also clears the stored password, the password hash and the token. Neither the selected home
     * in PropertyManager nor the static signature or default home is touched.
     */
    public static void clearUserInfo() {
        if (isThirdLogin()) {
            MainApplication.clearThirdLogin();
        }
        HelperLog.i(TAG, "clear user info data ");
        MainApplication.setUserId("");
        MainApplication.setLogin(false);
        MainApplication.setAccountPwd("");
        MainApplication.setAccountName("");
        MainApplication.setAccountId(0);
        MainApplication.setUserHeadImageUrl("");

        MainApplication.setDevicesSize(0);
        MainApplication.setHomesSize(0);
        MainApplication.setSelectedHomeId("");
        PreferenceUtils.setConfig("login_acount_password", "");
        PreferenceUtils.setConfig("login_acount_md5_password", "");
        PreferenceUtils.setConfig("token_id", "");
    }
}
