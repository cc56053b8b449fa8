/*
 * Runs the voice-control screen: the recognizer turns speech into a domain plus data, and the
 * screen logs the user's text and answers aloud. Every spoken answer goes through startSpeek,
 * which posts to speekHanler; the handler logs it and queues it in cacheSpeekList, and
 * synthesisListener.onComplete plays the queue one item at a time. stateReceiver keeps
 * mDeviceListMap in step with device online, ID and state broadcasts. It also pairs running-state
 * replies with pending control intents, so that buildSpeechText can speak each result. One
 * ListView switches between the conversation, the device-type help list and two setting menus; its
 * adapter and tag record which one is showing, and closeRecord steps back through them. The
 * recognizer is created in onStart and destroyed in onStop, while the state receiver and EventBus
 * live from onCreate to onDestroy.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.adapter.LanVoiceAdapter;
import com.branoro.ai.b2b.adapter.LanguageVoiceEntity;
import com.branoro.ai.b2b.adapter.RecordAdapter;
import com.branoro.ai.b2b.datas.event.EventAction;
import com.branoro.ai.b2b.datas.event.RecordEvent;
import com.branoro.ai.b2b.datas.event.UserEvent;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.GlobalUdpUtil;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.ai.b2b.views.RecordRelativeLayout;
import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;
import com.branoro.msmart.iot.voice.openapi.mode.VoiceTypeEnum;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartssk.common.datas.DataUtil;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.exception.RecognitionError;
import com.branoro.msmartssk.common.exception.SynthesisError;
import com.branoro.msmartssk.common.listener.MsmartRecognizerListener;
import com.branoro.msmartssk.common.listener.MsmartSynthesisListener;
import com.branoro.msmartssk.common.observer.DeviceStateReceiver;
import com.branoro.msmartssk.common.observer.StateFilter;
import com.branoro.msmartssk.common.util.Util;
import com.branoro.msmartssk.mideavoice.utility.DeviceControlIntent;
import com.branoro.msmartssk.openapi.device.DeviceStateManager;
import com.branoro.msmartssk.openapi.voice.SpeechRecognizerManager;
import com.branoro.msmartssk.openapi.voice.SpeechSythesizerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音界面
 */
public class ActivityRecord extends ActivityMBase implements View.OnClickListener {

    private final String TAG = "Alex_Record";

    /**
     * Message codes for speekHanler: 1 cancels a recognition that ran too long, 2 logs and queues
     * a spoken reply, 3 cancels recognition and speaks the login prompt.
     */
    private final int RECODE_TIME_OUT_MSG = 1;
    private final int RECODE_SPEEK_MSG = 2;
    private final int RECODE_SPEEK_NOLOGIN = 3;
    /**
     * Delay in milliseconds used by startSpeekTimeout, so a recognition still running 8000 ms (8
     * s) later is cancelled by the handler.
     */
    private final int RECODE_TIME_OUT = 8000;

    /**
     * Tag put on mRecordListView while the device-type help list is shown; the item click handler
     * reads it to know which list was tapped.
     */
    private final String TAG_SHOWTIP = "showTip";
    private RecordRelativeLayout mRecordView;

    private RecordAdapter mRecordAdapter;
    private LanVoiceAdapter lanVoiceAdapter;

    /**
     * Created only in showDeviceTip, so it stays null until the help list has been shown once;
     * closeRecord reads it only while an ArrayAdapter is on the list.
     */
    private ArrayAdapter mDeviceNameAdapter;

    private ListView mRecordListView;
    private TextView title, title2, recordTitle, close;
    private Context mContext;

    private TextView deviceRecordTip; //设备可说列表提示

    /**
     * Latched true by onRmsChanged on the first positive volume level and reset by resetSay; on
     * error codes 20001/20004 it picks the "not understood" prompt over the "nothing said" prompt.
     */
    private boolean say = false;
    /**
     * Set when a control command arrives while logged out, so that the recognizer's later onError
     * does not speak a second prompt over the login prompt; cleared by the next result or
     * completion.
     */
    private boolean isControLogined = false;

    private MediaPlayer mediaPlayer; //提示音
    /**
     * Display rank of each device-type key, lowest first; deviceRecordMap's comparator uses it, so
     * help entries appear in this order, and "0xFF" holds the general tips used as a fallback.
     */
    private static HashMap<String, Integer> keysSort = new HashMap<String, Integer>(); //按型号排序

    //设备可说语音说明
    private TreeMap<String, List<String>> deviceRecordMap; //设备语音说明

    /**
     * FIFO of texts to speak; element 0 is the text being spoken, so a non-empty list means the
     * synthesizer is busy.
     */
    private List<String> cacheSpeekList = new ArrayList<>(); //需要说的话
    /**
     * Devices as maps with keys such as "deviceID", "deviceName", "deviceType", "isOnline", "data"
     * and "isCurrent"; it is either taken from the launching intent or filled by
     * initConfiguredDeviceList.
     */
    private List<Map<String, Object>> mDeviceListMap = new ArrayList<>(); //已配置设备列表
    /**
     * Control commands still waiting for a device reply; buildSpeechText matches a reply by device
     * ID and message ID and removes it, and device error codes 4032 or 1009 clear the list.
     */
    private List<DeviceControlIntent> mDevControlIntentList = new ArrayList<>(); //语音下发后设备列表
    private Map<String, String> mDeviceNameMap = new HashMap<>();
    private Map<Byte, String> deviceTypeMap = new HashMap<>();
    /**
     * Device chosen by the launching intent; showCurrentTip uses its type to pick the help text.
     */
    private String mCurrentDeviceId; //当前设备ID

    static {
        // Ranks run from 0 upward in steps of one; for example "0xAC" (1) sorts before "0xFC" (2).
        keysSort.put("0xFF", 0);
        keysSort.put("0xAC", 1);
        keysSort.put("0xFC", 2);
        keysSort.put("0xFD", 3);
        keysSort.put("0xA1", 4);
        keysSort.put("0xFA", 5);
        keysSort.put("0xFB", 6);
        keysSort.put("0xE2", 7);
        keysSort.put("0xB4", 8);
        keysSort.put("0xB6", 9);
        keysSort.put("0xCA", 10);
        keysSort.put("0xE1", 11);
        keysSort.put("0xDB", 12);
        keysSort.put("0xB2", 13);
        keysSort.put("0xEA", 14);
        keysSort.put("0x10", 15);
    }


