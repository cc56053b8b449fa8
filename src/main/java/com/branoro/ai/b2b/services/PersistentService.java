/*
 * Long-running service that sets up the device SDK and watches phone call state. start() calls
 * startService. onCreate registers a call-state listener, initializes the SDK with app
 * credentials, then brings up Wi-Fi connectivity, a broadcast scan and the SDK's manager proxies,
 * in that order. When the phone rings, the listener joins the incoming number with this phone's
 * own number and passes the result to sendPhoneNumber. That method loads the logged-in user's
 * devices from the local database on a worker thread, then checks each device's type against
 * deviceTypeList on the main thread. Idle and off-hook states clear the device card map, and
 * onDestroy unregisters the listener.
 */
package com.branoro.ai.b2b.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.branoro.ai.b2b.utilitys.MiscUtils;
import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.proxy.MSmartCouponManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartDeviceManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartPluginManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartServerManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersistentService extends Service {
    private static final String TAG = "PersistentService";

    /**
     * The field holds the same singleton that onCreate initializes; initSDK gets every manager
     * from it after that initialization.
     */
    private MSmartSDK mSDK = MSmartSDK.getInstance();
    /**
     * Created lazily by getDeviceCardMap, so insertMap, removeMap and clearMap never work on a
     * null map.
     */
    private Map<String, Object> mDeviceCardMap = null;
    private MyPhoneStateListener mPhoneStateListener = null;
    /**
     * Device types are matched as exact, case-sensitive strings against the "deviceType" value
     * read in onPostExecute.
     */
    List<String> deviceTypeList = new ArrayList<String>(Arrays.asList("0xE2", "0xE3","0xCD"));

    /**
     * If the service is already running, startService delivers another onStartCommand and does not
     * create a second instance, so onCreate's setup runs only once per process lifetime of the
     * service.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PersistentService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onCreate() {

        Log.d(TAG, "Service onCreate");

        // The listener is registered before the SDK starts, so call-state callbacks can arrive
        // while initSDK is still running; onDestroy removes it with LISTEN_NONE.
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new MyPhoneStateListener();
        telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // The SDK must be initialized with its app credentials before initSDK asks it for
        // managers.
        MSmartSDK.getInstance().initSDKWithAppID(
                getApplicationContext(),
                "YOUR_APP_ID",
                "YOUR_APP_KEY",
                "23");

        initSDK();

    }

    private void initSDK() {

        // A Wi-Fi connectivity manager is created only when none exists, so an existing one is
        // kept.
        if (WifiConnectivityManager.getInstance() == null) {
            WifiConnectivityManager.create(this);
        }

        BroadcastManager.getInstance().startScan();

        // Each manager getter's result is cast to its proxy class to call initialize or create.
        MSmartDeviceManagerProxy deviceManager = (MSmartDeviceManagerProxy) mSDK.getDeviceManager();
        deviceManager.initialize();

        MSmartTransportManagerProxy transportManager = (MSmartTransportManagerProxy) mSDK.getTransportManager();
        transportManager.create();

        MSmartFamilyManagerProxy familyManager = (MSmartFamilyManagerProxy) mSDK.getFamilyManager();
        familyManager.initialize();

        MSmartPluginManagerProxy pluginManager = (MSmartPluginManagerProxy) mSDK.getPluginManager();
        pluginManager.initialize();

        MSmartServerManagerProxy serverManager = (MSmartServerManagerProxy) mSDK.getServerManager();
        serverManager.initialize();

        MSmartCouponManagerProxy couponManager = (MSmartCouponManagerProxy) mSDK.getCouponManager();
        couponManager.initialize();

        LogUtils.d(TAG, "initSDK success");

    }

    /**
     * Every map helper goes through this getter, so the map exists once any of them is called.
     */
    private Map<String, Object> getDeviceCardMap() {
        if (mDeviceCardMap == null) {
            mDeviceCardMap = new HashMap<String, Object>();
        }
        return mDeviceCardMap;
    }

    private void insertMap(String deviceId, Object value) {
        getDeviceCardMap().put(deviceId, value);
    }

    private void removeMap(String deviceId) {
        getDeviceCardMap().remove(deviceId);
    }

    private void clearMap() {
        getDeviceCardMap().clear();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service onDestroy");
        if (mPhoneStateListener != null) {
            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
        }
    }

    /**
     * the core call back method to monitor phone call state
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        /**
         * Keeps the number from the latest ringing event; each new ring overwrites it.
         */
        String phoneNumber;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(TAG, "CALL_STATE_IDLE");
                    // Once a call ends or is answered, the device card map is emptied.
                    clearMap();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(TAG, "CALL_STATE_OFFHOOK");
                    clearMap();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(TAG, "hashCode:" + this.hashCode());
                    this.phoneNumber = incomingNumber;

                    // The two numbers are joined as strings, so an incoming "123" and an own
                    // number "456" become "123456".
                    sendPhoneNumber(phoneNumber + MiscUtils.getPhoneNum(PersistentService.this));
                    break;
                default:
                    break;
            }

            // The base class is called after the switch, so this handling runs before the default
            // behavior.
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * If no user id is stored, DataUser.INVALID_USER_ID is returned, and the device query runs
     * with that id.
     */
    private Long getLoginUserId() {
        long UserId = (Long) SharedPreferencesUtils.getParam(
                getApplicationContext(), Const.SP_KEY_USER_ID, DataUser.INVALID_USER_ID);
        Log.d(TAG, "UserId:" + UserId);
        return UserId;
    }

    private void sendPhoneNumber(final String cellString) {
        Log.d(TAG, "cellString:" + cellString);
        // doInBackground runs the database query on a worker thread. onPostExecute gets the list
        // back on the main thread.
        new AsyncTask<Void, Void, List<Map<String, Object>>>() {
            @Override
            protected List<Map<String, Object>> doInBackground(Void... voids) {
                List<Map<String, Object>> result = new ArrayList<>();
                List<DataDevice> deviceList = DBManager.getInstance().getDeviceDB().
                        queryAllDevicesByUserId(getLoginUserId());
                for (DataDevice device : deviceList) {
                    // Each DataDevice is turned into a map, and onPostExecute reads the "deviceID"
                    // and "deviceType" keys from it.
                    result.add(Util.convertDataFamilyDeviceToMap(device, true));
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<Map<String, Object>> list) {

                // A null or empty device list skips all processing.
                if(list!=null && list.size()>0){
                    for (Map<String, Object> map : list) {
                        String deviceId = null;
                        String deviceType = null;

                        for (String key : map.keySet()) {
                            // If a key is missing from the map, the cast value is null; a null
                            // deviceType is never found in deviceTypeList.
                            deviceId = (String) map.get("deviceID");
                            deviceType = (String) map.get("deviceType");
                        }

                        Log.d(TAG, "deviceId:" + deviceId);

                        // indexOf returns -1 when the type is absent, so this branch is taken only
                        // for the three listed type codes.
                        if (deviceTypeList.indexOf(deviceType) > -1) {

                        }
                    }
                }


            }
        }.execute();
    }

}
