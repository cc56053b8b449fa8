/*
 * Holds a word dictionary as seven public lists, one per category such as area, device or unit;
 * each entry pairs a value string with a list of words.
 */
package com.branoro.msmart.iot.voice.utils;

import java.util.List;

public class WordDictionary {

    public List<DictContainer> area;
    public List<DictContainer> property;
    public List<DictContainer> operator;
    public List<DictContainer> device;
    public List<DictContainer> unit;
    public List<DictContainer> value;
    public List<DictContainer> subdevice;

    public final class DictContainer{
        public String value;
        public List<String> words;
    }

}
