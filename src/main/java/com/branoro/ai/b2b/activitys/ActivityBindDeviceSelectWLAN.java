/*
 * Lets the user pick the Wi-Fi network a device will be bound to, then connects the phone to it
 * and opens the capture screen. Scans start in onStart and stop in onStop. Each scan result
 * arrives through a ModelBindDeviceManager callback, which filters it, keeps one entry per SSID,
 * sorts it and shows it in a list inside an expandable panel, keeping the current choice. The user
 * either taps a list entry or enters a manual network in a dialog. The confirm button then checks
 * the password format and connectability, may save the password locally, and connects. The fields
 * mSelectScanResult, mOtherScanResult and mSelectPassword carry the choice from the list and
 * dialogs through to connect() and goToCapture().
 */
package com.branoro.ai.b2b.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.BindScanResult;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.CaptureCapability;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.utility.ScreenUtils;
import com.branoro.ai.b2b.utilitys.BindDeviceUtils;
import com.branoro.ai.b2b.utilitys.ChineseCharWatcher;
import com.branoro.ai.b2b.utilitys.ComparatorScanResultContainer;
import com.branoro.ai.b2b.utilitys.CustomerDropdown;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import com.branoro.ai.b2b.utilitys.ScanResultContainer;
import com.branoro.ai.b2b.utilitys.ScanResultFilter;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.utilitys.WlanAdapter;
import com.branoro.ai.b2b.views.AutoLinkTextView;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.ai.b2b.views.ExpandableLayout;
import com.branoro.ai.b2b.views.LoadingView;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses USER_FOR_LOGIN and mHomeId without declaring them, so both come from inherited members.
 */
public class ActivityBindDeviceSelectWLAN extends ActivityBindDeviceBase {
    private final String TAG = "ActivityBindDeviceSelectWLAN";
    /**
     * Request code passed to CaptureCapability.startCaptureActivity when launching capture;
     * HELP_CODE is the request code for the help web page. onActivityResult acts only on
     * USER_FOR_LOGIN, so results for these two codes fall through to the default case.
     */
    public static final int SCAN_CODE = 1;
    public static final int HELP_CODE = 2;

    private ModelBindDeviceManager mModelBindDeviceManager;
    private CommonTopBar mTopBar;
    private ExpandableLayout mExpandableLayout;
    private LinearLayout mSavePasswordLayout;
    private Button mConfirmButton;
    private RelativeLayout mPasswordLayout;
    private EditText mPasswordEditText;
    private ImageButton mPasswordVisibleImageButton;
    private ImageView mSavePasswordIcon;
    private LoadingView mLoadingView;
    private TextView mTipTextView;
    private AutoLinkTextView mCannotFindNetwork;

    private ListView mListView;
    /**
     * Backing list shared with WlanAdapter and rebuilt from new ScanResultContainer objects on
     * every successful scan. The positions from list clicks, updateSelectWlan and
     * mPreserveSelected all index into it, so it must not change while such an index is pending.
     */
    private List<ScanResultContainer> mDataList;
    /**
     * Also holds mOtherScanResult, which is appended after each scan, and is the list handed to
     * the appliance screen.
     */
    private List<BindScanResult> mCacheList;// 缓存通过ScanResultFilter过滤前的搜索结果
    private ScanResultFilter mScanResultFilter;
    private WlanAdapter mAdapter;
    /**
     * Maps SSID to password; filled from PropertyManager at start and written back whole each time
     * saveRouterInfo runs.
     */
    private Map<String, String> mSavedRouterInfo;// 保存的路由器信息

    /**
     * The network the confirm button acts on. It is null until the user picks a list entry or
     * confirms the manual network dialog, and confirm shows a prompt while it is null.
     */
    private BindScanResult mSelectScanResult;
    /**
     * Manual network built by createOtherScanResult. While it is set, it is re-added to every scan
     * and wins the selection; updateSelectWlan clears it when a different SSID is chosen.
     */
    private BindScanResult mOtherScanResult;// 其他网络
    private RelativeLayout mAddWlan;

    /**
     * Position chosen in the security dropdown of the manual dialog: 0 becomes OPEN, 1 becomes WPA
     * and 2 becomes WEP in createOtherScanResult. It is reset to 0 each time the dialog opens.
     */
    private byte mOtherEncryptMode;
    /**
     * Zero means not yet captured. The panel's first expand or collapse stores its Y, and later
     * moves offset from that stored origin so repeated expands don't drift upward.
     */
    private float mExpandableLayoutInitialY;
    /**
     * Only the first successful scan with a non-empty result stops the panel's loading state and
     * sets the initial title.
     */
    private boolean isFirstScan = true;
    /**
     * Set while a warning dialog from a list tap is open. Together with isListItemSelected it
     * makes the scan callback drop results, so mPreserveSelected still points at the same entry
     * when the dialog is confirmed.
     */
    private boolean isUnsafeDialogShowing = false;
    //用于判断用户是否点击listView列表
    private boolean isListItemSelected = false;

    // 保存连接的路由器信息
    private boolean isSavedPassword = true;
    private String mSelectPassword;
    /**
     * List position that opened the warning dialog; used by the dialog's confirm path and reset to
     * 0 after either button.
     */
    private int mPreserveSelected;

