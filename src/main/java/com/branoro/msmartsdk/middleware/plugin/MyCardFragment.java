/*
 * Hosts a local HTML device card or control panel in a WebView and bridges that page to the native
 * SDK. The page calls callFunction with URL-encoded bridge paths. Each path is matched by keyword
 * and then forwarded to the plugin listener, answered from the local device record, sent to the
 * device through the transport manager, or posted to the app server or the B2B manager. Every
 * answer returns through callData, which turns an event code into a
 * "javascript:mdSmartios.bridge..." URL loaded into the WebView. Device commands still awaiting an
 * answer are kept in mCommandIds with a ten-second timer, and a reply or a timeout removes them.
 * The expected order is newInstance/setValue, then onCreateView, then onActivityCreated (device
 * record, page load, listener registration), and finally onDestroyView, which undoes all of it.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataDevices;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.FileUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartTransportDataListener;
import com.branoro.msmartsdk.openapi.plugin.MSmartB2bManager;
import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;
import com.branoro.msmartsdk.openapi.transport.MSmartTransportManager;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CardWebView.CallBackInterface so that the WebView, once given this object through
 * setCallBackInterface in onActivityCreated, routes page bridge calls into callFunction and
 * page-load completion into callPageFinish.
 */
public class MyCardFragment extends Fragment implements CardWebView.CallBackInterface {

    public  final static String DEVICE_ID = "device_id";
    /**
     * Delay in milliseconds before a device command id still listed in mCommandIds gets a
     * TO_TIMEOUT callback; setToTimer posts it to timeHandler.
     */
    public  final static int TIMEOUT = 10000;
    public  final static int TYPE_CARD = 1; //是否是card 还是面板
    private static final String TAG = "MyCardFragment";



    /**
     * Event codes understood by callData. Each code with a case selects one bridge function to run
     * in the page; a code with no case falls through to the default branch and does nothing.
     */
    public  final static int CALL_BACK_FUNCTION = 1;
    public  final static int CALL_RECEIVE = 2;
    public  final static int CALL_OBJVALUE = 3;
    public  final static int TO_CONTROLPANEL = 4;

    public  final static int TO_GOBACK = 5;
    public  final static int TO_TIMEOUT= 6;
    public  final static int TO_OTHERPLUGIN = 7;
    public  final static int TO_SENDDATE =8;
    public  final static int TO_REFRESH =9;
    public  final static int TO_DEVICESN =10;
    public  final static int TO_DEVICETY =11;
    public  final static int TO_CONFIGINFO =12;
    public  final static int TO_CARDTITLE =13;
    public  final static int TO_APPLICATIONID =14;
    public  final static int TO_USER_APPLIANCE_LIST =15;

    public  final static int TO_RECIEVE_APNS =16;
    public  final static int TO_WEB_CACHE_DATA = 17;
    public  final static int TO_WEB_B2B = 18;
    /**
     * Codes 95 to 99 sit apart from the 1 to 18 range. onSendDataPluginVie maps wristband,
     * firmware and back-navigation results onto them, and callData sends each to its own bridge
     * function.
     */
    public final static int TO_MI_UPGRADE_PROGRESS = 95;
    public final static int TO_FIRMWARE_UPDATE = 96;
    public final static int TO_ANDROID_GOBACK = 97;
    public final static int TO_XIAOMI_WRISTBAND_LOGIN = 98;
    public final static int TO_XIAOMI_WRISTBAND_SCAN = 99;

    private CardWebView mWebView;
    /**
     * The fragment that owns the bridge. newInstance sets it to the new instance itself, and the
     * transport listener uses it to check pending ids and to call back into the page.
     */
    private MyCardFragment mFragment;
    /**
     * Touched only by its getter and setter in the code shown.
     */
    private String mCurDviceId= "";
    private ProgressDialog    mProgressDlg;


    private String mDeviceId;
    private int mWebBg;
    private String mPath;
    private boolean misCard;
    /**
     * Id of the last startCmdProcess command. showWebView seeds it with a random value from 500 to
     * 599, and each page command overwrites it with the page's own cammandId.
     */
    private int mCommandId;
    /**
     * Decimal strings of device command ids still waiting for a reply or a timeout. The list is
     * created in showWebView, so setToTimer depends on a page having been loaded first. Being a
     * List, it allows duplicate ids.
     */
    private List<String> mCommandIds;
    /**
     * mType is the default server type for requestDataTransmit. It also gates the progress dialog:
     * a value of "0xE2" or null suppresses it.
     */
    private String mType,mFileName;
    private Context mContext;
    private boolean isFirstCheckStatus;

    private TransportUtil mTransportUtil;
    private DeviceAPI mDeviceAPI;
    /**
     * Command id string from the latest requestDataTransmit call; it is parsed to an Integer when
     * the PostBean is created.
     */
    private String mJsCommandId;
    private MSmartJumpOtherPluginListener mListener;
    private MSmartTransportManager transportManager;

    private MSmartTransportDataListener mTransportDataListener;
    private CardFragmentEventCallback mCallback;
    /**
     * Obtained in onActivityCreated; every B2B and music branch of callFunction calls through it.
     */
    private MSmartB2bManager b2bManager;

    /**
     * Builds a fresh fragment, passes that fragment as its own mFragment, and registers it in
     * TransportUtil under the device id and the card flag. The receiver instance is used only to
     * reach this method.
     */
    public MyCardFragment newInstance(String deviceId, String path, String filename, int webBg, boolean iscard, String type, MSmartJumpOtherPluginListener listener){
        MyCardFragment cardFragment = new MyCardFragment();

        cardFragment.setValue(cardFragment,deviceId,path,filename,webBg,iscard,type,listener);
        TransportUtil.insertMap(deviceId,cardFragment,iscard);
        return cardFragment;
    }

    /**
     * Stores the configuration that onCreateView and onActivityCreated read (device id, page
     * folder and file, background colour, card flag, server type, listener). It must therefore run
     * before the fragment is attached.
     */
    public void setValue(MyCardFragment fragment, String deviceId, String path, String filename, int webBg, boolean iscard, String type, MSmartJumpOtherPluginListener listener)
    {
        this.mFragment = fragment;
        this.mDeviceId = deviceId;
        this.mPath = path;
        this.mFileName = filename;
        this.mWebBg = webBg;
        this.misCard = iscard;
        this.mType = type;
        this.mListener = listener;
    }

    /**
     * The callback receives the WebView in onCreateView, so it has to be set before the view is
     * created to see it.
     */
    public void setEventCallback(CardFragmentEventCallback callback){
        this.mCallback = callback;
    }

