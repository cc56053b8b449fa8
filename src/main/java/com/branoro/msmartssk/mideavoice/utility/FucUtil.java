/*
 * Static helpers for the voice path. readFile loads an assets text file, and buildDictionary
 * parses that text with Gson into a WordDictionary. matchObject narrows a device list to one type
 * and keeps the tier with the best name match. getIntentDisposer picks a handler instance for a
 * device type. The byte-typed methods mask the signed type with 0xFF before they compare or
 * delegate. No method here keeps state between calls.
 */
package com.branoro.msmartssk.mideavoice.utility;

import android.content.Context;

import com.google.gson.Gson;
import com.branoro.msmartssk.common.util.Util;
import com.branoro.msmartssk.mideavoice.ifly.AirConditionerFanIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.AirConditionerIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.AirDryerIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.AirPurifierIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.Constants;
import com.branoro.msmartssk.mideavoice.ifly.CurtainIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.DishWasherIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.DurmWasherIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.ElectricFanIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.ElectricWaterHeaterIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.HeaterIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.HoodIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.HumidifierIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.InductionCookerIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.IntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.MicrowaveOvenIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.MideaPlugIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.OvenIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.RefrigeratorIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.RiceCookerIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.SteamerIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.TosterIntentDisposer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 语音工具：读取资源文件、构建词典、按名称匹配设备、设备类型与语义处理类的对应。
 * isNumeric、parseChineseNumber、getPrecision、getDeviceType(String) 与语音SDK的同名方法相同，由父类提供。
 */
public class FucUtil extends com.branoro.msmart.iot.voice.utils.FucUtil {

    /**
     * 读取 assets 下的文件；读取失败返回空串，不返回 null。
     */
    public static String readFile(Context context, String fileName, String charset) {
        // A missing asset or an unknown charset name throws inside the try, and this initial value
        // is then the result.
        String result = "";
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            // The whole stream is collected in memory. Writing only len bytes of each read keeps a
            // short final read from copying stale bytes left in the buffer.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are decoded only after everything has been read. A multi-byte character split
            // across two 1024-byte reads is therefore still decoded correctly.
            result = new String(out.toByteArray(), charset);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is null when open itself threw. A failure while closing is ignored, so it
            // cannot throw away a result that was already decoded.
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
     * 解析失败或内容为空时返回 null。
     */
    public static WordDictionary buildDictionary(String json) {
        try {
            // Gson binds JSON keys to the inherited dictionary fields by name. Malformed JSON
            // throws and is turned into null below, so callers need only a null check.
            return new Gson().fromJson(json, WordDictionary.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从设备列表中找出指定类型的设备。置信度 = 0.5 + 0.5 × 设备名在文本中出现的比例（见 getPrecision），
     * 只返回最高的一档：≥0.8，否则 0.7~0.8，否则该类型的全部设备。
     * 设备 Map 的 "deviceType" 为十六进制串，如 "AC" 或 "0xAC"。
     */
    public static List<Map<String, Object>> matchObject(List<Map<String, Object>> devices, String plainText, byte deviceType) {
        // matched collects every device of the requested type. high and middle hold those same
        // device objects again when they clear the tier thresholds.
        List<Map<String, Object>> matched = new ArrayList<>();
        List<Map<String, Object>> high = new ArrayList<>();
        List<Map<String, Object>> middle = new ArrayList<>();
        // A null device list gives back an empty, mutable list instead of null.
        if (devices == null) {
            return matched;
        }
        for (Map<String, Object> device : devices) {
            // The map stores the type as hex text, so it is converted to a byte before being
            // compared with the signed argument. Devices of any other type enter no list.
            if (Util.hexStringToByte(String.valueOf(device.get("deviceType"))) != deviceType) {
                continue;
            }
            // If getPrecision returns 1, the confidence is 1.0. If it returns 0, the confidence is
            // 0.5, which is below both tier thresholds, so that device stays only in matched.
            float confidence = 0.5f + 0.5f * getPrecision(plainText, (String) device.get("deviceName"));
            matched.add(device);
            // The else-if puts each device in at most one tier, and the high tier is tested first.
            if (confidence >= Constants.PRECISION_LEVEL_HIGH) {
                high.add(device);
            } else if (confidence >= Constants.PRECISION_LEVEL_MID) {
                middle.add(device);
            }
        }
        // Returns the first non-empty tier. When no device clears either threshold, every device
        // of the type comes back, so an empty result means no device of that type was listed.
        return !high.isEmpty() ? high : !middle.isEmpty() ? middle : matched;
    }

    /**
     * 设备类型为有符号字节，如 0xAC 为 -84。
     */
    public static boolean isRecognitionSupportType(byte deviceType) {
        // Masking turns 0xAC from -84 into 172. The masked value is an int, so the call goes to
        // the inherited int overload; passing the raw byte would select this method again and
        // recurse.
        return isRecognitionSupportType(deviceType & 0xFF);
    }

    /**
     * 无对应处理类的类型返回 null。
     */
    public static IntentDisposer getIntentDisposer(byte deviceType) {
        // Switching on the masked value lets the case labels be unsigned hex literals. Every
        // matching call creates a new disposer instance.
        switch (deviceType & 0xFF) {
            case 0xAC: return new AirConditionerIntentDisposer();
            case 0xA1: return new AirDryerIntentDisposer();
            case 0xFC: return new AirPurifierIntentDisposer();
            case 0xFD: return new HumidifierIntentDisposer();
            case 0xFA: return new ElectricFanIntentDisposer();
            case 0xFB: return new HeaterIntentDisposer();
            case 0xFE: return new AirConditionerFanIntentDisposer();
            case 0xE1: return new DishWasherIntentDisposer();
            case 0xDB: return new DurmWasherIntentDisposer();
            case 0xE2: return new ElectricWaterHeaterIntentDisposer();
            case 0xB0: return new MicrowaveOvenIntentDisposer();
            case 0xB1: return new OvenIntentDisposer();
            case 0xB4: return new TosterIntentDisposer();
            case 0xB2: return new SteamerIntentDisposer();
            case 0xB6: return new HoodIntentDisposer();
            case 0xEB: return new InductionCookerIntentDisposer();
            case 0xEA: return new RiceCookerIntentDisposer();
            case 0xCA: return new RefrigeratorIntentDisposer();
            case 0x10: return new MideaPlugIntentDisposer();
            case 0x14: return new CurtainIntentDisposer();
            default: return null;
        }
    }
}
