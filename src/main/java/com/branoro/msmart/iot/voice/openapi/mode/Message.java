/*
 * Carries one text item with a type and a silent flag. Static factories build NORMAL or OUTPUT
 * messages either from raw text or from a resource key looked up through MessageResources, and
 * optionally format that text with parameters.
 */
package com.branoro.msmart.iot.voice.openapi.mode;

import com.branoro.msmart.iot.voice.messages.MessageResources;

public class Message {

	private String message;
	
	/**
	 * Defaults to false; no factory sets it, so callers such as the processors call setSilent
	 * after creating the message.
	 */
	private boolean silent;
	
	/**
	 * Defaults to NORMAL, so an instance from the implicit constructor stays NORMAL unless setType
	 * is called.
	 */
	private MessageTypeEnum type = MessageTypeEnum.NORMAL;
	
	public static Message createNormalMessageWithKey(String key) {
		Message message = new Message();
		message.type = MessageTypeEnum.NORMAL;
		message.message = MessageResources.getInstance().getString(key);
		return message;
	}
	
	/**
	 * A call with only a key binds to the non-varargs overload above, so the formatted lookup is
	 * used only when parameters are passed.
	 */
	public static Message createNormalMessageWithKey(String key, Object... params) {
		Message message = new Message();
		message.type = MessageTypeEnum.NORMAL;
		message.message = MessageResources.getInstance().getFormattedString(key, params);
		return message;
	}
	
	public static Message createNormalMessageWithMessage(String string) {
		Message message = new Message();
		message.type = MessageTypeEnum.NORMAL;
		message.message = string;
		return message;
	}
	
	public static Message createOutputMessageWithKey(String key) {
		Message message = new Message();
		message.type = MessageTypeEnum.OUTPUT;
		message.message = MessageResources.getInstance().getString(key);
		return message;
	}
	
	public static Message createOutputMessageWithKey(String key, Object... params) {
		Message message = new Message();
		message.type = MessageTypeEnum.OUTPUT;
		message.message = MessageResources.getInstance().getFormattedString(key, params);
		return message;
	}
	
	public static Message createOutputMessageWithMessage(String string) {
		Message message = new Message();
		message.type = MessageTypeEnum.OUTPUT;
		message.message = string;
		return message;
	}

	public String getMessage() {
		return message;
	}
	
	public MessageTypeEnum getType() {
		return type;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}
	
	public void setType(MessageTypeEnum type) {
		this.type = type;
	}
	
	/**
	 * Returns just the text, which is null if none was set.
	 */
	@Override
	public String toString() {
		return message;
	}
	
}
