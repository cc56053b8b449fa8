/*
 * Turns recognized text into VoiceRequest objects and queues them for one consumer thread, which
 * passes each to VoiceCommandDispatcher. initEngine must run first, since it sets the engine and
 * context that prepare and the forwarded recognition calls use. prepare builds the word dictionary
 * and starts the consumer, and destroyRecognizer retires it and drops the dictionary. The consumer
 * field acts as an ownership token: a thread keeps working only while it is the registered
 * consumer.
 */
package com.branoro.msmart.iot.voice.recognizer;

import android.content.Context;

import com.branoro.msmart.iot.voice.command.VoiceCommandDispatcher;
import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;
import com.branoro.msmart.iot.voice.processer.VoiceProcesser;
import com.branoro.msmart.iot.voice.recognizer.xunfei.XunfeiRecognizer;
import com.branoro.msmart.iot.voice.utils.FucUtil;
import com.branoro.msmart.iot.voice.utils.IFlyIATJsonParser;
import com.branoro.msmart.iot.voice.utils.WordDictionary;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.concurrent.LinkedBlockingQueue;

public class RecognizerManager implements RecognizerEngineType{

    /**
     * Set true by the consumer thread itself and false on destroy or consumer exit; volatile so
     * the loop sees changes made by other threads.
     */
    private volatile boolean running;
    private volatile CommandProcessThread consumer;
    private Context context;

    private VoiceRecognizer engine;
    private RecognizerEngineType.EngineKind engineType;

    private LinkedBlockingQueue<VoiceRequest> commandQueue;
    private static RecognizerManager instance;
    /**
     * Built in prepare from words.json and nulled by destroyRecognizer; submitText hands it to the
     * parser.
     */
    WordDictionary dictionary;

    public RecognizerManager() {
        super();
        this.engineType = EngineKind.XUNFEIENGIN;
        this.running = false;
        this.commandQueue = new LinkedBlockingQueue<VoiceRequest>();

    }

    public static RecognizerManager getInstance() {
        if (null == instance) {
            instance = new RecognizerManager();
        }
        return instance;
    }

	@Override
    public void prepare() {
		this.engine.prepare();
		
		dictionary = FucUtil.buildDictionary(FucUtil.loadAssetFile(this.context, "words.json"));	
		// The consumer thread sets running itself. This check keeps repeated prepare calls from
		// starting a second consumer while one is registered.
		synchronized (this) {
			if (consumer == null) {
				consumer = new CommandProcessThread();
				consumer.start();
			}
		}
		if (dictionary==null) {
			dictionary = FucUtil.buildDictionary(FucUtil.loadAssetFile(this.context, "words.json"));
		}
	}

	@Override
	public void initEngine(Context context) {
		this.context = context;
		// engineType is fixed to XUNFEIENGIN in the constructor, so the engine is always the
		// XunfeiRecognizer singleton.
		if (this.engineType == EngineKind.XUNFEIENGIN) {
			engine = XunfeiRecognizer.getInstance();
        }
		engine.initEngine(context);
	}

	@Override
	public void setLanguage(LanguageEnum language) {
		engine.setLanguage(language);
		
	}
	
    /**
     * Post the speech request into the command queue
     * the parameter silent is false
     * @param string
     */
	public void submitText(String string) {
        submitText(string, false); 
    }

