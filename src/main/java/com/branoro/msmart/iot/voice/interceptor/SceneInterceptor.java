/*
 * Runs a saved scene by voice. When the scene SDK is initialised, the first scene whose name
 * appears in the recognised text is executed and true is returned; otherwise the result is false.
 */
package com.branoro.msmart.iot.voice.interceptor;

import com.branoro.msmart.iot.sence.openapi.MSmartSenceSdk;
import com.branoro.msmart.iot.sence.openapi.mode.Sence;
import com.branoro.msmart.iot.voice.command.VoiceCommandHandler;
import com.branoro.msmart.iot.voice.model.VoiceRequest;

import java.util.List;

public class SceneInterceptor extends VoiceCommandHandler {
    @Override
    public boolean handle(VoiceRequest request) {
        if (!MSmartSenceSdk.getInstance().isInitialized()) {
            return false;
        }
        List<Sence> sences = MSmartSenceSdk.getInstance().queryAllSences();
        // Scenes are tried in the order queryAllSences returns them, so when names overlap the
        // earlier scene wins.
        for (Sence sence : sences) {
            if (request.getVoiceText().contains(sence.getSenceName())) {
                MSmartSenceSdk.getInstance().executeSence(sence.getId());
                return true;
            }
        }
        return false;
    }
}
