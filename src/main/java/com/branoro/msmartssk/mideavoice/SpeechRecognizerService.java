/*
 * Abstract contract for a speech recognition backend. A subclass must build its recognizer from a
 * Context before use, then takes a language, a result listener and a list of parameter maps to
 * start recognition, and can stop, cancel or destroy it. Storing a partner name is the only
 * concrete behaviour.
 */
package com.branoro.msmartssk.mideavoice;

import android.content.Context;

import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;
import com.branoro.msmartssk.common.listener.MsmartRecognizerListener;

import java.util.List;
import java.util.Map;

/**
 * 语音识别Service
 */
public abstract class SpeechRecognizerService {

    /**
     * Starts from a fixed default and is replaced only through setPartner.
     */
    private String mPartner = "xunfei";

    /**
     * Protected so subclasses can read or change it, and starts at 800.
     */
    protected int mVadEos = 800;

    /**
     * 创建SpeechRecognizer，在使用前调用
     * @param context
     */
    public abstract void createRecognizer(Context context);

    /**
     * 设置语种
     * @param language
     */
    public abstract void setLanguage(LanguageEnum language);

    /**
     * 销毁
     */
    public abstract void  destroy();

    /**
     * 取消语音识别
     */
    public abstract void cancelSpeechRecognizer();


    /**
     * 设置语音识别结果监听
     * @param listener
     */
    public abstract void setSpeechRecognizerListener(MsmartRecognizerListener listener);

    /**
     * 启动语音识别
     * @param params
     */
    public abstract void startSpeechRecognizer(List<Map<String, Object>> params);

    /**
     * 停止语音识别
     */
    public abstract void stopSpeechRecognizer();


    /**
     * 设置参数
     * @param parames
     */
    @Deprecated
    public abstract void setSpeechParams(Map<String, String> parames);

    /**
     * 设置语音识别服务平台
     * @param partner
     */
    public void setPartner(String partner){
        // Stores the argument as given, with no check, so a null partner is kept as null.
        this.mPartner = partner;
    }

}