    /**
     * this time activity's onCreate() has completed, fragment's
     * onCreateView() will be called, and add view to Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is built on every view creation. onDestroyView destroys the previous one
        // and sets the field to null.
        mWebView = new CardWebView(getActivity());
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        // Registers again on each view creation, matching the removeMap call in onDestroyView, so
        // a recreated view is registered once more.
        TransportUtil.insertMap(mDeviceId,mFragment,misCard);
        if (mCallback != null){
            mCallback.onViewCreated(mWebView);
        }
        return mWebView;
    }

    /**
     * fragment's onCreateView() has completed, so show url in fragment
     * here.
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is kept for the life of the activity, though nothing shown here reads it.
        mContext = getActivity();

        LogUtils.i(TAG,  "onActivityCreated!!!");

        // The device record and mDeviceAPI are created only while mdataDevice is still null. A
        // later onActivityCreated on the same instance reuses the record already loaded.
        if(mdataDevice == null)
        {
            mDeviceAPI = new DeviceAPI();
            // The family build looks the device up with queryDeviceByDeviceId; any other build
            // uses queryDeviceByDeviceIdBySingle.
            if(BuildConfig.isFamilyType){
                mdataDevice = DBManager.getInstance().getDeviceDB().queryDeviceByDeviceId(mDeviceId);
            }
            else{
                mdataDevice = DBManager.getInstance().getDeviceDB().queryDeviceByDeviceIdBySingle(mDeviceId);
            }

            // With no record, getDeviceSn, getDeviceName and getSubType return "" and
            // onUpdateTitle calls updateTitle() with no argument.
            if(mdataDevice == null)
            {
                LogUtils.e("query device by id:"+mDeviceId+" return null!-----------------------------------------");
            }
        }

        // The callback is installed before showWebView starts the page load, so bridge calls the
        // page makes while loading reach callFunction.
        mWebView.setCallBackInterface(this);

        //设置背景颜色
        if(mWebBg!= -1)
            mWebView.setBackgroundColor(mWebBg);

        //显示webView
        LogUtils.i(TAG, "onActivityCreated!!!  " + "mPath  " + mPath + "  mType " + mType);
        // showWebView also resets command tracking before the page loads.
        showWebView(mPath,mFileName);

        mTransportUtil = new TransportUtil();

        // Fetched here and again inside initTransportManager; both read the same SDK accessor.
        transportManager = MSmartSDK.getInstance().getTransportManager();
        b2bManager = MSmartSDK.getInstance().getB2bManager();
        // The listener registered here is removed in onDestroyView.
        initTransportManager(getActivity(),mListener);
    }

    private void showWebView(final String path, final String filename)
    {
        isFirstCheckStatus = true;
        // Clearing the existing list, rather than replacing it, keeps the same list object that
        // the timer and the transport listener read.
        if(mCommandIds != null)
            mCommandIds.clear();
        else
            mCommandIds = new ArrayList<String>();
        // nextInt(100) yields 0 to 99, so the seed id lies between 500 and 599.
        mCommandId = new Random().nextInt(100)+500;
        LogUtils.i(TAG, "file://"+path+ File.separator+filename);
        mWebView.loadUrl("file://"+path+ File.separator+filename);
    }

    private DataDevice mdataDevice;


    /**
     * Wraps the serial number in single quotes so it can be spliced in as a JavaScript string
     * literal. SN ABC gives 'ABC', which is used both in setSnValue('ABC') and in the rewritten
     * showYB200Video path. It returns "" when no device record exists.
     */
    public String getDeviceSn() {
        String str = "";
        if(mdataDevice != null)
        {
            LogUtils.i("'"+mdataDevice.getSN()+"'");
            str = "'"+mdataDevice.getSN()+ "'";
        }
        else
        {
            LogUtils.i("m data device is null ( \u2299\uff40o\uff40\u2299 )\u54c7");
        }
        return str;
    }

    public String getDeviceName() {
        String str = "";
        if(mdataDevice != null)
        {
            str = JSONObject.quote(mdataDevice.getName()).replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\u0025");
        }
        return str;
    }

    public String getSubType() {
        String str = "";
        if(mdataDevice != null)
        {
            // Casts the stored subtype to int and formats it in decimal, with no quotes, so
            // setcurrentApplianceSubtype receives a number literal.
            str = ""+ (int) mdataDevice.getSubType();
        }
        return str;
    }

    /**
     * Changes only mDeviceId. The TransportUtil entry and the device record loaded for the old id
     * stay as they were.
     */
    public void updateDeviceId(String DeviceId) {
        this.mDeviceId =DeviceId;
    }

    public String getmCurDviceId() {
        return mCurDviceId;
    }

    public void setmCurDviceId(String mCurDviceId) {
        this.mCurDviceId = mCurDviceId;
    }


    /**
     * The string goes straight to loadUrl, so the caller must include the "javascript:" prefix.
     * The method can only be used while the view exists, because mWebView is null after
     * onDestroyView.
     */
    public void postJSToWebview(String js)
    {
        mWebView.loadUrl(js);
    }

    public void onRefresh()
    {
        // Goes through callData, so the reload is skipped once the WebView is gone.
        callData(TO_REFRESH,"refresh",0);
    }
    public void onUpdateTitle()
    {
        // Here the name is passed as a JS expression rather than inside a single-quoted string, so
        // only quote() and the % escape are applied, with no backslash or apostrophe escaping.
        mWebView.loadUrl("javascript:window.updateTitle("+(mdataDevice != null ? JSONObject.quote(mdataDevice.getName()).replace("%", "\\u0025") : "")+")");
    }

    // 接收小米手环的数据
    public void onSendDataPluginVie(String deviceId, String deviceType, String strType)
    {
        if ("MiScan".equals(deviceType)) {
            callData(TO_XIAOMI_WRISTBAND_SCAN, strType, 0);
        } else if ("MiLogin".equals(deviceType)) {
            callData(TO_XIAOMI_WRISTBAND_LOGIN, strType, 0);
        } else if ("goBackWeb".equals(deviceType)) {
            callData(TO_ANDROID_GOBACK, deviceType, 0);
        } else if ("FirmwareUpdate".equals(deviceType)) {
            callData(TO_FIRMWARE_UPDATE, strType, 0);
        } else if ("MiUpgradeProgress".equals(deviceType)) {
            callData(TO_MI_UPGRADE_PROGRESS, strType, 0);
        }
    }

