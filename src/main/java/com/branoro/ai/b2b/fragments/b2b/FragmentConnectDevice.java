/*
 * Runs device network setup. It broadcasts the Wi-Fi password through ElianManager, scans the
 * local network through the SDK device manager for a device of the requested type, binds the first
 * match by its serial number, and then opens the success screen. A progress animation acts as the
 * time limit: when it ends, the shared status field decides the outcome, so a run whose bind has
 * not completed by then is treated as failed. status starts as fail and becomes success only in
 * the bind callback. It becomes cancel on a user cancel or on view teardown, which makes late scan
 * results be ignored. The bottom button's label switches it between cancelling and retrying.
 */
package com.branoro.ai.b2b.fragments.b2b;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mediatek.elian.ElianManager;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.fragments.base.FragmentMBase;
import com.branoro.ai.b2b.fragments.card.MangerFrgamentActivity;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MToast;
import com.branoro.ai.b2b.utilitys.StringUtil;
import com.branoro.ai.b2b.views.AutoLinkTextView;
import com.branoro.ai.b2b.views.CircleWaveView;
import com.branoro.ai.b2b.views.HoloCircularProgressBar;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.device.MSmartDeviceManager;

import java.util.List;
import java.util.Map;

/**
 * 联网配置界面
 */
public class FragmentConnectDevice extends FragmentMBase implements View.OnClickListener {
    private static final String TAG = "FragmentConnectDevice";
    /**
     * These are the outcome codes stored in status. toEndFunction acts on success and fail, while
     * cancel makes both it and the scan callback do nothing.
     */
    private static final int TYPE_LOADING_SUCCESS = 1;
    private static final int TYPE_LOADING_FAIL = 2;
    private static final int TYPE_LOADING_CANCEL = 3;
    /**
     * This is 200 * 1000 = 200000, passed to the progress bar's animate call as its last argument,
     * after the target progress.
     */
    private static final int CONNECTING_TIME = 200 * 1000;
    private CircleWaveView mCircleWaveView;
    private AutoLinkTextView mAutoLinkTextView;
    private MSmartDeviceManager mSmartDeviceManager;
    private String mSsId;
    private String mPassword;
    private String mDeviceType;
    /**
     * status starts as fail, so if the animation ends before any bind callback sets success, the
     * run ends as failed.
     */
    private int status = TYPE_LOADING_FAIL;
    private HoloCircularProgressBar mCircularProgressBar;
    private ElianManager mElianManager = null;

    /**
     * The values go into plain fields, not fragment arguments. setValue must run before
     * onActivityCreated, which reads them to start the run.
     */
    public static FragmentConnectDevice newInstance(String TYPE, String ssId, String passWord) {
        FragmentConnectDevice f = new FragmentConnectDevice();
        f.setValue(TYPE, ssId, passWord);
        return f;
    }

