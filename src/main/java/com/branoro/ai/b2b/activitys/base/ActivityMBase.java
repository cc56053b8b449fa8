package com.branoro.ai.b2b.activitys.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activity.ActivityPhone;
import com.branoro.ai.b2b.activitys.ActivityGetCoupon;
import com.branoro.ai.b2b.activitys.ActivityLogin;
import com.branoro.ai.b2b.activitys.ActivityMain;
import com.branoro.ai.b2b.datas.manager.PushManager;
import com.branoro.ai.b2b.push.ChannelPush;
import com.branoro.ai.b2b.utility.HttpErrorCodeUtil;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.utilitys.ForceUpdateUtil;
import com.branoro.ai.b2b.utilitys.GlobalUdpUtil;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonTopBar;
import com.branoro.ai.b2b.views.UpdateDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: progress and error messages, the top bar, the way to the login
 * screen, and the pushes. An SDK status push (ChannelPush's local broadcast) reaches every live
 * screen through catchPushMessage; a custom push in the foreground is opened by the resumed
 * screen the way a tapped notification opens it, through ActivityMain.
 */
public class ActivityMBase extends ActivityPhone {

    /** Request code of the login screen; the screens finish or refresh on its result. */
    protected static final int USER_FOR_LOGIN = 10000;

    /** The live screens, oldest first. */
    protected static List<ActivityMBase> mActivityList = new ArrayList<ActivityMBase>();

    /** An SDK status push as the screens read it. */
    public static class DataPushObj {
        /** The SDK status code, e.g. 6002 logged in elsewhere, 6008/6009 removed from a home. */
        public int status;
        public String familyId;
        public String deviceId;
        public String msg;
        public long pushId = -1L;
        /** Everything the push carried. */
        public Bundle data;
    }

    protected long startActivityTime;
    protected GlobalUdpUtil mGlobalUdpUtil;
    /** The LAN scan may offer a newly found appliance on this screen. */
    public boolean canShowNewDevice;
    /** The soft-update prompt may be shown on this screen. */
    public boolean canShowSoftUpdate;

    private boolean mResumed;

    private static final String ACTION_COUPON = "com.branoro.ai.coupon";

    /** Sent by ModelAccountManager when the cloud no longer serves this app version: the screen in front forces the update. */
    private final BroadcastReceiver mForceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mResumed) {
                ForceUpdateUtil.getInstance().enableForceUpdate(ActivityMBase.this, mActivityList);
            }
        }
    };

    private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            if (ChannelPush.PUSH_INTENT_ACTION.equals(intent.getAction())) {
                DataPushObj push = new DataPushObj();
                push.status = data.getInt("statusCode");
                push.familyId = data.getString("familyId");
                push.deviceId = data.getString("deviceId");
                push.msg = data.getString("msg");
                push.pushId = data.getLong("pushId", -1L);
                push.data = data;
                catchPushMessage(push);
            } else if (ACTION_COUPON.equals(intent.getAction())) {
                // the coupon a newly bound device brings (ActivityBindDeviceSuccess), offered on the screen in front
                if (mResumed) {
                    startActivity(new Intent(ActivityMBase.this, ActivityGetCoupon.class).putExtra("token", data.getString("token")));
                }
            } else if (mResumed) {
                // a custom push while the app is in front: opened as its notification would be
                Intent open = new Intent(ActivityMBase.this, ActivityMain.class);
                open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                open.putExtras(data);
                startActivity(open);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityTime = System.currentTimeMillis();
        mGlobalUdpUtil = GlobalUdpUtil.getInstance();
        mActivityList.add(this);
        IntentFilter filter = new IntentFilter(ChannelPush.PUSH_INTENT_ACTION);
        filter.addAction(ChannelPush.PUSH_INTENT_CUSTOM_ACTION);
        filter.addAction(ACTION_COUPON);
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver, filter);
        registerReceiver(mForceUpdateReceiver, new IntentFilter("com.branoro.ai.b2b.fragments.forceUpdateplugin"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        ForceUpdateUtil.getInstance().SetContext(this, mActivityList);
        initData();
    }

    @Override
    protected void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
        unregisterReceiver(mForceUpdateReceiver);
        mActivityList.remove(this);
        UiUtils.dismissLoadingDialog(this);
        super.onDestroy();
    }

    /** Loads the screen's data; runs on every resume. */
    protected void initData() {
    }

    /** An SDK status push arrived. */
    public void catchPushMessage(DataPushObj push) {
    }

    public void showProgress(String msg) {
        UiUtils.showLoadingDialog(this, msg);
    }

    public void dimissDialog() {
        UiUtils.dismissLoadingDialog(this);
    }

    /** Closes the progress and tells the error. */
    public void showErrorMsg(int code, String msg) {
        showErrorMsg(code, msg, true);
    }

    /**
     * Tells the error: the app's text for the code, else the message given, else the general
     * network error with the code. dismissProgress: close the progress first.
     */
    public void showErrorMsg(int code, String msg, boolean dismissProgress) {
        if (dismissProgress) {
            dimissDialog();
        }
        Integer resId = HttpErrorCodeUtil.getInstance().getErrorMsg(code);
        if (resId != null) {
            showStringMsg(resId);
        } else if (!TextUtils.isEmpty(msg)) {
            showStringMsg(msg);
        } else {
            showStringMsg(getString(R.string.net_return_exception) + "(" + code + ")");
        }
    }

    public void showStringMsg(int resId) {
        MToast.show(this, resId);
    }

    public void showStringMsg(String msg) {
        MToast.show(this, msg);
    }

    /** The top bar of the screen's layout, null when it has none. */
    public CommonTopBar getCommonTopBar() {
        return findTopBar(findViewById(android.R.id.content));
    }

    private static CommonTopBar findTopBar(View view) {
        if (view instanceof CommonTopBar) {
            return (CommonTopBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CommonTopBar bar = findTopBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    public void startLoginActivity() {
        startActivityForResult(new Intent(this, ActivityLogin.class), USER_FOR_LOGIN);
    }

    /**
     * The message of a fridge service push; a repair (serviceId given) offers the repair button.
     * Seeing it marks the push read.
     */
    public void showBxDialog(String serviceId, String msg, final long pushId) {
        String repair = serviceId == null ? "" : getString(R.string.service_bx_cancel);
        UiUtils.showAlertTips(this, getString(R.string.dialog_waring), msg, repair, UpdateDialog.TYPE_ACTION_BX,
                new UpdateDialog.CardMoreDialogCallback() {
                    @Override
                    public void onDialogCallback(int eventType, boolean data) {
                    }
                });
        // -1: the push was not stored (the row ids are hash codes, so may be negative)
        if (pushId != -1L) {
            PushManager.setReaded(String.valueOf(pushId));
        }
    }
}
