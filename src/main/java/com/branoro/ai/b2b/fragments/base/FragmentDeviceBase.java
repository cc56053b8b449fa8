/*
 * Builds and maintains the swipeable device cards for the selected home. Device records are loaded
 * locally or from the network, reversed, and each is wrapped in a FragmentCard whose inner plugin
 * page depends on the record's status and on whether a downloaded card2.html or
 * cardDisconnect2.html exists under FileUtils.CUSPATH. Later events update, refresh, add or remove
 * single cards by device ID or type, and set per-card start and end colours for the background
 * view. Each change calls notifData so subclasses can redraw. Subclasses supply the adapter, view
 * pager, background view and home ID through the protected hooks. The device receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.branoro.ai.b2b.fragments.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.ai.b2b.adapter.CardAdapter;
import com.branoro.ai.b2b.fragments.card.FragmentCard;
import com.branoro.ai.b2b.fragments.card.FragmentLoadingCard;
import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.JSONHelper;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CustomReinly;
import com.branoro.ai.b2b.views.CustomViewPager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.plugin.MSmartPluginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDeviceBase extends FragmentExtendDeviceBase {
    /**
     * Uses the runtime class's simple name, so log lines from a subclass carry the subclass's
     * name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Set in onCreate and stays null before that; used only to ask the plugin layer to refresh an
     * existing card.
     */
    private MSmartPluginManager mPluginManager;

    /**
     * Holds the reversed copy of the last successfully loaded device list; stays null until the
     * first load succeeds, and addCard reads it directly.
     */
    private List<ExDataDevice> initList;
    /**
     * Reset to 0 on every successful load and passed to addCard.
     */
    private int mIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once here, so the update and refresh methods below rely on onCreate having run.
        mPluginManager = MSmartSDK.getInstance().getPluginManager();
        registerDevReceiver(0, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterDevReceiver();
    }

    /**
     * Hook called after each change to the device list; empty here, so subclasses override it to
     * redraw.
     */
    protected void notifData() {

    }

    protected void setAdapterByData(List<ExDataDevice> deviceList) {
    }

    /**
     * These hooks return null here, yet addCard, addFrgament, removeFragment and the update
     * methods call through them, so a subclass must return real objects before those run.
     */
    protected CardAdapter getAdapter() {
        return null;
    }

    protected CustomViewPager getCustomViewPager() {
        return null;
    }

    protected CustomReinly getCustomReinly() {
        return null;
    }

    protected String getCurHomeId() {
        return "";
    }

    /**
     * Walks initList in order and appends each entry to getDeviceList. Entries that are not
     * loading get a fresh card. Every entry gets the same colour pair. Then it hands the list to
     * the background view, calls notifData and shows the first page. An empty list hides the
     * progress and shows the no-data tip.
     */
    public synchronized void addCard(int index) {
        int sum = initList.size();
        HelperLog.d(TAG, "initList--> " + sum);
        if (sum > 0) {
            IsNotDataTip(false);
            int color = 0;
            int endColor = 0;
            for (int i = 0; i < sum; i++) {
                ExDataDevice bean = initList.get(i);
                HelperLog.d(TAG, "name--> " + bean.deviceType + " loading " + bean.isLoading);
                if (!bean.isLoading) {
                    // With deviceType "AC" this resolves to CUSPATH + "TAC/card2.html"; the
                    // downloaded page is used when present, otherwise the bundled card.html.
                    String downLoadPath = FileUtils.CUSPATH + "T" + bean.deviceType + File.separator + "card2.html";
                    String disConDownLoadPath = FileUtils.CUSPATH + "T" + bean.deviceType + File.separator + "cardDisconnect2.html";
                    // Status 1 selects the card page; any other status selects the disconnect
                    // page.
                    if (bean.status == 1) {
                        bean.fragment = new FragmentCard().newInstance(getPluginView(bean.deviceID, bean.deviceType, new File(downLoadPath).exists() ? "card2.html" : "card.html", true));
                    } else {
                        bean.fragment = new FragmentCard().newInstance(getPluginView(bean.deviceID, bean.deviceType, new File(disConDownLoadPath).exists() ? "cardDisconnect2.html" : "cardDisconnect.html", true));
                    }
                    // The chained assignment leaves endColor holding "#5c6573", which becomes the
                    // start colour; color is then overwritten with "#292d33" for the end colour.
                    endColor = color = Color.parseColor("#5c6573");
                    color = Color.parseColor("#292d33");
                    bean.startColor = endColor;
                    bean.endColor = color;
                } else {
                    // Loading entries keep the fragment they already have; only their colours are
                    // set.
                    endColor = color = Color.parseColor("#5c6573");
                    color = Color.parseColor("#292d33");
                    bean.startColor = endColor;
                    bean.endColor = color;
                    // Progress is hidden here only when the first entry is loading; otherwise this
                    // method does not clear it for a non-empty list.
                    if (i == 0) {
                        setProgress(false);
                    }
                }

                // Every entry is appended, loading or not, so page order matches initList.
                getDeviceList().add(bean);
            }
            getCustomReinly().setBaseColorList(getDeviceList());
            notifData();
            // After the reversal in the load callbacks, page 0 is the last record the load
            // returned.
            getCustomViewPager().setCurrentItem(0);
        } else {
            setProgress(false);
            IsNotDataTip(true);
        }
    }

    /**
     * Shows progress and asks for the locally stored device list. On success, with an adapter
     * present, it clears the shown list, stores a reversed copy in initList and builds the cards.
     * On error it toasts the message and shows the no-data tip.
     */
    public synchronized void initDataFromLocal(String homeId) {
        setProgress(true);
        //获取设备列表
        initDevicesFromLocal(homeId, getDeviceList(), new ModelCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ModelData modelData) {
                // A non-zero result or a missing adapter does nothing, leaving the progress
                // indicator as set above.
                if (modelData.result == 0 && getAdapter() != null) {
                    getDeviceList().clear();
                    mIndex = 0;
                    initList = (List<ExDataDevice>) modelData.data;//设备列表

                    List<ExDataDevice> deviceList = new ArrayList<>();
                    // Inserting at index 0 reverses the order: [A, B, C] becomes [C, B, A].
                    for (ExDataDevice device : initList) {
                        deviceList.add(0, device);
                        HelperLog.i(TAG, "get DEVICE FROM LOCAL " + device.deviceID);
                    }
                    initList = deviceList;

                    addCard(mIndex);
                }

            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                UiUtils.showShortToast(getActivity(), errorMsg);
                IsNotDataTip(true);
            }
        });
    }

    /**
     * Same flow as initDataFromLocal but with the network-sourced list. It returns before showing
     * progress if the activity is gone or finishing. Its error path shows the no-data tip without
     * a toast.
     */
    public synchronized void initData(String homeId) {
        Activity ativity = getActivity();
        if (ativity == null || ativity.isFinishing())
            return;
        setProgress(true);
        //获取设备列表
        initDevices(homeId, getDeviceList(), new ModelCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ModelData modelData) {
                if (modelData.result == 0 && getAdapter() != null) {
                    getDeviceList().clear();
                    mIndex = 0;
                    initList = (List<ExDataDevice>) modelData.data;//设备列表

                    List<ExDataDevice> deviceList = new ArrayList<>();
                    for (ExDataDevice device : initList) {
                        deviceList.add(0, device);
                        HelperLog.i(TAG, "get DEVICE FROM NET " + device.deviceID);
                    }
                    initList = deviceList;

                    addCard(mIndex);
                }

            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                IsNotDataTip(true);
            }
        });
    }


    @Override
    protected void setViewBg(String deviceType, String deviceId, String key) {
        if (getDeviceList() != null) {
            HelperLog.d(TAG, "setViewBg   deviceType" + deviceType + " deviceId " + deviceId + " key " + key);
            String startColor, endColor;
            int start_color = 0;
            int end_color = 0;

            for (int i = 0; i < getDeviceList().size(); i++) {
                ExDataDevice dataDevice = getDeviceList().get(i);
                if (TextUtils.equals(dataDevice.deviceID, deviceId)) {
                    String content = FileUtils.getColorBg(deviceType, key);
                    // Empty content leaves the card's colours unchanged.
                    if (StringUtil.isNotEmpty(content)) {

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(content);
                            JSONArray colors_arry = jsonObject.getJSONArray(key);
                            // An array with fewer than two entries leaves the colours unchanged;
                            // an empty string inside it leaves that colour as 0.
                            if (colors_arry.length() > 1) {
                                startColor = colors_arry.optString(0);
                                endColor = colors_arry.optString(1);
                                if (StringUtil.isNotEmpty(startColor)) {
                                    start_color = Color.parseColor(startColor);
                                }
                                if (StringUtil.isNotEmpty(endColor)) {
                                    end_color = Color.parseColor(endColor);
                                }

                                // Both colours are assigned only after both parses succeed, so a
                                // bad colour string (IllegalArgumentException from parseColor) or
                                // bad JSON leaves the old pair in place.
                                dataDevice.endColor = end_color;
                                dataDevice.startColor = start_color;
                                // Only the visible page repaints the background, using the end
                                // colour.
                                if (i == getCurrentPagerIdx())
                                    getCustomReinly().setBg(end_color);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stops at the first ID match whether or not colours were found.
                    break;
                }
            }

        }
    }


    /***
     * 插件状态改变
     * 改变插件card样式
     */
    @Override
    protected synchronized void updateFragment(String deviceId, String deviceType, int status, boolean isLoading) {
        // Rebuilds the first matching card's fragment for a new status. When status 1 is reported
        // again, it only asks the plugin manager to refresh the card. The adapter is told to
        // redraw only if the card is on the visible page.
        if (StringUtil.isEmpty(deviceId) || getDeviceList() == null)
            return;
        for (int i = 0; i < getDeviceList().size(); i++) {
            ExDataDevice dataDevice = getDeviceList().get(i);
            if (TextUtils.equals(dataDevice.deviceID, deviceId) && getAdapter() != null) {
                //状态未改变时跳过，已连接时只刷新卡片
                if (dataDevice.status == status && status != 1)
                    continue;
                // Returns before notifData, since the existing card only needs its content
                // refreshed.
                if (status == 1 && dataDevice.status == status) {
                    mPluginManager.onRefreshCard(dataDevice.deviceID);
                    return;
                }
                Fragment fragment;
                int curIndex = i;
                String downLoadPath = FileUtils.CUSPATH + "T" + dataDevice.deviceType + File.separator + "card2.html";
                String disConDownLoadPath = FileUtils.CUSPATH + "T" + dataDevice.deviceType + File.separator + "cardDisconnect2.html";

                if (status == 1) {
                    fragment = getPluginView(deviceId, deviceType, new File(downLoadPath).exists() ? "card2.html" : "card.html", true);
                } else {
                    fragment = getPluginView(deviceId, deviceType, new File(disConDownLoadPath).exists() ? "cardDisconnect2.html" : "cardDisconnect.html", true);
                }


                // The record's fields are replaced before the adapter is notified, so the adapter
                // picks up the new fragment.
                dataDevice.status = status;
                dataDevice.fragment = new FragmentCard().newInstance(fragment);
                dataDevice.isLoading = isLoading;
                dataDevice.deviceType = deviceType;
                LogUtils.d("kkmp", "addUpdatePositions111 " + deviceId);
                //只刷新当前显示的页面
                if (i == getCurrentPagerIdx()) {
                    LogUtils.d("kkmp", "addUpdatePositions222 " + deviceId);
                    getAdapter().addUpdatePositions(curIndex);
                    getAdapter().updateFragments(curIndex, true);
                }

                HelperLog.d(TAG, "updateFragment deviceId " + deviceId + " i " + i + "  dataDevice.fragment " + dataDevice.fragment);
                break;
            }
        }
        // Runs after the loop whether or not any entry matched.
        notifData();
    }

    @Override
    protected synchronized void updateFragment(String deviceType, int status, boolean isLoading) {
        if (getDeviceList() == null)
            return;
        for (int i = 0; i < getDeviceList().size(); i++) {
            ExDataDevice dataDevice = getDeviceList().get(i);
            if (TextUtils.equals(dataDevice.deviceType, deviceType) && getAdapter() != null) {
                Fragment fragment;
                String downLoadPath = FileUtils.CUSPATH + "T" + dataDevice.deviceType + File.separator + "card2.html";
                String disConDownLoadPath = FileUtils.CUSPATH + "T" + dataDevice.deviceType + File.separator + "cardDisconnect2.html";

                if (status == 1) {
                    fragment = getPluginView(dataDevice.deviceID, deviceType, new File(downLoadPath).exists() ? "card2.html" : "card.html", true);
                } else {
                    fragment = getPluginView(dataDevice.deviceID, deviceType, new File(disConDownLoadPath).exists() ? "cardDisconnect2.html" : "cardDisconnect.html", true);
                }
                dataDevice.status = status;
                dataDevice.fragment = new FragmentCard().newInstance(fragment);
                dataDevice.isLoading = isLoading;
                dataDevice.deviceType = deviceType;
                getDeviceList().set(i, dataDevice);
                int curIndex = i;
                if (i == getCurrentPagerIdx()) {
                    getAdapter().addUpdatePositions(curIndex);
                    getAdapter().updateFragments(curIndex, true);
                }

                HelperLog.d(TAG, "updateFragment deviceId " + deviceType + " i " + i + "  dataDevice.deviceType " + dataDevice.deviceType);
            }
        }
        notifData();
    }

    @Override
    protected void onRefreshFrgament(int index) {
        if (getDeviceList().size() > index) {
            ExDataDevice dataDevice = getDeviceList().get(index);
            if (dataDevice.status == 4)
                return;
            if (dataDevice.status != 1) {
                // Only card2.html or card.html is considered here, never the disconnect pages,
                // because the record is being set to status 1.
                String downLoadPath = FileUtils.CUSPATH + "T" + dataDevice.deviceType + File.separator + "card2.html";

                Fragment fragment = getPluginView(dataDevice.deviceID, dataDevice.deviceType, new File(downLoadPath).exists() ? "card2.html" : "card.html", true);
                dataDevice.fragment = new FragmentCard().newInstance(fragment);
                dataDevice.status = 1;
                getDeviceList().set(index, dataDevice);
                getAdapter().addUpdatePositions(index);
                getAdapter().updateFragments(index, true);
                notifData();
            } else {
                mPluginManager.onRefreshCard(dataDevice.deviceID);
            }
        }
    }

    @Override
    protected void onRefreStatusFrgament(String deviceId) {
        if (getDeviceList() != null) {
            mPluginManager.onRefreshCard(deviceId);
        }
    }

    /***
     * 添加单个Fragment
     */
    @Override
    protected void addFrgament(String deviceName, String deviceID, String deviceType, String homeId) {

        HelperLog.d("addFrgament", "getCurHomeId()  " + deviceType + " MainApplication.getSelectedHomeId() " + MainApplication.getSelectedHomeId());
        if (TextUtils.isEmpty(deviceID)
                ||
                TextUtils.isEmpty(deviceType)
                || getDeviceList() == null) {
            return;
        }

        if (!StringUtil.equals(homeId, MainApplication.getSelectedHomeId())) {
            return;
        }

        ExDataDevice bean;
        // This is the plugin directory itself, such as CUSPATH + "TAC", not a page inside it.
        String path = FileUtils.CUSPATH + "T" + deviceType;
        Log.d(TAG, "deviceInfo.path： " + path);
        for (ExDataDevice deviceDataEx : getDeviceList()) {
            if (StringUtil.equals(deviceID, deviceDataEx.deviceID)) {
                return;
            }
        }
        // Matches the end colour given to the new bean and is applied to the background after
        // adding.
        int endColor = Color.parseColor("#292d33");
        if (FileUtils.isExistFile(path)) {
            String downLoadPath = FileUtils.CUSPATH + "T" + deviceType + File.separator + "card2.html";

            Fragment fragment = new FragmentCard().newInstance(getPluginView(deviceID, deviceType, new File(downLoadPath).exists() ? "card2.html" : "card.html", true));

            bean = new ExDataDevice(deviceID,
                    deviceType,
                    false,
                    fragment,
                    1,
                    Color.parseColor("#5c6573"),
                    Color.parseColor("#292d33"));
        } else {
            // Stays -1 when no stored value exists, so the loading card receives "-1" as its
            // version string.
            int versionCode = -1;
            // Reads the value for deviceType and "versionCode" from the JSON string saved under
            // the "local_card_data" preference, defaulting to an empty string.
            String content = JSONHelper.getValueByKey(deviceType, "versionCode", (String) SharedPreferencesUtils.getParam(getActivity(), "local_card_data", ""));
            if (StringUtil.isNotEmpty(content)) {
                versionCode = Integer.parseInt(content);
            }
            Fragment fragment1 = new FragmentLoadingCard().newInstance(deviceName, "插件下载中", new UpdateResultBean(deviceType, versionCode + "", deviceID));
            bean = new ExDataDevice(deviceID,
                    deviceType,
                    false,
                    new FragmentCard().newInstance(fragment1),
                    4,
                    Color.parseColor("#5c6573"),
                    Color.parseColor("#292d33"));
        }

        getDeviceList().add(bean);
        // The new card's position is size minus one after the add; for a third device that is 2.
        getAdapter().addUpdatePositions(getDeviceList().size() - 1);
        notifData();
        getCustomReinly().setBg(endColor);
        IsNotDataTip(false);
    }

    /***
     * 移除fragment
     */
    @Override
    protected void removeFragment(String deviceID) {
        HelperLog.d(TAG, "removeFragment 111 deviceID---------   " + deviceID);
        if (getDeviceList() == null || TextUtils.isEmpty(deviceID)) {
            return;
        }
        List<ExDataDevice> newDeviceList = new ArrayList<>();
        newDeviceList.addAll(getDeviceList());
        int initIndex = -1;
        int size = getDeviceList().size();
        HelperLog.d(TAG, "removeFragment deviceID---------   " + deviceID);
        for (int i = 0; i < size; i++) {
            ExDataDevice dataDevice = getDeviceList().get(i);
            if (TextUtils.equals(dataDevice.deviceID, deviceID)) {
                // remove(int) removes by position; positions line up because the copy was taken
                // from the same list just before the loop.
                newDeviceList.remove(i);
                initIndex = i;
                HelperLog.d(TAG, "initIndex---------   " + initIndex);
                break;
            }
        }
        if (initIndex != -1) {
            getAdapter().setFragments(newDeviceList);
            notifData();
        }
    }

}
