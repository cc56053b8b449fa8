/*
 * Watches the local Wi-Fi for broadcasting devices that are not yet in the user's account and
 * offers a dialog to start binding them. A scan first loads the account's bound devices with
 * getAllDeviceList, then startScan asks the bind manager for a Wi-Fi scan. Each scan result drops
 * already-bound serials and is merged by confirmBroadcastList into the static mCacheList. That
 * merge keeps a device until it has been missing from several results in a row. When the cache is
 * non-empty and every flag allows it, show() raises a dialog whose confirm opens the
 * appliance-selection activity with the cache. setContext must run before any scan, since nearly
 * every path dereferences context.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Intent;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityBindDeviceSelectAppliances;
import com.branoro.ai.b2b.activitys.ActivityBindDeviceSuccess;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.BindHomeDevice;
import com.branoro.ai.b2b.datas.HomeInfo;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.views.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One instance is shared through getInstance, so scan state and flags outlive the activity that
 * set them and carry over to the next one passed to setContext.
 */
public class GlobalUdpUtil {
    protected final static String TAG = "FragmentDevices GlobalUdpUtil";

    /**
     * Activity that hosts dialogs, receives error messages and starts the next screen; it is
     * replaced only through setContext.
     */
    private ActivityMBase context;
    private CommonDialog mNewDeviceDialog;
    private CommonDialog mHomeChioceDialog;

    /**
     * When non-null, containsDevice stops excluding bound devices and confirmBroadcastList only
     * adds devices whose type matches it case-insensitively.
     */
    private String mTypeFilter = null;// 设备类型筛选
    /**
     * Set once the dialog is shown, so later scan results do not show it again; startShow clears
     * it to allow another prompt.
     */
    private boolean mIsShowed = false;

    /**
     * Serial number mapped to how many scan results in a row have lacked a cached device; an entry
     * is dropped as soon as that serial reappears.
     */
    Map<String, Integer> mNeedConfirmDeviceSN = new HashMap<String, Integer>();

    private static GlobalUdpUtil globalUdpUtil;
    /**
     * Static, so found devices survive across activities; the whole list is handed to the
     * selection screen.
     */
    private static CopyOnWriteArrayList<BindBroadcastDevice> mCacheList;
    /**
     * Devices already bound to the account; containsDevice reads it, so it must be loaded before
     * scan results arrive.
     */
    private List<BindHomeDevice> mHomeDeviceList;
    /**
     * -1 means no home was chosen, and the dialog then skips switching the default home.
     */
    private int mHomeId;

    /**
     * Cleared by stopUdpScan; results arriving after that still update the cache but never show
     * the dialog.
     */
    private boolean mIsUdpRunning = false;
    private boolean mIsFirstSelecte = true;
    /**
     * Restored from config in setContext or set by the dialog's don't-remind option; while true,
     * the guarded startUdpScan does nothing.
     */
    private boolean mIsNottip = false;
    private boolean mIsIntoRecord = false;
    private boolean mIsRelogin = false;
    private List<HomeInfo> mHomes;
    private List<String> mHomeNames;
    private List<String> mHomeIds;


    public void setRecordFlag(boolean flag) {
        mIsIntoRecord = flag;
    }

    /**
     * Stops any scan and dismisses the old dialog before switching activities; nulling both
     * dialogs makes show() build a new one on the new context.
     */
    public void setContext(ActivityMBase context) {
        stopUdpScan();
        if (mNewDeviceDialog != null)
            mNewDeviceDialog.onDimiss();

        if (PropertyManager.getConfig(context, "donot_show_AUTO_UDP").equals("true")) {
            mIsNottip = true;
        }
        mNewDeviceDialog = null;
        mHomeChioceDialog = null;
        this.context = context;
    }

    /**
     * Created lazily on first call; every caller gets the same instance.
     */
    public static GlobalUdpUtil getInstance() {
        if (globalUdpUtil == null)
            globalUdpUtil = new GlobalUdpUtil();
        return globalUdpUtil;
    }

    private GlobalUdpUtil() {

    }


