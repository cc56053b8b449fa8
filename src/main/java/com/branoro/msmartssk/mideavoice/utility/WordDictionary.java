package com.branoro.msmartssk.mideavoice.utility;

/**
 * 讯飞听写词典（assets/words_dict），与语音SDK的词典同一格式：
 * area/property/operator/device/unit/value/subdevice 各为 {value:"<id>", words:[...]} 列表。
 */
public class WordDictionary extends com.branoro.msmart.iot.voice.utils.WordDictionary {
}
