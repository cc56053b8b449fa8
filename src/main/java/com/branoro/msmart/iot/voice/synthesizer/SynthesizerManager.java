package com.branoro.msmart.iot.voice.synthesizer;

import android.content.Context;
import android.os.SystemClock;

import com.branoro.msmart.iot.voice.openapi.listener.VoiceMessageListener;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.openapi.mode.MessageTypeEnum;
import com.branoro.msmart.iot.voice.openapi.mode.VoiceTypeEnum;
import com.branoro.msmart.iot.voice.tts.baidu.BaiduTtsEngine;
import com.branoro.msmart.iot.voice.tts.iflytek.IflytekTtsEngine;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Shared speech output. Messages are queued, passed to the listeners, and spoken one at a time by
 * a single playback thread.
 */
public class SynthesizerManager implements SpeechCompleteListener, SynthesizerEngineType {
	// The current speech output engine.
	private SynthesizerEngine engine;
	// Listener for Voice Message Event
	private List<VoiceMessageListener> listeners;
	private EngineKind engineType;

	// A queue for speech messages, consumed by a playback thread (Producer- Consumer mode),
    // which reads the message using the TTS engine.
	private LinkedBlockingQueue<Message> messageQueue;
	// Thread running state
	private boolean running;

	private VoiceTypeEnum voiceType;
	private static SynthesizerManager instance;
	private Semaphore permit;
	
	private SynthesizerManager() {
		super();
		this.engineType = EngineKind.BAIDUENGIN;		
		this.listeners = new ArrayList<VoiceMessageListener>(5);
		this.messageQueue = new LinkedBlockingQueue<Message>();
		this.running = false;
		// One fair permit, taken before each message. It is returned when speech finishes, or at
		// once for silent messages, so messages do not overlap.
		permit = new Semaphore(1, true);
	}
	
	public static SynthesizerManager getInstance() {
		if (null == instance) {
			instance = new SynthesizerManager();
		}
		return instance;
	}

	@Override
	public void onSpeechFinished() {
		permit.release();
	}

	@Override
	public void initEngine(Context context) {
		if (this.engineType == EngineKind.XUNFEIENGIN) {
			engine = IflytekTtsEngine.getInstance();
		} else if (this.engineType == EngineKind.BAIDUENGIN) {
			engine = BaiduTtsEngine.getInstance();
		}
		engine.initEngine(context);
		if (voiceType != null) {
			engine.setVoiceType(voiceType);
		}
	}
	
	@Override
	public final void addListener(SpeechCompleteListener voiceCompleteListener) {
		// Always registers this manager and ignores the argument, so finished speech releases the
		// permit.
		engine.addListener(this);
	}

	/**
	* Register listener for the message notification.
	*
	* @param listener	
	*/
	public void addMessageListener(VoiceMessageListener listener) {
		this.listeners.add(listener);
	}
	
	/**
	* Enqueue the message needs to be read.
	*
	* @param message	
	*/
	public void enqueueMessage(Message message) {
		try {
			// The queue is unbounded, so put does not wait for space.
			this.messageQueue.put(message);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
			LogUtils.d("voicelog", e.getMessage());
		}
	}

	@Override
	public void setVoiceType(VoiceTypeEnum voiceType) {
		this.voiceType = voiceType;
		// A voice type set before initEngine is stored and passed on when the engine is
		// created.
		if (engine != null) {
			engine.setVoiceType(voiceType);
		}
	}
	
	@Override
	public void speak(String text) {
		engine.speak(text);	
	}
	
	
	@Override
	public void start() {
		// This manager must be a listener. Otherwise each spoken message holds the permit until
		// the 10 second timeout.
		engine.addListener(this);
		
		if (!this.running) {
			new MessagePlaybackThread().start();
		}

		engine.start();
	}

	class MessagePlaybackThread extends Thread {
	
		@Override
		public void run() {
			SynthesizerManager.this.running = true;
			LogUtils.d("voicelog", "Start MessageSynthesizerThread : "+Thread.currentThread().getName());
			
			try {
				while (SynthesizerManager.this.running) {
					//Wait up to 10 seconds for the previous speech to finish
					permit.tryAcquire(10, TimeUnit.SECONDS);
					Message message = SynthesizerManager.this.messageQueue.take();
					// A speech that outlasted the wait above releases its permit late; drop it so the
					// next wait still waits for this message to finish.
					permit.drainPermits();
					LogUtils.d("voicelog", "Will read message:"+ message.toString());
					// The process of notification message.
					for (VoiceMessageListener listener : SynthesizerManager.this.listeners) {
						listener.onNotify(message);
					}			
					// if text message, do text to speech.
					if (message.getType() == MessageTypeEnum.OUTPUT && !message.isSilent()) {
						// This counts thread CPU time, not wall time, so it measures only this
						// thread's own work in speak.
						long start = SystemClock.currentThreadTimeMillis();
						speak(message.getMessage());
						LogUtils.d("voicelog", "Wast Time" + (SystemClock.currentThreadTimeMillis() - start));
					}
					else{
						//Silent message
						permit.release();
					}						
					LogUtils.d("voicelog", "The read message:"+ message.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("voicelog", "MessageSynthesizerThread encounter exception,"
						+ "The exception is :"+e.getMessage());
				// Any failure, including one thrown by a listener, starts a new playback thread.
				// The current message is dropped.
				new MessagePlaybackThread().start();
				return;
			}		
			LogUtils.d("voicelog", "Stop MessageSynthesizerThread : "+Thread.currentThread().getName());
			
			//To make sure have a  start<-> stop
			SynthesizerManager.this.running = false;
		};
	
	}

	@Override
	public void removeListener(SpeechCompleteListener voiceCompleteListener) {
		engine.removeListener(voiceCompleteListener);	
	}
	
	@Override
	public void stop() {
		// The playback thread sees this only after its next message arrives.
		running = false;
		engine.removeListener(this);
		engine.stop();
	}

	
	public Locale getLocale() {
		// Always zh_CN. MessageResources loads its bundle with this locale.
		return new Locale("zh", "CN");
	}
}