    protected ModelBindDeviceManager mModelBindDeviceManager = ModelBindDeviceManager.getInstance();

    public boolean isFirstSelected() {
        return mIsFirstSelecte;
    }

    public boolean isRelogin() {
        return mIsRelogin;
    }

    public void setFirstSelected(boolean flag) {
        mIsFirstSelecte = flag;
    }

    public void setRelogin(boolean flag) {
        mIsRelogin = flag;
    }

    public void startShow() {
        mIsShowed = false;
    }

    /**
     * Starts a scan only when the app is not recording, the user has not opted out, the home is a
     * parent home with a real id, the context allows prompts and an account is logged in.
     */
    public void startUdpScan(boolean isParent, int homeId) {
        boolean isIntoRecored = mIsIntoRecord;
        boolean isNottip = mIsNottip;
        boolean canshow = context.canShowNewDevice;
        boolean islogin = MainApplication.getInstance().isAccountLogined();
        HelperLog.i(TAG, "mIsIntoRecord " + isIntoRecored
                + "   isNottip " + isNottip
                + "   is Parent " + isParent
                + "  homeId " + homeId
                + "  canshow " + canshow
                + "   is logied " + islogin);
        if (!mIsIntoRecord && !mIsNottip && isParent && homeId != -1 && context.canShowNewDevice) {
            // 每一次自动扫描时都要判断下这两个变量 登录过 切换过
            if (MainApplication.getInstance().isAccountLogined()) {
                mIsFirstSelecte = false;
                mIsRelogin = false;
                // Must come before mIsUdpRunning is set true, because stopUdpScan clears that
                // flag.
                stopUdpScan();
                mHomeId = homeId;
                mIsUdpRunning = true;
                HelperLog.logi(TAG, "全局广播 获取该用户所有设备");
                mModelBindDeviceManager.getAllDeviceList(new ModelCallback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(ModelData data) {
                        HelperLog.logi(TAG, "getAllDeviceList finish");
                        // The bound-device list must be stored before startScan, because each scan
                        // result is filtered against it.
                        mHomeDeviceList = (List<BindHomeDevice>) data.data;
                        startScan();

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.logi(TAG, "获取该用户所有设备失败: " + errorCode + " = " + errorMsg);

                        context.showErrorMsg(errorCode, errorMsg, false);
                    }
                });
            }
        }
    }

    /**
     * Reuses an existing hidden dialog instead of creating a second one; mIsShowed is set in both
     * branches so the scan callback will not call this again.
     */
    private void show() {
        if (!context.canShowNewDevice) {
            stopScan();
        }
        if (mNewDeviceDialog != null) {

            if (!mNewDeviceDialog.isShowing()) {
                mNewDeviceDialog.show();
                mIsShowed = true;
            }
        }
        if (mNewDeviceDialog == null) {
            mIsShowed = true;
            mNewDeviceDialog = UiUtils.showAlertTips(context, context.getString(R.string.bind_device_not_suggest_to_select_title),
                    context.getString(R.string.bind_new_device_info), context.getString(R.string.sure), context.getString(R.string.cancel), 9, new CommonDialog.DialogCallback() {
                        @Override
                        public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {
                            // The choice is persisted so that the next setContext restores
                            // mIsNottip from config.
                            if (isNottip) {
                                mIsNottip = isNottip;
                                PropertyManager.setConfig(context, "donot_show_AUTO_UDP", String.valueOf(isNottip));
                            }
                            // Scanning stops whether the user confirms or cancels.
                            stopScan();
                            if (isConfirm) {
                                if (mHomeId != -1)
                                    ModelHomeMananger.getInstance().swichDefaultHome("" + mHomeId);
                                gotoAppliancesSelect();
                            }
                        }
                    });
        }
    }

    /**
     * Stops the scan first so results do not keep changing the cache, then sends the whole cached
     * list as an extra.
     */
    private void gotoAppliancesSelect() {
        stopScan();
        Intent intent = new Intent(context, ActivityBindDeviceSelectAppliances.class);
        intent.putExtra("cacheList", mCacheList);
        context.startActivity(intent);
    }


    // 开始扫描设备
    public void startUdpScan() {
        // Unguarded variant. It loads homes and the bound-device list in parallel, and either
        // callback may call startScan. startScan stops any running scan first, so a second call
        // restarts the scan rather than running two.
        mIsUdpRunning = true;
        mHomeId = -1;
        getHomeForUdp();
        mModelBindDeviceManager.getAllDeviceList(new ModelCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ModelData data) {
                HelperLog.logi(TAG, "getAllDeviceList finish");
                mHomeDeviceList = (List<BindHomeDevice>) data.data;
                startScan();

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.logi(TAG, "获取该用户所有设备失败: " + errorCode + " = " + errorMsg);

                context.showErrorMsg(errorCode, errorMsg, false);
            }
        });
    }

    /**
     * 添加缓存，并检查是否添加出错
     *
     * @param deviceList 设备信息列表
     */
    private void confirmBroadcastList(CopyOnWriteArrayList<BindBroadcastDevice> deviceList, int times) {
        // The first result is adopted as the cache itself, so both names refer to the same list
        // object afterwards.
        if (mCacheList.size() == 0 && mTypeFilter == null) {// 如果是第一次
            mCacheList = deviceList;
        } else {// 第二次回调
            CopyOnWriteArrayList<String> cacheDeviceIdList = new CopyOnWriteArrayList<String>();
            CopyOnWriteArrayList<String> tempDeviceIdList = new CopyOnWriteArrayList<String>();

            for (int i = 0; i < mCacheList.size(); i++)
                cacheDeviceIdList.add(mCacheList.get(i).SN);
            for (int i = 0; i < deviceList.size(); i++)
                tempDeviceIdList.add(deviceList.get(i).SN);

            // 筛选出新增的设备，刷新缓存；并且如果之前认为是不存在的设备，现在存在了，就删除confirm计次
            for (int i = 0; i < tempDeviceIdList.size(); i++) {
                if (!cacheDeviceIdList.contains(tempDeviceIdList.get(i))) {
                    cacheDeviceIdList.add(tempDeviceIdList.get(i));

                    for (int j = 0; j < deviceList.size(); j++) {
                        BindBroadcastDevice d = deviceList.get(j);
                        if (mTypeFilter == null ||
                                (mTypeFilter != null && d.deviceType != null && d.deviceType.toLowerCase().equals(mTypeFilter.toLowerCase()))) {
                            if (deviceList.get(j).SN.equals(tempDeviceIdList.get(i))) {
                                mCacheList.add(deviceList.get(j));
                                break;
                            }
                        }
                    }
                }
                if (mNeedConfirmDeviceSN.containsKey(tempDeviceIdList.get(i)))
                    mNeedConfirmDeviceSN.remove(tempDeviceIdList.get(i));
            }

            //筛去缓存中要去除的设备
            //筛选出现不存在的设备
            for (int i = 0; i < cacheDeviceIdList.size(); i++) {
                if (!tempDeviceIdList.contains(cacheDeviceIdList.get(i))) {
                    if (mNeedConfirmDeviceSN.keySet().contains(cacheDeviceIdList.get(i))) {// 如果待确认列表中存在，确认次数加1
                        Integer confirmCount = mNeedConfirmDeviceSN.get(cacheDeviceIdList.get(i)) + 1;
                        if (confirmCount > times) {// 如果确认不存在的次数超过times，就将其删除
                            mNeedConfirmDeviceSN.remove(cacheDeviceIdList.get(i));
                            // 遍历缓存列表，将其删除
                            for (int j = 0; j < mCacheList.size(); j++)
                                if (mCacheList.get(j).SN.equals(cacheDeviceIdList.get(i))) {
                                    // Stops after the first matching entry, so only one cached
                                    // copy of that serial is removed per pass.
                                    mCacheList.remove(j);
                                    break;
                                }
                        } else {// 如果没超过，就给它加1
                            mNeedConfirmDeviceSN.put(cacheDeviceIdList.get(i), confirmCount);
                        }
                    } else {// 如果待确认列表中不存在，加入，计次设为0
                        mNeedConfirmDeviceSN.put(cacheDeviceIdList.get(i), 0);
                    }
                }
            }
        }
    }

    /**
     * Collects names and ids of parent homes only. Errors are ignored, leaving the previous lists
     * in place.
     */
    private void getHomeForUdp() {
        HelperLog.logi(TAG, "get home for udp,start");
        ModelHomeMananger.getInstance().getHomesList(new ModelCallback() {

            @Override
            public void onStart() {


            }

            @Override
            public void onFinish(ModelData data) {
                if (data != null && data.result == 0) {
                    mHomeNames = new ArrayList<String>();
                    mHomes = new ArrayList<HomeInfo>();
                    mHomeIds = new ArrayList<String>();
                    List<HomeInfo> homes = (List<HomeInfo>) data.data;
                    // A null home list leaves all three lists empty rather than failing.
                    if (homes != null) mHomes.addAll(homes);
                    for (HomeInfo homeInfo : mHomes) {
                        if (homeInfo.isParent) {
                            mHomeNames.add(homeInfo.familyName);
                            mHomeIds.add(homeInfo.id);
                        }
                    }
                    // Starts scanning only if the bound-device list is already loaded; otherwise
                    // the device-list callback starts it.
                    if (mHomeDeviceList != null)
                        startScan();

                }

            }

            @Override
            public void onError(int errorcode, String errorMsg) {

            }
        });
    }

    // 启动UDP扫描
    private void startScan() {
        // Created lazily so confirmBroadcastList can read its size on the first result.
        if (mCacheList == null)
            mCacheList = new CopyOnWriteArrayList<BindBroadcastDevice>();

        // Ensures only one Wi-Fi scan is active before requesting a new one.
        stopScan();
        // Reloads the recorded serials from config each time, so isRecordingContain sees what
        // recordShowedDevice last saved.
        mRecordDeviceList = getRecordShowedDevice();

        mModelBindDeviceManager.startScanDeviceInWifi(new ModelCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(ModelData data) {
                HelperLog.i(TAG, "全局 scan device success");

                // Removing while looping is allowed here because a CopyOnWriteArrayList iterator
                // walks a snapshot; removed items are still visited but no longer in the list.
                CopyOnWriteArrayList<BindBroadcastDevice> deviceList = (CopyOnWriteArrayList<BindBroadcastDevice>) data.data;
                for (BindBroadcastDevice broadcastDevice : deviceList) {
                    HelperLog.i(TAG, "find device : " + broadcastDevice.deviceName);
                    if (containsDevice(broadcastDevice.SN)) {
                        deviceList.remove(broadcastDevice);
                    }
                }
                confirmBroadcastList(deviceList, 4);// 多确认几次，防止频繁出现或消失
                HelperLog.i(TAG, "提示框  扫描设备数 " + mCacheList.size()
                        + "   mIsUdpRunning " + mIsUdpRunning
                        + "   canShow " + context.canShowNewDevice
                        + "  mIsShowed " + mIsShowed
                        + "   mIsIntoRecord " + mIsIntoRecord);
                // The dialog needs a non-empty cache, an active scan, a context that allows
                // prompts, no earlier prompt and no recording in progress.
                if (mCacheList.size() > 0 && mIsUdpRunning && context.canShowNewDevice && !mIsShowed && !mIsIntoRecord) {
                    show();
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                HelperLog.loge(TAG, "全局 扫描设备失败：" + errorMsg);
            }
        });
    }

    /**
     * Marks the scan as not running before stopping the manager, so callbacks already in flight
     * will not show the dialog.
     */
    public void stopUdpScan() {
        mIsUdpRunning = false;
        HelperLog.i(TAG, "全局 util stop udp scan");
        stopScan();
    }

    private void stopScan() {
        mModelBindDeviceManager.stopScanDeviceInWifi();
    }

    /**
     * With a type filter set, every device counts as unbound; otherwise the serial is searched
     * linearly in the bound-device list.
     */
    private boolean containsDevice(String sn) {
        boolean contains = false;
        if (mTypeFilter != null) {
            return contains;
        }
        if (mHomeDeviceList.size() == 0) {
            return false;
        }
        for (BindHomeDevice homeDevice : mHomeDeviceList) {
            if (sn.equals(homeDevice.SN)) {
                contains = true;
                return contains;
            }
        }
        return contains;
    }


    protected List<BindBroadcastDevice> mRecordDeviceList;

    /**
     * Persists a count key plus one key per index. For example, two devices store "2",
     * record_device0 and record_device1. Keys left from a longer earlier list are ignored because
     * readers stop at the count. A null list changes nothing.
     */
    public void recordShowedDevice(List<BindBroadcastDevice> recordList) {
        String countTag = "record_device_count";
        String singleTag = "record_device";

        if (recordList != null) {
            PropertyManager.setConfig(context, countTag, String.valueOf(recordList.size()));
            for (int i = 0; i < recordList.size(); i++) {
                PropertyManager.setConfig(context, singleTag + String.valueOf(i), recordList.get(i).SN);
            }
            mRecordDeviceList = recordList;
        }


    }


    /**
     * Checks against the in-memory list, which startScan reloads or recordShowedDevice replaces;
     * it is false when no list was loaded.
     */
    protected boolean isRecordingContain(String sn) {
        boolean flag = false;
        if (mRecordDeviceList != null) {
            for (BindBroadcastDevice device : mRecordDeviceList) {
                if (device.SN.equals(sn)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Rebuilds devices that hold only their serial number. A missing or empty count yields an
     * empty list.
     */
    public List<BindBroadcastDevice> getRecordShowedDevice() {
        String countTag = "record_device_count";
        String singleTag = "record_device";
        List<BindBroadcastDevice> list = new ArrayList<BindBroadcastDevice>();
        String countSting = PropertyManager.getConfig(context, countTag);
        if (countSting != null && countSting.length() >= 1) {
            int count = Integer.valueOf(countSting);
            for (int i = 0; i < count; i++) {
                BindBroadcastDevice device = new BindBroadcastDevice();
                device.SN = PropertyManager.getConfig(context, singleTag + String.valueOf(i));
                list.add(device);
            }
        }
        return list;
    }

    /**
     * Restarts the bind timer before leaving, then passes the single device under the auto-flag
     * key instead of the cached list.
     */
    private void gotoAddDevice(BindBroadcastDevice device) {
        ActivityBindDeviceSuccess.clearBindTime();
        ActivityBindDeviceSuccess.startBindTime = System.currentTimeMillis();
        stopScan();
        Intent intent = new Intent(context, ActivityBindDeviceSelectAppliances.class);
        intent.putExtra(ActivityBindDeviceSelectAppliances.AUTOFlAG, device);
        context.startActivity(intent);
    }

    /**
     * Names the home from the user's nickname plus a fixed suffix. A loading dialog is shown with
     * a 30000 ms limit. On success it sets RESULT_OK, switches to the id read back from info, and
     * opens the add-device screen for the given device.
     */
    private void createDefaultHome(final BindBroadcastDevice device) {
        String userId = ModelAccountManager.getInstance().getUserId();
        final HomeInfo info = new HomeInfo();
        info.familyName = UserManager.getUserInfo(userId).mNickName + "的家";
        ModelHomeMananger.getInstance().createHome(info, new ModelCallback() {

            @Override
            public void onStart() {
                UiUtils.showLoadingDialog(context, context.getString(R.string.createHoming), 30000L);
            }

            @Override
            public void onFinish(ModelData data) {
                UiUtils.dismissLoadingDialog(context);
                context.setResult(context.RESULT_OK);
                ModelHomeMananger.getInstance().swichHome(info.id);
                gotoAddDevice(device);
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                UiUtils.dismissLoadingDialog(context);
                context.showErrorMsg(errorcode, errorMsg);
            }

        });
    }

}
