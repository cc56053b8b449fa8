/*
 * Shows a local HTML page in a CardWebView and bridges it to native code. The page calls
 * callFunction with a URL-encoded command string, which is matched by substring against keywords
 * in a fixed order. Answers go back through callData, which loads javascript: URLs that call
 * mdSmartios.bridge functions, with the data escaped by escapeJsString. Data-transmit commands run
 * through a NetTask calling DeviceAPI and report back with their command id, and key-value storage
 * goes through the web view's JS call interface. The path and file name must come from setValue or
 * saved state before onActivityCreated loads the page.
 */
package com.branoro.msmartsdk.middleware.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.msmartsdk.common.net.http.models.AppToBaseDataTransmitResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.plugin.MSmartJumpOtherPluginListener;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CardWebView.CallBackInterface so that the web view can deliver page commands to
 * callFunction and page-load completion to callPageFinish.
 */
public class AirFragment extends Fragment implements CardWebView.CallBackInterface {
    private static final String TAG="AirFragment";

    /**
     * Bundle keys under which onSaveInstanceState stores the page location and onActivityCreated
     * reads it back.
     */
    public static final  String PATH = "path";
    public static final  String FILENAME = "filename";
    public static final int CALL_BACK_FUNCTION = 1;
    public static final int CALL_RECEIVE = 2;

    /**
     * Type codes for callData; the other cases use the literals 0x0222 to 0x022B.
     */
    public static final int TO_REFRESH 		= 0x04;
    public static final int TO_GOBACK       = 0x05;

    public static final int TIMEOUT = 0;

    private DeviceAPI mDeviceAPI;

    /**
     * Listener of this instance, set through setValue.
     */
    private MSmartJumpOtherPluginListener mListener;

    private List<String> mCommandIds;
    /**
     * Command id text taken from the last requestDataTransmit call and handed to its NetTask.
     */
    private String mJsCommandId;
    private boolean isFirstCheckStatus;
    /**
     * Reset only when a controlPanel.html path arrives; the second getLangCode call since then
     * also returns mCommandId.
     */
    private int mIndex; //获取语言环境的调用次数

    /**
     * Id returned to the page through retObjcValue: 0 to 99 after each page load, and 500 to 599
     * after each requestDataTransmit that carried data.
     */
    private int mCommandId;
    private CardWebView mWebView;
    private String mPath;
    private String mFileName;
    /**
     * Only the latest transmit task is kept, so only it is cancelled in onDestroy.
     */
    private NetTask mNetTask = null;

    /**
     * Builds a separate fragment and passes values through setValue rather than an arguments
     * Bundle. The path and file name are saved in onSaveInstanceState but the listener is not, so
     * after recreation the listener branches in callFunction do nothing.
     */
    public AirFragment newInstance(String path,String fileName,MSmartJumpOtherPluginListener listener) {
        AirFragment f = new AirFragment();
        f.setValue(path, fileName, listener);
        return f;
    }

    /**
     * 设置fragment的参数
     * @param path 路径
     * @param fileName 文件名
     * @param listener 事件返回监听
     */
    public void setValue(String path,String fileName, MSmartJumpOtherPluginListener listener) {
        mPath = path;
        mFileName = fileName;
        mListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new CardWebView(getActivity());
        return mWebView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDeviceAPI = new DeviceAPI();
        mWebView.setCallBackInterface(this);
        // Saved values are used only when setValue left mPath null, so values set directly take
        // precedence.
        if (mPath == null && savedInstanceState != null) {
            mPath = savedInstanceState.getString(PATH);
            mFileName = savedInstanceState.getString(FILENAME);
        }
        // setValue must have run, or the saved state be restored, before this point, because the path and file name are read here.
        showWebView(mPath, mFileName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PATH, mPath);
        outState.putString(FILENAME, mFileName);
    }

