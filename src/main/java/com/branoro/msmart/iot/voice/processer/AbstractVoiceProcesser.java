/*
 * Shared helpers for voice processors. They look up localized text in a resource bundle named
 * after the runtime subclass, and they queue OUTPUT messages on the synthesizer manager. Because
 * the bundle name comes from getClass().getSimpleName(), each subclass needs its own resource
 * files under assets/m_i18n.
 */
package com.branoro.msmart.iot.voice.processer;

import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractVoiceProcesser implements VoiceProcesser {
	
	protected String localize(String key) {
		Locale locale = SynthesizerManager.getInstance().getLocale();
		// getBundle throws MissingResourceException if no bundle matches, and getString throws the
		// same exception for an unknown key.
		ResourceBundle bundle = ResourceBundle.getBundle("assets/m_i18n/" + getClass().getSimpleName(), locale);
		return bundle.getString(key);
	}
	
	protected String localizeFormat(String key, Object... params) {
        Locale locale = SynthesizerManager.getInstance().getLocale();
        ResourceBundle bundle = ResourceBundle.getBundle("assets/m_i18n/" + getClass().getSimpleName(), locale);
        String pattern = bundle.getString(key); 
        // MessageFormat replaces {0}, {1} and so on with params in order; for example, a pattern
        // of gear {0} with param 2 gives gear 2.
        return MessageFormat.format(pattern, params);
    }

	protected void sendCommandInvalid(boolean silent) {
		// This text comes from MessageResources, not from the subclass bundle that localize reads.
		Message message = Message.createOutputMessageWithKey("command_invalid");
		message.setSilent(silent);
		SynthesizerManager.getInstance().enqueueMessage(message);
	}

	protected void sendOutputText(boolean silent, String text) {
		Message message = Message.createOutputMessageWithMessage(text);
		message.setSilent(silent);
		SynthesizerManager.getInstance().enqueueMessage(message);
	}

	/**
	 * The key is resolved through MessageResources and formatted with params.
	 */
	protected void sendOutputFormat(boolean silent, String key, Object... params) {
		Message message = Message.createOutputMessageWithKey(key, params);
		message.setSilent(silent);
		SynthesizerManager.getInstance().enqueueMessage(message);
	}
}