	public void submitText(String string, boolean silent) {
		
		VoiceRequest request = IFlyIATJsonParser.analysisIatResult(dictionary, string);
		if (request != null) {
			request.setSilent(silent);
			// Must come before the lookup below, which reads the device type this step may set.
			adjustErrorCode(request);
			
			if( request.getDeviceTypeId() != 0 ){						
				   VoiceProcesser processer = FucUtil.getStateProcesser(request.getDeviceTypeId());					
				   if (processer != null) {					   
					   processer.normalizeCommand(request);
				}
			}
		   
			try {
				this.commandQueue.put(request);
				// A skip-tracking request gets a copy with skipTracking false. The copy is queued
				// after sleeping getTimeout() milliseconds on the caller's thread, which blocks
				// for that long; e.g. a timeout of 1500 queues the copy 1.5 s after the original.
				if (request.isSkipTracking()) {
					VoiceRequest voiceRequestTrack = new VoiceRequest();
					voiceRequestTrack.setDeviceAreaId(request.getDeviceAreaId());
					voiceRequestTrack.setDeviceTypeId(request.getDeviceTypeId());
					voiceRequestTrack.setDeviceSubTypeId(request.getDeviceSubTypeId());
					voiceRequestTrack.setDevicePropertyId(request.getDevicePropertyId());
					voiceRequestTrack.setDeviceOperatorId(request.getDeviceOperatorId());
					voiceRequestTrack.setDeviceValueId(request.getDeviceValueId());
					voiceRequestTrack.setValue(request.getValue());
					voiceRequestTrack.setDeviceUnitId(request.getDeviceUnitId());
					voiceRequestTrack.setVoiceText(request.getVoiceText());
					voiceRequestTrack.setSilent(request.isSilent());
					voiceRequestTrack.setSkipTracking(false);
					try {
						Thread.sleep(request.getTimeout());
						this.commandQueue.put(voiceRequestTrack);
						LogUtils.d("voicelog", "Add resend command :"+ voiceRequestTrack.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}			
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				LogUtils.d("voicelog", e.getMessage());			
			}			
		}		
	}

    /**
     * Maps the sub types 8001, 8002 and 8003 to the device type 202
     * @param voiceRequest
     */
	private void adjustErrorCode(VoiceRequest voiceRequest) {
		// E.g. a request with subtype 8002 and device type 0 leaves with type 202 instead of 0, so
		// submitText no longer skips its processer lookup.
		if ((voiceRequest.getDeviceSubTypeId() == 8003)||
			(voiceRequest.getDeviceSubTypeId() == 8001)||
			(voiceRequest.getDeviceSubTypeId() == 8002)) {
			voiceRequest.setDeviceTypeId(202);
		}
		
	}

	@Override
	public void startRecognition() {
		engine.startRecognition();
	}

	@Override
	public void stopRecognition() {
		engine.stopRecognition();
	}

	@Override
	public void cancelRecognition() {	
		engine.cancelRecognition();
	}

	@Override
	public void destroyRecognizer() {		
		engine.destroyRecognizer();		
		// The consumer is retired and interrupted so it leaves take() and stops.
		this.running = false;
		synchronized (this) {
			if (consumer != null) {
				consumer.interrupt();
				consumer = null;
			}
		}
		// Dropped so the next prepare builds it again; a submitText before then passes null to the
		// parser.
		this.dictionary = null;
	}
	
	class CommandProcessThread extends Thread{
	
		@Override
		public void run() {
			running = true;
			LogUtils.d("voicelog", "Start VoiceCommandProcessThread : "+Thread.currentThread().getName());
			try {
				// Both conditions are checked only between requests; a thread blocked in take()
				// leaves only through the interrupt sent by destroyRecognizer.
				while (RecognizerManager.this.running && RecognizerManager.this.consumer == this) {
					VoiceRequest voiceRequest = RecognizerManager.this.commandQueue.take();
					VoiceCommandDispatcher.getInstance().dispatch(voiceRequest);
					LogUtils.d("voicelog", "The invoke command:"+ voiceRequest.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				synchronized (RecognizerManager.this) {
					// A consumer retired by destroyRecognizer stops here.
					if (consumer != this) {
						return;
					}
					running = false;
					// The failed current consumer starts its replacement under the lock, so only
					// one consumer is registered at a time.
					consumer = new CommandProcessThread();
					consumer.start();
				}
				LogUtils.d("voicelog", "Restart VoiceCommandProcessThread");
				return;
			}
			// Reached when the loop condition fails. State is cleared only if this thread is still
			// registered, so a newer consumer is left alone.
			synchronized (RecognizerManager.this) {
				if (RecognizerManager.this.consumer == this) {
					RecognizerManager.this.running = false;
					RecognizerManager.this.consumer = null;
				}
			}
			LogUtils.d("voicelog", "Stop VoiceCommandProcessThread : "+Thread.currentThread().getName());
		}
	}
	
}