    /**加载WebView视图
     * @param path
     * @param filename
     */
    private void   showWebView(String path, String filename)
    {
        isFirstCheckStatus = true;

        if(mCommandIds!=null)
            mCommandIds.clear();
        else
            mCommandIds = new ArrayList<>();

        // Range 0 to 99; callFunction replaces it with 500 to 599 after a transmit request.
        mCommandId =new Random().nextInt(100);
        mWebView.loadUrl("file://"+path+ File.separator+ filename);
    }

    /**
     * 刷新网页卡片数据
     * @param type
     * @param data
     */
    public void callData(int type, String data,String cmdid)
    {
        // After onDestroy mWebView is null, so late results such as NetTask replies are dropped
        // here; unknown type codes are ignored.
        if (mWebView != null)
        {
            switch (type)
            {

                case TO_REFRESH: //刷新
                {
                    LogUtils.i(TAG,"TO_REFRESH");
                    // The data goes inside a single-quoted JavaScript string, which is why it is
                    // escaped.
                    mWebView.loadUrl("javascript:mdSmartios.bridge.updateCard('"+escapeJsString(data)+"')");
                }
                break;
                case TO_GOBACK:		//退出
                {
                    LogUtils.i(TAG,"to_goback:"+data);
                    // Page history is used up first; the hosting activity finishes only when there
                    // is no page to go back to, and only if the fragment is still attached.
                    if(mWebView.canGoBack())
                    {
                        LogUtils.i(TAG,"canGoBack");
                        mWebView.goBack();
                    }else {
                        if(getActivity()!=null)
                            getActivity().finish();
                    }
                }
                break;
                case 0x0222:	//返回窗口值
                {
                    LogUtils.i(TAG,"javascript:mdSmartios.bridge.retObjcValue = "+ data);
                    // The data is inserted unquoted, so it is evaluated as a JavaScript
                    // expression; a command id such as 537 arrives as a number.
                    mWebView.loadUrl("javascript:mdSmartios.bridge.retObjcValue = "+data);

                }
                break;
                case 0x0227:	//app的setUserInfo
                {
                    LogUtils.i(TAG,"javascript:mdSmartios.bridge.setUserInfo('"+"{\"messageBody\":{"+ data+"}}')");
                    // The data must be object members without braces: "uid":"7" becomes
                    // {"messageBody":{"uid":"7"}}. The log line shows the unescaped text.
                    mWebView.loadUrl("javascript:mdSmartios.bridge.setUserInfo('"+"{\"messageBody\":{"+ escapeJsString(data)+"}}')");

                }
                break;
                case 0x0228:	//返回用户家电列表
                {
                    mWebView.loadUrl("javascript:mdSmartios.bridge.setUserApplianceList('{\"messageBody\":{"+ escapeJsString(data)+"}}')");
                }
                break;
                case 0x0229:	//返回Home信息
                {
                    LogUtils.i(TAG,"javascript:mdSmartios.bridge.setUserHomeInfo('{\"messageBody\":{"+ data+"}}')");
                    mWebView.loadUrl("javascript:mdSmartios.bridge.setUserHomeInfo('{\"messageBody\":{"+ escapeJsString(data)+"}}')");
                }
                break;
                case 0x022A:	//设备透传
                {
                    LogUtils.i(TAG,"javascript:mdSmartios.bridge.setDataTransmit("+cmdid+",'{\"messageBody\":{\"result\":{\"returnData\":"+ data.replace("\\n","")+"},\"errorCode\":\"0\"}}')");
                    // The two-character sequence backslash-n is stripped before escaping, and
                    // cmdid is inserted unquoted as the first argument. errorCode is fixed at "0"
                    // because only successful replies reach this case.
                    mWebView.loadUrl("javascript:mdSmartios.bridge.setDataTransmit("+cmdid+",'{\"messageBody\":{\"result\":{\"returnData\":"+ escapeJsString(data.replace("\\n",""))+"},\"errorCode\":\"0\"}}')");
                }
                break;
                case 0x022B:	//返回GPS
                {
                    // The data is placed inside brackets; callFunction sends an empty string here,
                    // giving {"messageBody":[]}.
                    mWebView.loadUrl("javascript:mdSmartios.bridge.setGPSInfo('{\"messageBody\":["+ escapeJsString(data)+"]}')");
                }
                break;
            }

        }
    }
	
