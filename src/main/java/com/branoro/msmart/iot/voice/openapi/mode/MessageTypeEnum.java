/*
 * Kinds of Message; Message's factories create only NORMAL and OUTPUT.
 */
package com.branoro.msmart.iot.voice.openapi.mode;

public enum MessageTypeEnum {
	
	NORMAL,
	INPUT,
	OUTPUT
	
}
