/*
 * Turns a free-form recognized sentence into a Command. The text is scanned against the dictionary
 * categories in a fixed order, then a number is extracted and a domain chosen. analysisIatResult
 * drives the pass. match finds the first dictionary word the text contains, valueKey picks the
 * bundle key for a value id, and parseNumber reads an Arabic or Chinese number. Only the device
 * match rewrites the working text, so every later category and the number search see the sentence
 * with the device word removed.
 */
package com.branoro.msmartssk.mideavoice.utility;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.mideavoice.ifly.Command;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 讯飞听写结果解析。parseIatResult（拼接每个 ws 的第一个 cw.w）与语音SDK相同，由父类提供；
 * analysisIatResult 按词典把文本转成 Command。
 */
public class IFlyIATJsonParser extends com.branoro.msmart.iot.voice.utils.IFlyIATJsonParser {

    private static final String TAG = "IFlyIATJsonParser";

    /**
     * 词典或文本为空时返回 null。文本先经 TextCorrectProcess 纠正，再按词典逐类匹配（大小写不敏感的子串，
     * 列表中先出现者优先）：device → appliance（该词及其后可选的4位字母数字从文本中去掉），
     * subdevice → components（冷藏室等，未说设备时为冰箱 202），area → applianceDesc，
     * property → operand（原词为 operandText），operator → operator（19000~19003 为查询），
     * value 按编号段放入 value（风速 30xx、摆风 40xx、档位 42xx、模式 5xxx、查询 19xxx、闲聊 20xxx、通用 29xxx），
     * unit → unit。数字取第一个阿拉伯数字串，否则第一个百以内的中文数字，"零下"、"负" 为负号；
     * 单位为小时/分钟/秒时数字也放在 hour/minue/second。
     * 领域：闲聊 common，appliance 260 为 music.command，有查询为 house.device.query，否则 house.device.control。
     * 一个词都没匹配到时错误码为 20001，否则 20000。
     */
    public static Command analysisIatResult(WordDictionary dictionary, String text) {
        if (dictionary == null || TextUtils.isEmpty(text)) {
            return null;
        }
        // Correction runs before any matching, so dictionary words are looked up in the corrected
        // text; the raw text is used afterwards only in the log line.
        String voiceText = TextCorrectProcess.correctPlainText(text);
        Command command = new Command();
        Bundle value = command.getValue();
        // Only device, subdevice, property, operator and value hits set this. A sentence that hits
        // only an area or a unit word still counts as unmatched.
        boolean matched = false;
        int appliance = Command.APPLIANCE_NONE;
        // Zero means no query id was seen. A value query found later overwrites an operator query.
        int query = 0;

        String[] word = match(dictionary.device, voiceText);
        if (word != null) {
            appliance = Integer.parseInt(word[0]);
            // Pattern.quote keeps regex characters in the word literal, and (?i) matches
            // case-insensitively, as match does. Every occurrence is removed together with a
            // directly following 4-character alphanumeric tag, e.g. 把空调A1B2调到26度 becomes 把调到26度,
            // and the number found later is 26.
            voiceText = voiceText.replaceAll("(?i)" + Pattern.quote(word[1]) + "([a-zA-Z0-9]{4})?", "");
            matched = true;
        }
        word = match(dictionary.subdevice, voiceText);
        if (word != null) {
            command.setComponents(Integer.parseInt(word[0]));
            // A subdevice fills in the appliance only when no device word was found; an explicit
            // device keeps its own id.
            if (appliance == Command.APPLIANCE_NONE) {
                appliance = 202;
            }
            matched = true;
        }
        // The matched word is stored as text only and does not set matched.
        word = match(dictionary.area, voiceText);
        if (word != null) {
            command.setApplianceDesc(word[1]);
        }
        word = match(dictionary.property, voiceText);
        if (word != null) {
            command.setOperand(Integer.parseInt(word[0]));
            value.putString(Command.OPERAND_TEXT, word[1]);
            matched = true;
        }
        word = match(dictionary.operator, voiceText);
        if (word != null) {
            int operator = Integer.parseInt(word[0]);
            // Ids from 19000 to 19999 are kept as the query id and not set as the operator, so a
            // query command can come out with no operator.
            if (operator >= 19000 && operator < 20000) {
                query = operator;
            } else {
                command.setOperator(operator);
            }
            matched = true;
        }
        word = match(dictionary.value, voiceText);
        if (word != null) {
            int id = Integer.parseInt(word[0]);
            if (id >= 19000 && id < 20000) {
                query = id;
            } else {
                // Non-query ids are stored under the key valueKey chooses, with the id itself as
                // the value.
                value.putInt(valueKey(id), id);
            }
            matched = true;
        }
        word = match(dictionary.unit, voiceText);
        if (word != null) {
            // The unit is stored before the number search so the code below can read it back.
            value.putInt(Command.UNIT, Integer.parseInt(word[0]));
        }

        Integer number = parseNumber(voiceText);
        if (number != null) {
            value.putInt(Command.NUMBER, number);
            // When no unit was matched the default is 0, so the number is stored only under
            // NUMBER.
            int unit = value.getInt(Command.UNIT, 0);
            if (unit == 6002) {
                value.putInt(Command.NUMBER_HOUR, number);
            } else if (unit == 6003) {
                value.putInt(Command.NUMBER_MINUTE, number);
            } else if (unit == 6004) {
                value.putInt(Command.NUMBER_SECOND, number);
            }
        }

        command.setAppliance(appliance);
        // Checks run in priority order: a common-word value decides the domain even when an
        // appliance or a query is present, and appliance 260 outranks a query.
        if (value.containsKey(Command.EXTRA_COMMON_WORD)) {
            command.setDomain("common");
        } else if (appliance == 260) {
            command.setDomain("music.command");
        } else if (query != 0) {
            // QUERY is written only in this branch, so a query id found together with a common
            // word or appliance 260 never reaches the bundle.
            value.putInt(Command.QUERY, query);
            command.setDomain("house.device.query");
        } else {
            command.setDomain("house.device.control");
        }
        // A sentence containing only a number or only an area word still gets 20001.
        command.setErrorCode(matched ? 20000 : 20001);
        LogUtils.d(TAG, "analysisIatResult text=" + text + " appliance=" + appliance + " operator=" + command.getOperator()
                + " operand=" + command.getOperand() + " value=" + value + " domain=" + command.getDomain());
        return command;
    }

