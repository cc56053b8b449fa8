/*
 * Base for voice command handlers: each subclass gets the MessageResources instance as settings
 * when it is constructed, and returns true from handle to stop the dispatch chain.
 */
package com.branoro.msmart.iot.voice.command;

import com.branoro.msmart.iot.voice.messages.MessageResources;
import com.branoro.msmart.iot.voice.model.VoiceRequest;

public abstract class VoiceCommandHandler {

    protected MessageResources settings;
    public VoiceCommandHandler(){
        settings = MessageResources.getInstance();
    }
    public abstract boolean handle(VoiceRequest request);
}
