/*
 * Lists either the user's own devices or the devices shared with them, grouped by home, as one
 * flat list in which each home header row is followed by its device rows. syncData fetches a
 * home-to-devices map on every resume and every push message and replaces mHomeDevices with it.
 * DeviceListAdapter and the scroll and click listeners all read that shared map by flattened
 * index. The first home's header is left out of the list and shown instead in a fixed title area
 * that onScroll keeps current. A second chain (scanDeviceInLan, getAccountDevice, startScan,
 * confirmBroadcastList) loads the account's bound devices and scans the Wi-Fi for unbound
 * broadcasting ones. It then opens appliance selection or Wi-Fi setup.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.ai.airconditioner.yb200.utils.TimeUtils;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.BindBroadcastDevice;
import com.branoro.ai.b2b.datas.BindHomeDevice;
import com.branoro.ai.b2b.datas.ConfigDevicesBean;
import com.branoro.ai.b2b.datas.HomeInfo;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.models.ModelB2bManager;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.NetUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityDevices extends ActivityMBase implements View.OnClickListener {
    private static final String TAG = "ActivityDevices";
    /**
     * Number of scan results that may arrive without a cached device before startScan gives up;
     * with 2, the third such result times out.
     */
    private static final int BROADCAST_FIND_DEVICE_MAX_TIMES = 2;
    private HashMap<String, Integer> devicesTypeKinds = null;
    /**
     * Home to device list, kept as a LinkedHashMap so iteration order is stable. getCount,
     * getItem, showDivider and the header text all depend on walking homes in the same order.
     */
    private Map<HomeInfo, List<ConfigDevicesBean>> mHomeDevices = new LinkedHashMap<HomeInfo, List<ConfigDevicesBean>>();
    private List<HomeInfo> mHomes = new ArrayList<HomeInfo>();
    private List<String> mHomeNames = new ArrayList<String>();
    private List<String> mHomeIds = new ArrayList<String>();
    private boolean isMyDevice = false;
    private View mEmptyView;
    private DeviceListAdapter mDeviceListAdapter;
    private ListView mDeviceListView;
    private TextView mFirstTv;
    private TextView mSecondTv;
    /**
     * Name and device count of the first non-empty home, shown in the fixed title when the list is
     * scrolled to the top, because that home has no header row of its own.
     */
    private String mFirstHomeName;
    private String mFirstHomeCount;
    private int posi = 0;
    private CommonTopBar mCommonTopBar;
    ModelBindDeviceManager mModelBindDeviceManager = null;
    /**
     * Guards startScan's result handling, so that once a decision (go to selection or time out) is
     * made, later scan results are ignored.
     */
    private boolean isFindingDevice = true;
    /**
     * Counts scan results received since startScan reset it to 0.
     */
    private int mFindDeviceTimes;
    /**
     * Devices seen by the Wi-Fi scan and not yet judged offline; created by the first
     * confirmBroadcastList call and passed on to appliance selection.
     */
    private CopyOnWriteArrayList<BindBroadcastDevice> mCacheList;
    /**
     * Device ID to the number of consecutive scans that missed it, minus one; a device seen again
     * is dropped from this map.
     */
    Map<String, Integer> mNeedConfirmDeviceId = new HashMap<String, Integer>(); //需要确认device
    /**
     * Devices already bound to the account, used by containsDevice; must be loaded by
     * getAccountDevice before startScan filters results.
     */
    private List<BindHomeDevice> mHomeDeviceList;
    private ModelB2bManager mModelB2bManager;
    private TextView mNotDataTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "is_mydevice" extra picks the mode: true lists own devices, false (the default)
        // lists shares, retitles the bar and hides its right button.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_devices);
        mCommonTopBar = (CommonTopBar) findViewById(R.id.common_top_bar);

        isMyDevice = getIntent().getBooleanExtra("is_mydevice", false);
        if (!isMyDevice) {
            mCommonTopBar.setTitle(getString(R.string.my_shares));
            mCommonTopBar.showRightBut(View.GONE);
        }

        // The progress dialog shown here is dismissed by the syncData callbacks, whether the fetch
        // succeeds or fails.
        showProgress(getString(R.string.getting_info));

        mModelB2bManager = ModelB2bManager.getInstance();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every return to the screen, so changes made in the detail or share screens
        // show up.
        syncData();
    }

    @Override
    public void catchPushMessage(DataPushObj dataPush) {
        // Any push message triggers a full refetch rather than a partial update.
        syncData();
    }

    protected void syncData() {
        super.initData();

        HelperLog.d(TAG, "isMyDevice " + isMyDevice);
        if (isMyDevice) {
            //我的设备
            mModelB2bManager.getConfigDevicesList(new ModelCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(ModelData data) {
                    dimissDialog();

                    // The map is cleared and the adapter notified before the result is checked, so
                    // a nonzero result leaves an empty list rather than stale rows.
                    mHomeDevices.clear();
                    if (mDeviceListAdapter != null) {
                        mDeviceListAdapter.notifyDataSetChanged();
                    }


                    if (data.result == 0) {
                        // The result replaces the map object itself, so it must be a LinkedHashMap
                        // or the cast throws; the adapter keeps working because it reads the field
                        // on each call.
                        mHomeDevices = (LinkedHashMap<HomeInfo, List<ConfigDevicesBean>>) data.data;

                        if (mHomeDevices.size() > 0) {
                            // Picks the first home with at least one device for the fixed title,
                            // matching the header that getItem skips. For example, homes A (0
                            // devices) and B (3) give title B and count 3.
                            for (HomeInfo home : mHomeDevices.keySet()) {
                                int size = mHomeDevices.get(home).size();
                                if (mHomeDevices != null && mHomeDevices.containsKey(home) && size > 0) {
                                    mFirstHomeName = home.familyName;
                                    mFirstTv.setText(mFirstHomeName);
                                    mFirstHomeCount = String.valueOf(size);
                                    mSecondTv.setText(String.valueOf(mFirstHomeCount));
                                    break;
                                }
                            }
                            findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                        } else {
                            // Only this mode sets the empty-state tip text; the shared branch
                            // below shows the empty view with whatever text the layout holds.
                            mNotDataTxt.setText(getString(R.string.mydevice_tip));
                            findViewById(R.id.rl_content).setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }

                        if (mDeviceListAdapter != null) {
                            mDeviceListAdapter.notifyDataSetChanged();
                        } else {
                            //初始化
                            mDeviceListAdapter = new DeviceListAdapter();
                            mDeviceListView.setAdapter(mDeviceListAdapter);
                        }

                    }

                }

                @Override
                public void onError(int errorcode, String errorMsg) {
                    showErrorMsg(errorcode, errorMsg);
                    dimissDialog();
                }
            });

        } else {
            //共享的查询
            ModelB2bManager.getInstance().getShareDevicesList(new ModelCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(ModelData data) {
                    dimissDialog();

                    // Same clear-then-replace sequence as the own-devices branch, but against the
                    // shared-devices list.
                    mHomeDevices.clear();
                    if (mDeviceListAdapter != null) {
                        mDeviceListAdapter.notifyDataSetChanged();
                    }

                    if (data.result == 0) {
                        mHomeDevices = (LinkedHashMap<HomeInfo, List<ConfigDevicesBean>>) data.data;

                        if (mHomeDevices.size() > 0) {

                            for (HomeInfo home : mHomeDevices.keySet()) {
                                int size = mHomeDevices.get(home).size();
                                if (mHomeDevices != null && mHomeDevices.containsKey(home) && size > 0) {
                                    mFirstHomeName = home.familyName;
                                    mFirstTv.setText(mFirstHomeName);
                                    mFirstHomeCount = String.valueOf(mHomeDevices.get(home).size());
                                    mSecondTv.setText(String.valueOf(mFirstHomeCount));
                                    break;
                                }

                            }
                            findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.rl_content).setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }

                        if (mDeviceListAdapter != null) {
                            mDeviceListAdapter.notifyDataSetChanged();
                        } else {
                            //初始化
                            mDeviceListAdapter = new DeviceListAdapter();
                            mDeviceListView.setAdapter(mDeviceListAdapter);
                        }

                    }
                }

                @Override
                public void onError(int errorcode, String errorMsg) {
                    showErrorMsg(errorcode, errorMsg);
                    dimissDialog();
                }
            });
        }
    }

    private void initView() {
        mEmptyView = findViewById(android.R.id.empty);

        mDeviceListView = (ListView) findViewById(R.id.devices_list);
        mFirstTv = (TextView) findViewById(R.id.title_1);
        mSecondTv = (TextView) findViewById(R.id.title_2);
        mNotDataTxt = (TextView) findViewById(R.id.empty_tip);
        // The adapter starts out bound to the empty map, so getCount is 0 until the first fetch
        // completes.
        mDeviceListAdapter = new DeviceListAdapter();
        mDeviceListView.setAdapter(mDeviceListAdapter);
        mDeviceListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                HelperLog.d(TAG, "scrollState = " + scrollState);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the top, the title shows the first home, which has no row. Further down,
                // ListView.getItemAtPosition(firstVisibleItem + 1) asks the adapter for flattened
                // index firstVisibleItem + 1, which is the item drawn in the top visible row. When
                // that row is a home header, the title switches to it; otherwise the title keeps
                // its last value.
                if (firstVisibleItem == 0) {
                    mFirstTv.setText(mFirstHomeName);
                    mSecondTv.setText(mFirstHomeCount);
                } else {
                    Object item = mDeviceListView.getItemAtPosition(firstVisibleItem + 1);
                    if (item != null && item instanceof HomeInfo) {
                        HomeInfo home = (HomeInfo) item;

                        mFirstTv.setText(home.familyName);
                        mSecondTv.setText(String.valueOf(mHomeDevices.get(home).size()));
                    }
                }
            }
        });
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows are shifted by one against the adapter's flattened indices because the
                // first home header is hidden, so row 0 maps to getItem(1). Header rows are not
                // ConfigDevicesBean and do nothing on tap.
                final Object object = mDeviceListAdapter.getItem(position + 1);


                if (object != null && object instanceof ConfigDevicesBean) {
                    ConfigDevicesBean device = (ConfigDevicesBean) object;
                    // 硬件的设备ID
                    String deviceId = String.valueOf(device.device_id);

                    HomeInfo home = null;
                    // The owning home is found by matching its familyName to the device's
                    // group_name; the first match wins. With no match, nothing is opened.
                    for (HomeInfo h : mHomeDevices.keySet()) {
                        if (h.familyName.equals(device.group_name)) {
                            home = h;
                            break;
                        }
                    }
                    if (home == null) {
                        return;
                    }
                    Intent intent = null;
                    // Own devices open the detail screen with both the home and the device; shared
                    // devices open the list of users it is shared with.
                    if (isMyDevice) {
                        intent = new Intent(ActivityDevices.this, ActivityDeviceInfo.class);

                        HelperLog.d(TAG, "home  " + home.familyName);
                        intent.putExtra("home", home);
                        intent.putExtra("device", device);
                    } else {
                        if (device != null) {
                            intent = MangerFrgamentActivity.actionToShareUserListFragment(ActivityDevices.this, device.getUser_list(), device.device_id, device.device_name);
                        }
                    }
                    startActivity(intent);
                }

            }
        });

        getCommonTopBar().setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {

            @Override
            public void rightClick() {
                // The add button sends a logged-out user to login first and a logged-in user to
                // Wi-Fi setup.
                if (!MainApplication.isAccountLogined()) {
                    Intent login = new Intent(ActivityDevices.this, ActivityLogin.class);
                    startActivity(login);
                } else {
                    Intent intent = new Intent(ActivityDevices.this, ActivitySettingWlan.class);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Holds both sub-layouts of the single row layout; getView shows one and hides the other
     * depending on whether the row is a home header or a device.
     */
    class ViewHolder {
        RelativeLayout device;
        LinearLayout home;
        TextView deviceName;
        TextView homeName;
        TextView devicesSize;
    }

    private class DeviceListAdapter extends BaseAdapter {

        /**
         * Flattens the map into one header per non-empty home plus its devices, then subtracts 1
         * for the hidden first header. For example, home A with 2 devices and home B with 1 give 5
         * flattened items and a count of 4.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (mHomeDevices.size() > 0) {
                for (HomeInfo homeInfo : mHomeDevices.keySet()) {
                    List<ConfigDevicesBean> deviceInfos = mHomeDevices.get(homeInfo);
                    if (deviceInfos != null && deviceInfos.size() > 0) {
                        count += 1;
                        count += deviceInfos.size();
                    }
                }
            }

            // 去掉第一个家庭
            return count > 0 ? count - 1 : 0;
        }

        /**
         * Maps a flattened index to a home or a device, skipping homes with empty or null lists.
         * pos1 is the header index of the current home and pos2 its last device index. With A(2)
         * and B(1): index 0 is A, 1 and 2 are A's devices, 3 is B, and 4 is B's device. An index
         * past the end returns null.
         */
        @Override
        public Object getItem(int position) {
            int pos1 = -1;
            int pos2 = -1;
            Object o = null;
            for (HomeInfo home : mHomeDevices.keySet()) {
                List<ConfigDevicesBean> devices = mHomeDevices.get(home);
                if (devices != null && devices.size() > 0) {
                    pos1++;
                    pos2++;
                    pos2 += devices.size();
                    if (position == pos1) {
                        o = home;
                        break;
                    } else if (position > pos1 && position <= pos2) {
                        int pos = position - pos1 - 1;
                        o = devices.get(pos);
                        break;
                    }
                    pos1 += devices.size();
                }
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Takes a flattened index (getView passes position + 1) and walks the homes the same way
         * getItem does. Headers get top and bottom dividers, the last device of a home gets only
         * the bottom one, and other devices get the middle one.
         */
        private void showDivider(View convertView, int position) {
            View dividerT = convertView.findViewById(R.id.divider_top);
            View divider = convertView.findViewById(R.id.divider);
            View dividerB = convertView.findViewById(R.id.divider_bottom);
            int pos1 = -1;
            int pos2 = -1;
            for (HomeInfo home : mHomeDevices.keySet()) {
                List<ConfigDevicesBean> devices = mHomeDevices.get(home);
                if (devices != null && devices.size() > 0) {
                    pos1++;
                    pos2++;
                    pos2 += devices.size();
                    if (position == pos1) {
                        dividerT.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.GONE);
                        dividerB.setVisibility(View.VISIBLE);
                    }
                    if (position > pos1 && position <= pos2) {
                        int pos = position - pos1 - 1;
                        if (pos == devices.size() - 1) {
                            dividerT.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            dividerB.setVisibility(View.VISIBLE);
                        } else {
                            dividerT.setVisibility(View.GONE);
                            divider.setVisibility(View.VISIBLE);
                            dividerB.setVisibility(View.GONE);
                        }
                    }
                    pos1 += devices.size();
                }
            }

            // Because getCount is the flattened total minus one, this matches the last flattened
            // index. In the A(2), B(1) example, index 4 equals getCount 4, so the final row keeps
            // a bottom divider.
            if (position == getCount()) {
                dividerB.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Shifts the row position by one to skip the first home header, which is shown in the
            // fixed title instead.
            Object item = getItem(position + 1);
            HelperLog.i(TAG, "getView -> " + position + " " + (item == null ? "null" : item.toString()));
            if (item != null) {
                ViewHolder viewHolder;
                // Recycled rows keep their ViewHolder in the tag, so both sub-layouts must have
                // their visibility set on each bind.
                if (convertView == null) {
                    convertView = View.inflate(ActivityDevices.this, R.layout.devices_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.device = (RelativeLayout) convertView.findViewById(R.id.device);

                    viewHolder.home = (LinearLayout) convertView.findViewById(R.id.home);

                    viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                    viewHolder.homeName = (TextView) convertView.findViewById(R.id.home_name);

                    viewHolder.devicesSize = (TextView) convertView.findViewById(R.id.devices_size);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                if (item instanceof HomeInfo) {
                    HelperLog.i(TAG, "HomeInfo -> ");
                    viewHolder.device.setVisibility(View.GONE);

                    viewHolder.home.setVisibility(View.VISIBLE);

                    HomeInfo home = (HomeInfo) item;
                    int deviceSize = mHomeDevices.get(home).size();
                    viewHolder.homeName.setText(home.familyName);
                    viewHolder.devicesSize.setText(String.valueOf(deviceSize));
                } else {
                    ConfigDevicesBean device = (ConfigDevicesBean) item;
                    viewHolder.device.setVisibility(View.VISIBLE);
                    viewHolder.home.setVisibility(View.GONE);
                    viewHolder.deviceName.setText(device.device_name);
                }
                // Passes the same shifted index that getItem used, so divider placement agrees
                // with the row's content.
                showDivider(convertView, position + 1);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (devicesTypeKinds != null) {
            devicesTypeKinds.clear();
            devicesTypeKinds = null;
        }


        // Closes any loading dialog the scan chain opened, since its callbacks may not have
        // dismissed it before the screen goes away.
        UiUtils.dismissLoadingDialog(this);
    }


    /**
     * The first step of the scan chain loads the account's bound devices into mHomeDeviceList and
     * only then starts the Wi-Fi scan, because startScan filters results against that list. On
     * error the chain stops after closing the loading dialog.
     */
    private void getAccountDevice() {
        HelperLog.logi(TAG, "获取该用户所有设备");
        if (mModelBindDeviceManager == null) {
            mModelBindDeviceManager = ModelBindDeviceManager.getInstance();
        }
        HelperLog.i(TAG, "getAllDeviceList start at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
        mModelBindDeviceManager.getAllDeviceList(new ModelCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ModelData data) {
                HelperLog.i(TAG, "getAllDeviceList end at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
                mHomeDeviceList = (List<BindHomeDevice>) data.data;
                startScan();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.logi(TAG, "获取该用户所有设备失败: " + errorCode + " = " + errorMsg);
                UiUtils.dismissLoadingDialog(ActivityDevices.this);
            }

        });

    }

    /**
     * Returns true when a bound device has the given serial number. Requires mHomeDeviceList to be
     * loaded and sn to be non-null, since sn.equals is called on it.
     */
    private boolean containsDevice(String sn) {
        if (mHomeDeviceList.size() == 0) {
            return false;
        } else {
            for (BindHomeDevice homeDevice : mHomeDeviceList) {
                if (sn.equals(homeDevice.SN)) {
                    HelperLog.i(TAG, "find device in family : " + homeDevice.toString());
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * 扫描wifi下面已配置设备
     */
    private void startScan() {
        HelperLog.i(TAG, "扫描wifi下面已配置设备 start at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
        // Resets the result counter and the finding flag, so each scan session gets its full
        // number of attempts.
        mFindDeviceTimes = 0;
        isFindingDevice = true;
        ModelBindDeviceManager.getInstance().startScanDeviceInWifi(new ModelCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(int errorcode, String msg) {
                HelperLog.loge(TAG, "扫描设备失败：" + msg);
                UiUtils.dismissLoadingDialog(ActivityDevices.this);
                // On scan error, the scan is stopped and the user is sent to Wi-Fi setup.
                stopScan();
                goToSelectWlan();

            }

            @SuppressWarnings("unchecked")
            @Override
            public void onFinish(ModelData data) {
                HelperLog.i(TAG, "扫描wifi下面已配置设备 end at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
                HelperLog.i(TAG, "scan device success times:" + mFindDeviceTimes);
                CopyOnWriteArrayList<BindBroadcastDevice> deviceList = (CopyOnWriteArrayList<BindBroadcastDevice>) data.data;
                // Removing from a CopyOnWriteArrayList while iterating it is allowed because the
                // loop walks a snapshot, so every device already bound to the account is dropped.
                for (BindBroadcastDevice broadcastDevice : deviceList) {
                    HelperLog.i(TAG, "find device : " + broadcastDevice.deviceName);
                    //已在用户家庭中的设备从扫描结果中移除
                    if (containsDevice(broadcastDevice.SN)) {
                        deviceList.remove(broadcastDevice);
                    }
                }
                // Must run before mCacheList.size() below, because on the first result it creates
                // mCacheList from this list. The value 4 means a device is dropped after it is
                // missed six scans in a row.
                confirmBroadcastList(deviceList, 4);

                if (isFindingDevice) {
                    // Trace: result 1 moves the counter from 0 to 1, result 2 moves it to 2, and
                    // each goes to selection if the cache is non-empty; result 3 finds 2, not
                    // below 2, and times out to Wi-Fi setup.
                    if (mFindDeviceTimes < BROADCAST_FIND_DEVICE_MAX_TIMES) {
                        mFindDeviceTimes++;
                        if (mCacheList.size() > 0) {
                            isFindingDevice = false;
                            UiUtils.dismissLoadingDialog(ActivityDevices.this);
                            HelperLog.i(TAG, "家电扫描结束 end at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
                            gotoAppliancesSelect();
                        }
                    } else {
                        HelperLog.loge(TAG, "发现设备超时");
                        isFindingDevice = false;
                        stopScan();
                        UiUtils.dismissLoadingDialog(ActivityDevices.this);
                        goToSelectWlan();
                    }
                }
            }
        });
    }

    /**
     * 停止扫描设备
     */
    private void stopScan() {
        HelperLog.logi(TAG, "stop scan");
        mModelBindDeviceManager.stopScanDeviceInWifi();
    }

    /**
     * @param deviceList 从广播接口返回的设备
     * @param times      设备连续未被扫描到的次数超过该值，就认为该设备下线
     */
    private void confirmBroadcastList(CopyOnWriteArrayList<BindBroadcastDevice> deviceList, int times) {
        // With no cache yet, the first result is adopted by reference as the cache, and no miss
        // counting happens.
        if (mCacheList == null || mCacheList.size() == 0) {
            mCacheList = deviceList;
            return;
        }
        //缓存的设备列表ID
        CopyOnWriteArrayList<String> cacheDeviceIdList = new CopyOnWriteArrayList<String>();
        //最新返回的列表
        CopyOnWriteArrayList<String> tempDeviceIdList = new CopyOnWriteArrayList<String>();

        for (int i = 0; i < mCacheList.size(); i++) {
            cacheDeviceIdList.add(mCacheList.get(i).deviceID);
        }

        for (int i = 0; i < deviceList.size(); i++) {
            tempDeviceIdList.add(deviceList.get(i).deviceID);
        }
        //遍历搜索到的新的设备列表，发现有新增设备，就加入缓存列表。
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
            if (mNeedConfirmDeviceId.containsKey(tempDeviceIdList.get(i))) {
                mNeedConfirmDeviceId.remove(tempDeviceIdList.get(i));
            }

        }
        //遍历缓存的设备列表，对本次未搜索到的设备进行计数
        //本次未扫描到的ID作为缓存，等待下一次扫描
        for (int i = 0; i < cacheDeviceIdList.size(); i++) {
            if (!tempDeviceIdList.contains(cacheDeviceIdList.get(i))) {

                //未扫描到的次数超过times，表明该设备已经下线，应该从缓存列表中将其删除
                if (mNeedConfirmDeviceId.keySet().contains(cacheDeviceIdList.get(i))) {
                    Integer confirmCount = mNeedConfirmDeviceId.get(cacheDeviceIdList.get(i)) + 1;
                    if (confirmCount > times) {
                        //从当前缓存列表中将其删除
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


    /**
     * 扫描局域网下面设备
     */
    private void scanDeviceInLan() {
        // Wi-Fi must be on before scanning; otherwise the user is sent straight to Wi-Fi setup.
        if (!NetUtil.isWifiEnabled(this)) {
            goToSelectWlan();
        } else {
            String currentSSID = MSmartSDK.getInstance().getDeviceManager().getCurrentSSID();
            // When the current SSID, lowercased, matches this fixed pattern, a warning alert is
            // shown and no scan starts.
            if (currentSSID != null && currentSSID.toLowerCase().matches("midea_[0,1,2,3,4,5,6,7,8,9,a,b,c,d,e,f]{2}_.{4}")) {
                UiUtils.showAlertTips(ActivityDevices.this, getString(R.string.bind_device_unuse_network_title), getString(R.string.wifi_warning_midea), "");
            } else {
                HelperLog.i(TAG, "scanDeviceInLan start at : " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
                // Restarts the bind timer that ActivityBindDeviceSuccess reads, so the measured
                // bind time starts at discovery.
                ActivityBindDeviceSuccess.clearBindTime();
                ActivityBindDeviceSuccess.startBindTime = System.currentTimeMillis();
                //显示发现设备的加载框，20秒超时
                UiUtils.showLoadingDialog(ActivityDevices.this, getString(R.string.bind_device_discovery_device), 20000L);

                // Emptying the cache makes confirmBroadcastList adopt the first fresh scan result
                // instead of merging with a previous session.
                if (mCacheList != null) {
                    mCacheList.clear();
                }
                getAccountDevice();
            }
        }
    }



    /**
     * 当有可配置设备，跳转家电选择列表
     */
    private void gotoAppliancesSelect() {
        // Closes the dialog and stops the scan before leaving, so no further results change
        // mCacheList after it is handed over.
        UiUtils.dismissLoadingDialog(ActivityDevices.this);
        stopScan();

        Intent intent = new Intent(ActivityDevices.this, ActivityBindDeviceSelectAppliances.class);
        // The cache list is passed as a serializable extra; the selection screen receives the
        // devices confirmed so far.
        intent.putExtra("cacheList", mCacheList);
        startActivity(intent);
    }

    /**
     * Fallback destination of the scan chain for Wi-Fi off, scan error and discovery timeout, and
     * also the add button's target for logged-in users.
     */
    private void goToSelectWlan() {

        HelperLog.logi(TAG, "go to select wlan");
        Intent intent = new Intent(ActivityDevices.this, ActivitySettingWlan.class);
        startActivity(intent);
    }

}
