package com.branoro.msmartsdk.openapi;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.middleware.proxy.MSmartB2bManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartCouponManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartDeviceManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartPluginManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartServerManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.coupon.MSmartCouponManager;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.family.MSmartFamilyManager;
import com.branoro.msmartsdk.openapi.plugin.MSmartB2bManager;
import com.branoro.msmartsdk.openapi.plugin.MSmartPluginManager;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;
import com.branoro.msmartsdk.openapi.user.MSmartUserManager;

/**
 * AC Smart SDK API utility class.<p>
 * Used to initialize smart-sdk, get resource manager instance,etc.
 */
public final class MSmartSDK {
    private static final String TAG = "MSmartSDK";
    /**
     * volatile is needed for the double-checked locking below, so other threads see a fully built
     * instance rather than a half-initialised one.
     */
    private static volatile MSmartSDK mInstance = null;
    private MSmartUserManager userManager;
    private MSmartDeviceManager deviceManager;
    private MSmartFamilyManager familyManager;
    private MSmartTransportManager transportManager;
    private MSmartPluginManager pluginManager;
    private MSmartServerManager serverManager;
    private MSmartCouponManager couponManager;
    private MSmartB2bManager b2bManage;

    private Context mContext;
    private Application mApplication;
    private static final String CLIENT_TYPE = "1";

    /**
     * These stay "" until initSDKWithAppID runs, so the getters return empty strings before
     * initialisation. The manager fields stay null until then.
     */
    private String mClientType = "";
    private String appSrc = "";
    private String appKey = "";
    private String appId = "";

    private MSmartSDK() {

    }

