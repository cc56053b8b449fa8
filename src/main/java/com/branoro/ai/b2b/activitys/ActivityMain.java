/*
 * Hosts the app's main screen: three fragments sit in a pager that cannot be swiped, and PageTab
 * tab selection drives which one shows. onCreate wires the tabs and pager and registers with
 * EventBus, the AppDataSize observer and a broadcast receiver. It also seeds the prompts database
 * on a background thread, sets a push alias and routes push extras from the launch intent;
 * onDestroy undoes these registrations. mCallCreate skips the fragment refresh on the first resume
 * after a fresh create, so later resumes and restores call onSelected on the current tab's
 * fragment. Login events trigger fetching card names into shared preferences.
 */
package com.branoro.ai.b2b.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.adapter.ViewPagerAdapter;
import com.branoro.ai.b2b.datas.DataUser;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.ai.b2b.datas.event.AutoLoginEvent;
import com.branoro.ai.b2b.datas.event.EventAction;
import com.branoro.ai.b2b.datas.event.UserEvent;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.fragments.FragmentCamera;
import com.branoro.ai.b2b.fragments.FragmentCenter;
import com.branoro.ai.b2b.fragments.FragmentDevices;
import com.branoro.ai.b2b.fragments.FragmentHome;
import com.branoro.ai.b2b.fragments.FragmentMall;
import com.branoro.ai.b2b.models.LogcatFileManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelVersionManager;
import com.branoro.ai.b2b.push.ChannelPush;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PromptsDataBaseHelper;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.MainViewPager;
import com.branoro.ai.b2b.views.PageTab;
import com.branoro.ai.b2b.views.UpdateDialog;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * 程序主页
 */
public class ActivityMain extends ActivityMBase implements PageTab.OnTabSelectedListener {

    /**
     * Created in InitViewPager; the switches in onTabSelected, onResume and onRestoreInstanceState
     * map index 0, 1 and 2 to these three, matching their order in the fragments list.
     */
    private FragmentDevices mFragmentDevices;
    private FragmentCamera mFragmentCamera;
    private FragmentCenter mFragmentCenter;
    private FragmentHome mFragmentHome;
    private FragmentMall mFragmentMall;

    private MainViewPager mPager;

    /**
     * Set in onSaveInstanceState when ChannelPush reports the app went to the background;
     * isTurnBackGround reads and clears it.
     */
    private boolean mIsTurnBackGround = false;

    private List<Fragment> fragments;
    private ViewPagerAdapter mAdapter;

    /**
     * True after a create without saved state; the next logged-in onResume clears it instead of
     * calling onSelected, so the fragment is not refreshed twice on first display.
     */
    private boolean mCallCreate;

    final private String TAG = getClass().getSimpleName();

    /**
     * Index of the visible tab: read from the "home_tab_select_id" preference (default 0), then
     * changed by tab selection or the broadcast receiver, and saved in instance state.
     */
    private int mCurrentTab = 0;

    private PageTab pageTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mPager = (MainViewPager) findViewById(R.id.pager);
        fadeLayer = (ImageView) findViewById(R.id.fade_layer);

        pageTab = (PageTab) findViewById(R.id.tabs);
        pageTab.setOnTabSelectedListener(this);
        // A recreated activity takes the saved flag (false if absent), so its resume refreshes the
        // fragment; a fresh start sets it true.
        if (savedInstanceState != null) {
            mCallCreate = savedInstanceState.getBoolean("mCallCreate", false);
        } else {
            mCallCreate = true;
        }
        initMeiqiaSdk();
        // Delivers AutoLoginEvent and UserEvent to the onEventMainThread handlers; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        initTabsAndFragments();
        // The observer toggles the red tip on tab 2 whenever AppDataSize notifies.
        AppDataSize.getInstanse().addObserver(observable);
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach myReceiver, which switches tabs on type 22.
        filter.addAction("com.branoro.ai.b2b.fragments.main");
        registerReceiver(myReceiver, filter);
        // Seeding runs off the main thread because it opens SQLite and runs dozens of inserts on
        // every create.
        new Thread() {
            public void run() {
                super.run();
                initIdentificationPrompts();
            }
        }.start();