    /**
     * Created with the no-argument Handler constructor while the activity is built, so messages
     * run on the main thread; recognizer, state and SDK callbacks reach the UI and the speech
     * queue through it.
     */
    private Handler speekHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RECODE_SPEEK_MSG) { //发出声音
                String speeckString = msg.obj.toString();

                addRecordStr(speeckString, true);

                // An empty queue means nothing is playing, so speaking starts at once; otherwise
                // the text only waits. Example: "A" with an empty queue is spoken, leaving [A];
                // "B" makes [A, B]; onComplete removes A and starts B.
                if (cacheSpeekList.size() == 0) { //说话中不需要回调，直接给语音方法
                    SpeechSythesizerManager.getInstance().startSpeaking(speeckString);
                }
                // Added after the start check so that element 0 always matches the text currently
                // playing.
                cacheSpeekList.add(speeckString);
            } else if (msg.what == RECODE_TIME_OUT_MSG) { //语义识别超时
                HelperLog.d(TAG, "onError:识别超时");
                SpeechRecognizerManager.getInstance().cancel();
                mRecordView.clearUi();
            } else if (msg.what == RECODE_SPEEK_NOLOGIN) { //未登录
                // Recognition is cancelled first so the login prompt is not competing with an open
                // microphone session.
                SpeechRecognizerManager.getInstance().cancel();
                startSpeek(getResources().getString(R.string.speek_no_login));
            }
        }
    };

    /**
     * 语音合成回调
     */
    private MsmartSynthesisListener synthesisListener = new MsmartSynthesisListener() {
        @Override
        public void onError(SynthesisError synthesisError) {//播报过程中报错

            // Errors are only logged; the queue is not touched here.
            HelperLog.e(TAG, "播报onError:" + synthesisError.code + " " + synthesisError.msg);
        }

        @Override
        public void onBeginSpeech(Map<String, Object> object) {
            HelperLog.i(TAG, "MsmartSynthesisListener -> onBeginSpeech:" + object);
        }

        @Override
        public void onComplete() { //播报结束

            // Removes the text that just finished, then starts the new head if one remains; an
            // empty queue means the next startSpeek plays at once.
            if (cacheSpeekList.size() > 0) {
                cacheSpeekList.remove(0); //减去上一个

                if (cacheSpeekList.size() > 0) {
                    SpeechSythesizerManager.getInstance().startSpeaking(cacheSpeekList.get(0)); //播报下一个
                }
            }
        }
    };

    /**
     * 语音识别回调
     */
    private MsmartRecognizerListener recognizerListener = new MsmartRecognizerListener() {
        @Override
        public void onRecognizerResult(Map<String, Object> objectMap) { //识别成功

            // Each result clears the logged-out marker and the pending timeout before the text is
            // handled.
            isControLogined = false;
            clearSpeekTimeout();
            // The result map carries the recognized text under "plainText", the intent category
            // under "domain" and a payload under "data" whose type depends on the domain.
            String resultText = (String) objectMap.get("plainText");
            String domain = (String) objectMap.get("domain");
            Object data = objectMap.get("data");
            HelperLog.i(TAG, "onRecognizerResult:domain:" + domain + " 文本plainText：" + resultText + " data:" + data);


            addRecordStr(resultText);

            // 过滤动作 -> 判断登录 -> 控制设备，查询设备状态，其他
            if ("house.device.control".equals(domain)) { //控制设备

                // When logged out, a control command only speaks the login prompt; the marker
                // stops the following onError from speaking too.
                if (!MainApplication.isAccountLogined()) {
                    startSpeek(getResources().getString(R.string.speek_no_login));
                    isControLogined = true;
                    mRecordView.clearUi();
                    return;
                }

                // For control commands the payload is a list of DeviceControlIntent.
                List<DeviceControlIntent> devConList = (List<DeviceControlIntent>) data;

                if (devConList != null) {

                    // An Iterator is used so entries can be removed while walking. An intent that
                    // already carries tempState is spoken at once as device name plus state text
                    // and dropped; the rest wait in mDevControlIntentList for the device's
                    // running-state reply.
                    Iterator<DeviceControlIntent> iterator = devConList.iterator();
                    while (iterator.hasNext()) {
                        DeviceControlIntent deviceControlIntent = iterator.next();
                        if (deviceControlIntent.tempState != null) {
                            String stateTextTip = deviceControlIntent.deviceName + DataUtil.getStateText(deviceControlIntent.funcIds, deviceControlIntent.tempState);
                            startSpeek(stateTextTip);
                            iterator.remove();
                        }
                    }
                    mDevControlIntentList.addAll(devConList);
                }

            } else if ("house.device.query".equalsIgnoreCase(domain)) { //查询直接播报

                // Query and common answers come back as ready text, so the payload's string form
                // is spoken unchanged.
                if (data != null) { //data直接展示
                    startSpeek(data.toString());
                }

            } else if ("common".equalsIgnoreCase(domain)) { //查询直接播报

                if (data != null) { //data直接展示
                    startSpeek(data.toString());
                }
            }
            // Every result, whatever its domain, ends by resetting the record view.
            mRecordView.clearUi();

        }

        @Override
        public void onComplete(Map<String, Object> arg0) {

            HelperLog.i(TAG, "onComplete:" + arg0);

            // A finished session with no result still clears the marker, the timeout and the view.
            isControLogined = false;
            clearSpeekTimeout();
            mRecordView.clearUi();
        }

        @Override
        public void onError(RecognitionError error) {
            HelperLog.i(TAG, "onError:" + error.code + " " + error.msg + " , deviceId: " + error.deviceId + " , deviceType:" + error.deviceType + " , isControLogined: " + isControLogined);

            clearSpeekTimeout();
            mRecordView.clearUi();

            // Skipped entirely after a logged-out control command, since the login prompt was
            // already queued.
            if (!isControLogined) {
                if (error.code == 20001 || error.code == 20004) {
                    String speekString = getString(say ? R.string.speek_tips_unkown : R.string.speek_tips_nosay);
                    HelperLog.i(TAG, getString(R.string.speek_tips_nosay));
                    startSpeek(speekString);

                } else if (error.code == 20005) { //设备类型找不到

                    // Only speaks when the reported type is neither 0 nor (byte) -1; the name
                    // comes from deviceTypeMap, keyed by the same byte.
                    if (error.deviceType != 0 && error.deviceType != (byte) -1) {

                        String deviceType = getDeviceTypeMap().get(error.deviceType);
                        String speekString = String.format(getString(R.string.speek_tips_unkown_device), deviceType);
                        startSpeek(speekString);
                    }
                } else if (error.code == 20006) { //设备离线

                    // The offline name comes from mDeviceNameMap, while the branches below take it
                    // from mDeviceListMap through getDeviceName.
                    String deviceName = mDeviceNameMap.get(error.deviceId);
                    String speekString = String.format(getString(R.string.speek_tips_device_offline), deviceName);
                    startSpeek(speekString);

                } else if (error.code == 20003 && !TextUtils.isEmpty(error.deviceId)) {

                    String speekString = String.format(getString(R.string.speek_tips_device_error), getDeviceName(error.deviceId));
                    startSpeek(speekString);

                } else if (error.code == 20011) { //该品类不支持语音控制
                    String deviceType = getDeviceTypeMap().get(error.deviceType);
                    String speekString = "尚未支持" + deviceType + "的语音控制哦。";
                    startSpeek(speekString);

                } else if (error.code == 20010) { //非法参数
                    String speekString = "语音命令有误，不能这样操作设备，请重试。";
                    startSpeek(speekString);

                } else if (20002 == error.code) { //未说出设备类型
                    String speekString = "请说出您要控制的设备名称哦";
                    startSpeek(speekString);
                } else if (21003 == error.code) {
                    String speekString = String.format(getString(R.string.speek_tips_device_closed), getDeviceName(error.deviceId));
                    startSpeek(speekString);
                } else if (21004 == error.code) {
                    startSpeek(getResources().getString(R.string.speek_too_fast));
                } else if (20101 == error.code) {
                    String speekString = String.format(getString(R.string.speek_error_message_send_timeout), getDeviceName(error.deviceId));
                    startSpeek(speekString);
                } else if (21005 == error.code) {
                    String speekString = String.format(getString(R.string.speek_tips_device_closed_off), getDeviceName(error.deviceId));
                    startSpeek(speekString);
                } else if (20008 == error.code) { //SDK初始化失败
                    startSpeek(getResources().getString(R.string.speek_init_error));
                } else if (21006 == error.code) { //无网络
                    startSpeek(getResources().getString(R.string.retry_after_net_connect));
                } else {

                    // Any other code speaks the SDK's own message; an empty message stays silent.
                    if (!TextUtils.isEmpty(error.msg)) { //其他错误，直接报出
                        startSpeek(error.msg);
                    }
                }
            }
        }

        @Override
        public void onRmsChanged(float value) { //噪音
            mRecordView.setWaveValue((int) value * 1000);
            // Once any positive level has been seen, the hint is hidden and the flag stays set
            // until resetSay.
            if (!say) {
                say = value > 0;
                if (say) {
                    mRecordView.setTip(false);
                }
            }
        }
    };


    /**
     * Receives the actions registered in initRecordReceiver and keeps mDeviceListMap in step with
     * them; running-state replies also drive the spoken control results.
     */
    private DeviceStateReceiver stateReceiver = new DeviceStateReceiver() {

        @Override
        public void onReceive(String action, Map<String, Object> map) {
            HelperLog.d(TAG, "onReceive:" + action + " " + map);

            // A running-state reply for the device whose ID equals the map's "key" stores the raw
            // "data" on that device's entry, and the parsed state goes to buildSpeechText.
            if (action.equals("action.device.running.state")) {
                //自主查询状态回调

                DataDeviceState state = (DataDeviceState) map.get("state");
                HelperLog.i(TAG, "onReceive:state:" + state);

                if (mDeviceListMap != null && !mDeviceListMap.isEmpty()) {
                    for (Map<String, Object> stringObjectMap : mDeviceListMap) {
                        if (stringObjectMap.get("deviceID").equals(map.get("key"))) {
                            HelperLog.i(TAG, "获取到设备UR控制包：" + map + " state:" + (state != null ? state.getDataType() + "" : "state-type=null"));
                            stringObjectMap.put("data", map.get("data"));
                            break;
                        }
                    }
                }

                buildSpeechText(state);


            } else if (action.equals("action.device.error.state")) { //设备异常

                String errorText = "code:" + map.get("errorCode") + ",msg:" + map.get("errorMsg");
                HelperLog.e(TAG, "设备错误：" + errorText);

                // Device errors are reported only while a control command is pending; 4032 and
                // 1009 add a system line to the log without speaking it and drop all pending
                // commands, and other codes leave them.
                if (!mDevControlIntentList.isEmpty()) {
                    int errorCode = (int) map.get("errorCode");
                    String deviceId = (String) map.get("deviceId");
                    // Stays empty when the broadcast has no deviceId, so the message is formatted
                    // with an empty name.
                    String deviceName = "";
                    if (deviceId != null) {
                        deviceName = mDeviceNameMap.get(deviceId);
                    }
                    if (errorCode == 4032) {
                        String sysSpeekString = String.format(getString(R.string.speek_error_message_send_timeout), deviceName);
                        addRecordStr(sysSpeekString, true);
                        mDevControlIntentList.clear();
                    } else if (errorCode == 1009) {
                        String sysSpeekString = String.format(getString(R.string.speek_error_device_exception), deviceName);
                        addRecordStr(sysSpeekString, true);
                        mDevControlIntentList.clear();
                    }
                }

            } else if (action.equals("action.device.online.state")) { //设备上下线广播

                int statusCode = (int) map.get("statusCode");
                Map<String, Object> deviceMap = (Map<String, Object>) map.get("deviceMap");

                // 发送广播
                Intent sendIntent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                // Other screens get every online change first, as a "sendcard" broadcast with type
                // 8, the status code and the device map.
                sendIntent.putExtra("type", 8);
                sendIntent.putExtra("data_index", statusCode);
                Bundle sendBundle = new Bundle();
                sendBundle.putSerializable("hashmap", (Serializable) deviceMap);
                sendIntent.putExtras(sendBundle);
                sendBroadcast(sendIntent);

                // Status 6000 marks a known device online or appends an unknown one and pushes the
                // list to the record view. The device's states are then requested; the reply comes
                // back as a running-state action.
                if (statusCode == 6000) {
                    // 如果设备列表中已经有这个设备，就标记为在线
                    if (listContains("" + deviceMap.get("deviceID"))) {
                        for (Map<String, Object> stringObjectMap : mDeviceListMap) {
                            if (stringObjectMap.get("deviceID").equals(deviceMap.get("deviceID"))) {
                                stringObjectMap.put("isOnline", true);
                                break;
                            }
                        }
                    } else {
                        mDeviceListMap.add(deviceMap);
                        mRecordView.setDeviceListMap(mDeviceListMap);
                    }

                    // When the device was just appended, its entry is this same map object, so it
                    // is marked online too.
                    deviceMap.put("isOnline", true);
                    HelperLog.i(TAG, "开始获取设备UR控制包：" + deviceMap.toString());
                    DeviceStateManager.getInstance().getStates(deviceMap);

                } else if (statusCode == 6001) {
                    HelperLog.i(TAG, "设备离线回调：" + deviceMap.toString());

                    if (listContains("" + deviceMap.get("deviceID"))) {
                        for (Map<String, Object> stringObjectMap : mDeviceListMap) {
                            if (stringObjectMap.get("deviceID").equals(deviceMap.get("deviceID"))) {
                                stringObjectMap.put("isOnline", false);
                                break;
                            }
                        }
                    }

                }

            } else if (action.equals("action.device.id.update.state")) { //设备ID change广播


                // Only the first entry in mDeviceListMap with the old ID is rewritten with the new
                // ID.
                String preDeviceId = (String) map.get("preDeviceId");
                String curDeviceId = (String) map.get("curDeviceId");

                for (Map<String, Object> stringObjectMap : mDeviceListMap) {

                    if (stringObjectMap.get("deviceID").equals(preDeviceId)) {
                        stringObjectMap.put("deviceID", curDeviceId);
                        break;
                    }
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initData and initListerners both use the views found by initView, and
        // the click handlers need the adapters created in initData.
        setContentView(R.layout.activity_record);
        initView();
        initData();
        initListerners();

        // Registration lets the onEventMainThread methods reload the device list on login or on
        // request.
        EventBus.getDefault().register(this);
    }

    //初始化View
    private void initView() {

        this.mContext = this;
        title = (TextView) findViewById(R.id.title);
        title2 = (TextView) findViewById(R.id.title_2);
        recordTitle = (TextView) findViewById(R.id.record_title);
        mRecordView = (RecordRelativeLayout) findViewById(R.id.rl_record);
        mRecordListView = (ListView) findViewById(R.id.listView);
        // The empty view shows while the current adapter has no rows, for example before anything
        // has been said.
        mRecordListView.setEmptyView(findViewById(R.id.record_empty));
        close = (TextView) findViewById(R.id.close);
        deviceRecordTip = (TextView) findViewById(R.id.deviceRecordTip);
    }

    @Override
    protected void initData() {

        //设备语音说明{key:型号,value:语音可说描述}
        deviceRecordMap = new TreeMap<String, List<String>>(new Comparator<String>() { //从小到大排序
            @Override
            public int compare(String lhs, String rhs) {

                if (keysSort.containsKey(lhs) && keysSort.containsKey(rhs)) {
                    if (keysSort.get(lhs) == keysSort.get(rhs)) {
                        return 0;
                    } else if (keysSort.get(lhs) > keysSort.get(rhs)) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else {
                    return 100;
                }

            }
        });

        // Fills the byte-to-name table that showDeviceTip and the recognizer's error prompts look
        // up.
        initDeviceTypeMap();

        //设置语音界面
        lanVoiceAdapter = new LanVoiceAdapter(this);
        // Must run before setRecordParam, which reads the adapter's language-to-voice map.
        lanVoiceAdapter.init();
        mediaPlayer = MediaPlayer.create(this, R.raw.play);

        //给播放器设置回调
        SpeechSythesizerManager.getInstance().createSynthesizer(this);
        SpeechSythesizerManager.getInstance().setSynthesisListener(synthesisListener);
        // The saved settings are enum constant names under the keys "showSetting1" and
        // "showSetting2", defaulting to Mandarin and XIAO_YAN; valueOf throws if a stored string
        // is not a constant name.
        String language = (String) SharedPreferencesUtils.getParam(this, "showSetting1", LanguageEnum.LANGUAGE_MANDARIN.name());
        String voice = (String) SharedPreferencesUtils.getParam(this, "showSetting2", VoiceTypeEnum.XIAO_YAN.name());
        setRecordParam(LanguageEnum.valueOf(language), VoiceTypeEnum.valueOf(voice));

        // 加载语音控制列表适配器
        mRecordAdapter = new RecordAdapter(this);
        mRecordListView.setAdapter(mRecordAdapter);
        mRecordAdapter.clear();


        // 判断是否是第一次进入,并显示
        checkFirstEnter();

        //显示设备说明
        showCurrentTip();
        initRecordSupportTip(); //设备语音说明

        HelperLog.i(TAG, "语音资源初始化。");

        //给识别器设置回调
        SpeechRecognizerManager.getInstance().setRecognizerListener(recognizerListener);



        //设备语音控制返回结果展示
        Intent intent = getIntent();
        // Intent extras replace the lists. Missing extras leave empty lists, which
        // initConfiguredDeviceList fills when logged in.
        if (intent != null) {
            mCurrentDeviceId = intent.getStringExtra("current_device_id");
            mDeviceListMap = (List<Map<String, Object>>) intent.getSerializableExtra("device_list_map");
            mDeviceNameMap = (Map<String, String>) intent.getSerializableExtra("device_name_map");
        }
        if (mDeviceListMap == null) {
            mDeviceListMap = new ArrayList<>();
        }
        if (mDeviceNameMap == null) {
            mDeviceNameMap = new HashMap<>();
        }

        // With a device list from the intent, it is pushed straight to the record view; otherwise
        // it is fetched, and only when logged in.
        if (mDeviceListMap == null || mDeviceListMap.isEmpty()) {
            initConfiguredDeviceList();
        } else {

            HelperLog.i(TAG, "ConfiguredDeviceList-----:" + mDeviceListMap.toString());
            HelperLog.i(TAG, "mDeviceNameMap-----:" + mDeviceNameMap.toString());
            mRecordView.setDeviceListMap(mDeviceListMap);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Created on every start, since onStop destroys it; the listener was attached in initData.
        SpeechRecognizerManager.getInstance().createRecognizer(this);
        // Recording starts automatically only after the first-run guide has been dismissed, the
        // same flag checkFirstEnter reads.
        boolean firstEnterFlag = (boolean) SharedPreferencesUtils.getParam(this, "record_first_enter", false);
        if (firstEnterFlag) {
            mRecordView.record();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        HelperLog.i(TAG, "exitRecord 语音资源释放。");
        //销毁资源
        try {
            // Any failure while destroying the recognizer is swallowed so the stop still
            // completes.
            SpeechRecognizerManager.getInstance().destroy();
        } catch (Throwable e) {
        }

    }

    //按返回按钮事件
    @Override
    public void onBackPressed() {
        // Back goes through the same step-back logic as the close button, so it leaves a menu
        // before leaving the screen.
        closeRecord();
    }

    //销毁资源
    @Override
    protected void onDestroy() {

        // Undoes the registrations made in initRecordReceiver and onCreate, and frees the tip
        // player created in initData.
        DeviceStateManager.getInstance().unRegisterStateReceiver(stateReceiver);
        EventBus.getDefault().unregister(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }

    //按钮点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                closeRecord();
                break;


        }

    }

    /**
     * 初始化配置设备列表
     */
    private void initConfiguredDeviceList() {
        // Does nothing while logged out; the login event calls it again later. The SDK answers
        // asynchronously through the listener below.
        if (MainApplication.isAccountLogined()) {

            if (mDeviceListMap == null) {
                mDeviceListMap = new ArrayList<Map<String, Object>>();
            }
            if (mDeviceNameMap == null) {
                mDeviceNameMap = new HashMap<String, String>();
            }

            //获取所有已配置设备
            HelperLog.i(TAG, "获取已配置家电列表 getAllDevices:getConfiguredDeviceList:---------");
            MSmartSDK.getInstance().getDeviceManager().getConfiguredDeviceList(new MSmartListListener() {
                @Override
                public void onComplete(List<Map<String, Object>> maps) {
                    HelperLog.i(TAG, "getConfiguredDeviceList-----:" + maps);

                    // The list is rebuilt from each response, so a null or empty response leaves
                    // it empty and skips the view update.
                    mDeviceListMap.clear();

                    if (maps == null || maps.isEmpty()) {
                        return;
                    }

                    for (Map<String, Object> map : maps) {
                        // IDs are compared as strings, and the name map is refreshed for every
                        // device in the response.
                        String deviceId = String.valueOf(map.get("deviceID"));
                        // 把名称存入map，方便后期使用
                        mDeviceNameMap.put(deviceId, String.valueOf(map.get("deviceName")));
                        //初始化设备列表
                        if (!listContains(deviceId)) {
                            mDeviceListMap.add(map);
                        }
                        // 查询设备状态
                        if (String.valueOf(map.get("isOnline")).equals("true")) { //仅在线设备查询状态
                            DeviceStateManager.getInstance().getStates(map);
                        }
                    }
                    mRecordView.setDeviceListMap(mDeviceListMap);
                }

                @Override
                public void onError(int i, String s) {
                    // A failed fetch leaves the list empty without updating the record view.
                    mDeviceListMap.clear();
                    HelperLog.i(TAG, "getConfiguredDeviceList---------:error:" + i + s);
                }
            });
        }
    }


    //初始化设备可说名称
    private void initDeviceTypeMap() {
        // Keys are stored as signed bytes; for example (byte) 0xAC is -84, so a lookup must use a
        // byte of the same value, as error.deviceType and Util.hexStringToByte give.
        deviceTypeMap.put((byte) 0xAC, "空调");
        deviceTypeMap.put((byte) 0xFA, "风扇");
        deviceTypeMap.put((byte) 0xFC, "净化器");
        deviceTypeMap.put((byte) 0xA1, "除湿机");
        deviceTypeMap.put((byte) 0xFD, "加湿器");
        deviceTypeMap.put((byte) 0xFB, "取暖器");
        deviceTypeMap.put((byte) 0xFE, "空调扇");
        deviceTypeMap.put((byte) 0xCC, "中央空调");
        deviceTypeMap.put((byte) 0xB0, "微波炉");
        deviceTypeMap.put((byte) 0xB3, "消毒柜");
        deviceTypeMap.put((byte) 0xB1, "大烤箱");
        deviceTypeMap.put((byte) 0xB4, "小烤箱");
        deviceTypeMap.put((byte) 0xB6, "抽油烟机");
        deviceTypeMap.put((byte) 0xB9, "多头炉");
        deviceTypeMap.put((byte) 0xCA, "冰箱");
        deviceTypeMap.put((byte) 0xE1, "洗碗机");
        deviceTypeMap.put((byte) 0xEA, "电饭煲");
        deviceTypeMap.put((byte) 0xEB, "烹饪机");
        deviceTypeMap.put((byte) 0xEC, "压力锅");
        deviceTypeMap.put((byte) 0xEF, "豆浆机");
        deviceTypeMap.put((byte) 0xB2, "蒸汽炉");
        deviceTypeMap.put((byte) 0xB7, "燃气炉");
        deviceTypeMap.put((byte) 0xED, "净水机");
        deviceTypeMap.put((byte) 0xDB, "滚筒洗衣机");
        deviceTypeMap.put((byte) 0xDA, "波轮洗衣机");
        deviceTypeMap.put((byte) 0xE2, "热水器");
        deviceTypeMap.put((byte) 0xB8, "吸尘器");
        //新加控制品类
        deviceTypeMap.put((byte) 0x10, "智能插座");
        deviceTypeMap.put((byte) 0x14, "智能窗帘");
        deviceTypeMap.put((byte) 0xDC, "干衣机");
        deviceTypeMap.put((byte) 0xE3, "燃气热水器");
        deviceTypeMap.put((byte) 0xCD, "空气能热水器");
        deviceTypeMap.put((byte) 0x13, "智能灯具");
        deviceTypeMap.put((byte) 0x12, "空气盒子");
        deviceTypeMap.put((byte) 0x11, "智能遥控器");
        deviceTypeMap.put((byte) 0x1B, "美的盒子");
    }

    // 初始化监听事件
    private void initListerners() {
        close.setOnClickListener(this);
        // The state receiver is registered here along with the UI listeners, and unregistered in
        // onDestroy.
        initRecordReceiver();

        //列表点击事件，根据当前adapter来判断类型
        mRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // What a tap does depends on which adapter is on the list and on the list's tag,
                // both set by the show methods.
                if (parent.getAdapter() instanceof ArrayAdapter) {
                    // Picking a device type shows one random help text for it, using the row tag
                    // set in showDeviceTip's getView. Clearing the adapter makes closeRecord
                    // rebuild the type list on the next back.
                    if (TAG_SHOWTIP.equals(mRecordListView.getTag())) {
                        recordTitle.setText(((TextView) view).getText());
                        title.setVisibility(View.GONE);
                        title2.setVisibility(View.VISIBLE);
                        title2.setText(R.string.speek_you_can_speek);
                        mDeviceNameAdapter.clear();
                        Random r = new Random();
                        deviceRecordTip.setText(deviceRecordMap.get(view.getTag()).get(r.nextInt(deviceRecordMap.get(view.getTag()).size())));
                    } else if ("showSetting1".equals(mRecordListView.getTag())) {
                        String language = ((TextView) view).getText().toString();
                        setRecordParam(LanguageEnum.valueOf(view.getTag().toString()), null);
                        SharedPreferencesUtils.setParam(mContext, "showSetting1", view.getTag().toString());
                    } else if ("showSetting2".equals(mRecordListView.getTag())) {
                        String voiceName = ((TextView) view).getText().toString();
                        setRecordParam(null, VoiceTypeEnum.valueOf(view.getTag().toString()));
                        SharedPreferencesUtils.setParam(mContext, "showSetting2", view.getTag().toString());
                        showCurrentTip();
                    }
                } else if (parent.getAdapter() instanceof LanVoiceAdapter) {

                    LanguageVoiceEntity entity = (LanguageVoiceEntity) parent.getAdapter().getItem(position);
                    if (entity == null) return;

                    // Type 2 entries are the two top-level rows from showRecordSetting and open
                    // their sub-list; any other row applies that language or voice, saves it and
                    // returns to the top menu.
                    if (entity.type == 2) {
                        showRecordSetting2(entity.key);
                    } else {
                        if ("showSetting1".equals(mRecordListView.getTag())) {
                            setRecordParam(LanguageEnum.valueOf(entity.key), null);
                        } else if ("showSetting2".equals(mRecordListView.getTag())) {
                            setRecordParam(null, VoiceTypeEnum.valueOf(entity.key));
                        }
                        // The list's tag, "showSetting1" or "showSetting2", doubles as the
                        // preference key for the chosen value.
                        SharedPreferencesUtils.setParam(mContext, mRecordListView.getTag().toString(), entity.key);
                        showRecordSetting();
                    }

                }
            }
        });

    }

    //初始化语音状态回调
    private void initRecordReceiver() {
        // Lists the device actions the state receiver is to get; only some of them have a branch
        // in onReceive.
        StateFilter stateFilter = new StateFilter();
        stateFilter.addAction("action.device.error.state");
        stateFilter.addAction("action.device.online.state");
        stateFilter.addAction("action.device.running.state");
        stateFilter.addAction("action.device.faultInfo.state");
        stateFilter.addAction("action.device.id.update.state");

        DeviceStateManager.getInstance().registerStateReceiver(stateReceiver, stateFilter);
    }

    //添加一条语音文本
    public void addRecordStr(String recordStr) {
        // changeTitle(false) also puts the conversation adapter back, so a new message is visible
        // even when a help or setting list was open.
        mRecordAdapter.addUserMsg(recordStr);
        changeTitle(false);
        mRecordListView.setSelection(mRecordListView.getBottom());
    }

    //添加一条SYS语音文本
    public void addRecordStr(String recordStr, boolean sysFlag) {
        // The boolean only selects this overload; the text is logged as a system reply.
        mRecordAdapter.addMideaMsg(recordStr);
        changeTitle(false);
        mRecordListView.setSelection(mRecordListView.getBottom());
    }

    //退出按钮
    private void closeRecord() {

        // Steps back one level. A filled help list returns to the conversation, or to the start
        // tip if none. An emptied help list, after a pick, rebuilds the type list. A setting
        // sub-list returns to the top menu, the top menu returns to the tip, and the conversation
        // exits.
        if (mRecordListView.getAdapter() instanceof ArrayAdapter) {

            if (mDeviceNameAdapter.getCount() > 0) {

                if (mRecordAdapter.getCount() > 0) {
                    changeTitle(false);
                } else {
                    showCurrentTip();
                }
            } else {
                recordTitle.setText(R.string.speek_title);
                showDeviceTip();
            }
        } else if (mRecordListView.getAdapter() instanceof LanVoiceAdapter) {
            if ("showSetting1".equals(mRecordListView.getTag()) || "showSetting2".equals(mRecordListView.getTag())) {
                showRecordSetting();
            } else {
                showCurrentTip();
            }
        } else {
            exitRecord();
        }

    }

    //读取设备语音说明
    private void initRecordSupportTip() {
        // Reads the whole record_support asset in 1024-char chunks, parses it as a JSON object of
        // device type to arrays, and hands each array to parseArray.
        InputStream inputStream = null;
        BufferedReader bufReader = null;
        try {
            StringBuffer sb = new StringBuffer();
            inputStream = getAssets().open("record_support");
            bufReader = new BufferedReader(new InputStreamReader(inputStream));
            char[] buffer = new char[1024];
            int len = 0;
            while ((len = bufReader.read(buffer)) != -1) {
                String string = new String(buffer, 0, len);
                sb.append(string);
            }
            JSONObject jsonObject = new JSONObject(sb.toString());
            if (jsonObject != null && jsonObject.length() > 0) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONArray recordJson = jsonObject.getJSONArray(key);
                    // 解析record_support
                    parseArray(key, recordJson);
                }
            }
            inputStream.close();
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            HelperLog.e(TAG, e.getMessage());
        }

    }


    //停止说话
    public void stopSpeeking() {
        // The queue is cleared only when something is playing, so queued text stays if the
        // synthesizer is idle.
        if (SpeechSythesizerManager.getInstance().isSpeaking()) {
            SpeechSythesizerManager.getInstance().stopSpeaking();
            cacheSpeekList.clear();
        }
    }


    public void startSpeekTimeout() {
        // Pairs with clearSpeekTimeout, which every recognizer result, completion and error calls
        // to cancel this pending timeout.
        speekHanler.sendEmptyMessageDelayed(RECODE_TIME_OUT_MSG, RECODE_TIME_OUT);
    }

    public void clearSpeekTimeout() {
        speekHanler.removeMessages(RECODE_TIME_OUT_MSG);
    }


    public void startSpeek(String speekString) {
        // Posting through the handler lets any thread call this; texts are logged and spoken in
        // the order they were posted.
        Message msg = speekHanler.obtainMessage(RECODE_SPEEK_MSG);
        msg.obj = speekString;
        msg.sendToTarget();
    }

    public void showDeviceTip() { //显示支持设备型号列表
        changeTitle(true);

        final List<String> stringList = new ArrayList<>();

        final List<String> devList = new ArrayList<>();

        // Lists only types that have both help texts and a known name, in deviceRecordMap's rank
        // order; devList and stringList stay parallel, so row i's tag is the key for name i.
        for (String dev : deviceRecordMap.keySet()) {
            if (deviceTypeMap.containsKey(Util.hexStringToByte(dev))) {
                devList.add(dev);
                stringList.add(deviceTypeMap.get(Util.hexStringToByte(dev)));
            }
        }

        mRecordListView.setTag(TAG_SHOWTIP);
        mDeviceNameAdapter = new ArrayAdapter(this, R.layout.item_device, stringList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                // Each row is tagged with its device-type key so the click handler can look up
                // that type's help texts.
                view.setTag(devList.get(position));
                return view;
            }
        };
        mRecordListView.setAdapter(mDeviceNameAdapter);
    }

    ;

    private void exitRecord() {
        // Releases the synthesizer and the speech queue and clears the global record flag before
        // closing the screen.
        SpeechSythesizerManager.getInstance().destroy(); //销毁资源
        cacheSpeekList.clear();
        mRecordView.clearUi(); //清空区数据
        GlobalUdpUtil.getInstance().setRecordFlag(false);
        finish();
    }

    //提示音
    public void playTip() {
        try {
            // A tip that is already playing is rewound so it restarts from the beginning.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
            }
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        }
    }

    //改变标题
    public void changeTitle(boolean isDevice) {
        // true styles the list as the device-type help list with dividers and a back arrow; false
        // puts the conversation back, scrolls to its end and shows the close icon.
        if (isDevice) {
            mRecordListView.setDividerHeight(1);
            mRecordListView.setDivider(new ColorDrawable(getResources().getColor(R.color.common_split_line_color)));
            title.setVisibility(View.VISIBLE);
            //显示有效指令
            title.setText(R.string.speek_you_can_control);
            title2.setVisibility(View.GONE);
            recordTitle.setText(R.string.help_only);
            close.setText(R.string.back);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_left);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            close.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            //显示语音控制
            mRecordListView.setAdapter(mRecordAdapter);
            mRecordListView.setSelection(mRecordAdapter.getCount());

            title.setVisibility(View.GONE);
            close.setText("");
            Drawable drawable = getResources().getDrawable(R.drawable.recode_lay_close);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            close.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            recordTitle.setText(R.string.speek_title);
        }

    }


    public boolean checkFirstEnter() {
        // The guide shows until the flag is saved as true, which happens on tapping the guide or
        // its settings button; the latter also opens the settings menu.
        boolean firstEnterFlag = (boolean) SharedPreferencesUtils.getParam(this, "record_first_enter", false);
        findViewById(R.id.record_guide).setVisibility(firstEnterFlag ? View.GONE : View.VISIBLE);
        if (!firstEnterFlag) {

            findViewById(R.id.record_guide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferencesUtils.setParam(mContext, "record_first_enter", true);
                    findViewById(R.id.record_guide).setVisibility(View.GONE);
                }
            });

            findViewById(R.id.record_setting_but).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferencesUtils.setParam(mContext, "record_first_enter", true);
                    findViewById(R.id.record_guide).setVisibility(View.GONE);
                    showRecordSetting();
                }
            });
        }

        return firstEnterFlag;
    }

    //设置发音参数
    private void setRecordParam(LanguageEnum language, VoiceTypeEnum voiceType) {
        // Either argument may be null to change only the other. A new language looks up its voice
        // list, and if the saved voice is not offered there, the list's first voice is saved and
        // applied.
        if (language != null) {
            SpeechRecognizerManager.getInstance().setLanguage(language);
            HelperLog.i(TAG, "===当前方言:" + language.name());

            String showSetting2 = (String) SharedPreferencesUtils.getParam(mContext, "showSetting2", VoiceTypeEnum.XIAO_YAN.name());
            List<LanguageVoiceEntity> data = null;

            for (LanguageVoiceEntity key : lanVoiceAdapter.getLanVoiceMap().keySet()) {
                if (key.key.equals(language.name())) {
                    data = lanVoiceAdapter.getLanVoiceMap().get(key);
                    break;
                }

            }

            if (data != null) {
                boolean contains = false;
                for (LanguageVoiceEntity entity : data) {
                    if (entity.key.equals(showSetting2)) {
                        contains = true;
                        break;
                    }
                }

                // Example: when the saved voice is missing from the new language's list,
                // data.get(0) becomes the voice, so the list must not be empty.
                if (!contains) {
                    HelperLog.i(TAG, "===当前发音:" + data.get(0).key);
                    SharedPreferencesUtils.setParam(mContext, "showSetting2", data.get(0).key);
                    SpeechSythesizerManager.getInstance().setVoiceType(VoiceTypeEnum.valueOf(data.get(0).key));
                }

            }
        }
        if (voiceType != null) {
            SpeechSythesizerManager.getInstance().setVoiceType(voiceType);
            HelperLog.i(TAG, "===当前发音:" + voiceType.name());
        }

    }

    //语音设置
    public void showRecordSetting() {
        close.setText(R.string.back);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_left);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        close.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mRecordView.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        title2.setVisibility(View.GONE);
        recordTitle.setText(R.string.setting_setting);
        // The tag "showSetting" marks the top menu; closeRecord sends it back to the start tip.
        mRecordListView.setTag("showSetting");

        List<LanguageVoiceEntity> data = new ArrayList<>();

        // Both rows have type 2, so tapping one opens its sub-list through showRecordSetting2.
        data.add(new LanguageVoiceEntity("showSetting1", getResources().getString(R.string.speek_tips_select_language), 2));
        data.add(new LanguageVoiceEntity("showSetting2", getResources().getString(R.string.speek_tips_select_voice), 2));
        lanVoiceAdapter.setData(data);

        if (mRecordListView.getAdapter() instanceof LanVoiceAdapter) {
            lanVoiceAdapter.notifyDataSetChanged();
        } else {
            mRecordListView.setAdapter(lanVoiceAdapter);
        }

    }

    //语音设置2
    public void showRecordSetting2(String showSetting) {
        title.setVisibility(View.GONE);
        title2.setVisibility(View.GONE);
        recordTitle.setText(R.string.setting_setting);
        // The tag now names the setting being chosen and is used as the preference key when a row
        // is picked.
        mRecordListView.setTag(showSetting);

        if (showSetting.equals("showSetting1")) {
            List<LanguageVoiceEntity> data = new ArrayList<>();
            data.addAll(lanVoiceAdapter.getLanVoiceMap().keySet());
            lanVoiceAdapter.setData(data);
        } else if (showSetting.equals("showSetting2")) {
            List<LanguageVoiceEntity> data = null;
            String language = (String) SharedPreferencesUtils.getParam(this, "showSetting1", LanguageEnum.LANGUAGE_MANDARIN.name());
            for (LanguageVoiceEntity key : lanVoiceAdapter.getLanVoiceMap().keySet()) {
                // Voices come from the type 0 entry for the saved language; with one voice or
                // none, the adapter keeps its current rows.
                if (key.key.equals(language) && key.type == 0) {
                    data = lanVoiceAdapter.getLanVoiceMap().get(key);
                    break;
                }
            }
            if (data != null && data.size() > 1) {
                lanVoiceAdapter.setData(data);
            }
        }
        // Only refreshes rows; the adapter is assumed already on the list, as it is when reached
        // from the top menu's click.
        lanVoiceAdapter.notifyDataSetChanged();

    }

    //重置声音
    public void resetSay() {
        // Clears the speech latch and, if a setting list is showing, returns to the conversation
        // or, when that is empty, to the start tip.
        say = false;
        if (mRecordListView.getAdapter() instanceof LanVoiceAdapter) {
            if (mRecordAdapter.getCount() > 0) {
                changeTitle(false);
            } else {
                showCurrentTip();
            }
        }

    }

    /**
     * 获取设备状态，并通过语音播报自主查询
     *
     * @param state
     */
    private void buildSpeechText(DataDeviceState state) {

        if (state == null) return;

        // Only data type 2 states are turned into speech; other types were already stored on the
        // device entry by the receiver.
        if (state.getDataType() == 2) {

            String stateText = null;
            String deviceId = state.getDeviceId();
            String deviceName = null;
            if (mDeviceListMap != null && !mDeviceListMap.isEmpty()) {
                for (Map<String, Object> map : mDeviceListMap) {
                    if (map.get("deviceID").equals(deviceId)) {
                        deviceName = (String) map.get("deviceName");
                        break;
                    }
                }
            }

            // Finds the pending command for this device and message ID; a state with no match
            // produces no speech and no broadcast.
            DeviceControlIntent devConInt = DataUtil.getDevControlIntent(mDevControlIntentList, state.getDeviceId(), (short) state.getMessageId());
            if (devConInt != null) {
                stateText = deviceName + DataUtil.getStateText(devConInt.funcIds, state);
                mDevControlIntentList.remove(devConInt);
            }

            HelperLog.i(TAG, "控制指令返回 ：" + stateText);
            if (stateText != null) {

                // 发送广播
                Intent sendIntent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                // Other screens learn which device answered through a "sendcard" broadcast with
                // type 10.
                sendIntent.putExtra("deviceID", state.getDeviceId());
                sendIntent.putExtra("type", 10);
                sendBroadcast(sendIntent);

                // A trailing full-width comma left by the state text is dropped, one character,
                // before speaking.
                if (stateText.endsWith("，")) {
                    stateText = stateText.substring(0, stateText.length() - 1);
                }
                startSpeek(stateText);
            }
        }
    }

    /**
     * record_support的json解析
     *
     * @param key
     * @param jsonArray
     * @throws JSONException
     */
    public void parseArray(String key, JSONArray jsonArray) throws JSONException {
        // Plain values at one level become one entry joined by CRLF, and each nested array becomes
        // its own entry through recursion. Example: ["a","b",["c","d"]] adds "c\r\nd\r\n" first,
        // then "a\r\nb\r\n".
        if (jsonArray != null && jsonArray.length() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.get(i) instanceof JSONArray) {
                    parseArray(key, jsonArray.getJSONArray(i));
                } else {
                    stringBuffer.append(jsonArray.get(i).toString() + "\r\n");
                }
            }
            if (stringBuffer != null && stringBuffer.length() > 0) {
                List<String> list = null;
                // A key seen again appends to its existing list instead of replacing it.
                if (deviceRecordMap.containsKey(key)) {
                    list = deviceRecordMap.get(key);
                } else {
                    list = new ArrayList<>();
                }
                list.add(stringBuffer.toString());
                HelperLog.d("Alex_Record", "parse record_support:" + key);

                deviceRecordMap.put(key, list);
            }
        }
    }

    /**
     * 该方法用于设置提示语音
     */
    private void showCurrentTip() {
        // Returns to the start screen with an empty conversation; the help text is chosen at
        // random for the current device's type, or taken from "0xFF".
        recordTitle.setText(R.string.speek_title);
        mRecordView.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        title2.setVisibility(View.VISIBLE);
        title2.setText(R.string.speek_you_can_speek);

        close.setText("");
        Drawable drawable = getResources().getDrawable(R.drawable.recode_lay_close);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        close.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        mRecordAdapter.clear();
        mRecordListView.setAdapter(mRecordAdapter);

        String deviceType = "";

        if (mDeviceListMap != null && !mDeviceListMap.isEmpty() && !TextUtils.isEmpty(mCurrentDeviceId)) {

            for (Map<String, Object> map : mDeviceListMap) {
                // Only runs when a current device ID is set; every entry is then marked true or
                // false for being current.
                map.put("isCurrent", map.get("deviceID").equals(mCurrentDeviceId));
                if (map.get("deviceID").equals(mCurrentDeviceId)) {
                    deviceType = (String) map.get("deviceType");

                }
            }
        }

        Random r = new Random();
        if (!TextUtils.isEmpty(deviceType)) {
            if (deviceRecordMap.containsKey(deviceType)) {
                deviceRecordTip.setText(deviceRecordMap.get(deviceType).get(r.nextInt(deviceRecordMap.get(deviceType).size())));
            } else {
                // A current device whose type has no help texts gets the not-supported heading,
                // with the general "0xFF" texts below.
                title2.setText(R.string.speek_device_record_nosupport);
                if (deviceRecordMap.containsKey("0xFF")) {
                    deviceRecordTip.setText(deviceRecordMap.get("0xFF").get(r.nextInt(deviceRecordMap.get("0xFF").size())));
                }
            }
        } else if (deviceRecordMap.containsKey("0xFF")) {
            deviceRecordTip.setText(deviceRecordMap.get("0xFF").get(r.nextInt(deviceRecordMap.get("0xFF").size())));
        }

    }


    public Map<Byte, String> getDeviceTypeMap() {
        return deviceTypeMap;
    }

    /**
     * Returns the first matching device's name as a string, or null when no entry has this ID.
     */
    public String getDeviceName(String deviceId) {
        String name = null;
        if (mDeviceListMap != null) {
            for (Map<String, Object> stringObjectMap : mDeviceListMap) {
                if (stringObjectMap.get("deviceID").equals(deviceId)) {
                    name = "" + stringObjectMap.get("deviceName");
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Linear scan by "deviceID"; an empty or null list gives false.
     */
    public boolean listContains(String deviceId) {
        boolean exists = false;
        if (mDeviceListMap != null && !mDeviceListMap.isEmpty()) {
            for (Map<String, Object> stringObjectMap : mDeviceListMap) {
                if (stringObjectMap.get("deviceID").equals(deviceId)) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    /**
     * Reloads the device list on request, on the main thread through EventBus; the reload itself
     * still requires a login.
     */
    public void onEventMainThread(RecordEvent recordEvent) {
        if (recordEvent != null && recordEvent.action == EventAction.INIT_RECORD_CONFIG_DEVICES) {
            initConfiguredDeviceList();
        }
    }

    /**
     * A login reloads the device list, since earlier reloads did nothing while logged out.
     */
    public void onEventMainThread(UserEvent userEvent) {
        if (userEvent != null && userEvent.action == EventAction.USER_LOGIN) {
            initConfiguredDeviceList();
        }
    }

}
