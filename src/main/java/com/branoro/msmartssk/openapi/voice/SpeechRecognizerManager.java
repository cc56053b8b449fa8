/*
 * Chooses a speech recognition engine and forwards recognition calls to it, behind one lazily
 * created shared instance. initialize sets up the iFly SpeechUtility once per process.
 * createRecognizer picks the engine from the partner string, configures it and hands it the stored
 * listener, and the remaining methods pass straight through to that engine. setLanguage,
 * setSpeechParams, start, stop, cancel and destroy check the engine for null, so they do nothing
 * until createRecognizer has run. A listener registered before createRecognizer is kept and handed
 * over when the engine is made.
 */
package com.branoro.msmartssk.openapi.voice;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;
import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;
import com.branoro.msmartssk.common.listener.MsmartRecognizerListener;
import com.branoro.msmartssk.mideavoice.SpeechRecognizerService;
import com.branoro.msmartssk.mideavoice.recognition.BaiduASRService;
import com.branoro.msmartssk.mideavoice.recognition.IFlyIATService;

import java.util.List;
import java.util.Map;

/**
 * Description: 语音识别管理类
 */
public class SpeechRecognizerManager implements ISpeechRecognizerManager {

    /**
     * Created on the first getInstance call and then returned for every later call.
     */
    private static SpeechRecognizerManager instance;
    private Context mContext;// 上下文
    /**
     * Compared case-insensitively against the two constants below; nothing here changes it, so
     * with this default createRecognizer selects the iFly service.
     */
    private String mPartner = "xunfei";// 语音识别合作商
    public static final String PARTNER_BAIDU = "baidu";// 合作商:百度
    public static final String PARTNER_XUNFEI = "xunfei";// 合作商:讯飞

    private List<Map<String, Object>> mTempListMap;
    private SpeechRecognizerService mSpeechRecognizer;// 语音识别服务
    private MsmartRecognizerListener msmartRecognizerListener;// 语音识别监听

    public static SpeechRecognizerManager getInstance() {
        if (instance == null) {
            instance = new SpeechRecognizerManager();
        }
        return instance;
    }

    /**
     * Message:按当前合作商创建语音识别服务
     */
    @Override
    public void createRecognizer(Context context) {

        this.mContext = context;
        // 语音识别合作商判断
        if (mPartner.equalsIgnoreCase(PARTNER_BAIDU)) {
            // The chosen engine is then given the partner name, created with this context and
            // handed the stored listener, which is null if setRecognizerListener has not run yet.
            mSpeechRecognizer = BaiduASRService.getInstance();
        } else if (mPartner.equalsIgnoreCase(PARTNER_XUNFEI)) {
            mSpeechRecognizer = IFlyIATService.getInstance();
        }
        // 设置语音识别合作商
        mSpeechRecognizer.setPartner(mPartner);
        // 初始化创建语音识别服务
        mSpeechRecognizer.createRecognizer(context);
        // 设置语音识别监听器
        mSpeechRecognizer.setSpeechRecognizerListener(msmartRecognizerListener);
    }

    /**
     * Message:销毁并关闭语音识别服务
     */
    @Override
    public void destroy() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
    }

    /**
     * Message:初始化语音识别服务
     */
    @Override
    public void initialize(Context context) {
        // 应用程序appid
        StringBuffer param = new StringBuffer();
        String appKey = "YOUR_IFLYTEK_APP_ID";
        // The SpeechUtility parameter string comes out as appid=<key>,engine_mode=msc,
        // comma-separated key=value pairs.
        param.append("appid=" + appKey);
        // 语音引擎模式类型
        param.append(",");
        param.append("engine_mode=msc");
        // 初始化创建语音识别服务
        if (SpeechUtility.getUtility() == null) {
            // Created only when no utility exists yet, so repeated initialize calls, or a call
            // after the synthesis manager has initialized, leave the first one in place.
            SpeechUtility.createUtility(context, param.toString());
        }
    }

    /**
     * Message:设置语音识别服务所使用商业化语种
     *
     * @param language 识别语种
     */
    @Override
    public void setLanguage(LanguageEnum language) {
        if (mSpeechRecognizer != null) {
            // 设置语音识别语种属性
            mSpeechRecognizer.setLanguage(language);
        }
    }

    /**
     * Message:注册语音识别监听器
     */
    @Override
    public void setRecognizerListener(
            MsmartRecognizerListener msmartRecognizerListener) {

        // 全局监听
        this.msmartRecognizerListener = msmartRecognizerListener;

        // 设置语音识别服务的监听器
        if (mSpeechRecognizer != null) {
            // Rebinds at once when an engine already exists; otherwise createRecognizer hands the
            // stored listener over later.
            mSpeechRecognizer.setSpeechRecognizerListener(this.msmartRecognizerListener);
        }
    }

    /**
     * Message:设置语音识别服务的参数
     *
     * @param params 参数Map
     */
    @Override
    public void setSpeechParams(Map<String, String> params) {
        if (mSpeechRecognizer != null) {
            // 设置语音识别服务的参数
            mSpeechRecognizer.setSpeechParams(params);
        }
    }

    /**
     * Message:开启语音识别服务
     *
     * @param listMap 参数
     */
    @Override
    public void start(List<Map<String, Object>> listMap) {
        // 开启语音识别服务
        if (mSpeechRecognizer != null) {
            // The list is passed through unchanged to the engine.
            mSpeechRecognizer.startSpeechRecognizer(listMap);
        }
    }

    /**
     * Message:停止语音识别服务
     */
    @Override
    public void stop() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stopSpeechRecognizer();
        }
    }

    /**
     * Message:取消进行中的一次识别
     */
    @Override
    public void cancel() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.cancelSpeechRecognizer();
        }
    }


}
