/*
 * Shared base for the bind screens. Subclasses read mHomeId after super.onCreate and implement
 * handleBackPressed, which runs after the default back handling. The four goToBindFailed overloads
 * differ only in the extras they pass: an int code, an int code with a message, a BindErrorCode
 * with configType copied from the launching intent (-1 if absent), or a BindErrorCode with router
 * credentials, a QR code and configType fixed at 0.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.BindErrorCode;
import com.branoro.ai.b2b.models.ModelBindDeviceManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;

/**
 * Base for the binding screens. It reads homeId from the launching intent (else the selected home), and every failure route
 * stops the packet sending, passes homeId on, and finishes the current screen.
 */
public abstract class ActivityBindDeviceBase extends ActivityMBase {
    /**
     * Set once in onCreate. Subclasses pass it on in the intents for the next screen.
     */
    protected String mHomeId;
    private ModelBindDeviceManager mModelBindDeviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the entries (the devices tab's "+", the LAN watch) name no home: the bind goes to the selected one
        mHomeId = getIntent().hasExtra("homeId") ? getIntent().getStringExtra("homeId") : MainApplication.getSelectedHomeId();
        mModelBindDeviceManager = ModelBindDeviceManager.getInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handleBackPressed();
    }

    protected abstract void handleBackPressed();

    protected void goToBindFailed(Context context, int errorCode) {
        // Each failure route stops the packet sending before leaving, so it does not continue
        // behind the failure screen.
        mModelBindDeviceManager.stopMscPacket();
        Intent intent = new Intent(context, ActivityBindDeviceFailed.class);
        // Logged under the tag "ActivityMBase", not under the subclass name.
        HelperLog.loge("ActivityMBase",
                "goToBindFailed : " + intent.toString() + "  context= " + context.getClass().getSimpleName() + " errorCode=" + errorCode);
        intent.putExtra("errorCode", errorCode);
        intent.putExtra("homeId", mHomeId);
        startActivity(intent);
        finish();
    }

    protected void goToBindFailed(Context context, int errorCode, String errorMsg) {
        mModelBindDeviceManager.stopMscPacket();
        Intent intent = new Intent(context, ActivityBindDeviceFailed.class);
        HelperLog.e("ActivityMBase",
                "goToBindFailed : " + intent.toString() + "  context= " + context.getClass().getSimpleName());
        intent.putExtra("errorCode", errorCode);
        intent.putExtra("errorMsg", errorMsg);
        intent.putExtra("homeId", mHomeId);
        startActivity(intent);
        finish();
    }

    protected void goToBindFailed(final Context context, final BindErrorCode bindErrorCode) {
        mModelBindDeviceManager.stopMscPacket();
        Intent intent = new Intent(context, ActivityBindDeviceFailed.class);
        HelperLog.e("ActivityMBase",
                "goToBindFailed : " + intent.toString() + "  context= " + context.getClass().getSimpleName());
        // BindErrorCode goes into the intent as an object extra, and the failure screen reads it
        // under "bindErrorCode", not "errorCode".
        intent.putExtra("bindErrorCode", bindErrorCode);
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("configType", getIntent().getIntExtra("configType", -1));
        startActivity(intent);
        finish();
    }

    protected void goToBindFailed(final Context context, final BindErrorCode bindErrorCode, final String routerSSID, final String routerPassword, final String routerCapabilities, final String qrCode) {
        mModelBindDeviceManager.stopMscPacket();
        Intent intent = new Intent(context, ActivityBindDeviceFailed.class);
        HelperLog.loge("ActivityMBase",
                "goToBindFailed : " + intent.toString() + "  context= " + context.getClass().getSimpleName() + " errorCode=" + bindErrorCode);
        intent.putExtra("bindErrorCode", bindErrorCode);
        intent.putExtra("homeId", mHomeId);
        intent.putExtra("qrCode", qrCode);
        // configType is fixed at 0 here, whatever the launching intent carried.
        intent.putExtra("configType", 0);
        intent.putExtra("routerSSID", routerSSID);
        intent.putExtra("routerPassword", routerPassword);
        intent.putExtra("routerCapabilities", routerCapabilities);
        startActivity(intent);
        finish();
    }

}
