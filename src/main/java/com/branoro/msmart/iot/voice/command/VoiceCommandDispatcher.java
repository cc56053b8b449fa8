/*
 * Routes a recognized voice request through an ordered chain of handlers. Unless the request asks
 * to skip tracking, its text is first queued with SynthesizerManager as a normal message. Each
 * handler is then tried in registration order until one reports the request handled.
 */
package com.branoro.msmart.iot.voice.command;

import com.branoro.msmart.iot.voice.interceptor.DeviceControlInterceptor;
import com.branoro.msmart.iot.voice.interceptor.DeviceQueryInterceptor;
import com.branoro.msmart.iot.voice.interceptor.OpenPageInterceptor;
import com.branoro.msmart.iot.voice.interceptor.SceneInterceptor;
import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;

import java.util.LinkedList;
import java.util.List;

public class VoiceCommandDispatcher {
    private static VoiceCommandDispatcher instance;

    private VoiceCommandDispatcher() {}

    /**
     * Creates the instance on first call and registers the four interceptors in this fixed order,
     * so page opening is tried before scenes, device queries and device control. Handlers added
     * later with registerHandler run after these four.
     */
    public static VoiceCommandDispatcher getInstance(){
        if(instance == null){
            instance = new VoiceCommandDispatcher();
            instance.registerHandler(new OpenPageInterceptor());
            instance.registerHandler(new SceneInterceptor());
            instance.registerHandler(new DeviceQueryInterceptor());
            instance.registerHandler(new DeviceControlInterceptor());
        }
        return instance;
    }

    private List<VoiceCommandHandler> handlers = new LinkedList<>();
    public void registerHandler(VoiceCommandHandler handler){
        this.handlers.add(handler);
    }

    public void dispatch(VoiceRequest request){
        if(!request.isSkipTracking()) {
            Message message = Message.createNormalMessageWithMessage(request.getVoiceText());
            SynthesizerManager.getInstance().enqueueMessage(message);
        }
        for(VoiceCommandHandler handler : handlers){
            // 如果没有 handled 则继续，如果 handled 则中断
            if(handler.handle(request)){
                break;
            }
        }
    }
}