    /**
     * Refreshed from getCurrentSSID in the scan callback and in connect(). It is set to null when
     * the connected network's list entry does not have level 4096.
     */
    private String mConnectedSSID;// 完成连接（连接成功）的网络信息，用于比较当前选中的路由器和已经连接参考的路由器是否是一个路由器

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize(), because viewInitialization() looks up views
        // in it.
        setContentView(R.layout.activity_bind_deivce_select_wlan);
        initialize();
    }

    @Override
    public void onBackPressed() {
        HelperLog.i(TAG, "onBackPressed");
        handleBackPressed();
    }

    @Override
    protected void handleBackPressed() {
        HelperLog.i(TAG, "handleBackPressed");

        // 正在连接网络时不退出绑定流程
        if (mLoadingView == null || !mLoadingView.isShowing()) {
            stopLoading();
            finish();
        }
    }

    @Override
    protected void onStart() {
        HelperLog.i(TAG, "onStart");
        super.onStart();
        // Paired with stopScanWifiList in onStop, so each return to this screen starts a new scan
        // and the list refreshes.
        startScan();
    }

    /**
     * 停止扫描
     */
    @Override
    protected void onStop() {
        HelperLog.i(TAG, "onStop");
        super.onStop();
        mModelBindDeviceManager.stopScanWifiList();
    }

    @Override
    protected void onDestroy() {
        HelperLog.i(TAG, "onDestroy");
        super.onDestroy();
        // Dismisses the loading view so it does not outlive the activity, including after
        // goToCapture() calls finish().
        stopLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen on any resume where the SDK's user manager reports the session id "0".
        if ("0".equals(MSmartSDK.getInstance().getUserManager().getSessionId())) {
            finish();
        }
    }

    /**
     * onActivityResult 接收其他Activity返回的信息
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HelperLog.logi(TAG, "onActivityResult", "requestCode = " + requestCode + " resultCode = " + resultCode);
        // Only a result for USER_FOR_LOGIN closes this screen; every other request code is ignored
        // here.
        switch (requestCode) {
            case USER_FOR_LOGIN:
                HelperLog.i(TAG, "USER_FOR_LOGIN");
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 界面、数据初始化
     */
    private void initialize() {
        // Data must be set up before views, because viewInitialization() builds WlanAdapter over
        // mDataList and the panel callbacks use mSavedRouterInfo. The panel then stays loading
        // until the first scan that yields networks.
        dataInitialization();
        viewInitialization();
        mExpandableLayout.startLoading();
    }

    /**
     * 数据初始化
     */
    private void dataInitialization() {
        getSavedRouterInfo();
        mDataList = new ArrayList<ScanResultContainer>();
        mCacheList = new ArrayList<BindScanResult>();
        mScanResultFilter = new ScanResultFilter();
        // The filter gets its only rule here, before any scan result reaches filterResults.
        mScanResultFilter.addRules("ROUTER", "");
        mModelBindDeviceManager = ModelBindDeviceManager.getInstance();
    }

    /**
     * 查找view ,并初始化设置
     */
    private void viewInitialization() {
        initTopBar(getResources().getString(R.string.menu_pop_add_devices),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBackPressed();
                    }
                });

        mExpandableLayout = (ExpandableLayout) findViewById(R.id.expandable_Layout);
        mExpandableLayout.setOnExpandListener(new ExpandableLayout.ExpandableLayoutListener() {

            @Override
            public void startExpand() {
                // Y is captured lazily, on whichever of expand or collapse runs first.
                if (mExpandableLayoutInitialY == 0) {
                    mExpandableLayoutInitialY = mExpandableLayout.getY();
                }
                // Raises the panel by 110 dp from its origin; for example, at density 3 with an
                // origin of 900 px it moves to 900 − 330 = 570. It also hides the keyboard and the
                // password area, which clears the typed password, and hides the help link while
                // the list is open.
                mExpandableLayout.setY(mExpandableLayoutInitialY - ScreenUtils.dp2px(getApplicationContext(), 110));
                hideKeyboard();
                setPasswordLayoutVisibility(false);
                updateCannotFindNetwork(false, false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void startCollapse() {

            }

            @Override
            public void onExpanded() {

            }

            @Override
            public void onCollapsed() {
                if (mExpandableLayoutInitialY == 0) {
                    mExpandableLayoutInitialY = mExpandableLayout.getY();
                }
                mExpandableLayout.setY(mExpandableLayoutInitialY);
                // After collapsing, the password area comes back only for a selected WPA or WEP
                // network. The help link is repositioned for whichever state applies.
                if (mSelectScanResult != null && !TextUtils.isEmpty(mSelectScanResult.getSSID())) {
                    boolean visible = isScanResultEncrypt(mSelectScanResult);
                    setPasswordLayoutVisibility(visible);
                    updateCannotFindNetwork(visible, true);
                }
            }
        });
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in this order: a network must be chosen, and a first press while the
                // panel is open only closes it. Then an encrypted network needs a password, the
                // password must match the format for its security type, and finally the network
                // must be connectable.
                if (mSelectScanResult == null) {
                    MToast.show(ActivityBindDeviceSelectWLAN.this, R.string.appliance_connect_prompt_first);
                    return;
                }

                if (mExpandableLayout.isOpened()) {
                    mExpandableLayout.hide();
                    return;
                }

                String password = mPasswordEditText.getText().toString();
                // For example, a WPA network with an empty field gets the input prompt. An open
                // network with any text passes this check but fails the format check, because open
                // networks require an empty password.
                if (isScanResultEncrypt(mSelectScanResult) && password.length() == 0) {
                    MToast.show(ActivityBindDeviceSelectWLAN.this, R.string.bind_device_input_password);
                    return;
                }

                if (!isPasswordConformToTheFormat(mSelectScanResult, password)) {
                    MToast.show(ActivityBindDeviceSelectWLAN.this, R.string.bind_device_password_invalid);
                    return;
                }

                mSelectPassword = password;

                // Saving happens before checkNetworkConnectable, so a password is stored even when
                // the network is then rejected as 5 GHz or short WEP.
                if (isSavedPassword) {
                    saveRouterInfo(mSelectScanResult.getSSID(), mSelectPassword);
                }

                if (checkNetworkConnectable()) {
                    connect();
                }
            }
        });
        mPasswordLayout = (RelativeLayout) findViewById(R.id.password_bg);
        mPasswordEditText = (EditText) findViewById(R.id.password_input);
        mPasswordEditText.addTextChangedListener(new ChineseCharWatcher(mPasswordEditText));
        mPasswordVisibleImageButton = (ImageButton) findViewById(R.id.imgEye);
        mPasswordVisibleImageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches between plain and masked text by comparing the current transformation
                // with the shared HideReturns instance; the eye icon follows the new state.
                if (mPasswordEditText.getTransformationMethod().equals(
                        HideReturnsTransformationMethod.getInstance())) {
                    mPasswordEditText
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    mPasswordVisibleImageButton
                            .setImageResource(R.drawable.image_button_password_hide);
                } else {
                    mPasswordEditText
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    mPasswordVisibleImageButton
                            .setImageResource(R.drawable.image_button_password_show);
                }
            }
        });

        mSavePasswordLayout = (LinearLayout) findViewById(R.id.save_password_layout);
        mSavePasswordLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityBindDeviceSelectWLAN.this.toggleSavePasswordLayout();
            }
        });
        mSavePasswordIcon = (ImageView) findViewById(R.id.save_password_icon);

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isListItemSelected = true;
                // The click position indexes mDataList. An entry with level 4096 is selected at
                // once and its saved password filled in; any other level stores the position and
                // opens the warning dialog.
                ScanResultContainer scanResult = mDataList.get(position);
                HelperLog.i(TAG, scanResult.getSSID() + ":" + scanResult.getBSSID() + "SELECT level=" + scanResult.getBindScanResult().getFrequency());
                if (scanResult.getSuggessLevel() == 4096) {
                    updateSelectWlan(position);
                    updateSavePasswordLayout(mDataList.get(position).getSSID());
                } else {
                    mPreserveSelected = position;
                    showDialog(scanResult);
                }
            }
        });

        //添加其它WIFI
        mAddWlan = (RelativeLayout) getLayoutInflater().inflate(R.layout.wifi_add_wlan, null, false);
        mAddWlan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showOtherNetworkDialog();
            }
        });
        // The footer opens the manual network dialog instead of selecting a scanned entry.
        mListView.addFooterView(mAddWlan);

        mTipTextView = (TextView) findViewById(R.id.tip_textView);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The list height is the screen height minus the tip text, the tip's top and bottom
        // margins, both button margins, the confirm button and three list-item heights. For
        // example, 1920 − 60 − 40 − 40 − 30 − 30 − 120 − 3×150 = 1150 px.
        mListView.getLayoutParams().height = dm.heightPixels - mTipTextView.getLayoutParams().height
                - getResources().getDimensionPixelSize(R.dimen.bind_device_select_wlan_tip_margin_top)
                - getResources().getDimensionPixelSize(R.dimen.bind_device_select_wlan_tip_margin_bottom)
                - getResources().getDimensionPixelSize(R.dimen.green_button_margin)
                - getResources().getDimensionPixelSize(R.dimen.green_button_margin_t)
                - mConfirmButton.getLayoutParams().height
                - getResources().getDimensionPixelSize(R.dimen.common_list_item_height) * 3;
        mAdapter = new WlanAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);

        mLoadingView = (LoadingView) findViewById(R.id.loading_icon);
        // The loading view is set to 60% of the screen width, for example 0.6 × 1080 = 648 px.
        mLoadingView.getLayoutParams().width = (int) (dm.widthPixels * 0.6);

        mCannotFindNetwork = (AutoLinkTextView) findViewById(R.id.cannot_find_network_textView);
        mCannotFindNetwork.setAutoLinkText(getString(R.string.bind_device_cannot_find_network));
        mCannotFindNetwork.setListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goToHelp();
            }
        });
        // Places the help link as if the password area were shown.
        updateCannotFindNetwork(true, true);
    }


    private void initTopBar(String title, View.OnClickListener OnClickListener) {
        // Looks up the bar only once. The left button always calls handleBackPressed, whatever
        // listener is passed in.
        if (mTopBar == null) {
            mTopBar = (CommonTopBar) findViewById(R.id.top_bar);
        }
        if (null != mTopBar) {
            mTopBar.setTitle(title);
            mTopBar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {
                @Override
                public void leftClick() {
                    handleBackPressed();
                }
            });
        }
    }

    /**
     * 开始wifi扫描。
     */
    private void startScan() {
        HelperLog.logi(TAG, "start scan");
        mModelBindDeviceManager.startScanWifiList(new ModelCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ModelData data) {
                HelperLog.logi(TAG, "startScanWifiList success");
                // The cache is cleared before the ignore check, so a dropped scan leaves the cache
                // empty while the list keeps its old entries.
                mCacheList.clear();
                @SuppressWarnings("unchecked")
                List<BindScanResult> scanResults = (List<BindScanResult>) data.data;
                HelperLog.logi(TAG, "scanResults size = " + scanResults.size());
                // While an unsafe-network warning from a list tap is open, results are dropped so
                // the list, and the stored position in it, stay unchanged.
                if (isListItemSelected && isUnsafeDialogShowing) {
                    HelperLog.i(TAG, "Scan result ignore");
                    return;
                }
                // Entries with an empty SSID are dropped. If none remain, the method returns and
                // the current list stays as it was.
                for (BindScanResult scanResult : scanResults) {
                    if (!TextUtils.isEmpty(scanResult.getSSID())) {
                        mCacheList.add(scanResult);
                    }
                }
                if (mCacheList.size() == 0) {
                    return;
                }
                // The containers are rebuilt as new objects, so the selection is remembered by
                // SSID and re-applied after sorting.
                String selected = "";
                for (ScanResultContainer container : mDataList) {
                    if (container.isSelected()) {
                        selected = container.getSSID();
                        break;
                    }
                }
                // The manual network is re-added to each scan and its SSID replaces any list
                // selection.
                if (mOtherScanResult != null) {
                    mCacheList.add(mOtherScanResult);
                    selected = mOtherScanResult.getSSID();
                }
                mDataList.clear();
                // wifi去重
                List<BindScanResult> list = mScanResultFilter.filterResults(mCacheList);
                // Keyed by SSID, so a later filtered entry with the same SSID replaces an earlier
                // one and one entry per SSID remains. HashMap order is arbitrary, hence the sort
                // that follows.
                Map<String,BindScanResult> bindScanResultMap = new HashMap<>();
                for (BindScanResult bindScanResult:list){
                    bindScanResultMap.put(bindScanResult.getSSID(),bindScanResult);
                }

                Collection<BindScanResult> listBindScanResult = bindScanResultMap.values();
                for (BindScanResult bindScanResult : listBindScanResult) {
                    ScanResultContainer container = new ScanResultContainer(bindScanResult);
                    mDataList.add(container);
                }
                Collections.sort(mDataList, new ComparatorScanResultContainer());
                mConnectedSSID = mModelBindDeviceManager.getCurrentSSID();

                // The remembered SSID is reselected if still present. Otherwise the phone's
                // current network, if it passes the device check, is auto-selected when its entry
                // has level 4096. At any other level mConnectedSSID is cleared so it won't become
                // the title.
                if (!selected.equals("")) {
                    for (ScanResultContainer container : mDataList) {
                        if (container.getSSID().equals(selected)) {
                            container.setSelected(true);
                            break;
                        }
                    }
                } else if (!TextUtils.isEmpty(mConnectedSSID) && !BindDeviceUtils.isMideaDevice(mConnectedSSID)) {
                    //更新标题栏标题内容为当前连接的网络
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (mDataList.get(i).getSSID().equals(mConnectedSSID) && !mConnectedSSID.equals("")) {
                            if (mDataList.get(i).getSuggessLevel() == 4096) {
                                HelperLog.i(TAG, "更新网络标题栏内容为当前已连接的网络");
                                updateSelectWlan(i);
                                break;
                            } else {
                                mConnectedSSID = null;
                                break;
                            }
                        }
                    }
                }
                // Hands the rebuilt list to the adapter and redraws it.
                if (mAdapter != null) {
                    mAdapter.updateData(mDataList);
                    mAdapter.notifyDataSetChanged();
                }
                // Runs once: with a usable connected SSID, the title shows it and its saved
                // password is filled in. Otherwise the title asks the user to pick a network.
                if (isFirstScan) {
                    isFirstScan = false;
                    mExpandableLayout.stopLoading();
                    if (!TextUtils.isEmpty(mConnectedSSID) && !BindDeviceUtils.isMideaDevice(mConnectedSSID)) {
                        mExpandableLayout.stopLoading();
                        updateTitleText(mConnectedSSID);
                        updateSavePasswordLayout(mConnectedSSID);
                    } else {
                        updateTitleText(getString(R.string.bind_device_click_to_select_wlan));
                    }
                }

            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                HelperLog.loge(TAG, "scan failed : " + errorMsg);
                // Scan failures only show a toast with the message and code; the list keeps its
                // previous content.
                MToast.show(getApplicationContext(), "扫描WIFI失败：" + errorMsg + "(错误码：" + errorcode + ")");
            }
        });
    }

    private void updateCannotFindNetwork(boolean isPasswordLayoutVisible, boolean visible) {
        // The link is set INVISIBLE in every call. When visible is true, only its margins are
        // recomputed.
        mCannotFindNetwork.setVisibility(View.INVISIBLE);
        if (visible) {
            if (isPasswordLayoutVisible) {
                // The top margin is the tip, password and link heights plus 160 dp when the
                // password area is shown, or 104 dp when it is not; the right margin is 20 dp. For
                // example, 40 + 50 + 30 + 480 = 600 px at density 3.
                setMargins(mCannotFindNetwork, 0, getViewHeight(mTipTextView) + getViewHeight(mPasswordLayout)
                        + getViewHeight(mCannotFindNetwork) + ScreenUtils.dp2px(this, 160),
                        ScreenUtils.dp2px(this, 20), 0);
            } else {
                setMargins(mCannotFindNetwork, 0, getViewHeight(mTipTextView) + getViewHeight(mPasswordLayout)
                        + getViewHeight(mCannotFindNetwork) + ScreenUtils.dp2px(this, 104),
                        ScreenUtils.dp2px(this, 20), 0);
            }
        }
    }

    private void setMargins(View v, int l, int t, int r, int b) {
        // Views whose layout params lack margins are left unchanged.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    private int getViewHeight(View v) {
        // Returns the declared layout height, not a measured one, so WRAP_CONTENT or MATCH_PARENT
        // yield their negative constants.
        return v.getLayoutParams().height;
    }

    /**
     * 获取并初始化保存路由器信息的变量
     */
    private void getSavedRouterInfo() {
        // The map is created once and filled by PropertyManager; the returned result is only
        // logged.
        if (mSavedRouterInfo == null) {
            mSavedRouterInfo = new HashMap<String, String>();
        }
        boolean result = PropertyManager.getRouterInfo(this, mSavedRouterInfo);
        HelperLog.logi(TAG, "get saved router info : result=" + result);
        for (String key : mSavedRouterInfo.keySet()) {
            HelperLog.logi(TAG, " getSavedRouterInfo :  key= " + key);
        }

    }

    /**
     * 开始Loading提示窗
     */
    private void startLoading() {
        // Shown by connect() and updateScanResult(); while it shows, handleBackPressed does not
        // close the screen.
        mLoadingView.setMessage(getString(R.string.bind_device_connect_wlan));
        mLoadingView.show();
    }

    /**
     * 结束Loading提示窗
     */
    private void stopLoading() {
        mLoadingView.dismiss();
    }

    /**
     * 选择连接的路由器
     *
     * @param position
     */
    private void updateSelectWlan(int position) {
        HelperLog.i(TAG, "updateSelectWlan, position: " + position);
        // Clears every flag first so at most one entry is selected.
        for (ScanResultContainer container : mDataList) {
            container.setSelected(false);
        }

        ScanResultContainer container = mDataList.get(position);
        mSelectScanResult = container.getBindScanResult();

        // A manual network is forgotten once a list entry with a different SSID is chosen, so
        // later scans stop re-adding it.
        if (mOtherScanResult != null && !mSelectScanResult.getSSID().equals(mOtherScanResult.getSSID())) {
            mOtherScanResult = null;
        }

        container.setSelected(true);
        updateTitleText(container.getSSID());
        mAdapter.notifyDataSetChanged();
        mExpandableLayout.hide();
    }

    /**
     * 设置标题栏显示的文字内容
     *
     * @param text
     */
    private void updateTitleText(String text) {
        mExpandableLayout.updateTitleText(text);
    }

    /**
     * 根据保存的密码值设置是否保存密码在输入框中
     */
    private void updateSavePasswordLayout(String ssid) {
        // isSavedPassword is always true at this point, so the field gets the saved password for
        // this SSID; an SSID with no entry passes null.
        isSavedPassword = true;
        updatePassword(isSavedPassword ? mSavedRouterInfo.get(ssid) : "");
        mSavePasswordIcon.setBackgroundResource(isSavedPassword ? R.drawable.save_password_confirm_icon : R.drawable.save_password_cancel_icon);
    }

    /**
     * 路由器密码
     *
     * @param password 路由器密码
     */
    private void updatePassword(String password) {
        mPasswordEditText.setText(password);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置密码栏输入框隐藏与可见
     *
     * @param visible
     */
    private void setPasswordLayoutVisibility(boolean visible) {
        mPasswordLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // The save-password row is set INVISIBLE on every call, whatever value visible has.
        mSavePasswordLayout.setVisibility(View.INVISIBLE);

        // Hiding the password area also clears the password field; the stored password is kept.
        if (!visible) {
            mPasswordEditText.setText("");
        }
    }

    /**
     * 保存(追加或更新)该路由的路由信息（密码）到本地库，下次访问自动更新
     *
     * @param ssid 路由器名称
     */
    private void saveRouterInfo(String ssid, String password) {
        if (mSavedRouterInfo == null) {
            mSavedRouterInfo = new HashMap<String, String>();
        }
        // put replaces any earlier password for the SSID, and the whole map is then persisted.
        mSavedRouterInfo.put(ssid, password);
        boolean result = PropertyManager.setRouterInfo(this, mSavedRouterInfo);
        HelperLog.logi(TAG, "save router info : result=" + result);
    }

    /**
     * 判断扫出来的路由器加密方式是否安全/加密
     *
     * @param result 扫出来的路由
     * @return 是否更安全/加密
     */
    public boolean isScanResultEncrypt(BindScanResult result) {
        // True when the capabilities text contains WPA or WEP. For example, "[WPA2-PSK-CCMP][ESS]"
        // gives true, while "[ESS]" or the manual "OPEN" gives false; a null result gives false.
        return result != null && (result.getCapabilities().contains("WPA") || result.getCapabilities().contains("WEP"));
    }

    /**
     * 由路由器记录的加密链接类型验证用户输入的密码是否正确
     *
     * @param result
     * @param password
     * @return
     */
    public boolean isPasswordConformToTheFormat(BindScanResult result, String password) {
        HelperLog.i(TAG, "RESULT =" + result);
        // WPA is tested before WEP, so a capability string containing both uses the WPA rule. WPA
        // accepts any password of 8 or more characters. WEP accepts 5 letters or digits, any 13
        // characters, or 10 or 26 hex digits; "abcde" passes and "abcdef" fails. Any other type
        // requires an empty password.
        if (result == null || password == null) {
            return false;
        }
        final String PASSWORD_PATTERN = "^[0-9A-Fa-f]+$";
        final String ASCII_PATTERN = "^[0-9a-zA-Z]+$";
        boolean isFine = true;
        if (result.getCapabilities().contains("WPA")) {
            // WPA/WPA2
            HelperLog.i(TAG, "RESULT =" + result);
            // 当密码长度小于8时密码错误
            if (password.length() < 8) {
                return false;
            } else {
                return true;
            }
        } else if (result.getCapabilities().contains("WEP")) {
            // WEP(64Bits):5个ASCII字符或是10个16进制数; WEP(128Bits):13个ASCII字符或是26个16进制数
            if ((password.matches(ASCII_PATTERN) && password.length() == 5)
                    || password.length() == 13
                    || (password.matches(PASSWORD_PATTERN) && (password
                    .length() == 10 || password.length() == 26))) {
                return isFine;
            } else {
                return false;
            }
        } else {
            // no password
            return password.equalsIgnoreCase("");
        }
    }

    /**
     * 检查该网络是否符合连接条件（不支持长度小于8的WEP密码，不支持5Ghz频点的WIFI）
     * 并提醒用户不支持的原因
     *
     * @return
     */
    private boolean checkNetworkConnectable() {
        HelperLog.i(TAG, "checkNetworkConnectable");
        boolean connectable = false;
        // A WEP password under 8 characters is refused here even though the format check accepts 5
        // characters; a 10-digit hex key passes. Networks the manager reports as 5 GHz from their
        // frequency are refused next.
        if (mSelectScanResult.getCapabilities().contains("WEP")
                && mSelectPassword.length() < 8) {
            HelperLog.loge(TAG, "connect WEP Router, but passwd length is smaller than 8");
            MToast.show(this,
                    R.string.bind_device_not_support_wep_5bit_passwd);
        } else if (mModelBindDeviceManager.is5GHzBand(mSelectScanResult.getFrequency())) {
            HelperLog.loge(TAG, "connect a 5G Hz Router, show warning toast!");
            MToast.show(this,
                    R.string.bind_device_not_support_5ghz_network);
        } else {
            connectable = true;
        }
        return connectable;
    }

    /**
     * 切换是否保存密码到本地
     */
    private void toggleSavePasswordLayout() {
        // Only flips the flag and icon; the password field content is not changed.
        isSavedPassword = !isSavedPassword;
        HelperLog.logi(TAG, " isSavedPassword=" + isSavedPassword);
        mSavePasswordIcon.setBackgroundResource(isSavedPassword ? R.drawable.save_password_confirm_icon : R.drawable.save_password_cancel_icon);
    }

    /**
     * 当选择任意一个不安全网络的时候进行提示，提示选择的这个网络不安全或者不支持连接 当选择“即使如此，仍然使用” 的时候才会设置Item为选择状态
     *
     * @param scanResult
     */
    private void showDialog(ScanResultContainer scanResult) {
        // The flag is set before any dialog and cleared in each dialog callback. Level 8192 offers
        // "use anyway" and cancel; level 16384 only shows an OK notice and never selects the
        // entry.
        isUnsafeDialogShowing = true;
        HelperLog.i(TAG, "SELECT level=" + scanResult.getBindScanResult().getFrequency());
        // The branch is chosen by getSuggessLevel(), but the message by the suggest_level field,
        // with the default message kept when no value matches.
        if (scanResult.getSuggessLevel() == 8192) {
            int messageId = R.string.bind_device_not_suggest_to_select_message;
            if (scanResult.suggest_level == 8192) {
                messageId = R.string.bind_device_not_suggest_to_select_message_nopwd;
            }
            if (scanResult.suggest_level == 8193) {
                messageId = R.string.bind_device_not_suggest_to_select_message_week;
            }
            if (scanResult.suggest_level == 8194) {
                messageId = R.string.bind_device_not_suggest_to_select_message_not_ascii;
            }
            UiUtils.showAlertTips(this,
                    getString(R.string.bind_device_not_suggest_to_select_title),
                    getString(messageId),
                    getString(R.string.bind_device_not_suggest_preserve),
                    getString(R.string.cancel), 1,
                    new CommonDialog.DialogCallback() {
                        @Override
                        public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {

                            // Confirming selects the stored position and loads its saved password;
                            // both paths reset the stored position to 0.
                            if (isConfirm) {
                                isUnsafeDialogShowing = false;
                                updateSelectWlan(mPreserveSelected);
                                updateSavePasswordLayout(mSelectScanResult.getSSID());
                                mPreserveSelected = 0;
                            } else {
                                isUnsafeDialogShowing = false;
                                mPreserveSelected = 0;
                            }
                        }
                    });
        } else if (scanResult.getSuggessLevel() == 16384) {
            // Picks one message by suggest_level; values not listed keep the default text.
            int messageId = R.string.bind_device_not_support_network_default;
            if (scanResult.suggest_level == 8194) {
                messageId = R.string.bind_device_not_support_not_ascii_network;
            } else if (scanResult.suggest_level == 16384) {
                messageId = R.string.bind_device_not_support_5ghz_network;
            } else if (scanResult.suggest_level == 16385) {
                messageId = R.string.bind_device_not_support_8021x_network;
            } else if (scanResult.suggest_level == 16386) {
                messageId = R.string.bind_device_not_support_wep_network;
            }
            UiUtils.showAlertTips(this,
                    getString(R.string.bind_device_not_suggest_to_select_title),
                    getString(messageId),
                    getString(R.string.ok),
                    null, 3,
                    new CommonDialog.DialogCallback() {
                        @Override
                        public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {
                            isUnsafeDialogShowing = false;
                            mPreserveSelected = 0;
                        }
                    });
        }
    }

    /**
     * 显示（其他网络）弹出框（手动添加NetWork，实质并不存在）
     */
    private void showOtherNetworkDialog() {
        HelperLog.loge(TAG, "开始执行：showDialog");
        // Reset each time the dialog opens, so confirm treats the network as open until a security
        // option is picked.
        mOtherEncryptMode = 0;

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        View view = getLayoutInflater().inflate(R.layout.wifi_connect_dialog_view, null);
        final CommonTopBar dialogTopBar = (CommonTopBar) view.findViewById(R.id.dialog_top_bar);
        dialogTopBar.setTitle(getResources().getString(R.string.appliance_configure_other_network));

        final Button confirmButton = (Button) view.findViewById(R.id.confirm_button);
        final EditText ssidEditText = (EditText) view.findViewById(R.id.ssid_input);
        final RelativeLayout passwordArea = (RelativeLayout) view.findViewById(R.id.password_area);
        final CustomerDropdown spinner = (CustomerDropdown) view.findViewById(R.id.security);
        spinner.setData(getResources().getStringArray(R.array.wifi_security));
        spinner.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Position 0 hides the password field and positions 1 and 2 show it; the
                        // position is kept as the encryption mode.
                        switch (position) {
                            case 0:
                                passwordArea.setVisibility(View.GONE);
                                break;

                            case 1:
                                passwordArea.setVisibility(View.VISIBLE);
                                break;

                            case 2:
                                passwordArea.setVisibility(View.VISIBLE);
                                break;

                            default:
                                break;
                        }
                        mOtherEncryptMode = (byte) position;
                    }
                }
        );

        final EditText passwordEditText = (EditText) view.findViewById(R.id.password_input);
        //匹配密码框内的汉字
        passwordEditText.addTextChangedListener(new ChineseCharWatcher(passwordEditText));
        ImageView remove = (ImageView) view.findViewById(R.id.ssid_remove_icon);
        remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ssidEditText.setText("");
            }
        });

        dialogTopBar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {
            @Override
            public void leftClick() {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires an SSID, and a password for any mode other than 0. It then builds the
                // manual network and makes it the selection.
                if (ssidEditText.getText().toString().isEmpty()) {
                    MToast.show(ActivityBindDeviceSelectWLAN.this, R.string.appliance_configure_prompt_ssid);
                } else if (mOtherEncryptMode != 0 && passwordEditText.getText().toString().isEmpty()) {
                    MToast.show(ActivityBindDeviceSelectWLAN.this, R.string.appliance_configure_prompt_password);
                } else {
                    mOtherScanResult = createOtherScanResult(ssidEditText.getText().toString());
                    mSelectScanResult = mOtherScanResult;

                    hideKeyboard();
                    // The main password is copied in after setPasswordLayoutVisibility, because
                    // hiding that area clears the field.
                    boolean visible = isScanResultEncrypt(mSelectScanResult);
                    setPasswordLayoutVisibility(visible);
                    mPasswordEditText.setText(passwordEditText.getText().toString());
                    try {
                        updateTitleText(mOtherScanResult.getSSID());
                    } catch (NullPointerException e) {
                        HelperLog.e(TAG, "catch crash : ", e);
                        Toast.makeText(ActivityBindDeviceSelectWLAN.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
                    }
                    // Closes the panel and the dialog once the manual network is applied.
                    mExpandableLayout.hide();
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * 前往帮助界面
     */
    private void goToHelp() {
        Intent intent = new Intent(this, ActivityWebView.class);
        intent.putExtra("type", 8);
        // Opens the help page in the web view with a type extra, under HELP_CODE.
        startActivityForResult(intent, HELP_CODE);
    }

    private BindScanResult createOtherScanResult(String ssid) {
        // The BSSID is empty because the network was typed, not scanned. The "OPEN" capability
        // contains neither WPA nor WEP, so later checks treat it as unencrypted and require an
        // empty password.
        BindScanResult bindScanResult = new BindScanResult();
        bindScanResult.setSSID(ssid);
        bindScanResult.setBSSID("");
        // Mode 1 gives WPA capabilities, mode 2 WEP and mode 0 OPEN. This method also
        // changes the main password area's visibility.
        if (mOtherEncryptMode != 0) {
            bindScanResult.setCapabilities(mOtherEncryptMode == 2 ? "WEP" : "WPA");
            mPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            bindScanResult.setCapabilities("OPEN");
            mPasswordLayout.setVisibility(View.GONE);
        }
        return bindScanResult;
    }

    /**
     * 开始连接路由器
     */
    private void connect() {
        HelperLog.i(TAG, "connect");
        startLoading();
        HelperLog.logi(TAG, "connect, mSelectScanResult = " + mSelectScanResult);
        HelperLog.logi(TAG, "connect, mSelectScanResult.SSID = " + mSelectScanResult.getSSID());
        // When the phone is already on the chosen SSID, connecting is skipped and capture opens at
        // once. Otherwise the manager connects using the SSID, password and capability text.
        mConnectedSSID = mModelBindDeviceManager.getCurrentSSID();
        if (mConnectedSSID.equals(mSelectScanResult.getSSID())) {
            stopLoading();
            goToCapture();
        } else {
            mModelBindDeviceManager.connectAPBySSID(mSelectScanResult.getSSID(), mSelectPassword, mSelectScanResult.getCapabilities(),
                    new ModelCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish(ModelData data) {
                            stopLoading();
                            HelperLog.logi(TAG, "connect:onSucess: connect to " + mSelectScanResult.getSSID() + " goToCapture ... ");
                            // After a manual network connects, its SSID is refreshed from the live
                            // connection before capture.
                            if (mOtherScanResult != null) {
                                updateScanResult();
                            } else {
                                goToCapture();
                            }
                        }

                        @Override
                        public void onError(int errorcode, String errorMsg) {
                            // On failure the loading view is closed so the screen can be used
                            // again, and a toast shows the message and code.
                            stopLoading();
                            HelperLog.loge(TAG, "connect router failed : " + errorMsg);
                            MToast.show(getApplicationContext(), "连接网络失败：" + errorMsg + "(错误码：" + errorcode + ")");
                        }
                    });
        }
    }

    /**
     * 通过当前连接的网络更新mSelectScanResult&mOtherScanResult信息
     */
    private void updateScanResult() {
        startLoading();
        // Uses the phone's current SSID, falling back to the selected SSID when that is empty.
        // Both stored results are then rewritten with it.
        String currSSID = mModelBindDeviceManager.getCurrentSSID();
        if (currSSID.equals("") && mSelectScanResult != null) {
            currSSID = mSelectScanResult.getSSID();
        }

        mSelectScanResult.setSSID(currSSID);
        mOtherScanResult.setSSID(currSSID);

        HelperLog.logi(TAG, "getConnectedScanResult", "connected.ssid = " + currSSID);
        goToCapture();
    }

    /**
     * 前往绑定二维码捕捉界面
     */
    private void goToCapture() {
        HelperLog.logi(TAG, "goToCapture");
        // The manager starts sending the SSID and password before the capture screen opens. The
        // router details travel as extras, and finish() removes this screen, so onDestroy
        // dismisses the loading view.
        mModelBindDeviceManager.startMscPacket(mSelectScanResult.getSSID(), mSelectPassword, "");
        Intent intent = new Intent(this, ActivityBindCapture.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("userId", String.valueOf(MainApplication.getUserId_2()));
        intent.putExtra("routerSSID", mSelectScanResult.getSSID());
        intent.putExtra("routerBSSID", mSelectScanResult.getBSSID());
        intent.putExtra("routerPassword", mSelectPassword);
        intent.putExtra("routerCapabilities", mSelectScanResult.getCapabilities());
        CaptureCapability.startCaptureActivity(this, SCAN_CODE, intent);
        finish();
    }

    /**
     * 前往选择小家电列表界面
     */
    private void goToSelectAppliance() {
        // Passes the router details and the unfiltered scan cache. The cast works because
        // mCacheList is created as an ArrayList in dataInitialization().
        Intent intent = new Intent(this, ActivityBindDeviceSelectAppliances.class);
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("routerSSID", mSelectScanResult.getSSID());
        intent.putExtra("routerBSSID", mSelectScanResult.getBSSID());
        intent.putExtra("routerPassword", mSelectPassword);
        intent.putExtra("routerCapabilities", mSelectScanResult.getCapabilities());
        intent.putParcelableArrayListExtra("scanCacheList", (ArrayList<? extends Parcelable>) mCacheList);
        startActivity(intent);
    }
}