    /**
     * Does nothing when mWebView is null, that is before onCreateView or after onDestroyView, so
     * late asynchronous answers are dropped. msgbody is spliced into the script without escaping,
     * so callers must make it safe for its position. The meaning of commandId depends on the
     * event.
     */
    public void callData(int event,String msgbody,int commandId)
    {
        if(mWebView == null)
        {
            return;
        }

        switch (event) {
            case CALL_BACK_FUNCTION:

            {
                LogUtils.i(TAG, "call_back_functionmCommandId:"+"javascript:mdSmartios.bridge.callbackFunction("+commandId +
                        ",'{\"messageBody\":["+msgbody+"]}')");
                // The bridge command id 1 is sent to the page as 0. Only this case and TO_WEB_B2B
                // do that; TO_TIMEOUT passes the id unchanged.
                int id = commandId;
                if(commandId == 1)
                    id = 0;

                // Example: msgbody "170,12" with commandId 520 loads
                // javascript:mdSmartios.bridge.callbackFunction(520,'{"messageBody":[170,12]}'),
                // with the reply bytes as a decimal array.
                mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("+id +
                        ",'{\"messageBody\":["+msgbody+"]}')");
            }
            break;
            case CALL_RECEIVE:
                LogUtils.i(TAG, "call_receive:"+msgbody);
                // An empty body produces no script at all; the transport failure path sends ""
                // through this case.
                if(!TextUtils.isEmpty(msgbody))
                    mWebView.loadUrl("javascript:mdSmartios.bridge.recieveMessage('{\"messageBody\":["+msgbody+"]}')");

                break;
            case CALL_OBJVALUE:
                LogUtils.i(TAG, "CALL_OBJVALUE(),mCommandId:"+"javascript:mdSmartios.bridge.retObjcValue = "+commandId);
                // Assigns the id directly to a page variable, so the page can read which id its
                // startCmdProcess call was given.
                mWebView.loadUrl("javascript:mdSmartios.bridge.retObjcValue = "+commandId);
                break;

            case TO_CONTROLPANEL:
            {
                LogUtils.i(TAG, "to_controlpanel:"+msgbody);
                // Reads the controlPanel: entry of the properties in mPath and loads that file in
                // place of the card. Through showWebView this also clears pending ids and reseeds
                // mCommandId.
                final String panel = FileUtil.ReadPropertiesFile(mPath,"controlPanel:");

                showWebView(mPath,panel);
            }
            break;

            case TO_GOBACK:
                LogUtils.i(TAG, "to_goback:"+msgbody);
                // Finishes the hosting activity first, then asks TransportUtil to refresh the
                // other fragment registered for this device. getActivity() is null once the
                // fragment is detached.
                getActivity().finish();
                TransportUtil.refreshFragment(mDeviceId);
                break;
            case TO_TIMEOUT:
                LogUtils.i(TAG, "to_timeout:"+"javascript:mdSmartios.bridge.callbackFunction("+commandId +
                        ",'{\"messageBody\":["+msgbody+"],\"errCode\":1,\"errMessage\":\"TimeOut\"}')");

                // All failures, whether device timeout, HTTP failure or B2B failure, reach the
                // page in this shape, with errCode 1 and errMessage "TimeOut".
                mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("+commandId +
                        ",'{\"messageBody\":["+msgbody+"],\"errCode\":1,\"errMessage\":\"TimeOut\"}')");
                //这里是网页的超时
                break;
            case TO_REFRESH:
                LogUtils.i(TAG, "TO_REFRESH");
                // Reload keeps the current URL and, unlike showWebView, leaves mCommandIds and
                // mCommandId untouched.
                mWebView.reload();
                break;
            case TO_DEVICESN:
                LogUtils.i(TAG, "javascript:mdSmartios.bridge.setSnValue("+msgbody+")");
                // msgbody comes from getDeviceSn and is already single-quoted, so it is inserted
                // without extra quotes.
                mWebView.loadUrl("javascript:mdSmartios.bridge.setSnValue("+msgbody+")");

                break;
            case TO_DEVICETY:
                LogUtils.i(TAG, "javascript:mdSmartios.bridge.setcurrentApplianceSubtype("+msgbody+")");
                mWebView.loadUrl("javascript:mdSmartios.bridge.setcurrentApplianceSubtype("+msgbody+")");
                break;
            case TO_CARDTITLE:
                LogUtils.i(TAG, "TO_CARDTITLE javascript:mdSmartios.bridge.setCardTitle('{\"messageBody\":"+msgbody+"}')");
                // msgbody from getDeviceName is a JSON string, so messageBody's value is a string,
                // not an array.
                mWebView.loadUrl("javascript:mdSmartios.bridge.setCardTitle('{\"messageBody\":"+msgbody+"}')");

                break;
            case TO_APPLICATIONID:
                LogUtils.i(TAG, "TO_APPLICATIONID javascript:mdSmartios.bridge.setApplicationIdValue('"+msgbody+"')");
                // The application id is quoted here, unlike the serial number, because mDeviceId
                // is passed raw.
                mWebView.loadUrl("javascript:mdSmartios.bridge.setApplicationIdValue('"+msgbody+"')");
                break;
            case TO_CONFIGINFO:
            {
                LogUtils.i(TAG, "TO_CONFIGINFO javascript:mdSmartios.bridge.setConfigInfo("+commandId+",'"+msgbody+"')");
                // The config text sits inside single quotes; callFunction escapes its apostrophes
                // before calling.
                mWebView.loadUrl("javascript:mdSmartios.bridge.setConfigInfo("+commandId+",'"+msgbody+"')");
            }
            break;
            case TO_RECIEVE_APNS:
            {
                LogUtils.i(TAG, "javascript:mdSmartios.bridge.recieveAPNS("+msgbody+")");
                // The push payload is inserted as a raw JS expression.
                mWebView.loadUrl("javascript:mdSmartios.bridge.recieveAPNS("+msgbody+")");
            }
            break;

            // Same as CALL_BACK_FUNCTION except that msgbody is not wrapped in an array. It is
            // used for JSON objects from the B2B manager and for getDeviceList.
            case TO_WEB_B2B:
            {
                LogUtils.i(TAG, "call_back_functionmCommandId:"+"javascript:mdSmartios.bridge.callbackFunction("+commandId +
                        ",'{\"messageBody\":"+msgbody+"}')");
                int id = commandId;
                if(commandId == 1)
                    id = 0;

                mWebView.loadUrl("javascript:mdSmartios.bridge.callbackFunction("+id +
                        ",'{\"messageBody\":"+msgbody+"}')");
            }
            break;
            case TO_ANDROID_GOBACK:
                LogUtils.i(TAG, "TO_ANDROID_GOBACK:"+msgbody);
                // The payload is only logged; the bridge call takes no argument.
                mWebView.loadUrl("javascript:mdSmartios.bridge.setAndroidGoBack()");
                break;
            case TO_FIRMWARE_UPDATE:
                LogUtils.i(TAG, "TO_FIRMWARE_UPDATE:"+msgbody);
                mWebView.loadUrl("javascript:mdSmartios.bridge.setFirmwareUpdateBack(" + msgbody + ")");
                break;
            case TO_MI_UPGRADE_PROGRESS:
                LogUtils.i(TAG, "TO_MI_UPGRADE_PROGRESS:"+msgbody);
                mWebView.loadUrl("javascript:mdSmartios.bridge.setMiUpgradeProgressBack(" + msgbody + ")");
                break;
            case TO_XIAOMI_WRISTBAND_LOGIN:
                LogUtils.i(TAG, "TO_XIAOMI_WRISTBAND_LOGIN " + "javascript:mdSmartios.bridge.setMiLoginBack("+ msgbody + ")");
                LogUtils.i(TAG, "TO_XIAOMI_WRISTBAND_LOGIN WebView" + mWebView.hashCode());
                mWebView.loadUrl("javascript:mdSmartios.bridge.setMiLoginBack(" + msgbody + ")");
                break;
            case TO_XIAOMI_WRISTBAND_SCAN:
                LogUtils.i(TAG, "TO_XIAOMI_WRISTBAND_SCAN " + "javascript:mdSmartios.bridge.setMiScanBack("+ msgbody + ")");
                LogUtils.i(TAG, "TO_XIAOMI_WRISTBAND_SCAN WebView" + mWebView.hashCode());
                mWebView.loadUrl("javascript:mdSmartios.bridge.setMiScanBack(" + msgbody + ")");
                break;
            // 551 delivers user info. msgbody is placed inside braces, so it must be a list of
            // JSON members without braces of its own.
            case 551:
                LogUtils.i(TAG, "javascript:mdSmartios.bridge.setUserInfo('{\"messageBody\":{"+msgbody+"}}')");
                mWebView.loadUrl("javascript:mdSmartios.bridge.setUserInfo('{\"messageBody\":{"+msgbody+"}}')");
                break;
            // 552 delivers the appliance list, with the same rule that msgbody must be bare JSON
            // members.
            case 552:
                LogUtils.i(TAG, "javascript:mdSmartios.bridge.setUserApplianceList('{\"messageBody\":{"+msgbody+"}}')");
                mWebView.loadUrl("javascript:mdSmartios.bridge.setUserApplianceList('{\"messageBody\":{"+msgbody+"}}')");
                break;
            case 554:
                // 554 delivers HTTP transmit results. The two-character text backslash-n is
                // stripped, and the data is wrapped with errorCode "0". For example, returnData
                // {"a":1} becomes {"result":{"returnData":{"a":1}},"errorCode":"0"}, passed to
                // setDataTransmit along with the id.
                String msgBody = "{\"result\":{\"returnData\":" + msgbody.replace("\\n", "") + "},\"errorCode\":\"0\"}";
                LogUtils.i(TAG, "javascript:mdSmartios.bridge.setDataTransmit("+commandId+",'{\"messageBody\":"+msgBody+"}')");
                mWebView.loadUrl("javascript:mdSmartios.bridge.setDataTransmit("+commandId+",'{\"messageBody\":"+msgBody+"}')");
                break;
            // Event codes without a case are ignored.
            default:
                break;
        }
    }



