// Stand-in for Baidu TTS's engine mode (online, offline, mixed).
package com.baidu.tts.client;

public enum TtsMode { ONLINE, OFFLINE, MIX }
