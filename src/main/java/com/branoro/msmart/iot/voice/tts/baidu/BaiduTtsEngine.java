/*
 * Wraps the SDK SpeechSynthesizer as a shared SynthesizerEngine that speaks text and tells every
 * registered SpeechCompleteListener when an utterance ends. initEngine must run first: it keeps
 * the context, attaches the callback listener, copies the offline model files from assets to
 * external storage and sets the voice parameters, and only then authenticates in mixed mode.
 * start() then initialises the synthesizer and stop() releases it. The speaking flag is shared by
 * speak() and the callback listener, so a new request stops one still playing. Normal ends and
 * errors both reach the listeners through onSpeechFinished.
 */
package com.branoro.msmart.iot.voice.tts.baidu;

import android.content.Context;
import android.os.Environment;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.branoro.msmart.iot.voice.synthesizer.SpeechCompleteListener;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerEngine;
import com.branoro.msmart.iot.voice.openapi.mode.VoiceTypeEnum;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 百度TTS语音合成引擎
 *
 */

public class BaiduTtsEngine implements SpeechCompleteListener,SynthesizerEngine{

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static BaiduTtsEngine instance = null;

    /**
     * Set by speak() and onSynthesizeStart, and cleared on finish, on error and by stop(); speak()
     * reads it to decide whether to stop the current utterance first.
     */
    private boolean speaking = false;

    private List<SpeechCompleteListener> listeners = new ArrayList<>();

    /**
     * Speaker id passed as PARAM_SPEAKER. It stays "0" until setVoiceType maps a voice type to
     * another id.
     */
    private String speaker = "0";

    /**
     * Folder for the offline model and license files; copyModelFiles fills it in when it is still
     * null.
     */
    private String resourceDir;

    private Context context;
    private SpeechSynthesizer synthesizer;

    /**
     * Both onSpeechFinish and onError reset the speaking flag and pass completion on to the
     * listeners.
     */
    private SpeechSynthesizerListener listener = new SpeechSynthesizerListener() {

        @Override
        public void onSynthesizeStart(String utteranceId) {
            LogUtils.d("voicelog","SpeechSynthesizerListener onSynthesizeStart:" + utteranceId);
            speaking = true;
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int i) {
            LogUtils.d("voicelog","SpeechSynthesizerListener onSynthesizeDataArrived:" + utteranceId);
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
            LogUtils.d("voicelog","SpeechSynthesizerListener onSynthesizeFinish:" + utteranceId);
        }

        @Override
        public void onSpeechStart(String utteranceId) {
            LogUtils.d("voicelog","SpeechSynthesizerListener onSpeechStart:" + utteranceId);
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int i) {
            LogUtils.d("voicelog","SpeechSynthesizerListener onSpeechProgressChanged:" + utteranceId);
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            LogUtils.d("voicelog","SpeechSynthesizerListener onSpeechFinish:" + utteranceId);
            speaking = false;
            onSpeechFinished();
        }

        @Override
        public void onError(String utteranceId, SpeechError speechError) {
            LogUtils.d("voicelog","SpeechSynthesizerListener onError:" + speechError.description);
            speaking = false;
            onSpeechFinished();
        }
    };