    public void setValue(String TYPE, String ssId, String passWord) {
        mDeviceType = TYPE;
        mSsId = ssId;
        mPassword = passWord;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSmartDeviceManager = MSmartSDK.getInstance().getDeviceManager();
        // This instance is created once per fragment, and every start and stop below reuses it.
        mElianManager = new ElianManager(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mCircularProgressBar is already set here because onViewCreated runs before
        // onActivityCreated.
        mCircularProgressBar.setTextVisible(true);
        mCircularProgressBar.setMarkerEnabled(false);
        mCircularProgressBar.setThumbEnabled(false);
        mCircularProgressBar.setProgressColor(getResources().getColor(R.color.menu_item_tip1_color));
        mCircularProgressBar.setProgressBackgroundColor(getResources().getColor(R.color.family_item_select_color));
        // A null password becomes empty so ElianManager always gets a string. mSsId is only
        // checked and logged and is never passed on.
        mPassword = StringUtil.isNullOrEmpty(mPassword) ? "" : mPassword;
        HelperLog.i(TAG, "mSsId " + mSsId + " mDeviceType " + mDeviceType);
        // With no SSID or no device type the screen stays idle: no broadcast, scan or animation is
        // started.
        if (StringUtil.isNullOrEmpty(mSsId) || StringUtil.isNullOrEmpty(mDeviceType))
            return;
        toElianConnectDviece();
        startLoading();
    }

    private void startLoading() {
        // The scan starts from onAnimationStart, so scanning and the time limit begin together.
        // onAnimationEnd then settles the run from whatever status holds at that moment.
        mCircularProgressBar.animate(mCircularProgressBar, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {//进度开始
                HelperLog.i(TAG, "startAnimation, current step = " + "");
                getDeviceInfo();//2.获取设备信息
            }

            @Override
            public void onAnimationEnd(Animator animation) {//进度条动画结束触发
                HelperLog.i(TAG, "onAnimationEnd key----------------- " + status);
                toEndFunction();//继续执行下列后续步骤
            }

            @Override
            public void onAnimationCancel(Animator animation) {//动画取消
                HelperLog.i(TAG, "onAnimationCancel key----------------- ");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {//动画重复运动
                HelperLog.i(TAG, "onAnimationRepeat key----------------- ");
            }
        }, new float[]{0.4f, 1}[1], CONNECTING_TIME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_bind_device_configure, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCircularProgressBar = (HoloCircularProgressBar) view.findViewById(R.id.circular_progress_bar);
        mAutoLinkTextView = (AutoLinkTextView) view.findViewById(R.id.cancel_button);
        mCircleWaveView = (CircleWaveView) view.findViewById(R.id.circle_wave);
        mCircleWaveView.start();
        mAutoLinkTextView.setOnClickListener(this);
    }

    private void toElianConnectDviece() {
        // This is called at the first start and on each retry. The password is set between
        // initialising the Wi-Fi info and starting the broadcast, and each call uses the current
        // mPassword.
        mElianManager.initWifiInfo();
        mElianManager.setPassword(mPassword);
        mElianManager.startElian();
    }

    private void toEndFunction() {
        // Cancel has no case here, so a cancelled run ends its animation without opening a screen
        // or showing a toast.
        switch (status) {
            case TYPE_LOADING_SUCCESS:
                onBindSuccess();
                break;
            case TYPE_LOADING_FAIL:
                onBindFail();
                break;
        }
    }

    private void getDeviceInfo() {
        mSmartDeviceManager.startScanDeviceInWifi(new MSmartListListener() {
            @Override
            public void onComplete(List<Map<String, Object>> result) {
                HelperLog.i(TAG, "result key———————————— " + result.size());
                // Results that arrive after a cancel are dropped.
                if (status == TYPE_LOADING_CANCEL) return;
                // Only the first entry whose type matches is used: the scan is stopped, that
                // device is bound, and the loop breaks. With no match nothing happens here, and
                // the animation end decides the outcome.
                for (final Map<String, Object> map : result) {
                    HelperLog.d(TAG, "logout key———————————— " + map.get("deviceType").toString());
                    // Each entry must hold deviceType, deviceID, SN and deviceName. A missing key
                    // throws on toString.
                    // The SDK writes the type in upper case ("0xAC"), the QR code's type is lower-cased.
                    if (!map.get("deviceType").toString().equalsIgnoreCase(mDeviceType)) continue;
                    HelperLog.d(TAG, "logout stopScanDeviceInWifi———————————— " +
                            map.get("deviceID").toString() + " sn " + map.get("SN").toString() + " device_name " + map.get("deviceName").toString());
                    mSmartDeviceManager.stopScanDeviceInWifi();
                    //2.绑定设备
                    bindDeviceByDeviceId(map.get("deviceID").toString(), map.get("SN").toString(), map.get("deviceName").toString(),
                            mDeviceType, (short) 0);
                    break;
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.i(TAG, "startScanDeviceInWifi key———————————— " + errorCode + "  errorMsg " + errorMsg);
                // A scan error fails the run at once, without waiting for the animation to end.
                onBindFail();
            }
        });


    }

    /**
     * 通过SN绑定设备
     **/
    private void bindDeviceByDeviceId(final String deviceId, final String devSN,
                                      final String devName, final String devType,
                                      final short devSubType) {
        // The bind uses the serial number, name, type and subtype. deviceId is only carried
        // through to the broadcast.
        mSmartDeviceManager.bindUserDeviceBySn(devSN, devName, devType, devSubType, new MSmartListener() {
            @Override
            public void onComplete() {
                // Setting success and full progress here means a later animation end also routes
                // to onBindSuccess.
                status = TYPE_LOADING_SUCCESS;
                mCircularProgressBar.setProgress(1);
                mElianManager.stopElian();
                // This path opens the success screen at once, through sendAddBroadcastToMain,
                // rather than waiting for the animation.
                sendAddBroadcastToMain(deviceId, devName, devType);//发送广播到主界面
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.i(TAG, "bindDeviceByDeviceId key———————————— " + errorCode + "  errorMsg " + errorMsg);
                onBindFail();
            }
        });
    }

    private void sendAddBroadcastToMain(String deviceID, String devName, String devType) {
        final String homeId = "";
        HelperLog.i(TAG, "发送广播到主界面, mBroadcastDevice: ");
        // Once the fragment is detached, nothing is counted or sent.
        if (isAdded()) {
            // Each successful bind adds one device and one home to the shared counts before the
            // broadcast goes out.
            AppDataSize.getInstanse().addDeviceSize(1);
            AppDataSize.getInstanse().addHomeSize(1);
            final Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
            // The broadcast carries type 16 with the bound device's type, ID and name, and home_id
            // is always the empty string here.
            intent.putExtra("type", 16);
            intent.putExtra("deviceType", devType);
            intent.putExtra("deviceID", deviceID);
            intent.putExtra("deviceName", devName);
            intent.putExtra("home_id", homeId);
            getActivity().sendBroadcast(intent);
            onBindSuccess();
        }
    }

    private void onBindFail() {
        // status is set even when the fragment is detached, so a later animation end still reads
        // fail.
        status = TYPE_LOADING_FAIL;
        if (isAdded()) {
            MToast.show(getActivity(), getActivity().getResources().getString(R.string.auto_wifi_add_device_failed));
            // Progress goes back to 0, the scan and the broadcast are stopped, and the label
            // becomes repeat_connect so the next click retries.
            mCircularProgressBar.setProgress(0);
            mSmartDeviceManager.stopScanDeviceInWifi();
            mAutoLinkTextView.setText(getString(R.string.repeat_connect));
            mCircularProgressBar.stopAnimation();
            mCircularProgressBar.clearAnimation();
            mCircularProgressBar.cancelLongPress();
            mElianManager.stopElian();
        }
    }

    private void onBindSuccess() {
        // When the host is not already finishing, this starts the success screen and then finishes
        // the host, so the setup screen is closed behind it.
        if (!getActivity().isFinishing()) {
            startActivity(MangerFrgamentActivity.actionToBindSuccessFragment(getActivity()));
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The label doubles as the state. repeat_connect means no run is active, so a click
        // retries; any other label means a run is in progress, so a click cancels it.
        AutoLinkTextView tv = (AutoLinkTextView) v;
        if (StringUtil.equals(tv.getText().toString(), getString(R.string.repeat_connect))) {
            // status is reset to fail so that a retry which never binds ends as failed when its
            // animation ends.
            status = TYPE_LOADING_FAIL;
            tv.setText(getString(R.string.can));// 改为取消
            toElianConnectDviece();//1.联网向导配置
            startLoading();//执行动画
        } else {
            // Cancel makes toEndFunction and the scan callback ignore this run from now on.
            status = TYPE_LOADING_CANCEL;
            mSmartDeviceManager.stopScanDeviceInWifi();//进行中关闭配置
            mAutoLinkTextView.setText(getString(R.string.repeat_connect));//恢复先前文字
            mCircularProgressBar.stopAnimation();
            mCircularProgressBar.cancelProgress();
            mElianManager.stopElian();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the run, the scan and the broadcast, and the progress animation when the view goes away.
        status = TYPE_LOADING_CANCEL;
        // With status now cancel, any scan result or animation end that still arrives does
        // nothing.
        mSmartDeviceManager.stopScanDeviceInWifi();
        mElianManager.stopElian();
        if (mCircularProgressBar != null) {
            HelperLog.logi(TAG, "stop animation");
            mCircularProgressBar.stopAnimation();
            mCircularProgressBar.cancelProgress();
        }
    }
}