    /**
     * Interface to provide html page to call java to request data from app
     * server or send data to sdk
     *
     * @param callPath url-encoded bridge call sent by the page
     */
    @Override
    public synchronized void callFunction(String callPath) {

        // Synchronized, so bridge calls arriving together are handled one at a time. Branches are
        // tested in order by substring, and the first keyword found anywhere in the decoded path
        // wins. A new keyword that contains, or appears inside, an earlier one will never reach
        // its own branch.
        LogUtils.i(TAG, "callPath undecode:" + callPath);
        try {
            // The single-argument URLDecoder.decode also turns '+' into a space. On a malformed
            // escape the error is logged and the raw string is used.
            callPath = URLDecoder.decode(callPath);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "decode callPath failed : " + e.getMessage());
        }
        LogUtils.i(TAG, "callPath:" + callPath);
        // The text after the keyword has every '?' removed and is parsed as JSON for cammandId,
        // while the bytes come from the first [...] in the whole path. For example, a path
        // startCmdProcess?{"cammandId":521,...[170,35]...} gives id 521 and bytes from "170,35".
        // The id is queued with its timer before sending, so it is already pending when a reply is
        // checked.
        if(callPath.contains("iosbridge://startCmdProcess"))
        {
            String[] cmps = callPath.split("iosbridge://startCmdProcess");
            if(cmps.length>1)
            {
                String str = cmps[1];
                try {
                    JSONObject jobj = new JSONObject(str.replace("?", ""));
                    mCommandId = jobj.getInt("cammandId");
                    setToTimer(mCommandId);
                    switchTransparent(mDeviceId,
                            (short) mCommandId,
                            Util.decStringToBytes(callPath.substring(callPath.indexOf("[") + 1, callPath.indexOf("]")))
                    );
                    callData(CALL_OBJVALUE, "", mCommandId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(callPath.contains("iosbridge://showControlPanelPage"))
        {
            // The full decoded path is forwarded, so the listener sees any parameters after the
            // keyword.
            if(mListener != null)
                mListener.JumpOtherPlugin(callPath);
        }

        else if(callPath.contains("iosbridge://goBack"))
        {
            callData(TO_GOBACK,callPath,0);
        }
        else if(callPath.contains("iosbridge://jumpOtherPlugin"))
        {
            if(callPath.contains("showYB200Video")){
                callPath = "iosbridge://showYB200Video?{\"sn\":"+getDeviceSn()+	"}";

            }
            LogUtils.i(TAG, "jumpOtherPlugin = "+callPath);
            if(mListener != null)
                mListener.JumpOtherPlugin(callPath);
        }
        else if(callPath.contains("getCurrentDevSN"))
        {
            callData(TO_DEVICESN,getDeviceSn(),0);
        }
        else if(callPath.contains("getCurrentApplianceID"))
        {
            LogUtils.i(TAG, "----------getCurrentApplianceID = " + mDeviceId);
            // The raw device id is sent; TO_APPLICATIONID adds the quotes.
            callData(TO_APPLICATIONID,mDeviceId,0);

        }
        else if(callPath.contains("UMengshare"))
        {
            // Only the keyword is forwarded, without any parameters from the page.
            if(mListener != null)
                mListener.JumpOtherPlugin("UMengshare");
        }
        else if(callPath.contains("getCurrentApplianceSubtype"))
        {
            callData(TO_DEVICETY,getSubType(),0);
        }
        else if(callPath.contains("getCardTitle"))
        {
            callData(TO_CARDTITLE,getDeviceName(),0);
        }
        else if(callPath.contains("getUserInfo"))
        {
            LogUtils.i(TAG, "========GetUserInfo");
            callData(551,PluginUtil.getUserDB(),0);
        }
        else if(callPath.contains("getUserApplianceList"))
        {
            LogUtils.i(TAG, "----------getUserApplianceList = " + PluginUtil.queryAllDeviceNew());
            callData(552,PluginUtil.queryAllDeviceNew(),0);
        }
        else if(callPath.contains("showAlert"))
        {
            if(mListener != null)
                mListener.JumpOtherPlugin(callPath);
        }

        else if(callPath.contains("getDeviceList"))
        {
            // Only cammandId is taken from the payload. The answer arrives later from
            // getDeviceList's callback as TO_WEB_B2B.
            String[] cmps = callPath.split("getDeviceList");
            if(cmps.length>1)
            {
                String str = cmps[1];
                try {
                    JSONObject jobj = new JSONObject(str.replace("?",""));
                    int commandId = jobj.getInt("cammandId");
                    getDeviceList(commandId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(callPath.contains("getConfigInfo"))
        {
            String[] cmps = callPath.split("getConfigInfo");

            if(cmps.length>1)
            {
                String str = cmps[1];
                try {
                    JSONObject jobj = new JSONObject(str.replace("?",""));
                    String fileName = jobj.getString("fileName");
                    int commandId = jobj.getInt("cammandId");

                    // Only the part of fileName after "/config/" is kept, and ".txt" is appended
                    // under mPath/config. For example, "p/config/setting" reads
                    // mPath/config/setting.txt. A fileName without "/config/" gets no reply.
                    String[] cmps2 = fileName.split("/config/");
                    if(cmps2.length>1)
                    {
                        String filePath = mPath+"/config/" + cmps2[1]+".txt";
                        LogUtils.i(TAG, "str " + filePath);
                        // Canonical-path containment rejects names such as "/config/../x" that
                        // leave the config folder. In that case the method returns without
                        // answering the page.
                        if(!isInsideFolder(new File(mPath+"/config"), new File(filePath)))
                        {
                            LogUtils.e(TAG, "config file outside config folder: " + filePath);
                            return;
                        }
                        String config=FileUtil.ReadPropertiesFile(filePath);
                        // Apostrophes are escaped because TO_CONFIGINFO wraps the text in single
                        // quotes.
                        callData(TO_CONFIGINFO, config.replace("'", "\\'"), commandId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(callPath.contains("requestDataTransmit")){
            String[] cmps = callPath.split("requestDataTransmit");
            if(cmps.length>1){
                String str = cmps[1];
                LogUtils.i(TAG, "JSON----》"+str);
                try {
                    // Only a leading '?' is dropped here, unlike other branches that strip every
                    // '?', so question marks inside values survive.
                    JSONObject jobj = new JSONObject(str.startsWith("?") ? str.substring(1) : str);
                    JSONObject cmdParamers = jobj.getJSONObject("cmdParamers");
                    mJsCommandId = jobj.getString("cammandId");

                    //处理queryStrings和type
                    String uri = "";
                    JSONObject queryStrings = null;
                    // The server type defaults to mType unless cmdParamers supplies its own type.
                    String serverType = mType;
                    // queryStrings is used twice: converted to URL parameters after "?" in the
                    // post URL, and sent as its JSON text inside the request body.
                    if(cmdParamers.has("queryStrings")){
                        queryStrings = cmdParamers.getJSONObject("queryStrings");
                        //将字符串转换为request的uri形式
                        uri = Util.jsonObjectToAppendString(queryStrings);
                    }
                    if(cmdParamers.has("type")){
                        serverType = cmdParamers.getString("type");
                    }

                    //处理 data
                    JSONObject transmitData = cmdParamers.getJSONObject("transmitData");
                    String jsonData = "";
                    // A data string inside transmitData is converted with
                    // Util.appendStringToJsonObject; without it, the whole transmitData object is
                    // sent.
                    if (transmitData.has("data")){
                        jsonData = Util.appendStringToJsonObject(transmitData.optString("data")).toString();
                    }else{
                        jsonData = transmitData.toString();
                    }

                    //执行请求任务
                    new PostBean(Integer.valueOf(mJsCommandId), serverType).execute(uri, queryStrings, jsonData);

                } catch (JSONException e) {
                    LogUtils.e(TAG, "handle RequestDataTransmit failed :" + e.getMessage());
                }
            }
        }
        else if(callPath.contains("openWeb"))
        {
            LogUtils.e(TAG, "callPathcallPath :" + callPath);
            if(mListener != null)
                mListener.JumpOtherPlugin(callPath);
        }
        else if(callPath.contains("showProgress"))
        {
            // The progress dialog is skipped when mType is null or "0xE2".
            if(mType!=null && !mType.equals("0xE2"))
                showProgress();
        }
        else if(callPath.contains("closeProgress"))
        {
            if(mType!=null && !mType.equals("0xE2"))
                closeProgress();
        }
        else if(callPath.contains("MiScan"))
        {
            if(mListener != null)
            {
                LogUtils.i(TAG, "TO_XIAOMI_WRISTBAND WebView" + mWebView.hashCode());
                // The device id is appended to the keyword; the result comes back through
                // onSendDataPluginVie as MiScan.
                mListener.JumpOtherPlugin("MiScan" + mDeviceId);
            }
        }
        else if(callPath.contains("MiLogin"))
        {
            if(mListener != null)
            {
                LogUtils.i(TAG, "TO_XIAOMI_WRISTBAND WebView" + mWebView.hashCode());
                mListener.JumpOtherPlugin("MiLogin" + mDeviceId);
            }
        }
        else if(callPath.contains("FirmwareUpdate"))
        {
            if(mListener != null){
                LogUtils.i(TAG, "FirmwareUpdate WebView" + mWebView.hashCode());
                String[] cmps = callPath.split("FirmwareUpdate");
                if(cmps.length>1)
                {
                    String str = cmps[1];

                    // The listener receives the device id, the keyword and the payload with all
                    // '?' removed, for example id + "FirmwareUpdate" + {"v":2}.
                    mListener.JumpOtherPlugin(mDeviceId + "FirmwareUpdate" + str.replace("?", ""));

                }
            }
        }
        else if(callPath.contains("MiUpgradeProgress"))
        {
            if(mListener != null)
            {
                LogUtils.i(TAG, "MiUpgradeProgress WebView" + mWebView.hashCode());
                mListener.JumpOtherPlugin("MiUpgradeProgress" + mDeviceId);
            }
        }
        else if(callPath.contains("setterVal")){
            // Every key of the payload JSON is stored through the WebView's JS call interface,
            // each value read as a string. Parse errors are ignored without a log.
            String[] dataStrArray = callPath.split("setterVal");
            if(dataStrArray.length > 1){
                String path = dataStrArray[1];
                try {
                    JSONObject pathJson = new JSONObject(path.replace("?", ""));
                    Iterator<String> iterator = pathJson.keys();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        String value = pathJson.getString(key);
                        mWebView.getJsCallInterface().saveJsData(key, value);
                    }
                } catch (JSONException e) {
                }
            }
        }
        else if(callPath.contains("b2baction?"))
        {
            // split takes a regex, and "?" makes the final 'n' optional. Since this branch only
            // runs when "b2baction?" is present, the cut falls after "b2baction", and replace then
            // removes the leading '?'.
            String[] dataStrArray = callPath.split("b2baction?");
            LogUtils.d(TAG, "dataStrArray  " + mType);
            if(dataStrArray.length > 1){
                try{
                    String path = dataStrArray[1];
                    JSONObject pathJson = new JSONObject(path.replace("?", ""));
                    int commandId = pathJson.getInt("cammandId");
                    // The page's url field is prefixed with "b2bgateway/". Success goes to the
                    // page as TO_WEB_B2B, failure as TO_TIMEOUT with an empty body.
                    String type = "b2bgateway/" + pathJson.getString("url");
                    String params = pathJson.getString("params");
                    LogUtils.d(TAG, "type  " + type);
                    b2bManager.getDeviceDataByJson(type, params, commandId, new MSmartB2bDataListener() {
                        @Override
                        public void onSuccess(int commandId, String data) {
                            callData(TO_WEB_B2B, data, commandId);
                        }

                        @Override
                        public void onFailure(int commandId, String data) {
                            callData(TO_TIMEOUT, "", commandId);
                        }
                    });
                }catch(Exception ex){
                    LogUtils.e(ex.toString());
                }
            }
        }
        else if(callPath.contains("getterVal"))
        {
            // This branch has three modes. With cammandId, it answers that command with the stored
            // value, or with callFailure when empty. With only keyName, it pushes a non-empty
            // value to putValueToStorage. With no payload, it pushes every stored value at once.
            String[] dataStrArray = callPath.split("getterVal");
            if(dataStrArray.length > 1){
                try{
                    String param = dataStrArray[1];
                    JSONObject paramObj = new JSONObject(param.replace("?", ""));
                    String key = paramObj.getString("keyName");
                    if(paramObj.has("cammandId")){
                        int commandId = paramObj.getInt("cammandId");
                        final String jsonStr = mWebView.getJsCallInterface().getJsData(key, "");
                        if(TextUtils.isEmpty(jsonStr)){
                            LogUtils.i(String.format("%s(%s,%s,%s)", "javascript:mdSmartios.bridge.callFailure", commandId, -1, "Empty value for key!"));
                            // callFailure receives the id and -1 as quoted strings, with the fixed
                            // message "Empty value for key!".
                            mWebView.loadUrl(String.format("%s('%d','%d','%s')", "javascript:mdSmartios.bridge.callFailure", commandId, -1, "Empty value for key!"));
                        }else{
                            LogUtils.i(String.format("%s(%s,{\"messageBody\":\"%s\"})", "javascript:mdSmartios.bridge.callbackFunction", commandId, jsonStr));
                            // The stored value is placed between double quotes inside the
                            // single-quoted JS string without escaping, so it must not contain
                            // either quote.
                            mWebView.loadUrl(String.format("%s(%s,'{\"messageBody\":\"%s\"}')", "javascript:mdSmartios.bridge.callbackFunction", commandId, jsonStr));
                        }
                    }else{
                        String jsonStr = mWebView.getJsCallInterface().getJsData(key, "");
                        if(!TextUtils.isEmpty(jsonStr)){
                            LogUtils.i(String.format("%s(%s,%s)", "javascript:mdSmartios.bridge.putValueToStorage", key, jsonStr));
                            mWebView.loadUrl(String.format("%s('%s','%s')", "javascript:mdSmartios.bridge.putValueToStorage", key, jsonStr));
                        }
                    }
                }catch(Exception ex){
                    LogUtils.e(ex.toString());
                }
            }else{
                if(mWebView != null){
                    Map<String,String> jsDataMap = mWebView.getJsCallInterface().getAllJsData();
                    if(jsDataMap != null && jsDataMap.size() > 0){
                        try{
                            // The whole map becomes one JSON object for setValueToStorageValues;
                            // nothing is sent when it is null or empty.
                            JSONObject jsonObject = new JSONObject(jsDataMap);
                            LogUtils.i(String.format("%s(%s)", "javascript:mdSmartios.bridge.setValueToStorageValues", jsonObject.toString()));
                            mWebView.loadUrl(String.format("%s('%s')", "javascript:mdSmartios.bridge.setValueToStorageValues", jsonObject.toString()));
                        }catch(Exception ex){
                            LogUtils.e(ex.toString());
                        }
                    }
                }
            }
        }
        else if(callPath.contains("T0x16/cardDisconnect2.html"))
        {
            //断开连接
            if(mListener != null)
            {
                // The page reports loss of connection through this file name, and it is turned
                // into an error event with code 4056 for the listener. The device id is inserted
                // unquoted.
                mListener.JumpOtherPlugin("error?{\"errorCode\":4056,\"deviceId\":"+mDeviceId+"}");
            }
        }else if(callPath.contains("query_env_detector")){
            String[] dataStrArray = callPath.split("query_env_detector");
            LogUtils.d(TAG, "dataStrArray  " + mType);
            if(dataStrArray.length > 1){
                try{
                    String path = dataStrArray[1];
                    JSONObject pathJson = new JSONObject(path.replace("?", ""));
                    int commandId = pathJson.getInt("cammandId");
                    // A fixed identifier string is passed here, not mDeviceId; the result follows
                    // the same success and failure mapping as the other B2B calls.
                    b2bManager.getAlphairData("ACCF2350A1D0", commandId, new MSmartB2bDataListener() {
                        @Override
                        public void onSuccess(int commandId, String data) {
                            callData(TO_WEB_B2B, data, commandId);
                        }

                        @Override
                        public void onFailure(int commandId, String data) {
                            callData(TO_TIMEOUT, "", commandId);
                        }
                    });
                }catch(Exception ex){
                    LogUtils.e(ex.toString());
                }
            }
        }
        else if(callPath.contains("getMusicStatus")){
            String[] dataStrArray = callPath.split("getMusicStatus");
            LogUtils.d(TAG, "dataStrArray  " + mType);
            if(dataStrArray.length > 1){
                try{
                    String path = dataStrArray[1];
                    JSONObject pathJson = new JSONObject(path.replace("?", ""));
                    int commandId = pathJson.getInt("cammandId");
                    // port selects which status to query; the answer returns to the page under
                    // cammandId.
                    int port = pathJson.getInt("port");
                    b2bManager.getMusicStatus(port, commandId, new MSmartB2bDataListener() {
                        @Override
                        public void onSuccess(int commandId, String data) {
                            callData(TO_WEB_B2B, data, commandId);
                        }

                        @Override
                        public void onFailure(int commandId, String data) {
                            callData(TO_TIMEOUT, "", commandId);
                        }
                    });
                }catch(Exception ex){
                    LogUtils.e(ex.toString());
                }
            }
        }
        else if(callPath.contains("sendMusicData")){
            String[] dataStrArray = callPath.split("sendMusicData");
            LogUtils.d(TAG, "dataStrArray  " + mType);
            if(dataStrArray.length > 1){
                try{
                    String path = dataStrArray[1];
                    JSONObject pathJson = new JSONObject(path.replace("?", ""));
                    int commandId = pathJson.getInt("cammandId");
                    String host = pathJson.getString("host");
                    String data = pathJson.getString("data");
                    int port = pathJson.getInt("port");
                    // host, port and data from the page go to the B2B manager unchanged.
                    b2bManager.sendMusicData(data, host, port, commandId, new MSmartB2bDataListener() {
                        @Override
                        public void onSuccess(int commandId, String data) {
                            callData(TO_WEB_B2B, data, commandId);
                        }

                        @Override
                        public void onFailure(int commandId, String data) {
                            callData(TO_TIMEOUT, "", commandId);
                        }
                    });
                }catch(Exception ex){
                    LogUtils.e(ex.toString());
                }
            }
        }
        else if(callPath.contains("sendUdpData")){
            String[] dataStrArray = callPath.split("sendUdpData");
            LogUtils.d(TAG, "dataStrArray  " + mType);
            if(dataStrArray.length > 1){
                try{
                    String path = dataStrArray[1];
                    JSONObject pathJson = new JSONObject(path.replace("?", ""));
                    int commandId = pathJson.getInt("cammandId");
                    String host = pathJson.getString("host");
                    String data = pathJson.getString("data");
                    int port = pathJson.getInt("port");
                    // Handled exactly like sendMusicData, through the same
                    // b2bManager.sendMusicData call.
                    b2bManager.sendMusicData(data, host, port, commandId, new MSmartB2bDataListener() {
                        @Override
                        public void onSuccess(int commandId, String data) {
                            callData(TO_WEB_B2B, data, commandId);
                        }

                        @Override
                        public void onFailure(int commandId, String data) {
                            callData(TO_TIMEOUT, "", commandId);
                        }
                    });
                }catch(Exception ex){
                    LogUtils.e(ex.toString());
                }
            }
        }
        else if(callPath.contains("stopMusicUdp")){
            String[] dataStrArray = callPath.split("stopMusicUdp");
            LogUtils.d(TAG, "dataStrArray  " + mType);
            if(dataStrArray.length > 1){
                try{
                    String path = dataStrArray[1];
                    JSONObject pathJson = new JSONObject(path.replace("?", ""));
                    // cammandId is read only to validate the payload; a missing one throws before
                    // stopping. Both callbacks are empty, so the page gets no answer.
                    pathJson.getInt("cammandId");
                    b2bManager.stopMusicUdp(new MSmartB2bDataListener() {
                        @Override
                        public void onSuccess(int commandId, String data) {
                        }

                        @Override
                        public void onFailure(int commandId, String data) {
                        }
                    });
                }catch(Exception ex){
                    LogUtils.e(ex.toString());
                }
            }
        }
    }

    /**
     * description: 通知h5页面加载完成
     */
    @Override
    public void callPageFinish() {
        // Tells the listener that the page has finished loading by sending "pagefinish?" followed
        // by the device id.
        if(mListener != null)
        {
            mListener.JumpOtherPlugin("pagefinish?" + mDeviceId);
        }
    }
    /**
     * Carries the page's command id and server type into the asynchronous HTTP callbacks. A later
     * requestDataTransmit changing mJsCommandId then cannot redirect this answer.
     */
    private class PostBean{
        private final int mCommandId;
        private final String mServerType;

        public PostBean(int commandId, String serverType){
            mCommandId = commandId;
            mServerType = serverType;
        }

        public void execute(String uri, JSONObject queryStrings, String jsonData){
            // The query string from queryStrings is appended after "?"; when there are none, the
            // URL ends with a bare "?".
            AsyncClient.post(
                    Urls.command_app_to_base + "?" + uri,
                    new DeviceRequest().appToBaseDataTransmit(mServerType,
                            queryStrings == null ? "" : queryStrings.toString(), jsonData),
                    new BaseJsonHttpResponseHandler<AppToBaseDataTransmitResult>(
                            new TypeToken<BaseResult<AppToBaseDataTransmitResult>>() {
                            }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult response) {
                            BaseResult<AppToBaseDataTransmitResult> baseResult = response;
                            // A successful result sends returnData to the page as event 554; an
                            // unsuccessful one is reported as TO_TIMEOUT.
                            if(baseResult.isSucceed()){
                                LogUtils.i(TAG, "index " + mCommandId + " baseResult " + baseResult.getResult().getReturnData());
                                callData(554, baseResult.getResult().getReturnData(), mCommandId);
                            } else {
                                callData(TO_TIMEOUT, "", mCommandId);
                            }
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            LogUtils.w("TAG", "Post request to app server failed! errorCode: " + error.getErrorCode() + " error message: " + error.getErrorMsg());
                            callData(TO_TIMEOUT, "", mCommandId);
                        }
                    });
        }
    }

    /**
     * Any dialog already showing is dismissed first, so at most one is shown. No dialog is created
     * when the fragment is detached. It is cancelable, so the user can dismiss it.
     */
    public void showProgress(){
        if(mProgressDlg != null){
            mProgressDlg.dismiss();
        }
        if(getActivity() != null){
            mProgressDlg = ProgressDialog.show(getActivity(), null, null);
            mProgressDlg.setCancelable(true);
        }
    }

    /**
     * The dismissed dialog stays referenced until the next showProgress replaces it.
     */
    public void closeProgress(){
        if(mProgressDlg != null){
            mProgressDlg.dismiss();
        }
    }

    /**
     * Registers a single data listener that receives transport results for all devices. Each
     * callback first drops results whose device id differs from mDeviceId. The listener passed in
     * is captured for error reporting. If the SDK has no transport manager, nothing is registered.
     */
    public void initTransportManager(Context context, final MSmartJumpOtherPluginListener listener){
        transportManager = MSmartSDK.getInstance().getTransportManager();
        if (transportManager != null){
            mTransportDataListener = new MSmartTransportDataListener() {

                @Override
                public void onSuccess(Map<String, Object> result) {
                    if (result != null) {

                        // The result map must hold a String device id, a byte[] payload and a
                        // Short message id; any other types fail the casts.
                        String devId = (String) result.get(Code.BUNDLE_KEY_DEVICE_ID);
                        byte[] data = (byte[]) result.get(Code.BUNDLE_KEY_DATA);
                        short commandId = (Short) result.get(Code.BUNDLE_KEY_MESSAGE_ID);

                        LogUtils.i(TAG, "---------------------Transport onSuccess(). devId:" + devId + ",data:"
                                + Util.bytesToDecString(data) + ",commandId:" + commandId + " ,listener: " +
                                (listener != null ? listener.hashCode() : 0));

                        if (!devId.equals(mDeviceId)) {
                            return;
                        }
                        MyCardFragment cardFragemt = mFragment;
                        // frame start byte 0xAA
                        if (data != null && data[0] == (byte) 0xAA){
                            if (cardFragemt != null) {
                                // A reply to a pending id goes to the page's callback while the
                                // fragment is visible. Any other visible frame whose byte 9 is
                                // neither 0x02 nor 0x03 goes to recieveMessage, and everything
                                // else is dropped. The id is removed in every case. For example,
                                // pending "521" with reply 521 gives callbackFunction(521,...),
                                // and reply 600 with byte 9 of 0x04 gives recieveMessage.
                                if (cardFragemt.checkCommandIds(commandId)
                                        && cardFragemt.isVisible()) {// 如果属于当前界面
                                    LogUtils.i(TAG, "----------CALL_BACK_FUNCTION------------ " + Util.bytesToDecString(data, true));
                                    cardFragemt.callData(CALL_BACK_FUNCTION, Util.bytesToDecString(data, true), commandId);
                                } else if (cardFragemt.isVisible() && data[9] != 0x03 && data[9] != 0x02) { // 接收其他命令
                                    LogUtils.i(TAG, "----------CALL_RECEIVE------------ " + Util.bytesToDecString(data, true));
                                    cardFragemt.callData(CALL_RECEIVE, Util.bytesToDecString(data, true), commandId);
                                }
                                cardFragemt.removeCommandIds(commandId+"");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Map<String, Object> result) {
                    if (result != null) {
                        String devId = (String) result.get(Code.BUNDLE_KEY_DEVICE_ID);
                        if (!devId.equals(mDeviceId)) {
                            return;
                        }
                        int errorCode = (Integer) result.get("errorCode");
                        String errorMsg = (String) result.get("errorMsg");
                        short commandId = (Short) result.get(Code.BUNDLE_KEY_MESSAGE_ID);

                        LogUtils.i(TAG, "------Transport onError(),errorCode:" + errorCode +
                                "devId "+devId +",commandId:" + commandId);

                        MyCardFragment cardFragemt = mFragment;
                        if (cardFragemt != null) {
                            LogUtils.i(TAG,"Transport onError(),errorCode:"+errorCode+",msg:"+ errorMsg);
                            // && binds tighter than ||, so this reads (listener present and id
                            // pending) or errorCode is 4032, 4106 or 1009. Error code 4032
                            // therefore enters even with a null listener. The id is not removed
                            // here, so the ten-second timer still fires TO_TIMEOUT for it.
                            if (listener != null
                                    && cardFragemt.checkCommandIds(commandId)
                                    || errorCode == 4032
                                    || errorCode == 4106
                                    || errorCode == 1009) {
                                LogUtils.i(TAG, "JumpOtherPlugin:" + errorCode + ",msg:" + errorMsg);
                                if (errorCode == 4032 || errorCode == 4106 || errorCode == 1009) {
                                    LogUtils.e(TAG, "send data timeout!");
                                    LogUtils.i(TAG, "----------CALL_RECEIVE------------: null ");
                                    mFragment.callData(CALL_RECEIVE, "", commandId);
                                }
                                LogUtils.i(TAG, "JumpOtherPlugin:" + errorCode + ",msg:" + errorMsg);
                                if (listener != null) {
                                    // The device id is inserted unquoted into the error JSON.
                                    listener.JumpOtherPlugin("error?{\"errorCode\":" + errorCode + ",\"deviceId\":" + devId +
                                            "}");
                                }

                            }
                        }
                    }
                }
            };
            transportManager.registerDataResponseListener(mTransportDataListener);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes onCreateView and onActivityCreated. The TransportUtil entry is removed and the
        // listener unregistered, so no more results arrive. The WebView is paused, stopped,
        // emptied and destroyed, then set to null, which makes callData a no-op. Clearing
        // mCommandIds leaves timers still queued with nothing to match.
        TransportUtil.removeMap(mDeviceId, misCard);
        transportManager.unregisterDataResponseListener(mTransportDataListener);
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        if (mCommandIds != null) {
            mCommandIds.clear();
        }
    }

    /**
     * Adds the id as a string first, then posts a message carrying it to timeHandler after TIMEOUT
     * ms. mCommandIds must already exist, meaning showWebView has run.
     */
    private void setToTimer(int commandId){
        Message msg = new Message();
        Bundle mBundle = new Bundle();
        mBundle.putInt("id", commandId);
        mCommandIds.add(commandId+"");
        msg.setData(mBundle);
        timeHandler.sendMessageDelayed(msg,TIMEOUT);
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the fragment. When a timer fires for an id still pending, it sends
     * TO_TIMEOUT and removes the id; an id already answered is ignored.
     */
    private Handler timeHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Bundle mBundle = msg.getData();
            if(mCommandIds==null)
            {
                return;
            }
            int commandId = mBundle.getInt("id");
            if(mCommandIds.contains(commandId+""))
            {
                callData(TO_TIMEOUT, "", commandId);
                removeCommandIds(commandId+"");
            }

        }
    };

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The base is compared with
     * a trailing separator, so /a/config2/x does not count as inside /a/config. An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File base, File file)
    {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * List.remove(Object) drops only the first matching string, so an id queued twice needs two
     * removals.
     */
    public void removeCommandIds(String str)
    {
        if(mCommandIds==null||mCommandIds.size()==0)
            return;
        mCommandIds.remove(str);
    }

    /**
     * The int id is converted to a decimal string to match the stored entries; an empty or missing
     * list always answers false.
     */
    public boolean checkCommandIds(int commandId)
    {
        if(mCommandIds==null||mCommandIds.size()==0)
            return false;

        return mCommandIds.contains(commandId+"");
    }

    /**
     * Hands the bytes to the SDK transport under the given id, with false as the last argument.
     * Nothing is sent when no transport manager exists.
     */
    public void switchTransparent(final String deviceId, final short commandId, final byte[] message){
        LogUtils.i(TAG, "switchTransparent(),deviceId------------------------:" + deviceId + " commandId " + commandId);
        if(transportManager != null){
            transportManager.sendDataMessage(deviceId, commandId, message, false);
        }
    }

    /**
     * Each configured device becomes a DataDevices entry, with itemCode being deviceType without
     * "0x" (for example "0xAC" becomes "AC"). Each map needs non-null bindUserId, deviceID,
     * deviceName and deviceType values. Success wraps the Gson list as {"code":"1","data":[...]};
     * an error sends {"code":"0","data":""}. Both go through TO_WEB_B2B, so id 1 reaches the page
     * as 0.
     */
    public void getDeviceList(final int commandId){
        MSmartSDK.getInstance().getDeviceManager().getConfiguredDeviceList(new MSmartListListener() {
            @Override
            public void onComplete(List<Map<String, Object>> result_map) {

                String userId = MSmartSDK.getInstance().getUserManager().getUserId();
                List<DataDevices> mDeviceList = new ArrayList<>();
                for (Map<String, Object> tem : result_map) {
                    String bind_user_id = tem.get("bindUserId").toString();
                    String device_id = tem.get("deviceID").toString();
                    String device_name = tem.get("deviceName").toString();
                    String device_type = tem.get("deviceType").toString();
                    LogUtils.d(TAG, "device_type  " + device_type);

                    DataDevices dd_bean = new DataDevices();
                    dd_bean.deviceID = device_id;
                    dd_bean.deviceName = device_name;
                    dd_bean.itemCode = device_type.replace("0x","");
                    mDeviceList.add(dd_bean);
                }
                Gson gson = new Gson();
                String str = gson.toJson(mDeviceList);
                String json = "{\"code\":\"1\",\"data\":"+str+"}";
                callData(TO_WEB_B2B, json, commandId);
            }

            @Override
            public void onError(int error_code, String error_msg) {
                String json = "{\"code\":\"0\",\"data\":\"\"}";
                callData(TO_WEB_B2B, json, commandId);
            }
        });
    }
}
