package com.branoro.msmart.iot.voice.recognizer.xunfei;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.recognizer.RecognizerManager;
import com.branoro.msmart.iot.voice.recognizer.VoiceRecognizer;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmart.iot.voice.utils.FucUtil;
import com.branoro.msmart.iot.voice.utils.IFlyIATJsonParser;
import com.branoro.msmart.iot.voice.utils.TextCorrectProcess;
import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * iFlytek cloud dictation engine. Call order is initEngine, then setLanguage, then prepare, then
 * start or stop. Final text goes to RecognizerManager.submitText.
 */
public class XunfeiRecognizer implements VoiceRecognizer{

	private Context context;
	private SpeechRecognizer speechRecognizer;
	
	private LanguageEnum language;

	private int timeoutMillis = 800;
	
	private static XunfeiRecognizer instance;
	// Store fragmented speech transform results
	private StringBuilder resultBuffer;
	
	private XunfeiRecognizer() {
		super();
		this.language = null;
	}

	public static XunfeiRecognizer getInstance() {
		if (null == instance) {
			instance = new XunfeiRecognizer();
		}
		return instance;
	}
	
	@Override
	public void prepare(){
		
		// Create the speech recognizer with its InitListener
		speechRecognizer = SpeechRecognizer.createRecognizer(this.context, this.initListener);
		// The language is applied only here, so a setLanguage call after prepare takes effect only
		// at the next prepare.
		if (this.language != null) {
			// Set the recognition language
			speechRecognizer.setParameter("language", this.language.getLanguage());
			
		    //The language of the region,if no region is neccasray,please comment it
			speechRecognizer.setParameter("accent", this.language.getAccent());
		}
		// Cloud dictation with UTF-8 text results.
		speechRecognizer.setParameter("domain", "iat");
		speechRecognizer.setParameter("engine_type", "cloud");
		speechRecognizer.setParameter("text_encoding", "utf-8");
		
		//upload hot words 
		SharedPreferences pref = this.context.getSharedPreferences("com.branoro.msmart.iot.voice.setting", Context.MODE_PRIVATE);
		//The setting of first upload
		boolean isUpload = pref.getBoolean("upload", false); 
		// The user word list is uploaded once per install. The flag is stored as soon as
		// updateLexicon returns 0, and a later error in lexiconListener clears it again.
		if(!isUpload){
			String content = FucUtil.loadAssetFile(this.context, "xf_userwords.json");
			int ret = speechRecognizer.updateLexicon("userword", content, lexiconListener);
			if(ret != 0){
				LogUtils.e("voicelog", "上传热词失败,错误码："+ret);
			}else{
				//write to the SharedPreference
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("upload", true);
				edit.commit();
			}
		}
		
		// startRecognition and onResult need this buffer, so prepare must run before them.
		// destroyRecognizer sets it to null.
		resultBuffer = new StringBuilder();
	}

	@Override
	public void initEngine(Context context) {
		this.context = context;
		// Application ID
		final String APPID = "YOUR_IFLYTEK_APP_ID";
		StringBuffer params = new StringBuffer();
		params.append("appid="+APPID);
		params.append(",");
		params.append("engine_mode"+"="+"msc");
		// SpeechUtility is created only once per process, so later calls keep the first context
		// and parameters.
		if (SpeechUtility.getUtility() == null) {
			// Application code parameters, must be added before calling the method
			SpeechUtility.createUtility(context, params.toString());
		}
	}

	@Override
	public void setLanguage(LanguageEnum language) {
		this.language = language;	
		
	}

	@Override
	public void startRecognition() {
		LogUtils.e("voicelog", "XFyunRecognizerImpl startRecordRecognizer()");
		//Clear the previous speech recognition results
		resultBuffer.setLength(0);
		int startResult = speechRecognizer.startListening(this.recognizerListener);
		// A non-zero code is reported to the user through the synthesizer queue.
		if(startResult != 0){						
			Message voiceMessage = Message.createOutputMessageWithKey("recognizer_failed", startResult);
			SynthesizerManager.getInstance().enqueueMessage(voiceMessage);
		}
	}

	@Override
	public void stopRecognition() {
		LogUtils.e("voicelog", "XFyunRecognizerImpl stopSpeechRecognizer()");
		speechRecognizer.stopListening();		
	}

	@Override
	public void cancelRecognition() {
		LogUtils.d("voicelog", " XFyunRecognizerImpl cancelSpeechRecognizer()");
		speechRecognizer.cancel();
	
	}

	@Override
	public void destroyRecognizer() {
		LogUtils.d("voicelog", "XFyunRecognizerImpl destroyRecognizer()");
		// Cancels any open session before destroying. prepare must run again before the next
		// start.
		speechRecognizer.cancel();
		speechRecognizer.destroy();
		speechRecognizer = null;	
		resultBuffer = null;
	}
	
	
	private LexiconListener lexiconListener = new LexiconListener(){

		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			if(error != null){
				LogUtils.e("voicelog", "上传用户词表失败 ," + error.toString());
				SharedPreferences.Editor edit = context.getSharedPreferences("com.branoro.msmart.iot.voice.setting", Context.MODE_PRIVATE).edit();
				edit.putBoolean("upload", false);
				edit.commit();
			}else{
				LogUtils.d("voicelog", "上传用户词表成功");
			}			
		}	
		
	};
	
	// Initialize listener.
	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			LogUtils.d("voicelog", "SpeechRecognizer init() code = " + code);
			if (code != 0) {
				LogUtils.e("voicelog", "初始化失败,错误码："+code);
				Message voiceMessage = Message.createOutputMessageWithKey("recognizer_init_failed", code);
				SynthesizerManager.getInstance().enqueueMessage(voiceMessage);
			}		
		}
	};
	
	private RecognizerListener recognizerListener = new RecognizerListener(){

		@Override
		public void onBeginOfSpeech() {			
		}

		@Override
		public void onEndOfSpeech() {			
		}

		@Override
		public void onError(SpeechError error) {
			LogUtils.e("voicelog", "onError() "+
					"code="+error.getErrorCode()+",msg="+error.getErrorDescription());
			// The engine's error description is read out as is.
			Message voiceMessage = Message.createOutputMessageWithMessage(error.getErrorDescription());
			SynthesizerManager.getInstance().enqueueMessage(voiceMessage);		
			
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {			
		}

		@Override
		//In this callback will return the result string, but the voice results probably shattered, so the call to the JsonParser parsing is necessary for json data
		public void onResult(RecognizerResult recognizerResult, boolean isLast) {
			// Each result arrives as a JSON fragment. Only its text is kept, accumulating until
			// isLast.
			resultBuffer.append(IFlyIATJsonParser.parseIatResult(recognizerResult.getResultString()));
			LogUtils.i("voicelog", "recognizer resultString:"+recognizerResult.getResultString());
			if(isLast){//Whether over.				
				String text = resultBuffer.toString();
				// Correction is skipped for empty text, but empty text is still submitted.
				if(!TextUtils.isEmpty(text))
					text = TextCorrectProcess.correctPlainText(text);
				
				Log.d("voicelog", "语音命令:"+text);
				// Results go to the shared manager instance.
				RecognizerManager recognizerManager = RecognizerManager.getInstance();
				// Post the speech request into the command queue
				recognizerManager.submitText(text);	
			}				
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {			
		}
		
	};
	
}
