/*
 * Static helpers for the voice-command path: checking and mapping device type ids, loading text
 * from an app asset, parsing a WordDictionary from JSON with Gson, scoring how well spoken text
 * matches device names, and turning Chinese numerals into ints. matchObject relies on getPrecision
 * for its name score and reports a failed match by queueing a message on SynthesizerManager. The
 * public parseChineseNumber normalises its input before the private recursive overload does the
 * arithmetic. The only class-level state is the constant supportDeviceTypes array, which
 * isRecognitionSupportType reads.
 */
package com.branoro.msmart.iot.voice.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.branoro.msmart.iot.voice.model.VoiceDevice;
import com.branoro.msmart.iot.voice.synthesizer.SynthesizerManager;
import com.branoro.msmart.iot.voice.openapi.mode.Message;
import com.branoro.msmart.iot.voice.processer.VoiceProcesser;
import com.branoro.msmart.iot.voice.processer.impl.AirConditionerFanProcesser;
import com.branoro.msmart.iot.voice.processer.impl.AirConditionerProcesser;
import com.branoro.msmart.iot.voice.processer.impl.AirDryerProcesser;
import com.branoro.msmart.iot.voice.processer.impl.AirPurifierStateProcesser;
import com.branoro.msmart.iot.voice.processer.impl.CurtainStateProcesser;
import com.branoro.msmart.iot.voice.processer.impl.DishWasherStateProcesser;
import com.branoro.msmart.iot.voice.processer.impl.DurmWasherStateProcesser;
import com.branoro.msmart.iot.voice.processer.impl.ElectricFanProcesser;
import com.branoro.msmart.iot.voice.processer.impl.ElectricWaterHeaterProcesser;
import com.branoro.msmart.iot.voice.processer.impl.HeaterProcesser;
import com.branoro.msmart.iot.voice.processer.impl.HoodProcesser;
import com.branoro.msmart.iot.voice.processer.impl.HumidifierProcesser;
import com.branoro.msmart.iot.voice.processer.impl.InductionCookerProcesser;
import com.branoro.msmart.iot.voice.processer.impl.MicrowaveOvenProcesser;
import com.branoro.msmart.iot.voice.processer.impl.MideaPlugStateProcesser;
import com.branoro.msmart.iot.voice.processer.impl.OvenProcesser;
import com.branoro.msmart.iot.voice.processer.impl.RefrigeratorProcesser;
import com.branoro.msmart.iot.voice.processer.impl.RiceCookerStateProcesser;
import com.branoro.msmart.iot.voice.processer.impl.SteamerProcesser;
import com.branoro.msmart.iot.voice.processer.impl.TosterStateProcesser;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FucUtil {

    /**
     * Device type ids accepted by isRecognitionSupportType. Each id here has a case in
     * getStateProcesser, but that switch also covers 254, 176, 177 and 235, which are not listed
     * here. So a non-null processer does not mean the type passes the support check.
     */
    private static int[] supportDeviceTypes = new int[]{
            172, 161, 252, 253, 250, 251, 16, 20, 202, 225, 180, 182, 178, 234, 226, 219
    };

    /**
     * Returns false at the first char that Character.isDigit rejects, and that check accepts any
     * Unicode digit, not only ASCII. An empty string has nothing to reject and yields true, while
     * null throws NullPointerException.
     */
    public static boolean isNumeric(String str) {
        boolean ret = true;
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                ret = false;
                return ret;
            }
        }
        return ret;
    }

    /**
     * Reads the asset in one call sized by available() and decodes it as UTF-8. Any exception is
     * printed and the empty string is returned, so a missing asset looks the same as an empty one.
     * The stream is closed in finally either way, and close errors are ignored.
     */
    public static String loadAssetFile(Context context, String fileName) {
        InputStream is = null;
        String result = "";
        try {
            AssetManager am = context.getAssets();
            is = am.open(fileName);

            int len = is.available();
            byte[] buffer = new byte[len];
            is.read(buffer, 0, len);
            result = new String(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Gson maps the JSON onto WordDictionary, and a parse exception is printed and turned into
     * null. Because the return sits in finally, the method always completes normally, so callers
     * must null-check instead of catching.
     */
    public static WordDictionary buildDictionary(String json) {
        WordDictionary wordDict = null;
        try {
            Gson gson = new Gson();
            wordDict = gson.fromJson(json, WordDictionary.class);
        } catch (Exception e) {
            wordDict = null;
            e.printStackTrace();
        } finally {
            return wordDict;
        }
    }

    /**
     * Linear scan of supportDeviceTypes that stops at the first equal id.
     */
    public static boolean isRecognitionSupportType(int devcieTypeId) {
        boolean supportFlag = false;
        for (int i = 0; i < supportDeviceTypes.length; i++) {
            if (supportDeviceTypes[i] == devcieTypeId) {
                supportFlag = true;
                break;
            }
        }
        return supportFlag;
    }

    /**
     * Builds a fresh processer on every call, keyed by the int type id. Ids without a case fall to
     * default and return null, so callers must check the result.
     */
    public static VoiceProcesser getStateProcesser(int deviceTypeId) {
        VoiceProcesser processer = null;
        switch (deviceTypeId) {
            case 172:
                processer = new AirConditionerProcesser();
                break;
            case 252:
                processer = new AirPurifierStateProcesser();
                break;
            case 250:
                processer = new ElectricFanProcesser();
                break;
            case 161:
                processer = new AirDryerProcesser();
                break;
            case 253:
                processer = new HumidifierProcesser();
                break;
            case 251:
                processer = new HeaterProcesser();
                break;
            case 254:
                processer = new AirConditionerFanProcesser();
                break;
            case 219:
                processer = new DurmWasherStateProcesser();
                break;
            case 226:
                processer = new ElectricWaterHeaterProcesser();
                break;
            case 176:
                processer = new MicrowaveOvenProcesser();
                break;
            case 177:
                processer = new OvenProcesser();
                break;
            case 180:
                processer = new TosterStateProcesser();
                break;
            case 235:
                processer = new InductionCookerProcesser();
                break;
            case 202:
                processer = new RefrigeratorProcesser();
                break;
            case 225:
                processer = new DishWasherStateProcesser();
                break;
            case 182:
                processer = new HoodProcesser();
                break;
            case 234:
                processer = new RiceCookerStateProcesser();
                break;
            case 178:
                processer = new SteamerProcesser();
                break;
            case 16:
                processer = new MideaPlugStateProcesser();
                break;
            case 20:
                processer = new CurtainStateProcesser();
                break;
            default:
                break;
        }
        return processer;
    }

    /**
     * Maps a two-character type code, compared ignoring case, to its byte. Bytes are signed, so
     * "FC" gives (byte)0xFC, which is -4. Unknown codes and null both fall through to 0, because
     * equalsIgnoreCase returns false for null.
     */
    public static byte getDeviceType(String stringTypeId) {
        byte typeId = 0;
        typeId = "FC".equalsIgnoreCase(stringTypeId) ? (byte)0xFC : "A1".equalsIgnoreCase(stringTypeId) ? (byte)0xA1 : "AC".equalsIgnoreCase(stringTypeId) ? (byte)0xAC : "FA".equalsIgnoreCase(stringTypeId) ? (byte)0xFA :
                "FB".equalsIgnoreCase(stringTypeId) ? (byte)0xFB : "FD".equalsIgnoreCase(stringTypeId) ? (byte)0xFD : "10".equalsIgnoreCase(stringTypeId) ? (byte)0x10 :
                "14".equalsIgnoreCase(stringTypeId) ? (byte)0x14 : "E2".equalsIgnoreCase(stringTypeId) ? (byte) 0xE2 : "EB".equalsIgnoreCase(stringTypeId) ? (byte) 0xEB:
                "B1".equalsIgnoreCase(stringTypeId) ? (byte) 0xB1 : "B4".equalsIgnoreCase(stringTypeId) ? (byte) 0xB4 : "B0".equalsIgnoreCase(stringTypeId) ? (byte) 0xB0 :
                "E1".equalsIgnoreCase(stringTypeId) ? (byte) 0xE1 : "B2".equalsIgnoreCase(stringTypeId) ? (byte) 0xB2 : "B3".equalsIgnoreCase(stringTypeId) ? (byte) 0xB3 :
                "B6".equalsIgnoreCase(stringTypeId) ? (byte) 0xB6 : "B7".equalsIgnoreCase(stringTypeId) ? (byte) 0xB7 : "B8".equalsIgnoreCase(stringTypeId) ? (byte) 0xB8 :
                "B9".equalsIgnoreCase(stringTypeId) ? (byte) 0xB9 : "CA".equalsIgnoreCase(stringTypeId) ? (byte) 0xCA : "DA".equalsIgnoreCase(stringTypeId) ? (byte) 0xDA :
                "DB".equalsIgnoreCase(stringTypeId) ? (byte) 0xDB : "DC".equalsIgnoreCase(stringTypeId) ? (byte) 0xDC : "EA".equalsIgnoreCase(stringTypeId) ? (byte) 0xEA :
                "EC".equalsIgnoreCase(stringTypeId) ? (byte) 0xEC : "ED".equalsIgnoreCase(stringTypeId) ? (byte) 0xED : "EF".equalsIgnoreCase(stringTypeId) ? (byte) 0xEF :
                "CD".equalsIgnoreCase(stringTypeId) ? (byte) 0xCD : "FE".equalsIgnoreCase(stringTypeId) ? (byte) 0xFE : "CC".equalsIgnoreCase(stringTypeId) ? (byte) 0xCC : (byte) 0x00;
        return typeId;
    }

    /**
     * Only devices whose type equals deviceTypeId are scored. Each score is half the type weight
     * plus half the name precision from getPrecision, so it lies between 0.5 and 1.0, and the >=
     * 0.5 check keeps every device of that type. The score is written into the passed VoiceDevice
     * objects, so the caller's list is modified.
     */
    public static List<VoiceDevice> matchObject(List<VoiceDevice> list, String nameMobile, int deviceTypeId, boolean isLocalCommand) {
        List<VoiceDevice> matchedList = new ArrayList<>();
        List<VoiceDevice> confidenceList = new ArrayList<>();
        List<VoiceDevice> hightList = new ArrayList<>();
        List<VoiceDevice> midleList = new ArrayList<>();
        float deviceTypeWeight = 0.5f;
        float nameWeight = 1.0f - deviceTypeWeight;

        if ((list != null) && (list.size() != 0)) {
            for (int i = 0; i < list.size(); i++) {
                if (deviceTypeId == list.get(i).getDeviceType()) {
                    float confidence = deviceTypeWeight + getPrecision(nameMobile, list.get(i).getDeviceName()) * nameWeight;
                    if (confidence >= 0.5f) {
                        list.get(i).setConfidence(confidence);
                        matchedList.add(list.get(i));
                    }
                }
            }

            // High tier needs confidence >= 0.8, meaning precision >= 0.6. Middle tier needs 0.7
            // up to under 0.8, meaning precision 0.4 up to under 0.6. Example: precision 0.5 gives
            // 0.5 + 0.25 = 0.75, which lands in the middle tier.
            for (int i = 0; i < matchedList.size(); i++) {
                float confidence = matchedList.get(i).getConfidence();
                if (confidence >= 0.8f) {
                    hightList.add(matchedList.get(i));
                } else if (confidence < 0.8f && confidence >= 0.7f) {
                    midleList.add(matchedList.get(i));
                }
            }

            // Only the best non-empty tier is returned. If neither tier has members, every type
            // match is returned, so an empty result means no device of that type was in the list.
            if (hightList.size() > 0) {
                confidenceList.addAll(hightList);
            } else if (midleList.size() > 0) {
                confidenceList.addAll(midleList);
            } else {
                confidenceList.addAll(matchedList);
            }

            // With no match, a "command_not_find_match_device" output message is queued for speech
            // and marked silent for local commands. The caller still gets an empty list, never
            // null.
            if (confidenceList.size() == 0) {
                Message msg = Message.createOutputMessageWithKey("command_not_find_match_device");
                msg.setSilent(isLocalCommand);
                SynthesizerManager.getInstance().enqueueMessage(msg);
            }
        } else {
            // A null or empty device list gets the same no-match message.
            Message msg = Message.createOutputMessageWithKey("command_not_find_match_device");
            msg.setSilent(isLocalCommand);
            SynthesizerManager.getInstance().enqueueMessage(msg);
        }

        return confidenceList;
    }

    /**
     * Scores how much of name appears in voiceText, ignoring case. For i = 0, 1, … it tries the
     * prefix and the suffix of name that are len − i chars long. The first one found sets
     * precision to that length divided by len, and since both candidates have that length, which
     * side matched does not matter. Example: name "abcd" and text "xcd" fail on "abcd", then
     * "abc"/"bcd", then match "cd" at i = 2, giving 2/4 = 0.5. Empty input, or no shared char,
     * gives 0.
     */
    public static float getPrecision(String voiceText, String name) {
        if (TextUtils.isEmpty(voiceText) || TextUtils.isEmpty(name)) {
            return 0;
        }

        float precision = 0;
        for (int i = 0; i < name.length(); i++) {
            String onlineName = name.substring(0, name.length() - i);
            String localName = name.substring(i, name.length());
            if (voiceText.toLowerCase().contains(onlineName.toLowerCase())
                    || voiceText.toLowerCase().contains(localName.toLowerCase())) {
                precision = onlineName.length();
                break;
            }
        }

        precision = precision / name.length();
        return precision;
    }

    /**
     * Rewrites the capital-form numerals and 两 to their ordinary forms, so the recursive parser
     * only has to know one set of digits and units. It then starts parsing with weight 1. A bare
     * unrecognised string, or unrecognised text after a unit, yields -1.
     */
    public static int parseChineseNumber(String chineseString) {
        chineseString = chineseString.replace("仟", "千");
        chineseString = chineseString.replace("佰", "百");
        chineseString = chineseString.replace("拾", "十");
        chineseString = chineseString.replace("玖", "九");
        chineseString = chineseString.replace("捌", "八");
        chineseString = chineseString.replace("柒", "七");
        chineseString = chineseString.replace("陆", "六");
        chineseString = chineseString.replace("伍", "五");
        chineseString = chineseString.replace("肆", "四");
        chineseString = chineseString.replace("叁", "三");
        chineseString = chineseString.replace("贰", "二");
        chineseString = chineseString.replace("两", "二");
        chineseString = chineseString.replace("壹", "一");
        return parseChineseNumber(chineseString, 1);
    }

    /**
     * Splits on the largest unit present, checked in the order 亿, 万, 千, 百, 十. The left part
     * becomes the multiplier, and the right part is parsed with initWeight one unit lower, so a
     * lone trailing digit takes the implied unit. Example: 三千五 is 3 × 1000 plus 五 at weight 100,
     * giving 3500. 三千五百 instead recurses into the 百 branch for 500, also giving 3500.
     */
    private static int parseChineseNumber(String chineseString, int initWeight) {
        int result = 0;
        // A leading 零 is dropped and the weight reset to 1. So 三千零五 gives 3000 + 5 = 3005 rather
        // than 3500.
        if (chineseString.indexOf("零") == 0) {
            result = parseChineseNumber(chineseString.substring(1, chineseString.length()), 1);
        } else if (chineseString.indexOf("亿") != -1) { //是否包含“亿”，如果包含递归求解
            int index = chineseString.indexOf("亿");
            int length = chineseString.length();
            String firstPart = chineseString.substring(0, index);
            String secondPart = chineseString.substring(index + 1, length);
            // After 亿 the implied unit is 10^7. Example: 二亿五 gives 2 × 10^8 + 5 × 10^7 =
            // 250000000.
            int secondValue = parseChineseNumber(secondPart, 10000000);
            if (secondValue == -1) {
                return -1;
            }
            result = parseChineseNumber(firstPart, 1) * 100000000 + secondValue;
        } else if (chineseString.indexOf("万") != -1) { //是否包含“万”，包含则递归求解
            int index = chineseString.indexOf("万");
            int length = chineseString.length();
            String firstPart = chineseString.substring(0, index);
            String secondPart = chineseString.substring(index + 1, length);
            // After 万 the implied unit is 1000. Example: 三万五 gives 30000 + 5000 = 35000.
            int secondValue = parseChineseNumber(secondPart, 1000);
            if (secondValue == -1) {
                return -1;
            }
            result = parseChineseNumber(firstPart, 1) * 10000 + secondValue;
        } else if (chineseString.indexOf("千") != -1) {//是否包含“千”，包含则递归求解
            int index = chineseString.indexOf("千");
            int length = chineseString.length();
            String firstPart = chineseString.substring(0, index);
            String secondPart = chineseString.substring(index + 1, length);
            int secondValue = parseChineseNumber(secondPart, 100);
            if (secondValue == -1) {
                return -1;
            }
            if ("".equals(firstPart)) { //比如千零一，第一位为千，前半部分为空，直接加上1000
                result = 1000 + secondValue;
            } else {
                result = parseChineseNumber(firstPart, 1) * 1000 + secondValue;
            }
        } else if (chineseString.indexOf("百") != -1) {
            int index = chineseString.indexOf("百");
            int length = chineseString.length();
            String firstPart = chineseString.substring(0, index);
            String secondPart = chineseString.substring(index + 1, length);
            int secondValue = parseChineseNumber(secondPart, 10);
            if (secondValue == -1) {
                return -1;
            }
            if ("".equals(firstPart)) { //比如百零一，第一位为百，前半部分为空，直接加上100
                result = 100 + secondValue;
            } else {
                result = parseChineseNumber(firstPart, 1) * 100 + secondValue;
            }
        } else if (chineseString.indexOf("十") != -1) {
            int index = chineseString.indexOf("十");
            int length = chineseString.length();
            String firstPart = chineseString.substring(0, index);
            String secondPart = chineseString.substring(index + 1, length);
            // After 十 the next digit is the ones digit, so the weight is 1. Example: 二十五 gives 20
            // + 5 = 25.
            int secondValue = parseChineseNumber(secondPart, 1);
            if (secondValue == -1) {
                return -1;
            }
            if ("".equals(firstPart)) { //如果是十一，第一位为十，前半部分为空，直接加上10
                result = 10 + secondValue;
            } else {
                result = parseChineseNumber(firstPart, 1) * 10 + secondValue;
            }
        } else {
            // Base case: a single digit is scaled by initWeight. An empty string, as left after a
            // trailing unit, adds 0, so 十 alone gives 10 + 0 = 10.
            if (chineseString.equals("一")) {
                result = initWeight * 1;
            } else if (chineseString.equals("二") || chineseString.equals("两")) {
                result = initWeight * 2;
            } else if (chineseString.equals("三")) {
                result = initWeight * 3;
            } else if (chineseString.equals("四")) {
                result = initWeight * 4;
            } else if (chineseString.equals("五")) {
                result = initWeight * 5;
            } else if (chineseString.equals("六")) {
                result = initWeight * 6;
            } else if (chineseString.equals("七")) {
                result = initWeight * 7;
            } else if (chineseString.equals("八")) {
                result = initWeight * 8;
            } else if (chineseString.equals("九")) {
                result = initWeight * 9;
            } else if ("".equals(chineseString))
            {
                result=0;
            }else {
                result = -1;//失败标志为-1
            }
        }

        return result;
    }


}