    /**
     * Get SK singleton instance.
     *
     * @return SK instance object
     */
    public static MSmartSDK getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (mInstance == null) {
            synchronized (MSmartSDK.class) {
                if (mInstance == null) {
                    mInstance = new MSmartSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * Initialize the SDK development kit, must be used before using the SDK method.
     *
     * @param context Context, generally configured to Appcation Context
     * @param appID   application ID
     * @param appKey  application key
     * @param appSrc  application source
     * @throws IllegalArgumentException
     */
    public void initSDKWithAppID(Context context, String appID, String appKey, String appSrc) {
        //check params
        if (context == null || TextUtils.isEmpty(appID) ||
                TextUtils.isEmpty(appKey) ||
                TextUtils.isEmpty(appSrc)) {
            // Throws before any field is assigned, so a rejected call leaves the earlier
            // configuration untouched.
            throw new IllegalArgumentException("Initializing SDK failed,params should not be null!");
        }
        LogUtils.i("Smart living kit lib init,version:-1");
        // Keeps the application context rather than the one passed in, so an Activity handed to
        // this singleton is not held by it.
        mContext = context.getApplicationContext();
        // set the data
        this.mClientType = CLIENT_TYPE;
        // A second init call overwrites every value and creates new manager proxies. References
        // obtained earlier from the getters keep pointing to the old proxies.
        this.appId = appID;
        this.appKey = appKey;
        this.appSrc = appSrc;

        // pre-instantiate the database static utility class
        DBManager.getInstance();
        // initialize the interface instance
        this.userManager = new MSmartUserManagerProxy();
        this.deviceManager = new MSmartDeviceManagerProxy();
        this.familyManager = new MSmartFamilyManagerProxy();
        this.transportManager = new MSmartTransportManagerProxy();
        this.pluginManager = new MSmartPluginManagerProxy();
        this.serverManager = new MSmartServerManagerProxy();
        this.couponManager = new MSmartCouponManagerProxy();
        this.b2bManage = new MSmartB2bManagerProxy();
        // The app key is masked with "***" so it never reaches the log output.
        LogUtils.v(TAG, String.format("Initializing SDK success:" +
                        "{appID:%s,appKey:%s,appSrc:%s}",
                appID, "***", appSrc));
    }

    /**
     * Initialize the SDK development kit, must be used before using the SDK method.
     *
     * @param context Context, generally configured to Appcation Context
     * @param appID   application ID
     * @param appKey  application key
     * @param appSrc  application source
     * @throws IllegalArgumentException
     */
    public void initSDKWithAppID(Application context, String appID, String appKey, String appSrc) {
        //check params
        if (context == null || TextUtils.isEmpty(appID) ||
                TextUtils.isEmpty(appKey) ||
                TextUtils.isEmpty(appSrc)) {
            throw new IllegalArgumentException("Initializing SDK failed,params should not be null!");
        }
        LogUtils.i("Smart living kit lib init,version:-1");
        // Only this overload sets mApplication. The Context overload leaves it unchanged, so
        // getApplication returns null unless this overload has run.
        mApplication = context;
        mContext = context.getApplicationContext();
        // set the data
        this.mClientType = CLIENT_TYPE;
        this.appId = appID;
        this.appKey = appKey;
        this.appSrc = appSrc;

        // pre-instantiate the database static utility class
        DBManager.getInstance();
        // initialize the interface instance
        this.userManager = new MSmartUserManagerProxy();
        this.deviceManager = new MSmartDeviceManagerProxy();
        this.familyManager = new MSmartFamilyManagerProxy();
        this.transportManager = new MSmartTransportManagerProxy();
        this.pluginManager = new MSmartPluginManagerProxy();
        this.serverManager = new MSmartServerManagerProxy();
        this.couponManager = new MSmartCouponManagerProxy();
        this.b2bManage = new MSmartB2bManagerProxy();
        LogUtils.v(TAG, String.format("Initializing SDK success:" +
                        "{appID:%s,appKey:%s,appSrc:%s}",
                appID, "***", appSrc));
    }

    public void enableLog(boolean isEnabled) {
        LogUtils.enableLog(isEnabled);
    }

    /**
     * Tells the SDK whether the APP is in the foreground or in the background.
     * @param isForeground It is up to the caller to determine whether the APP is in either foreground or background.
     */
    public void setAppForeground(boolean isForeground){
        BroadcastManager.getInstance().trigger(isForeground);
    }

    /**
     * Start saving logs to files.
     *
     * @return false if no SD card is available
     */
    private boolean startSaveLogs() {
        // Uses mContext, which is null until initSDKWithAppID has run.
        if (LogUtils.isSDCardAvailable()) {
            LogUtils.create(mContext);
            LogUtils.startSaveLogs();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stop saving logs to files.
     */
    private void stopSaveLogs() {
        LogUtils.stopSaveLogs();
    }

    /**
     * Returns SK's <code>Context</code> .
     *
     * @return <code>Context</code>
     */
    public Context getAppContext() {
        // Null before initSDKWithAppID.
        return mContext;
    }

    /**
     * Returns SK's <code>Application</code> .
     *
     * @return <code>Application</code>
     */
    public Application getApplication(){
        return mApplication;
    }

    /**
     * Get the current platform used by SDK.
     *
     * @return client type
     */
    public String getClientType() {
        // "1" after initialisation, "" before.
        return mClientType;
    }

    /**
     * Get the current APP source.
     *
     * @return app src
     */
    public String getAppSrc() {
        return appSrc;
    }

    /**
     * Get the current APP key.
     *
     * @return app key
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Get the current APP ID.
     *
     * @return app ID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Gets the current family management utility class.
     *
     * @return MSmartFamilyManager object
     */
    public MSmartFamilyManager getFamilyManager() {
        // This and the other manager getters return null until initSDKWithAppID has run.
        return familyManager;
    }

    /**
     * Gets the current device management tool class and the interface corresponds to the device management.
     *
     * @return MSmartDeviceManager object
     */
    public MSmartDeviceManager getDeviceManager() {
        return deviceManager;
    }

    /**
     * Gets the tool class used by the current device for communication.
     *
     * @return MSmartTransportManager object
     */
    public MSmartTransportManager getTransportManager() {
        return transportManager;
    }

    /**
     * Get the current user management utility class, the APIs corresponding to the user inside.
     *
     * @return MSmartUserManager object
     */
    public MSmartUserManager getUserManager() {
        return userManager;
    }

    /**
     * Get current plugin related management tool classes.
     *
     * @return MSmartPluginManager object
     */
    public MSmartPluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Get the current Server tool class.
     *
     * @return MSmartServerManager object
     */
    public MSmartServerManager getServerManager() {
        return serverManager;
    }

    /**
     * Get the current Coupon tool class, internal packaging coupons related API.
     *
     * @return MSmartCouponManager object
     */
    public MSmartCouponManager getCouponManager() {
        return couponManager;
    }

    /**
     * Get local B2B module tool class, internal packaging local related business functions.
     *
     * @return MSmartB2bManager object
     */
    public MSmartB2bManager getB2bManager() {
        return b2bManage;
    }
}