    private static String valueKey(int id) {
        // Ranges are tested in order, and 4200–4299 has to come before the wider 4000–4999. So
        // 4210 becomes GEAR while 4100 becomes SWING.
        if (id >= 3000 && id < 4000) {
            return Command.FANSPEED;
        } else if (id >= 4200 && id < 4300) {
            return Command.GEAR;
        } else if (id >= 4000 && id < 5000) {
            return Command.SWING;
        } else if (id >= 20000 && id < 21000) {
            return Command.EXTRA_COMMON_WORD;
        } else if (id >= 29000 && id < 30000) {
            return Command.GENERAL;
        }
        // Every id outside the listed ranges falls back to MODE, both 5001 and any other unlisted
        // id.
        return Command.MODE;
    }

    /**
     * 返回 {编号, 匹配词}，未匹配返回 null。
     */
    private static String[] match(List<WordDictionary.DictContainer> list, String voiceText) {
        // A null category list, or a text left empty after the device word was removed, gives no
        // match.
        if (list == null || TextUtils.isEmpty(voiceText)) {
            return null;
        }
        // Both sides are lowercased, so ASCII letters match regardless of case. Containers are
        // tried in list order and words in container order, so the first hit wins, not the
        // longest.
        String lower = voiceText.toLowerCase();
        for (WordDictionary.DictContainer container : list) {
            for (String word : container.words) {
                if (lower.contains(word.toLowerCase())) {
                    // The id is returned as the container's string. Callers pass it to
                    // Integer.parseInt, so it must be a decimal integer.
                    return new String[]{container.value, word};
                }
            }
        }
        return null;
    }

    private static Integer parseNumber(String voiceText) {
        // Replacing the sign words first turns 零下5度 into -5度. It also keeps the 零 in 零下 from being
        // read below as a Chinese zero.
        voiceText = voiceText.replace("零下", "-").replace("负", "-");
        // The first run of Arabic digits wins, with an optional leading minus. A run too long for
        // an int throws, and the method returns null without trying Chinese numerals.
        Matcher m = Pattern.compile("-?\\d+").matcher(voiceText);
        if (m.find()) {
            try {
                return Integer.valueOf(m.group());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Every part of the pattern is optional, so it also matches the empty string at each
        // position that holds no numeral. Forms up to the hundreds, such as 三百二十五, match as one
        // group.
        Matcher chinese = Pattern.compile("(([一二两三四五六七八九]百)?(([零一二两三四五六七八九]十)|([零一二两三四五六七八九十]))?([零一二两三四五六七八九])?)").matcher(voiceText);
        while (chinese.find()) {
            // Empty matches are skipped and the first non-empty match is converted. It is negated
            // when the character just before it is the '-' left by the sign replacement, e.g.
            // 调到-十二度.
            if (!"".equals(chinese.group())) {
                int value = FucUtil.parseChineseNumber(chinese.group());
                return chinese.start() > 0 && voiceText.charAt(chinese.start() - 1) == '-' ? -value : value;
            }
        }
        // Reached when the text holds neither digits nor Chinese numerals, and also for an empty
        // text.
        return null;
    }
}
