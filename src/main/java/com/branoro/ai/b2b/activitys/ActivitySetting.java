/*
 * Shows the settings screen: account, default home tab, about, a log-saving switch and a logout
 * action. The tab names come from the intent, and the name shown for the default tab is read from
 * SharedPreferences under a key that includes the app version. The log switch saves its state
 * through PropertyManager and turns SDK logging, the HelperLog file writer and the
 * LogcatFileManager on or off together. Logout goes through a confirm dialog, then tells other
 * components by broadcasts and an EventBus event before closing. The name chosen in
 * ActivityDefault comes back through onActivityResult.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.event.EventAction;
import com.branoro.ai.b2b.datas.event.UserEvent;
import com.branoro.ai.b2b.models.LogcatFileManager;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.utilitys.UpdateUtil;
import com.branoro.ai.b2b.views.CommonDialog;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.openapi.MSmartSDK;

/**
 * 设置
 */
public class ActivitySetting extends ActivityMBase implements View.OnClickListener {

    /**
     * Request code for ActivityDefault; onActivityResult checks it before reading the returned
     * name.
     */
    public static final int INTENT_DEFAULT_CODE = 88;

    private static final String TAG = "ActivitySetting";

    private String mVersion;
    private String mUserId, mUserName;
    private TextView mDefaultTxt;
    private String[] mTabs;
    private Context mContext;
    private TextView mTVLogtout;
    private ToggleButton mBtnLogSwtich;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mContext = this;
        mUserId = getIntent().getStringExtra("userId");
        mUserName = getIntent().getStringExtra("userName");
        // initView reads mTabs[0] as the fallback default name, so this array must be present and
        // non-empty.
        mTabs = getIntent().getStringArrayExtra("tabs");
        initView();
        initLogSwitch();
    }

    /**
     * The saved flag sets the switch before the listener is attached, so restoring the state does
     * not run the listener's side effects. File writing resumes only when an SD card is available.
     */
    private void initLogSwitch() {
        mBtnLogSwtich = (ToggleButton) findViewById(R.id.switch_log);
        if (PropertyManager.getLogEnable(ActivitySetting.this)) {
            mBtnLogSwtich.setChecked(true);
            if (HelperLog.isSDCardAvaible()) {
                HelperLog.SAVE_TO_FILE = true;
                HelperLog.startWriterThread();
            }
        } else {
            mBtnLogSwtich.setChecked(false);
        }
        mBtnLogSwtich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off disables SDK logging, stops file writing and the logcat
                // manager, and raises the HelperLog level to ERROR.
                if (!isChecked) {
                    MSmartSDK.getInstance().enableLog(false);
                    PropertyManager.setLogEnable(ActivitySetting.this, false);
                    HelperLog.i(TAG, "stop logging");
                    HelperLog.stopWriteLogs();
                    HelperLog.SAVE_TO_FILE = false;
                    HelperLog.DEFAULT_LOG_LEVEL = Log.ERROR;
                    LogcatFileManager.getInstance().stopLogcatManager();
                } else {
                    MSmartSDK.getInstance().enableLog(true);
                    PropertyManager.setLogEnable(ActivitySetting.this, true);
                    HelperLog.DEFAULT_LOG_LEVEL = Log.INFO;
                    String warnMsg;
                    if (!HelperLog.isSDCardAvaible()) {
                        warnMsg = getString(R.string.error_no_sdcard);
                        HelperLog.SAVE_TO_FILE = false;
                        HelperLog.stopWriteLogs();
                    } else {
                        HelperLog.startWriterThread();
                        HelperLog.SAVE_TO_FILE = true;
                        HelperLog.i(TAG, "start logging");
                        warnMsg = getString(R.string.warn_log) + HelperLog.getLogPath();
                        LogcatFileManager.getInstance().startLogcatManager(getApplicationContext());
                    }
                    UiUtils.showAlertTips(ActivitySetting.this, getString(R.string.save_log),
                            warnMsg, 2, null);
                }
            }
        });
    }


    /**
     * Account opens the security screen when logged in and the login screen otherwise. Default is
     * started for a result and is given the tab names.
     */
    public void itemClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.setting_account:
                if (MainApplication.isAccountLogined()) {
                    intent = new Intent(ActivitySetting.this, ActivityAccountSecurity.class);
                }else {
                    Intent intent1 = new Intent(ActivitySetting.this, ActivityLogin.class);
                    startActivity(intent1);
                    return;
                }
                startActivity(intent);
                break;
            case R.id.setting_default:
                Intent intentDefault = new Intent(ActivitySetting.this, ActivityDefault.class);
                intentDefault.putExtra("tabs", mTabs);
                startActivityForResult(intentDefault, INTENT_DEFAULT_CODE);
                break;
            case R.id.setting_about:
                startActivity(new Intent(ActivitySetting.this, ActivityAbout.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the quit button appears after returning from a successful
        // login and disappears once logged out.
        findViewById(R.id.tv_quit).setVisibility(MainApplication.isAccountLogined() ? View.VISIBLE : View.GONE);
    }

    private void initView() {
         mDefaultTxt = (TextView) findViewById(R.id.setting_default_name);
        mTVLogtout = (TextView) findViewById(R.id.tv_quit);
        mTVLogtout.setOnClickListener(this);
        boolean update = MainApplication.getUpdate();
        if (!update) {
            mVersion = getResources().getString(R.string.default_version_info);
        } else {
            mVersion = getResources().getString(R.string.have_version_info);
        }
        String versionName = UpdateUtil.getVersionName(mContext);
        // The key is the fixed prefix plus the version name, for example "home_tab_select_name" +
        // "2.1". If that key has no value for the current version, the first tab name is shown.
        String defaultName = (String) SharedPreferencesUtils.getParam(
                mContext,
                "home_tab_select_name" + versionName, mTabs[0]);

        mDefaultTxt.setText(defaultName);
        findViewById(R.id.log_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quit:
                UiUtils.showAlertTips(this, getString(R.string.quit), getString(R.string.confirm_logout), null
                        , getString(R.string.cancel), 1, new CommonDialog.DialogCallback() {
                    @Override
                    public void onDialogCallback(boolean isConfirm, boolean isNottip, int Position) {
                        // Logout is requested only when the dialog is confirmed; cancelling does
                        // nothing.
                        if (isConfirm) {
                            ModelAccountManager.getInstance().logout(new ModelCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFinish(ModelData data) {
                                    // On success it broadcasts type 5 on the sendcard action,
                                    // clears the "update_card_data" preference, shows a toast, and
                                    // posts USER_LOGOUT on EventBus. It then broadcasts type 9 on
                                    // the tmall action and closes this screen.
                                    Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                                    intent.putExtra("type", 5);
                                    sendBroadcast(intent);
                                    SharedPreferencesUtils.setParam(ActivitySetting.this, "update_card_data", "");
                                    Toast.makeText(ActivitySetting.this, R.string.quit, Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new UserEvent(EventAction.USER_LOGOUT));
                                    Intent sendCardBro = new Intent("com.branoro.ai.b2b.fragments.tmall");
                                    sendCardBro.putExtra("type", 9);
                                    sendBroadcast(sendCardBro);
                                    finish();

                                }

                                @Override
                                public void onError(int errorcode, String errorMsg) {
                                    // On failure the server message is shown and the screen stays
                                    // open.
                                    Toast.makeText(ActivitySetting.this, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });


                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and non-null data are checked; resultCode is ignored. An empty or
        // null name leaves the current label as it is.
        if (requestCode == INTENT_DEFAULT_CODE && data != null) {
            String defaultName = data.getStringExtra("default_name");
            if (!StringUtil.isNullOrEmpty(defaultName)) {
                mDefaultTxt.setText(defaultName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