    /**
     * Streams an asset to destinationFilename in 1024-byte chunks until read returns -1. With
     * overWriteIfExists false, an existing file is kept, so files copied on an earlier run are
     * reused. An IOException while copying deletes the partial file, so the next run copies it
     * again. A missing asset only prints the trace. Both streams are closed in finally whatever
     * happened.
     */
    private void copyAsset(boolean overWriteIfExists, String sourceFilename, String destinationFilename) {
        InputStream aase = null;
        FileOutputStream out = null;
        File file = new File(destinationFilename);
        // Same as overWriteIfExists || !file.exists().
        if (overWriteIfExists || (!overWriteIfExists && !file.exists())) {
            try {
                aase = context.getResources().getAssets().open(sourceFilename);
                out = new FileOutputStream(destinationFilename);
                byte[] buff = new byte[1024];
                int len;

                while ((len = aase.read(buff, 0, 1024)) >= 0) {
                    out.write(buff, 0, len);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (aase != null) {
                    try {
                        aase.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * mkdirs also creates missing parent folders; an existing folder is left alone.
     */
    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static BaiduTtsEngine getInstance() {
        if (instance == null) {
            instance = new BaiduTtsEngine();
        }
        return instance;
    }


    /**
     * All four copies pass false, so they only run for files not yet present. The text and female
     * speech file names must match the paths that setParams hands to the synthesizer.
     */
    private void copyModelFiles() {
        if (resourceDir == null) {
            resourceDir = Environment.getExternalStorageDirectory().toString() + "/baiduTTS";
        }
        makeDir(resourceDir);
        copyAsset(false, "bd_etts_speech_female.dat", resourceDir + "/bd_etts_speech_female.dat");
        copyAsset(false, "bd_etts_speech_male.dat", resourceDir + "/bd_etts_speech_male.dat");
        copyAsset(false, "bd_etts_text.dat", resourceDir + "/bd_etts_text.dat");
        copyAsset(false, "temp_license", resourceDir + "/temp_license");
    }


    /**
     * Reads speaker and resourceDir, so copyModelFiles must already have set resourceDir.
     */
    private void setParams() {
        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // 设置合成的音量
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 设置合成的语速
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED,"5");
        // 设置合成的语调
        synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH,"5");
        //设置发音人
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, this.speaker);
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, resourceDir + "/bd_etts_text.dat");
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, resourceDir + "/bd_etts_speech_female.dat");
    }

    @Override
    public void onSpeechFinished() {
        // Listeners are called in the order they were added.
        for(SpeechCompleteListener listener : listeners) {
            listener.onSpeechFinished();
        }
    }

    @Override
    public void initEngine(Context context) {
        // The order matters: copyAsset needs the stored context, setParams needs resourceDir from
        // copyModelFiles, and auth runs only after the model paths are set.
        LogUtils.d("voicelog","初始化百度合成引擎");
        this.context = context;
        // 1.创建SpeechSynthesizer对象
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(listener);
        // 2.设置App Id、API Key和Secret Key
        synthesizer.setAppId("YOUR_APP_ID");
        synthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        // 3.准备资源文件，设置离线资源文件
        copyModelFiles();
        setParams();
        // 4.鉴权
        AuthInfo info = synthesizer.auth(TtsMode.MIX);
        // A failed auth is only logged; initEngine returns normally either way.
        if (info.isSuccess()) {
            LogUtils.d("auth success");
        } else {
            String errorMsg = info.getTtsError().getDetailMessage();
            LogUtils.e("auth failed errorMsg=" + errorMsg);
        }
    }

    @Override
    public void addListener(SpeechCompleteListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void setVoiceType(VoiceTypeEnum voiceType){
        // Maps four voice types to speaker ids "0" to "3". Any other value keeps the previous
        // speaker.
        if(voiceType == VoiceTypeEnum.XIAO_YAN) {
            this.speaker = "0";
        }

        if(voiceType == VoiceTypeEnum.XIAO_YU) {
            this.speaker = "1";
        }

        if(voiceType == VoiceTypeEnum.CATHERINE) {
            this.speaker = "2";
        }

        if(voiceType == VoiceTypeEnum.HENRY) {
            this.speaker = "3";
        }

        // With no synthesizer yet, the new id is stored and applied later by setParams in
        // initEngine.
        if(synthesizer != null) {
            synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, this.speaker);
        }
    }

    @Override
    public void speak(String text) {
        if(synthesizer != null) {
            // An utterance still playing is stopped before the new one starts.
            if(speaking) {
                synthesizer.stop();
            }
            // Set before speak so that a second call made before onSynthesizeStart still stops
            // this one.
            speaking = true;
            synthesizer.speak(text);
        }
    }

    @Override
    public void start() {
        // Uses the synthesizer created in initEngine, with the same mixed mode that auth used.
        synthesizer.initTts(TtsMode.MIX);
    }

    @Override
    public void removeListener(SpeechCompleteListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void stop() {
        speaking = false;
        // The flag is cleared first, because releasing the synthesizer is not shown to raise
        // onSpeechFinish or onError.
        synthesizer.release();
    }
}
