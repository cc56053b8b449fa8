/*
 * Turns speech-recognition output into a VoiceRequest. parseIatResult flattens the recognizer's
 * JSON into plain text. analysisIatResult then looks that text up in a WordDictionary one category
 * at a time, taking the id of the first matching word in each, and finally extracts one signed
 * number as the value. A missing dictionary or empty text is announced through SynthesizerManager
 * and yields null.
 */
package com.branoro.msmart.iot.voice.utils;

import android.text.TextUtils;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IFlyIATJsonParser {

    private static final String TAG = "IFlyIATJsonParser";

    /**
     * Concatenates the "w" of the first candidate in each "ws" entry's "cw" array. On malformed
     * JSON the exception is printed, and whatever text was appended before it is returned,
     * possibly empty.
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    public static VoiceRequest analysisIatResult(WordDictionary wordDictionary, String certainResult) {
        VoiceRequest voiceRequest = null;
        SynthesizerManager synthesizerManager = SynthesizerManager.getInstance();
        if (wordDictionary == null) {
            synthesizerManager.enqueueMessage(Message.createOutputMessageWithKey("command_word_dictionary_empty"));
        } else if (TextUtils.isEmpty(certainResult)) {
            synthesizerManager.enqueueMessage(Message.createOutputMessageWithKey("command_recode_text_empty"));
        } else {
            String voiceText = new String(certainResult);
            voiceRequest = new VoiceRequest();
            voiceRequest.setVoiceText(certainResult);

            // Device is matched first. Its word, plus an optional four-character letter/digit
            // suffix, is then removed, so the remaining lookups and the number search do not see
            // it.
            if (wordDictionary.device != null && wordDictionary.device.size() > 0) {
                MatchWord matchWord = getMatchWord(wordDictionary.device, voiceText);
                if (matchWord != null) {
                    voiceRequest.setDeviceTypeId(matchWord.id);
                    voiceText = voiceText.replaceAll("(?i)" + Pattern.quote(matchWord.word) + "([a-zA-Z0-9]{4})?", "");
                }
            }

            // Sub-device, property, operator, value and unit are each looked up on their own
            // against the text with the device word already removed. Nothing is removed after
            // these lookups, so one word can set several ids.
            if (wordDictionary.subdevice != null && wordDictionary.subdevice.size() > 0) {
                MatchWord matchWord = getMatchWord(wordDictionary.subdevice, voiceText);
                if (matchWord != null) {
                    voiceRequest.setDeviceSubTypeId(matchWord.id);
                }
            }

            if (wordDictionary.property != null && wordDictionary.property.size() > 0) {
                MatchWord matchWord = getMatchWord(wordDictionary.property, voiceText);
                if (matchWord != null) {
                    voiceRequest.setDevicePropertyId(matchWord.id);
                }
            }

            if (wordDictionary.operator != null && wordDictionary.operator.size() > 0) {
                MatchWord matchWord = getMatchWord(wordDictionary.operator, voiceText);
                if (matchWord != null) {
                    voiceRequest.setDeviceOperatorId(matchWord.id);
                }
            }

            if (wordDictionary.value != null && wordDictionary.value.size() > 0) {
                MatchWord matchWord = getMatchWord(wordDictionary.value, voiceText);
                if (matchWord != null) {
                    voiceRequest.setDeviceValueId(matchWord.id);
                }
            }

            if (wordDictionary.unit != null && wordDictionary.unit.size() > 0) {
                MatchWord matchWord = getMatchWord(wordDictionary.unit, voiceText);
                if (matchWord != null) {
                    voiceRequest.setDeviceUnitId(matchWord.id);
                }
            }

            // These replacements run after all dictionary lookups, so dictionary words containing
            // 零下 or 负 still match. Turning them into '-' lets both number searches below see the
            // sign. Example: 调到零下五度 becomes 调到-五度.
            if (voiceText.contains("零下")) {
                voiceText = voiceText.replaceAll("零下", "-");
            }

            if (voiceText.contains("负")) {
                voiceText = voiceText.replaceAll("负", "-");
            }

            // Arabic digits take priority, and only the first run is used. A run beyond int range
            // sets no value.
            Pattern p = Pattern.compile("-?\\d+");
            Matcher m = p.matcher(voiceText);
            if (m.find()) {
                try {
                    voiceRequest.setValue(Integer.valueOf(m.group()));
                } catch (NumberFormatException e) {
                    LogUtils.d(TAG, "The value is out of range:" + m.group());
                }
            } else {
                // The Chinese fallback covers values up to the hundreds. Every part of the regex
                // is optional, so it also matches the empty string wherever there is no numeral;
                // those matches are skipped and the first non-empty one is used. That value is
                // negated if a '-' precedes it. Example: 调到-五度 matches 五, which parses to 5 and
                // becomes -5.
                String regex = "(([一二两三四五六七八九]百)?(([零一二两三四五六七八九]十)|([零一二两三四五六七八九十]))?([零一二两三四五六七八九])?)";
                Pattern chineseP = Pattern.compile(regex);
                Matcher chineseM = chineseP.matcher(voiceText);
                while (chineseM.find()) {
                    String match = chineseM.group();
                    if (!"".equals(match)) {
                        int value = FucUtil.parseChineseNumber(match);
                        if (chineseM.start() > 0 && voiceText.charAt(chineseM.start() - 1) == '-') {
                            value = -value;
                        }
                        LogUtils.d(TAG, "The value is:" + value);
                        voiceRequest.setValue(value);
                        break;
                    }
                }
            }

            LogUtils.d(TAG, "The unused string :" + voiceText);
        }
        return voiceRequest;
    }

    /**
     * Returns the first container, in list order, that has any word contained in the text ignoring
     * case, so an earlier entry wins over a longer or later one. The container's value must parse
     * as an int, or the NumberFormatException propagates out of analysisIatResult.
     */
    private static MatchWord getMatchWord(List<WordDictionary.DictContainer> list, String voiceText) {
        if ((list == null) || (list.size() == 0) || (voiceText == null) || voiceText.length() == 0) {
            return null;
        }
        boolean matched = false;
        MatchWord matchWord = null;
        for (WordDictionary.DictContainer container : list) {
            List<String> words = container.words;
            for (String word : words) {
                if (voiceText.toLowerCase().contains(word.toLowerCase())) {
                    matched = true;
                    matchWord = new MatchWord();
                    matchWord.id = Integer.parseInt(container.value);
                    matchWord.word = word;
                    break;
                }
            }
            if (matched) {
                break;
            }
        }
        return matchWord;
    }

    /**
     * Carries the matched word as well as the id, because the device branch needs the word to cut
     * it out of the text.
     */
    private static class MatchWord {
        public String word;
        public int id;
    }

    private static class MatchValue {
        public String wordText;
        public int wordValue;
    }

}
