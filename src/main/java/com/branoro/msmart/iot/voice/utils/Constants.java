/*
 * Shared constants: a preferences name, two extra keys, seven conversation codes, three precision
 * thresholds and three numeric codes.
 */
package com.branoro.msmart.iot.voice.utils;

public class Constants {
    public static final String SHARED_PREF_NAME = "com.branoro.msmart.iot.voice.setting";
    public static final String EXTRA_NLU = "nlu";
    public static final String EXTRA_PROP = "prop";

    /**
     * Conversation codes run consecutively from 20000 to 20006, so a new code must lie outside
     * that range to stay distinct.
     */
    public static final int CONVERSATION_HELLO = 20000;
    public static final int CONVERSATION_GOODBYE = 20001;
    public static final int CONVERSATION_SHIT = 20002;
    public static final int CONVERSATION_STUPID = 20003;
    public static final int CONVERSATION_GASS_WHAT = 20004;
    public static final int CONVERSATION_LOVE_YOU = 20005;
    public static final int CONVERSATION_WHO = 20006;
    
    /**
     * Thresholds descend: 0.8, then 0.7, then 0.5.
     */
    public static final float PRECISION_LEVEL_HIGH = 0.8F;
    public static final float PRECISION_LEVEL_MID = 0.7F;
    public static final float PRECISION_LEVEL_FIXED = 0.5F;
    public static final int MUSIC_APPLINCE = 260;
    public static final int VALUE_NUMBER_SUBZERO = 301;
    public static final int VALUE_NUMBER_MINUS = 302;
}
