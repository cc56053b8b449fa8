/*
 * Lists the device hotspots found by a Wi-Fi scan in a two-column grid, lets the user pick one,
 * and sends the chosen SSID on to the configure screen with the router credentials from the
 * launching intent. onCreate builds the views and shows a progress dialog that cannot be
 * cancelled. It then reads the intent extras and schedules a delayed scan. The scan callback keeps
 * only results the manager accepts as device hotspots and adds them to mScanResultList.
 * updateDeviceList rebuilds the grid's mDeviceList from that list, filtered by type if a filter
 * was given, and closes the dialog. Back, from the top bar or the system, leads to the Wi-Fi
 * setting screen and finishes this one.
 */
package com.branoro.ai.b2b.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.BindScanResult;
import com.branoro.ai.b2b.datas.DataHome;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelVersionManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.views.CommonTopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBindAPDeviceList extends ActivityBindDeviceBase {
    private static final String TAG = "ActivityBindAPDeviceList";
    private static final int LOADING_INTERVAL = 500;
    private String mUserId;
    private ModelBindDeviceManager mModelBindDeviceManager;
    private String mRouterSSID;
    private String mRouterPassword;
    private String mRouterCapabilities;
    /**
     * Null means no filter. Otherwise it holds the last two characters, lower-cased, of a
     * four-character "typeFilter" extra, and updateDeviceList looks for them inside each SSID as
     * "_xx_".
     */
    private String mTypeFilter = null;

    private ArrayList<DataHome> mHomeList = null;
    private HashMap<String, Integer> devicesTypeKinds = null;

    /**
     * Only the scan callback adds to this list. startConnect looks the chosen SSID up here to get
     * its scan result.
     */
    private List<BindScanResult> mScanResultList;
    /**
     * Holds the entries the grid shows, rebuilt by updateDeviceList. The mSelect flag of each
     * entry records the user's pick, and the adapter, the click handler and startConnect all read
     * the same list.
     */
    private List<DeviceContainer> mDeviceList;
    private Handler mHandler;
    private boolean mIsLoading;
    private ProgressDialog mProgressDialog;
    private CommonTopBar mTopBar;
    private Button mConfirmButton;
    private GridView mDeviceListView;
    private DeviceListAdapter mDeviceListAdapter;
    private TextView mFirstTv;
    private TextView mSecondTv;
    private ImageView mSearchIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_list);
        initialize();
    }

    /**
     * Removing pending callbacks keeps the delayed scan runnable from firing after the screen is
     * gone, and stopLoading dismisses the dialog so its window is not left open.
     */
    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        stopLoading();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HelperLog
                .logi(TAG, "onActivityResult", "requestCode = " + requestCode + " resultCode = " + resultCode);
        // Only the login request is handled, and it ends this screen. Other request codes are
        // ignored.
        switch (requestCode) {
            case USER_FOR_LOGIN:
                HelperLog.i(TAG, "USER_FOR_LOGIN");
                finish();
                break;
        }
    }

    /**
     * The order matters: viewInitialization sets mDeviceListView and mFirstTv, which
     * dataInitialization then uses for the adapter and the prompt text.
     */
    private void initialize() {
        viewInitialization();
        dataInitialization();
    }

    private void viewInitialization() {
        initTopBar(getString(R.string.bind_device_title_find_device));
        mDeviceListView = (GridView) findViewById(R.id.devices_list);
        mFirstTv = (TextView) findViewById(R.id.title_1);
        mSecondTv = (TextView) findViewById(R.id.title_2);
        mFirstTv.setText(getString(R.string.bind_device_select_prompt));
        mSearchIcon = (ImageView) findViewById(R.id.search_icon);

        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConnect();
            }
        });
        // The list container stays hidden until updateDeviceList finds at least one device.
        findViewById(R.id.rl_all).setVisibility(View.GONE);
        startLoading();
    }

    private void dataInitialization() {
        mModelBindDeviceManager = ModelBindDeviceManager.getInstance();
        mRouterSSID = getIntent().getStringExtra("routerSSID");
        mRouterPassword = getIntent().getStringExtra("routerPassword");
        mRouterCapabilities = getIntent().getStringExtra("routerCapabilities");

        mTypeFilter = getIntent().getStringExtra("typeFilter");
        // Example: "0x1A" has length 4, so substring(2) gives "1A", stored as "1a". A null value
        // or any other length, such as "1A", clears the filter.
        if (mTypeFilter == null || mTypeFilter.length() != 4) {
            mTypeFilter = null;
        } else {
            mTypeFilter = mTypeFilter.substring(2).toLowerCase();
            // The callback expects result.data to be a JSON array string of objects with "type"
            // and "name". It looks for an entry whose type equals "0x" plus the filter, ignoring
            // case, and puts that name into the prompt.
            ModelVersionManager.getInstance().getAllCardName("0xFF", new ModelCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(ModelData result) {
                    final String str = (String) result.data;
                    String name = null;
                    try {
                        JSONArray jsonArray = new JSONArray(str);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            String type = jobj.getString("type");
                            // The loop does not break, so if several entries match, the last one's
                            // name is used.
                            if (type != null && type.toLowerCase().equals("0x" + mTypeFilter.toLowerCase())) {
                                name = jobj.getString("name");
                            }
                        }

                        if (name != null) {
                            mFirstTv.setText(getString(R.string.bind_device_select_prompt_type, name));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorcode, String errorMsg) {

                }
            });
        }

        mHandler = new Handler();
        mScanResultList = new ArrayList<BindScanResult>();
        mDeviceList = new ArrayList<DeviceContainer>();
        mDeviceListAdapter = new DeviceListAdapter(this);
        mDeviceListView.setAdapter(mDeviceListAdapter);
        mDeviceListView.setNumColumns(2);
        // Tapping an entry first clears every flag and then sets the tapped one, so the tap leaves
        // just that entry selected.
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceContainer deviceContainer = mDeviceList.get(position);
                for (int i = 0; i < mDeviceList.size(); i++)
                    mDeviceList.get(i).mSelect = false;
                deviceContainer.mSelect = true;
                mDeviceListAdapter.notifyDataSetChanged();
            }
        });
        startScan();
    }

    private void startScan() {
        // The delay is 800 to 1099 ms, because nextInt(300) returns 0 to 299.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mModelBindDeviceManager.getWifiList(new ModelCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(ModelData modelData) {
                        // The cast assumes the manager delivers a List of BindScanResult.
                        List<BindScanResult> rawCamberscanResultList = (List<BindScanResult>) modelData.data;

                        for (int i = 0; i < rawCamberscanResultList.size(); i++) {
                            if (mModelBindDeviceManager.isDeviceAP(rawCamberscanResultList.get(i).getSSID())) {
                                mScanResultList.add(rawCamberscanResultList.get(i));
                            }
                        }
                        updateDeviceList();
                    }

                    @Override
                    public void onError(int errorcode, String errorMsg) {
                        // On a scan error the dialog is closed, but the list container stays
                        // hidden and the count is not updated.
                        HelperLog.e(TAG, "scan AP list fail: " + errorMsg);
                        stopLoading();
                    }
                });
            }
        }, 800 + new Random(System.currentTimeMillis()).nextInt(300));
    }

    /**
     * Saves the currently selected SSID before clearing the list, then marks it again after the
     * rebuild, so a refresh keeps the user's choice if that SSID is still present.
     */
    private void updateDeviceList() {
        String selectSSID = null;
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).mSelect) {
                selectSSID = mDeviceList.get(i).mSSID;
            }
        }
        mDeviceList.clear();

        // With a null filter this builds "_null_", but the null check below runs first, so that
        // string is not used. Example: with filter "1a", s is "_1a_" and matches "dev_1a_ab12".
        // The match is case-sensitive, so "_1A_" does not match.
        String s = "_" + mTypeFilter + "_";
        for (int i = 0; i < mScanResultList.size(); i++) {
            if (mTypeFilter == null) {
                mDeviceList.add(new DeviceContainer(mScanResultList.get(i).getSSID(), getLevel(mScanResultList
                        .get(i))));
            } else if (mScanResultList.get(i).getSSID().contains(s)) {
                mDeviceList.add(new DeviceContainer(mScanResultList.get(i).getSSID(), getLevel(mScanResultList
                        .get(i))));
            }
        }

        if (selectSSID != null) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                if (selectSSID.equals(mDeviceList.get(i).mSSID)) {
                    mDeviceList.get(i).mSelect = true;
                }
            }
        }
        // Once the container is shown it is not hidden again here.
        if (mDeviceList != null && mDeviceList.size() > 0) {
            findViewById(R.id.rl_all).setVisibility(View.VISIBLE);
        }

        mSecondTv.setText(mDeviceList.size() + "");
        mDeviceListAdapter.notifyDataSetChanged();
        stopLoading();
    }

    /**
     * Integer.MAX_VALUE in getLevel is mapped to -1. Any other RSSI is bucketed by WifiManager
     * into 0 to 3, with strong signals near 3 and very weak ones at 0.
     */
    public int getLevel(BindScanResult bindScanResult) {
        if (bindScanResult.getLevel() == Integer.MAX_VALUE) {
            return -1;
        }
        return WifiManager.calculateSignalLevel(bindScanResult.getLevel(), 4);
    }

    /**
     * Uses the first selected entry and the first scan result with the same SSID. With no
     * selection it shows a toast asking the user to choose. If no matching scan result is found,
     * nothing happens.
     */
    private void startConnect() {
        String selectSSID = null;
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).mSelect) {
                selectSSID = mDeviceList.get(i).mSSID;
                break;
            }
        }
        if (selectSSID != null) {
            BindScanResult bindScanResult = null;
            for (int i = 0; i < mScanResultList.size(); i++) {
                if (mScanResultList.get(i).getSSID().equals(selectSSID)) {
                    bindScanResult = mScanResultList.get(i);
                    break;
                }
            }
            if (bindScanResult != null) {
                goToConfigure(bindScanResult.getSSID());
            }
        } else {
            MToast.show(this, getString(R.string.bind_device_select_prompt));
        }
    }

    private void initTopBar(String title) {
        if (mTopBar == null) {
            mTopBar = (CommonTopBar) findViewById(R.id.top_bar);
        }
        if (mTopBar != null) {
            mTopBar.setTitle(title);
            // The top bar's left button goes through handleBackPressed, the same route as the
            // system back key.
            mTopBar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {

                @Override
                public void leftClick() {
                    handleBackPressed();
                }
            });
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays until stopLoading runs after the scan result or
     * error arrives, or the screen is destroyed. Any exception is only printed.
     */
    private void startLoading() {
        try {
            if (null == mProgressDialog) {
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setMessage(getResources().getString(R.string.getting_info));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Setting the field to null lets startLoading create a fresh dialog, and makes a second call,
     * such as the one in onDestroy after a scan, do nothing.
     */
    private void stopLoading() {
        try {
            if (null != mProgressDialog) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void goToConfigure(String deviceSSID) {
        HelperLog.logi(TAG, "goToConfigure");
        Intent intent = new Intent(this, ActivityBindDeviceConfigure.class);
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("routerSSID", mRouterSSID);
        intent.putExtra("routerPassword", mRouterPassword);
        intent.putExtra("routerCapabilities", mRouterCapabilities);
        intent.putExtra("deviceSSID", deviceSSID);
        // configType defaults to 1, and the second putExtra replaces it with 0 when a type filter
        // was given.
        intent.putExtra("configType", 1);
        if (mTypeFilter != null) {
            intent.putExtra("configType", 0);
        }

        startActivity(intent);
        // Finishing keeps this screen off the back stack once configuration starts.
        finish();
    }

    private void goToSelectWlan() {
        HelperLog.logi(TAG, "goToSelectWlan");
        Intent intent = new Intent(this, ActivitySettingWlan.class);
        intent.putExtra("homeId", mHomeId);
        // Passes on the configType this screen was started with, or -1 if it had none. The router
        // credentials are not passed.
        intent.putExtra("configType", getIntent().getIntExtra("configType", -1));
        startActivity(intent);
        finish();
    }

    @Override
    protected void handleBackPressed() {
        goToSelectWlan();
    }

    /**
     * The adapter reads mDeviceList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class DeviceListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public DeviceListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.bind_device_list_item, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.device_name);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.product_icon);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.checkBox);
                convertView.setTag(holder);
                convertView.setMinimumHeight(convertView.getWidth());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceContainer deviceContainer = mDeviceList.get(position);

            // The icon and the name are both derived from the SSID through the manager each time
            // the row is bound.
            holder.typeIcon.setImageResource(mModelBindDeviceManager.getProductIconResId(mModelBindDeviceManager
                    .getDeviceTypeFromSSID(deviceContainer.mSSID)));
            holder.nameText.setText(mModelBindDeviceManager.getDeviceNameBySSID(deviceContainer.mSSID));

            // The checkbox drawable reflects the entry's mSelect flag.
            if (deviceContainer.mSelect == true) {
                holder.selectIcon.setImageResource(R.drawable.checkbox_checked);
            } else {
                holder.selectIcon.setImageResource(R.drawable.checkbox_unchecked);
            }
            return convertView;

        }

    }

    /**
     * Caches a row's three child views so findViewById runs only when the row is first inflated.
     */
    private class ViewHolder {
        TextView nameText;
        ImageView typeIcon;
        ImageView selectIcon;
    }

    /**
     * One grid entry. mSelect is the only field changed after construction, set by the click
     * handler and by updateDeviceList.
     */
    private class DeviceContainer {
        private String mSSID;
        private String mDeviceType;
        private int mLevel;
        public boolean mSelect;

        public DeviceContainer(String ssid, int signalLevel) {
            mSSID = ssid;
            mDeviceType = mModelBindDeviceManager.getDeviceTypeFromSSID(ssid);
            mLevel = signalLevel;
            mSelect = false;
        }
    }
}
