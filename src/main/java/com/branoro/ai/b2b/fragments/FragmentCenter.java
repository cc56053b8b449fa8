/*
 * Shows the current user's profile header, home and device counts, an update badge and a grid of
 * entries, each of which opens another activity. An observer on the AppDataSize singleton is added
 * in onCreate and removed in onDestroy, so count and message changes refresh the header and the
 * top bar's tip. Views are looked up in initView during onCreateView, and setHomeDeviceCount and
 * clearData then write to them. When no account is logged in, most entries open ActivityLogin for
 * a result instead, and the header is reset to placeholders. onResume also decides whether an
 * email account sees a bar asking it to bind a mobile number.
 */
package com.branoro.ai.b2b.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.MideaImageLoader;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.ActivityAccountInfo;
import com.branoro.ai.b2b.activitys.ActivityBindMobile;
import com.branoro.ai.b2b.activitys.ActivityCustomerServiceList;
import com.branoro.ai.b2b.activitys.ActivityDevices;
import com.branoro.ai.b2b.activitys.ActivityLogin;
import com.branoro.ai.b2b.activitys.ActivityMessageCenter;
import com.branoro.ai.b2b.activitys.ActivitySetting;
import com.branoro.ai.b2b.activitys.ActivityWebView;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.DataUser;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.fragments.base.FragmentMBase;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MideaApplication;
import com.branoro.ai.b2b.utilitys.FileUtils;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.UMEvent;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.utilitys.UpdateUtil;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.io.File;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragmentCenter extends FragmentMBase implements View.OnClickListener {

    /**
     * Header and count views; they are assigned in initView and stay null until onCreateView has
     * run.
     */
    private ImageView userHead;
    private TextView userName;
    private TextView userStatus;
    private TextView homesTv;
    private TextView devicesTv;
    /**
     * Badge driven by the "sub_version_update" preference; clicking the update entry clears that
     * preference.
     */
    private ImageView versionTip;

    private CommonTopBar topBar;

    /**
     * Bind-mobile bar; checkFirstBindMobile sets its visibility and its click handlers.
     */
    private View mBindMobileView;

    /**
     * Tab titles handed to ActivitySetting. They are held only in this field and not in the
     * fragment arguments.
     */
    private String[] mTabs;

    /**
     * AppDataSize calls this when its counts change. It refreshes the header and counts, and shows
     * the top bar's right tip only when logged in with more than zero messages.
     */
    private Observer appObser = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            HelperLog.i(TAG, "observer-update->" + AppDataSize.getInstanse().toString());
            setHomeDeviceCount();
            if (MainApplication.isAccountLogined() && AppDataSize.getInstanse().getMessageSize() > 0) {
                topBar.showRightTip(View.VISIBLE);
            } else {
                topBar.showRightTip(View.GONE);
            }
        }
    };

    /**
     * Factory that stores the tabs through setValue before the fragment is attached.
     */
    public static FragmentCenter newInstance(String[] tabs) {
        FragmentCenter fragment = new FragmentCenter();
        fragment.setValue(tabs);
        return fragment;
    }

    public void setValue(String[] tabs) {
        mTabs = tabs;
    }

    /**
     * The observer is added here and removed in onDestroy, so the singleton stops referencing this
     * fragment once it is destroyed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppDataSize.getInstanse().addObserver(appObser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppDataSize.getInstanse().deleteObserver(appObser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_center, container, false);

        initData();

        // Finds and wires the views before the view is returned, so onViewCreated and later
        // callbacks can use the fields.
        initView(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after initView, so the counts taken from MainApplication are replaced with
        // AppDataSize values when logged in.
        setHomeDeviceCount();

        super.onViewCreated(view, savedInstanceState);
    }

    private void initData() {
    }

    /**
     * Seeds the two counts from MainApplication, registers this fragment as the click listener for
     * each entry, and wires the top bar's right button.
     */
    public void initView(View view) {
        userHead = (ImageView) view.findViewById(R.id.menu_photo);
        userName = (TextView) view.findViewById(R.id.user_name);
        userStatus = (TextView) view.findViewById(R.id.user_status);
        homesTv = (TextView) view.findViewById(R.id.tv_homes);
        homesTv.setText(String.valueOf(MainApplication.getHomesSize()));
        devicesTv = (TextView) view.findViewById(R.id.tv_devices);
        devicesTv.setText(String.valueOf(MainApplication.getDevicesSize()));
        versionTip = (ImageView) view.findViewById(R.id.version_tips);

        view.findViewById(R.id.personal_info_area).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.setting_help).setOnClickListener(this);
        view.findViewById(R.id.sale_service).setOnClickListener(this);
        view.findViewById(R.id.version_update).setOnClickListener(this);
        view.findViewById(R.id.my_devices).setOnClickListener(this);
        view.findViewById(R.id.my_homes).setOnClickListener(this);

        topBar = (CommonTopBar) view.findViewById(R.id.common_top_bar);
        // Right button: a logged-out user is sent to login; a logged-in user has the message count
        // reset to 0 and then sees the message center.
        topBar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
            @Override
            public void rightClick() {
                if (!MainApplication.isAccountLogined()) {
                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                    // Uses the activity's startActivityForResult, so the login result goes to the
                    // host activity, not to this fragment.
                    getActivity().startActivityForResult(intent, USER_FOR_LOGIN);
                } else {
                    //update message size
                    AppDataSize.getInstanse().setMessageSize(0);

                    Intent intent = new Intent(getActivity(), ActivityMessageCenter.class);
                    startActivity(intent);
                }
            }
        });

        mBindMobileView = view.findViewById(R.id.email_binding_phone);

        view.findViewById(R.id.discover_midea_shop).setOnClickListener(this);
        view.findViewById(R.id.discover_ir).setOnClickListener(this);
        view.findViewById(R.id.discover_scan).setOnClickListener(this);
        view.findViewById(R.id.discover_air_manager).setOnClickListener(this);
        view.findViewById(R.id.discover_supplies_manager).setOnClickListener(this);
        view.findViewById(R.id.discover_virtual_exp).setOnClickListener(this);

    }

    //检查email帐号是否显示绑定手机bar
    private void checkFirstBindMobile() {
        // If no cached user exists for this id, user is null and the mobile is treated as empty.
        String userId = MainApplication.getUserId_2();
        DataUser user = UserManager.getUserInfo(userId);

        String userMobile = null;
        if (user != null) {
            userMobile = user.mMobile;
        }
        // The key is per account name, for example "alice_email_bind_tip_click". Once it is true,
        // the bar stays hidden for that account.
        boolean emainBindTipClick = (boolean) SharedPreferencesUtils.getParam(getActivity(), MainApplication.getAccountName() + "_email_bind_tip_click", false);
        // The bar shows only when all of these hold: logged in, not dismissed before, config
        // "account_type" equals "email", and the mobile is null or empty.
        if (MainApplication.isAccountLogined() && !emainBindTipClick && "email".equals(PropertyManager.getConfig(getActivity(), "account_type")) && (userMobile == null || userMobile.isEmpty())) {
            mBindMobileView.setVisibility(View.VISIBLE);
            // Listeners are set again on every qualifying onResume, replacing the previous ones.
            ImageView closeView = (ImageView) mBindMobileView.findViewById(R.id.delete);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBindMobileView.setVisibility(View.GONE);
                    // Closing the bar records the dismissal, so later resumes take the else
                    // branch.
                    SharedPreferencesUtils.setParam(getActivity(), MainApplication.getAccountName() + "_email_bind_tip_click", true);
                }
            });

            mBindMobileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the bar also records the dismissal before opening
                    // ActivityBindMobile, so the bar stays hidden even if binding is not
                    // completed.
                    SharedPreferencesUtils.setParam(getActivity(), MainApplication.getAccountName() + "_email_bind_tip_click", true);
                    Intent intent = new Intent(getActivity(), ActivityBindMobile.class);
                    startActivity(intent);
                }
            });
        } else {
            mBindMobileView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Runs the bind-bar check and refreshes the header on every resume, so changes made in
        // login or bind screens show on return.
        super.onResume();

        checkFirstBindMobile();

        if (!MainApplication.isAccountLogined()) {
            clearData();
        } else {
            setHomeDeviceCount();
        }
    }

    @Override
    public void onSelected(int position) {
        super.onSelected(position);

        UMEvent.onEvent(getActivity(), "pageView", "[tab]我");

        Activity activity = getActivity();
        // Returns early if the host is gone, finishing, or not an ActivityMBase, because the
        // dialog and the cast below need a live ActivityMBase.
        if (activity == null || !(activity instanceof ActivityMBase) || activity.isFinishing()) {
            return;
        }

        // Offers the dialog only when an update is flagged and the shown flag is still false. That
        // flag is set on MideaApplication right after the dialog is shown.
        if (MainApplication.needShowSoftUpdate && !MainApplication.showedSoftUpdate) {
            UiUtils.showAlertTips(activity,
                    getString(R.string.card_update),
                    getString(R.string.dialog_update_content),
                    null, getString(R.string.not_to_upgrade), 9, new CommonDialog.DialogCallback() {
                        @Override
                        public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {
                            // Stores the "don't remind" choice under a key that includes the
                            // version code, for example "db_update42" for version 42, so a new
                            // version starts without a stored choice.
                            int versionCode = UpdateUtil.getVersionCode(activity);
                            SharedPreferencesUtils.setParam(activity, "db_update"+versionCode, isNottip);
                            if (isConfirm) {
                                // Only a confirm opens the update screen; a cancel just records
                                // the choice.
                                startActivity(MangerFrgamentActivity.actionToUpdateFrgament(activity));
                            }
                        }
                    });
            MideaApplication.showedSoftUpdate = true;
        }

        ((ActivityMBase) activity).canShowSoftUpdate = true;
    }

    private void setUserinfo(DataUser user) {
        // Returns without touching views if the fragment is detached or its activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        userName.setText(user.mNickName);
        // An empty signature shows a placeholder string in light grey; a real one shows in white.
        if (TextUtils.isEmpty(user.mPersonalSignature)) {
            userStatus.setText(R.string.no_signature);
            userStatus.setTextColor(Color.LTGRAY);
        } else {
            userStatus.setText(user.mPersonalSignature);
            userStatus.setTextColor(Color.WHITE);
        }

        // With no head image URL the bundled demo photo is used; otherwise MideaImageLoader loads
        // the URL into userHead.
        if (TextUtils.isEmpty(user.mHeadImageUrl)) {
            userHead.setImageResource(R.drawable.user_photo_demo);
        } else {
            MideaImageLoader mideaImageLoader = MideaImageLoader.getInstanse(getActivity());
            mideaImageLoader.setImageSrc(userHead, user.mHeadImageUrl);
        }
    }

    /**
     * Called from the observer, onViewCreated and onResume. When logged out it resets the header;
     * when logged in it shows the cached user, the AppDataSize counts and the update badge.
     */
    public void setHomeDeviceCount() {
        if (!MainApplication.isAccountLogined()) {
            clearData();
        } else {
            String userId = MainApplication.getUserId_2();
            DataUser user = UserManager.getUserInfo(userId);
            // Without a cached user the header keeps whatever it showed before.
            if (user != null) {
                setUserinfo(user);
            }

            // The count views are null-checked because an observer update can arrive before
            // initView has assigned them.
            if (homesTv != null) {
                homesTv.setText(String.valueOf(AppDataSize.getInstanse().getHomeSize()));
            }

            if (devicesTv != null) {
                devicesTv.setText(String.valueOf(AppDataSize.getInstanse().getDeviceSize()));
            }

            // The badge shows only when the "sub_version_update" preference is true, and it
            // defaults to false.
            boolean update = (boolean) SharedPreferencesUtils.getParam(getActivity(), "sub_version_update", false);
            if (MainApplication.isAccountLogined() && update) {
                versionTip.setVisibility(View.VISIBLE);
            } else {
                versionTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the account through ModelAccountManager. Only a DataUser payload updates the header;
     * other payloads and errors leave it unchanged.
     */
    private void getUserRemote(String userId) {
        ModelAccountManager.getInstance().getUserInfo(new ModelCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(ModelData data) {
                if (data.data != null && data.data instanceof DataUser) {
                    DataUser user = (DataUser) data.data;
                    setUserinfo(user);
                }
            }

            @Override
            public void onError(int errorcode, String errorMsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. Entries that need an account first check for a login
        // and open ActivityLogin with USER_FOR_LOGIN when there is none.
        switch (v.getId()) {
            case R.id.personal_info_area: {
                if (!MainApplication.isAccountLogined()) {
                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                    getActivity().startActivityForResult(intent, USER_FOR_LOGIN);
                } else {
                    Intent intent = new Intent(getActivity(), ActivityAccountInfo.class);
                    // Passes account id, name and signature from MainApplication as extras to the
                    // account screen.
                    intent.putExtra("userId", MainApplication.getAccountId());
                    intent.putExtra("nickName", MainApplication.getAccountName());
                    intent.putExtra("statement", MainApplication.getUserSignature());
                    getActivity().startActivity(intent);
                }
            }
            break;
            case R.id.my_devices: {
                if (!MainApplication.isAccountLogined()) {
                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                    getActivity().startActivityForResult(intent, USER_FOR_LOGIN);
                } else {
                    Intent intent = new Intent(getActivity(), ActivityDevices.class);
                    // The same ActivityDevices screen serves both entries: is_mydevice true lists
                    // devices, and false (the my_homes case) lists homes.
                    intent.putExtra("is_mydevice", true);
                    getActivity().startActivity(intent);
                }
            }
            break;
            case R.id.my_homes: {
                if (!MainApplication.isAccountLogined()) {
                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                    getActivity().startActivityForResult(intent, USER_FOR_LOGIN);
                } else {
                    Intent intent = new Intent(getActivity(), ActivityDevices.class);
                    intent.putExtra("is_mydevice", false);
                    getActivity().startActivity(intent);
                }
            }
            break;
            case R.id.discover_midea_shop: {
                Intent intent = new Intent(getActivity(), ActivityWebView.class);
                // ActivityWebView selects what to load from the integer "type" extra.
                intent.putExtra("type", 13);
                startActivity(intent);
            }
            break;
            case R.id.discover_air_manager: {
                if (!MainApplication.isAccountLogined()) {
                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                    // Uses the fragment's startActivityForResult, so the result comes back to this
                    // fragment; return skips startAirManager.
                    startActivityForResult(intent, USER_FOR_LOGIN);
                    return;
                }
                startAirManager();
            }
            break;
            case R.id.discover_supplies_manager: {
                if (!MainApplication.isAccountLogined()) {
                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                    getActivity().startActivityForResult(intent, USER_FOR_LOGIN);
                } else {
                    // The loading dialog stays up until getToken reports back; each callback
                    // dismisses it.
                    UiUtils.showLoadingDialog(getActivity(), getString(R.string.loading));
                    // Asks MSmartSDK's server manager for a token asynchronously, then passes it
                    // to the web view as the "token" extra with type 18.
                    MSmartSDK.getInstance().getServerManager().getToken(new MSmartMapListener() {
                        @Override
                        public void onComplete(Map<String, Object> data) {
                            // Drops the result if the fragment has lost its activity while the
                            // token request was pending.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            HelperLog.d(TAG, (String) data.get("token"));
                            UiUtils.dismissLoadingDialog(getActivity());
                            Intent intent2 = new Intent(getActivity(),
                                    ActivityWebView.class);
                            intent2.putExtra("type", 18);
                            intent2.putExtra("t", 0);
                            intent2.putExtra("title",
                                    getResources().getString(
                                            R.string.discover_supplies_manager));
                            intent2.putExtra("token", (String) data.get("token"));
                            startActivity(intent2);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            UiUtils.dismissLoadingDialog(getActivity());
                            UiUtils.showShortToast(getActivity(),errorMsg);
                        }
                    });
                }
            }
            break;
            case R.id.sale_service: {
                Intent intent = new Intent(getActivity(), ActivityCustomerServiceList.class);
                startActivity(intent);
            }
            break;
            case R.id.discover_virtual_exp: {
                startActivity(MangerFrgamentActivity.actionToVirtualFrgament(getActivity()));
            }
            break;
            case R.id.version_update: {
                // Clears the badge preference before the login check, so the badge goes away even
                // when the user is sent to log in.
                SharedPreferencesUtils.setParam(getActivity(), "sub_version_update", false);
                if (!MainApplication.isAccountLogined()) {
                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                    getActivity().startActivityForResult(intent, USER_FOR_LOGIN);
                } else {
                    getActivity().startActivity(MangerFrgamentActivity.actionToUpdateFrgament(getActivity()));
                }

            }
            break;
            case R.id.setting_help: {
                Intent intent = new Intent(getActivity(), ActivityWebView.class);
                intent.putExtra("type", 5);
                startActivity(intent);
            }
            break;
            case R.id.setting: {
                Intent intent = new Intent(getActivity(), ActivitySetting.class);
                // Settings gets a fixed userId "0", an empty userName and the tab titles stored in
                // mTabs.
                intent.putExtra("userId", "0");
                intent.putExtra("userName", "");
                intent.putExtra("tabs", mTabs);
                getActivity().startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Decides between installing and opening the air manager plugin by checking for the T0x01
     * folder under the SD card directory.
     */
    public void startAirManager() {
        // 检查空调管家插件目录是否已存在
        boolean install = FileUtils.isExistFile(FileUtils.createSDCardDir()
                + File.separator + "T0x01");

        if (!install) {
            // If the folder is missing, a confirm dialog leads to the update-info screen for that
            // plugin. Declining does nothing.
            UiUtils.showAlertTips(getActivity(), getString(R.string.title_butler_download),
                    getString(R.string.msg_butler_download),
                    getActivity().getString(R.string.airm_yes),
                    getActivity().getString(R.string.airm_no),
                    1, new CommonDialog.DialogCallback() {
                        @Override
                        public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {
                            if (isConfirm) {
                                // The bean carries "0x01" and "0" for the update-info screen.
                                UpdateResultBean bean = new UpdateResultBean("0x01", "0");
                                getActivity().startActivity(
                                        MangerFrgamentActivity.actionToUpdateInfoFrgament(getActivity(), bean));
                            }
                        }
                    });
        } else {
            // If the folder exists, it opens the control panel with that folder and
            // "controlPanel.html" as the page to load.
            getActivity().startActivity(
                    MangerFrgamentActivity.actionToControlAirFrgament(getActivity(), getString(R.string.discover_air_manager),
                            FileUtils.createSDCardDir() + File.separator + "T0x01", "controlPanel.html"));
        }
    }

    /**
     * Resets the header and counts to logged-out placeholders. It writes to the view fields
     * directly, so it needs initView to have run.
     */
    private void clearData() {
        userName.setText(R.string.user_no_login);
        userStatus.setText("");
        userHead.setImageResource(R.drawable.user_photo_demo);

        homesTv.setText("0");
        devicesTv.setText("0");

        versionTip.setVisibility(View.GONE);
    }
}