	 /*
     * Method:callFunction
     * Description:调用原生功能接口
     * @param callPath 功能路径
     */
    @Override
    public void callFunction(String callPath)
    {
        try
        {

            // The single-argument URLDecoder.decode uses the platform default charset; on a
            // malformed escape the undecoded path is kept and dispatch goes on.
            callPath =  URLDecoder.decode(callPath);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "decode callPath failed : " + e.getMessage());
        }
        LogUtils.i(TAG,"callPath:"+callPath);

        // Branches test substrings in order and the first match wins, so a path holding two
        // keywords is handled only by the earlier branch. The empty branches below still consume
        // their keywords, so later branches never see those paths.
        if (callPath.contains("iosbridge://goBack")) //返回
        {
            callData(TO_GOBACK, callPath,"");
        }
        //进入控制面板，重置计数
        else if(callPath.contains("controlPanel.html"))
        {
            mIndex = 0;
        }
        //统一透传云端接口
        else if(callPath.contains("requestDataTransmit"))
        {
            // Element 1 is the text after the first occurrence of the keyword. Later, a leading '?'
            // is stripped from it.
            String data []= callPath.split("requestDataTransmit");
            // With nothing after the keyword, the method returns and no id is sent to the page.
            if(data.length<=1)
				return;
            String data1 = data[1]; //获取传入参数
            LogUtils.i(TAG,"json:"+data1);
            try {
                // Expects the keys cammandId and cmdParamers, with queryStrings.serviceUrl and
                // transmitData inside cmdParamers. A missing key throws JSONException, and then no
                // request is sent.
                JSONObject jsonObject  = new JSONObject(data1.startsWith("?") ? data1.substring(1) : data1);
                JSONObject cmdParams   = jsonObject.getJSONObject("cmdParamers");
                mJsCommandId           = jsonObject.getString("cammandId");
                JSONObject queryParams = cmdParams.getJSONObject("queryStrings");
                final String serviceUrl = queryParams.getString("serviceUrl");
                final String transmitData = cmdParams.getString("transmitData");
                LogUtils.i(TAG,"serviceUrl:"+serviceUrl);
                LogUtils.i(TAG,"transmitData:"+transmitData);

                // The reply is handled asynchronously. Only a reply with isSucceed true reaches
                // the page, through callData 0x022A with index as the command id. onError does
                // nothing, so failures are not reported to the page.
                mNetTask = new NetTask(getActivity(),mJsCommandId, new NetTask.CallNetTaskInterface() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public BaseResult doInBackground() {
                        // 透传数据到家电
                        return mDeviceAPI.appToBaseDataTransmit(
                                "0x01",
                                "",
                                serviceUrl,
                                transmitData);
                    }

                    @Override
                    public void onSuccess( BaseResult bean, String index) {
                        BaseResult<AppToBaseDataTransmitResult> baseResult = bean;

                        if(baseResult.isSucceed()) {
                            LogUtils.i(TAG, "index:" + index + ",baseResult:" + baseResult.getResult().getReturnData());
                            callData(0x022A, baseResult.getResult().getReturnData(), index);
                        }
                    }
                });
                mNetTask.go(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed, so the page receives a fresh id in 500 to 599 for any
            // request that carried data.
            mCommandId = (new Random().nextInt(100))+500;
            callData(0x0222, ""+mCommandId,"");
        }
        //获取用户信息
        else if(callPath.contains("getUserInfo"))
        {
            callData(0x0227,PluginUtil.getUserDB(),"");
        }
        //获取用户家电列表
        else if(callPath.contains("getUserApplianceList"))
        {
            callData(0x0228,PluginUtil.queryAllDevice(),"");
        }
        //获取用户家庭信息
        else if(callPath.contains("getUserHomeInfo"))
        {
            callData(0x0229,PluginUtil.getHomeDB(),"");
        }
        //获取地理位置
        else if(callPath.contains("getGPSInfo"))
        {
            callData(0x022B,"","");
        }
        //打开二维码扫描插件
        else if(callPath.contains("qrCodeScan"))
        {
        }
        //调用第三方插件
        else if(callPath.contains("jumpOtherPlugin"))
        {

            // The whole decoded path is forwarded, unlike UMengshare below, which forwards only
            // the keyword.
            if(mListener!=null)
                mListener.JumpOtherPlugin(callPath);
        }
        //获取当前连接状态
        else if(callPath.contains("getCommunicationMethod"))
        {
        }
        //获取当前家庭创建人ID
        else if(callPath.contains("getCurrentFamilyCreaterID"))
        {
            // Returns the current command id through retObjcValue rather than any family data.
            callData(0x0222, ""+mCommandId,"");
        }
        //友盟分享
        else if(callPath.contains("UMengshare"))
        {
            if(mListener!=null)
                mListener.JumpOtherPlugin("UMengshare");
        }
        //弹出对话框
        else if(callPath.contains("showAlert"))
        {
            if(mListener!=null)
                mListener.JumpOtherPlugin(callPath);
        }
        //显示或关闭进度
        else if(callPath.contains("showProgress")||callPath.contains("closeProgress"))
        {
        }
        //获取版本信息
        else if(callPath.contains("getPlugVersion"))
        {
        }
        //语音输入
        else if(callPath.contains("startVoice")||callPath.contains("stopVoice") || callPath.contains("cancelVoice"))
        {
        }
        //获取语言环境
        else if(callPath.contains("getLangCode"))
        {
            // Each call returns the default locale's language code, for example zh. On the second
            // call since the last controlPanel.html the command id is sent as well, and later
            // calls send only the language.
            mIndex++;
            LogUtils.i(TAG,"index---> " + mIndex);

            callData(0x0222, Locale.getDefault().getLanguage(),"");
            if(mIndex==2)
                callData(0x0222, ""+mCommandId,"");
        }
        //网页打开指定的URL
        else if(callPath.contains("openWeb"))
        {
            if(mListener!=null)
                mListener.JumpOtherPlugin(callPath);
        }
        //设置localstorage
        else if(callPath.contains("setterVal"))
        {
            // A path that ends at the keyword splits into one element, because split drops
            // trailing empty strings, and is ignored.
            String[] dataStrArray = callPath.split("setterVal");
            if (dataStrArray.length <= 1) {
                return;
            }
            String json = dataStrArray[1]; //获取传入参数
            try {
                // Every '?' is removed, not only the leading one, so stored keys and values never
                // contain one; for ?{"k":"a?b"} the value saved is ab.
                JSONObject obj = new JSONObject(json.replace("?", ""));
                Iterator iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // getString turns numbers and booleans into their text form, so every stored
                    // value is a string.
                    String value = obj.getString(key);
                    //设置localstorage
                    mWebView.getJsCallInterface().saveJsData(key, value);
                }
            } catch (JSONException e) { //解析Json失败直接舍弃
            }
        }
        //获取localstorage
        else if(callPath.contains("getterVal"))
        {
            String[] dataStrArray = callPath.split("getterVal");
            if (dataStrArray.length > 1) {
                String json = dataStrArray[1]; //获取传入参数
                try {
                    JSONObject obj = new JSONObject(json.replace("?", ""));
                    String keyName = obj.getString("keyName");
                    // With cammandId the page gets a reply for that id: callFailure with -1 when
                    // the value is missing or empty, otherwise callbackFunction with the value as
                    // a quoted JSON string.
                    if(obj.has("cammandId")) {
                        int commandId = obj.getInt("cammandId");
                        String v = mWebView.getJsCallInterface().getJsData(keyName, "");

                        if (TextUtils.isEmpty(v)) {
                            LogUtils.i(String.format("%s(%s,%s,%s)", "javascript:mdSmartios.bridge.callFailure", commandId, -1, "Empty value for key!"));
                            mWebView.loadUrl(String.format("%s('%d','%d','%s')", "javascript:mdSmartios.bridge.callFailure", commandId, -1, "Empty value for key!"));
                        } else {
                            LogUtils.i(String.format("%s(%s,{\"messageBody\":\"%s\"})", "javascript:mdSmartios.bridge.callbackFunction", commandId, v));
                            mWebView.loadUrl(String.format("%s(%s,'{\"messageBody\":%s}')", "javascript:mdSmartios.bridge.callbackFunction", commandId, escapeJsString(JSONObject.quote(v))));
                        }

                    } else {
                        String v = mWebView.getJsCallInterface().getJsData(keyName, "");

                        // Without cammandId, an empty value sends nothing and the page gets no
                        // reply.
                        if(!TextUtils.isEmpty(v)) {
                            LogUtils.i(String.format("%s(%s,%s)", "javascript:mdSmartios.bridge.putValueToStorage", keyName, v));
                            mWebView.loadUrl(String.format("%s('%s','%s')", "javascript:mdSmartios.bridge.putValueToStorage", escapeJsString(keyName), escapeJsString(v)));
                        }
                    }
                } catch (Exception e) { //解析Json失败直接舍弃
                    LogUtils.e(e.toString());
                }
            } else { //请求所有的数据
                Map<String, String> jsDataMap = mWebView.getJsCallInterface().getAllJsData();
                // Nothing is sent when storage is empty or the map is null.
                if (jsDataMap == null || jsDataMap.size() <= 0 ) {
                    return;
                }
                try {
                    // All pairs go out as one JSON object string, for example {"a":"1","b":"2"}.
                    JSONObject jsonObject = new JSONObject(jsDataMap);
                    LogUtils.i(String.format("%s(%s)", "javascript:mdSmartios.bridge.setValueToStorageValues", jsonObject.toString()));
                    mWebView.loadUrl(String.format("%s('%s')", "javascript:mdSmartios.bridge.setValueToStorageValues", escapeJsString(jsonObject.toString())));
                } catch (Exception e) { //解析Json失败直接舍弃
                    LogUtils.e(e.toString());
                }
            }
        }
    }
	
	 /*
     * Method:callPageFinish
     * Description:页面加载完成后的回调方法
     */
    @Override
    public void callPageFinish()
    {
		
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is paused and stopped before it is destroyed, and nulling the field turns
        // later callData calls into no-ops.
        if(mWebView != null)
        {
            mWebView.onPause();
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        if(mNetTask != null) {
            mNetTask.cancelNetTask();
        }
    }

    /**
     * 转义放入JavaScript单引号字符串中的文本
     * @param s
     */
    private static String escapeJsString(String s) {
        // A null input returns null, which string concatenation in callData writes as the text
        // null.
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Escapes the characters that would end or break a single-quoted JavaScript string
            // inside a javascript: URL. '%' becomes \x25 so that no percent sequence appears in
            // the URL, and U+2028 and U+2029 are escaped because JavaScript treats them as line
            // terminators. For example, it's 50% becomes it\'s 50\x25.
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 延时发送message
     * @param data
     * @param id
     */
    private void setToTimer(String data,int id)
    {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("data", data);
        message.setData(bundle);
        timeHandler.sendMessageDelayed(message,TIMEOUT);
    }

    /**
     * 延时管理事件
     */
    private Handler timeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {


            int id = msg.getData().getInt("id");
            final String data = msg.getData().getString("data");


        }
    };
}