        // The alias is the account id as a decimal string, e.g. id 42 gives "42"; it is set only
        // for positive ids, and the callback just logs the result code, alias and tags.
        if (MainApplication.getAccountId() > 0) {
            JPushInterface.setAlias(MainApplication.getApplication().getApplicationContext(), Integer.toString(MainApplication.getAccountId()), new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> strings) {
                    HelperLog.i(TAG, "JPushInterface.setAlias：" + i + " " + s + " " + strings);
                }
            });
        }
        openPushInfo(getIntent().getExtras(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // openPushInfo consults getIntent().getData(), so the new intent must replace the old one
        // before that call.
        setIntent(intent);
        HelperLog.i(TAG, "onNewIntent " + intent.getExtras() + " " + intent.getData());
        openPushInfo(intent.getExtras(), true);
    }

    private void initTabsAndFragments() {
        // The cast assumes the preference holds an int; the default 0 selects the first tab.
        mCurrentTab = (Integer) SharedPreferencesUtils.getParam(this, "home_tab_select_id", 0);

        final String[] TITLE = {getString(R.string.main_title_devices), getString(R.string.main_title_camera), getString(R.string.main_title_personal)};
        final int[] ICONS = {R.drawable.page_devices_selector, R.drawable.page_camera_selector, R.drawable.page_person_selector};

        // The pager must exist before the tabs are added; InitViewPager also uses pageTab, so
        // pageTab must already be found.
        InitViewPager(TITLE);

        ArrayList<PageTab.TabInfo> tabList = new ArrayList<PageTab.TabInfo>();

        // Builds one TabInfo per title with the icon at the same index, so TITLE and ICONS must
        // have equal lengths.
        for (int idx = 0; idx < TITLE.length; ++idx) {
            PageTab.TabInfo tab = new PageTab.TabInfo();

            tab.iconResId = ICONS[idx];
            tab.title = TITLE[idx];
            tabList.add(tab);
        }

        // set selected tab
        pageTab.setCurrentItem(mCurrentTab);

        pageTab.addTabs(tabList);
    }

    /**
     * Routes push extras. A "user/batchpush" type opens ActivityWebView with the link (type 11),
     * else with the content (type 17), else shows an alert with title and description whose
     * callback does nothing. Any other pushType goes to showBxDialog. Without pushType, a data URI
     * on the intent opens the "URL" extra in the web view. A null bundle does nothing.
     */
    private void openPushInfo(Bundle bundle, boolean isCallback) {
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("pushType")) {
            // Case-insensitive, so "User/BatchPush" also matches.
            if (bundle.getString("pushType").equalsIgnoreCase("user/batchpush")) {
                String pushTitle = bundle.getString("pushTitle");
                String pushContent = bundle.getString("pushContent");
                String pushDescription = bundle.getString("pushDescription");
                String pushLink = bundle.getString("pushLink");
                if (!TextUtils.isEmpty(pushLink)) {
                    Intent intent = new Intent(this, ActivityWebView.class);
                    intent.putExtra("url", pushLink);
                    intent.putExtra("title", pushTitle);
                    intent.putExtra("type", 11);
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(pushContent)) {
                    Intent intent = new Intent(this, ActivityWebView.class);
                    intent.putExtra("content", pushContent);
                    intent.putExtra("title", pushTitle);
                    intent.putExtra("type", 17);
                    startActivity(intent);
                } else {
                    UiUtils.showAlertTips(ActivityMain.this, pushTitle, pushDescription, "", 5, new UpdateDialog.CardMoreDialogCallback() {
                        @Override
                        public void onDialogCallback(int eventType, boolean data) {
                        }
                    });
                }
            } else {
                // serviceId stays null when the key is absent.
                String serviceId = null;
                if (bundle.containsKey("serviceId")) {
                    serviceId = bundle.getString("serviceId");
                }
                String mMsg = bundle.getString("mMsg");
                // getLong yields 0 when "pushId" is missing.
                long pushId = bundle.getLong("pushId");
                showBxDialog(serviceId, mMsg, pushId);
            }
        } else if (getIntent().getData() != null) {
            HelperLog.i(TAG, "onCreate " + bundle + " " + getIntent().getData());
            String url = bundle.getString("URL");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(this, ActivityWebView.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getResources().getString(R.string.bbs_info_title));
                intent.putExtra("type", 11);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each registration made in onCreate is undone here, before super.onDestroy.
        EventBus.getDefault().unregister(this);
        AppDataSize.getInstanse().deleteObserver(observable);
        LogcatFileManager.getInstance().stopLogcatManager();
        unregisterReceiver(myReceiver);
        // The static view is cleared only if it belongs to this activity, so a newer
        // ActivityMain's view survives while this destroyed activity is not held through the
        // static field.
        if (fadeLayer != null && fadeLayer.getContext() == this) {
            fadeLayer = null;
        }
        super.onDestroy();
    }

    /**
     * When logged in, requests card names with argument "0xFF" and stores a non-empty JSON string
     * result under "card_name". Start and error callbacks do nothing, so a failure leaves the
     * previous value. Called on auto-login success and user login.
     */
    public void initGetAllCardName() {
        if (MainApplication.isAccountLogined()) {
            ModelVersionManager.getInstance().getAllCardName("0xFF", new ModelCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish(ModelData modelData) {
                    String json = (String) modelData.data;
                    HelperLog.i(TAG, "initGetAllCardName : " + json);
                    if (StringUtil.isNotEmpty(json)) {
                        SharedPreferencesUtils.setParam(ActivityMain.this.getApplicationContext(), "card_name", json);
                    }
                }

                @Override
                public void onError(int codeType, String msg) {
                }
            });
        }
    }

    /**
     * List order defines tab indices 0–2. With paging disabled, only tab selection changes pages.
     * An offscreen limit of 4 exceeds the three pages, so all fragments stay loaded.
     */
    private void InitViewPager(String[] TITLE) {
        mFragmentDevices = FragmentDevices.newInstance(TITLE);
        mFragmentCamera = FragmentCamera.newInstance(TITLE);
        mFragmentCenter = FragmentCenter.newInstance(TITLE);

        fragments = new ArrayList<>();

        fragments.add(mFragmentDevices);
        fragments.add(mFragmentCamera);
        fragments.add(mFragmentCenter);

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mAdapter);
        mPager.setAnimation(null);

        mPager.setCurrentItem(mCurrentTab);
        pageTab.setCurrentItem(mCurrentTab);
        mPager.setPagingEnabled(false);
        mPager.setOffscreenPageLimit(4);
    }

    /**
     * Switches pages without animation and records the index. canShowNewDevice becomes true only
     * for tab 0. The matching fragment is then told it was selected; indices outside 0–2 only move
     * the pager and tabs.
     */
    @Override
    public void onTabSelected(int index) {
        HelperLog.i(TAG, "onTabSelected : " + index);
        mPager.setCurrentItem(index, false);
        pageTab.setCurrentItem(index);
        mCurrentTab = index;
        canShowNewDevice = index == 0;

        switch (index) {
            case 0:
                mFragmentDevices.onSelected(mCurrentTab);
                break;

            case 1:
                mFragmentCamera.onSelected(mCurrentTab);
                break;

            case 2:
                mFragmentCenter.onSelected(mCurrentTab);
                break;

            default:
                break;
        }

    }

    /**
     * Runs only when logged in. It reattaches the tab listener, which disturbSelect may have
     * removed, then refreshes the current tab's fragment except on the first resume after a fresh
     * create.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MainApplication.isAccountLogined()) {
            pageTab.setOnTabSelectedListener(this);
            if (mCallCreate) {
                mCallCreate = false;
            } else {
                switch (mCurrentTab) {
                    case 0:
                        mFragmentDevices.onSelected(mCurrentTab);
                        break;
                    case 1:
                        mFragmentCamera.onSelected(mCurrentTab);
                        break;
                    case 2:
                        mFragmentCenter.onSelected(mCurrentTab);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * One-shot read: after the flag is set, the first call returns true and clears it, and later
     * calls return false until the next background save.
     */
    public boolean isTurnBackGround() {
        if (mIsTurnBackGround) {
            mIsTurnBackGround = false;
            return true;
        }
        return mIsTurnBackGround;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The background flag is computed here, when the system saves state.
        if (ChannelPush.isApplicationBroughtToBackground(this)) {
            mIsTurnBackGround = true;
        }
        outState.putBoolean("mCallCreate", mCallCreate);
        // The tab index is saved so onRestoreInstanceState can reselect the same fragment.
        outState.putInt("mCurrentTab", mCurrentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the fragment fields already exist when the switch below
        // uses them. A flag saved after the first resume is false, so the restore refreshes the
        // fragment.
        mCallCreate = savedInstanceState.getBoolean("mCallCreate", false);
        mCurrentTab = savedInstanceState.getInt("mCurrentTab", 0);

        super.onRestoreInstanceState(savedInstanceState);
        if (mCallCreate) {
            mCallCreate = false;
        } else {
            switch (mCurrentTab) {
                case 0:
                    mFragmentDevices.onSelected(mCurrentTab);
                    break;
                case 1:
                    mFragmentCamera.onSelected(mCurrentTab);
                    break;
                case 2:
                    mFragmentCenter.onSelected(mCurrentTab);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static, set in onCreate and cleared in onDestroy only by the activity that owns it.
     */
    public static ImageView fadeLayer;

    /**
     * Fills the cached head image URL only when logged in and none is cached, copying
     * mHeadImageUrl from the user found by getUserId_2; it does nothing if no user is found.
     */
    public void updateUserHead() {

        if (MainApplication.isAccountLogined() && TextUtils.isEmpty(MainApplication.getUserHeadImageUrl())) {

            String uid = MainApplication.getUserId_2();

            DataUser user = UserManager.getUserInfo(uid);
            if (user != null) {
                MainApplication.setUserHeadImageUrl(user.mHeadImageUrl);

            }
        }
    }

    /**
     * On return from the USER_FOR_LOGIN request, refreshes the head image regardless of
     * resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == USER_FOR_LOGIN) {

            updateUserHead();// 更新用户的信息

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Seeds the prompts table with one row per main type and subtype. Several types share
     * defaultPrompts from resources, and others get their own text. Runs on the background thread
     * started in onCreate and closes the database at the end.
     */
    private void initIdentificationPrompts() {
        PromptsDataBaseHelper dbHelper = new PromptsDataBaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String defaultPrompts = getResources().getString(R.string.bind_device_identification_default_prompt);

        insterPrompt(db, "0xAC", 0, "空调插上插座通电的10分钟内(此时不必启动空调)，红外遥控器对准空调，连续按6次屏显键，当空调显示板显示“AP”字样或者扇形WIFI信号，表示空调进入配置模式");

        // 在开机状态下，同时按下“摇头”和“模式”键5秒，当wifi灯快速闪烁，表示风扇进入配置模式
        insterPrompt(db, "0xFA", 0, "在开机状态下，同时按下“摇头”和“模式”键5秒，当wifi灯快速闪烁，表示风扇进入配置模式");

        // 型号NM：在上电10分钟内，按下“休眠”键5次，当听到“嘀”一声长鸣，表示净化器进入配置模式
        // 其他型号：在上电10分钟内，长按“开关”键3秒，当听到“嘀”一声长鸣，表示净化器进入配置模式
        insterPrompt(db, "0xFC", 0, "型号NM：在上电10分钟内，按下“休眠”键5次，当听到“嘀”一声长鸣，表示净化器进入配置模式\n" + "其他型号：在上电10分钟内，长按“开关”键3秒，当听到“嘀”一声长鸣，表示净化器进入配置模式");

        // 在插上插座通电的10分钟内，长按开关键3秒，当显示板显示“AP”，表示除湿器进入配置模式
        insterPrompt(db, "0xA1", 0, "在插上插座通电的10分钟内，长按开关键3秒，当显示板显示“AP”，表示除湿器进入配置模式");

        // 在插上插座通电的10分钟内，长按开关键3秒，当显示板显示“AP”，表示加湿器进入配置模式
        insterPrompt(db, "0xFD", 0, "在插上插座通电的10分钟内，长按开关键3秒，当显示板显示“AP”，表示加湿器进入配置模式");

        insterPrompt(db, "0xFB", 0, defaultPrompts);

        insterPrompt(db, "0xFE", 0, defaultPrompts);

        insterPrompt(db, "0xCC", 0, defaultPrompts);

        // 在开机状态下，同时按下“暂停/取消”和“1分”键，当显示版显示“01”，表示微波炉进入配置模式
        insterPrompt(db, "0xB0", 0, "在开机状态下，同时按下“暂停/取消”和“1分”键，当显示版显示“01”，表示微波炉进入配置模式");

        insterPrompt(db, "0xB1", 0, "大烤箱(嵌入式烤箱)：在开机状态下，长按“暂停/取消”键，当听到“嘀”一声长鸣，表示大烤箱进入配置模式");
        insterPrompt(db, "0xB3", 0, defaultPrompts);

        insterPrompt(db, "0xB4", 0, "小烤箱(桌面式烤箱)：在开机状态下，同时按下“开始/取消”和“+”键，当听到“嘀”一声长鸣，表示小烤箱进入配置模式");
        insterPrompt(db, "0xB6", 0, defaultPrompts);

        insterPrompt(db, "0xB9", 0, defaultPrompts);

        // 查看冰箱显示板是否已经“解锁”，如果已经解锁执行第二步。如果在锁定状态，则长按“锁定/解锁”按键3秒，即可解锁显示板
        // 1、长按“智能”按键5秒，直至显示板显示“AP”字样
        // 2、长按“锁定/解锁”按键3秒，即可锁定显示板，锁定时冰箱进入配置模式
        insterPrompt(db, "0xCA", 0, "查看冰箱显示板是否已经“解锁”，如果已经解锁执行第二步。如果在锁定状态，则长按“锁定/解锁”按键3秒，即可解锁显示板\n" + "1、长按“智能”按键5秒，直至显示板显示“AP”字样\n" + "2、长按“锁定/解锁”按键3秒，即可锁定显示板，锁定时冰箱进入配置模式");

        insterPrompt(db, "0xE1", 0, "在开机状态下，长按“自清洗”和“除菌”键3秒，当听到“嘀”一声长鸣，表示洗碗机进入配置模式");

        // 同时按“WIFI按键 + 开始按键”一次
        insterPrompt(db, "0xEA", 0, "同时按“WIFI按键 + 开始按键”一次");
        // Type 0xEA uses subtypes 0 to 6; subtypes 0 to 5 share one text and 6 has a different
        // one.
        insterPrompt(db, "0xEA", 1, "同时按“WIFI按键 + 开始按键”一次");
        insterPrompt(db, "0xEA", 2, "同时按“WIFI按键 + 开始按键”一次");
        insterPrompt(db, "0xEA", 3, "同时按“WIFI按键 + 开始按键”一次");
        insterPrompt(db, "0xEA", 4, "同时按“WIFI按键 + 开始按键”一次");
        insterPrompt(db, "0xEA", 5, "同时按“WIFI按键 + 开始按键”一次");
        insterPrompt(db, "0xEA", 6, "同时按“WIFI按键 + 煮粥按键”一次");

        // 同时按住“wifi按键+开始按键”
        insterPrompt(db, "0xEB", 0, "同时按住“wifi按键+开始按键”");
        insterPrompt(db, "0xEB", 1, "同时按住“wifi按键+开始按键”");

        // 同时按住“wifi按键+取消按键”
        insterPrompt(db, "0xEC", 0, "同时按住“wifi按键+取消按键”");
        insterPrompt(db, "0xEC", 1, "同时按住“wifi按键+取消按键”");

        // 同时按“WIFI按键 + 开始按键”一次
        insterPrompt(db, "0xEF", 0, "同时按“WIFI按键 + 开始按键”一次");
        insterPrompt(db, "0xEF", 1, "同时按“WIFI按键 + 开始按键”一次");

        // 在开机状态下，同时按下“消毒”和“口感”键，当听到“嘀”一声长鸣，表示蒸汽炉进入配置模式
        insterPrompt(db, "0xB2", 0, "在开机状态下，同时按下“消毒”和“口感”键，当听到“嘀”一声长鸣，表示蒸汽炉进入配置模式");

        insterPrompt(db, "0xB7", 0, defaultPrompts);

        insterPrompt(db, "0xED", 0, defaultPrompts);

        insterPrompt(db, "0xBA", 0, defaultPrompts);

        insterPrompt(db, "0xB5", 0, defaultPrompts);

        insterPrompt(db, "0xDB", 0, "在开机状态下，长按物联网按键（详细请参照家电使用手册）3秒，当听到“嘀”一声长鸣，表示洗衣机进入配置模式");

        insterPrompt(db, "0xDA", 0, "在开机状态下，长按物联网按键（详细请参照家电使用手册）3秒，当听到“嘀”一声长鸣，表示洗衣机进入配置模式");

        insterPrompt(db, "0xE2", 0, "在关机状态下，同时长按“预约”和“开关”键3秒，当听到“嘀”一声长鸣，表示热水器进入配置模式");

        insterPrompt(db, "0xE3", 0, "在关机状态下，同时长按“预约”和“开关”键3秒，当听到“嘀”一声长鸣，表示热水器进入配置模式");

        insterPrompt(db, "0xCD", 0, "在关机状态下，同时长按“预约”和“开关”键3秒，当听到“嘀”一声长鸣，表示热水器进入配置模式");

        insterPrompt(db, "0xB8", 0, defaultPrompts);

        // 在插上插座通电后长按开关键5秒，当wifi灯快速闪烁，表示插座进入配置模式
        insterPrompt(db, "0x10", 0, "在插上插座通电后长按开关键5秒，当wifi灯快速闪烁，表示插座进入配置模式");

        insterPrompt(db, "0x11", 0, defaultPrompts);

        insterPrompt(db, "0x13", 0, defaultPrompts);

        insterPrompt(db, "0x14", 0, defaultPrompts);

        // 长按“取消按键”
        insterPrompt(db, "0xE9", 0, "长按“取消按键”");
        insterPrompt(db, "0xE9", 1, "长按“取消按键”");
        // Closed only after every insert, on the same background thread.
        db.close();
    }

    @Override
    public void catchPushMessage(DataPushObj push) {
        super.catchPushMessage(push);
    }

    /**
     * Bound parameters carry the values. mainType is stored as the given string, such as "0xEA",
     * not as a number. "insert or ignore" makes SQLite skip a row that would break a table
     * constraint instead of throwing.
     */
    private void insterPrompt(SQLiteDatabase db, String mainType, int sub, String prompt) {
        String sql = "insert or ignore into prompts(maintype, subtype, prompt) values(?, ?, ?)";
        db.execSQL(sql, new Object[]{mainType, sub, prompt});
    }

    private void initMeiqiaSdk() {
    }

    /**
     * Handles only type 22 and ignores other types. It sets the tab directly rather than through
     * onTabSelected, so no fragment onSelected call runs and canShowNewDevice is unchanged. A
     * missing "data_index" selects tab 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int index = intent.getIntExtra("data_index", 0);
            switch (type) {
                case 22:
                    if (mPager != null && pageTab != null) {
                        mCurrentTab = index;
                    }
                    mPager.setCurrentItem(index, false);
                    pageTab.setCurrentItem(index);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Progress events show a loading dialog with a 5000 ms timeout. Error events show the code and
     * message. Success fetches card names and dismisses the dialog. Other actions are ignored.
     */
    public void onEventMainThread(AutoLoginEvent event) {
        if (event != null) {
            if (event.action == EventAction.AUTO_LOGIN_SHOW_PROGRESS) {
                UiUtils.showLoadingDialog(ActivityMain.this, event.progressText, 5000L);
                HelperLog.i(TAG, "auto login show progress : " + event.progressText);
            } else if (event.action == EventAction.AUTO_LOGIN_SHOW_ERROR) {
                showErrorMsg(event.errorcode, event.errorMsg);
                HelperLog.i(TAG, "auto login show error : " + event.errorcode + " , " + event.errorMsg);
            } else if (event.action == EventAction.AUTO_LOGIN_SUCCESS) {
                initGetAllCardName();
                dimissDialog();
                HelperLog.i(TAG, "auto login success ");
            }
        }
    }

    /**
     * A user login refreshes the cached card names the same way auto-login success does.
     */
    public void onEventMainThread(UserEvent event) {
        if (event != null && event.action == EventAction.USER_LOGIN) {
            initGetAllCardName();
        }
    }

    /**
     * Shows the red tip on tab 2 only when logged in and AppDataSize reports a main size above
     * zero; for example, a size of 0 or being logged out hides it.
     */
    private Observer observable = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (MainApplication.isAccountLogined() && com.branoro.ai.b2b.datas.manager.AppDataSize.getInstanse().getMainSize() > 0) {
                pageTab.setRedTipStatus(2, true);
            } else {
                pageTab.setRedTipStatus(2, false);
            }
        }
    };

    /**
     * Detaches the tab listener so taps no longer switch pages; a logged-in onResume attaches it
     * again.
     */
    public void disturbSelect() {
        pageTab.setOnTabSelectedListener(null);
    }
}
