package com.branoro.msmart.iot.voice.messages;

import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Message texts for the synthesizer's locale, which getLocale fixes to zh_CN.
 */
public class MessageResources {
	private static MessageResources instance;
	private ResourceBundle bundle;
	
	private MessageResources() {
		super();
	}
	
	public static MessageResources getInstance() {
		if (null == instance) {
			instance = new MessageResources();
			
			// The bundle loads once, so later locale changes are not picked up.
			instance.loadBundle();
		}
		
		return instance;
	}
	
	/**
	 * Loads the message bundle for the synthesizer's locale.
	 */
	private void loadBundle() {
		Locale locale = SynthesizerManager.getInstance().getLocale();
		String bundleName = this.getClass().getSimpleName();
		
		// ResourceBundle falls back from message_zh_CN to message_zh to message. A missing key
		// makes getString throw MissingResourceException.
		bundle = ResourceBundle.getBundle("assets/message", locale);
	}

	/**
	* Returns the message for the given key.
	*
	* @param key
	*
	* @return
	*/
	public String getString(String key) {	 
		return bundle.getString(key);
	}

	 /**
	 * Returns the message for the given key, formatted with the arguments.
	 *
	 * @param key
	 * @param arguments	
	 *
	 * @return
	 */
	public String getFormattedString(String key, Object ... arguments) {
		String pattern = bundle.getString(key);
		// Placeholders take arguments by index, e.g. "code {0}" with 1234 gives "code 1,234".
		String result = MessageFormat.format(pattern, arguments);
		
		return result;
	}
}
