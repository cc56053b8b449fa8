/*
 * Runs the voice chain under Robolectric against the dictionaries loaded from assets. parse drives
 * the app's parser (words_dict, yielding a Command); sdkParse drives the SDK's parser (words.json,
 * yielding a VoiceRequest). Several rules are checked on both paths: text correction, dictionary
 * lookup, number extraction, device matching by type and name, and turning commands into appliance
 * state changes. Small helpers build device maps of the shape matchObject takes and collect their
 * IDs.
 */
package com.branoro.msmartssk.mideavoice.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.branoro.msmart.iot.voice.model.VoiceRequest;
import com.branoro.msmart.iot.voice.processer.impl.AirConditionerProcesser;
import com.branoro.msmart.iot.voice.processer.impl.HumidifierProcesser;
import com.branoro.msmartssk.common.datas.DataUtil;
import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerState;
import com.branoro.msmartssk.common.datas.device.state.MideaPlugState;
import com.branoro.msmartssk.common.datas.device.state.MideaRefrigeratorState;
import com.branoro.msmartssk.common.datas.device.state.MideaDishWasherState;
import com.branoro.msmartssk.common.datas.device.state.MideaSteamerState;
import com.branoro.msmartssk.mideavoice.ifly.AirConditionerIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.Command;
import com.branoro.msmartssk.mideavoice.ifly.DishWasherIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.RefrigeratorIntentDisposer;
import com.branoro.msmartssk.mideavoice.ifly.SteamerIntentDisposer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules the voice chain rests on, with the dictionaries in src/main/assets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceChainRulesTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads and builds the dictionary on every call, so each parse starts from the asset file.
     */
    private static Command parse(String text) {
        return IFlyIATJsonParser.analysisIatResult(FucUtil.buildDictionary(FucUtil.readFile(context(), "words_dict", "utf-8")), text);
    }

    /**
     * Same path through the SDK's own classes, fully qualified because the simple names clash with
     * this package's.
     */
    private static VoiceRequest sdkParse(String text) {
        return com.branoro.msmart.iot.voice.utils.IFlyIATJsonParser.analysisIatResult(
                com.branoro.msmart.iot.voice.utils.FucUtil.buildDictionary(
                        com.branoro.msmart.iot.voice.utils.FucUtil.loadAssetFile(context(), "words.json")), text);
    }

    private static Map<String, Object> device(String id, String name, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceID", id);
        map.put("deviceName", name);
        map.put("deviceType", type);
        return map;
    }

    /**
     * Keeps result order, so the asserts below also check the order matchObject returns.
     */
    private static List<Object> ids(List<Map<String, Object>> devices) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> d : devices) {
            ids.add(d.get("deviceID"));
        }
        return ids;
    }

    @Test
    public void misheardWordsAreCorrectedBeforeTheDictionary() {
        // 道 becomes 到 and 两挡 becomes 2档 before the dictionary sees the text.
        assertEquals("空调调到2档", TextCorrectProcess.correctPlainText("空调调道两挡"));
        // Operator 1100 is only found because the misheard 道 was corrected first.
        assertEquals(1100, parse("空调温度调道二十六度").getOperator());
    }

    @Test
    public void dictionaryTakesTheFirstListedWordAndSetsTheDomain() {
        Command fan = parse("打开空调扇");
        assertEquals(254, fan.getAppliance());
        assertEquals(1001, fan.getOperator());
        Command query = parse("客厅空调温度是多少");
        assertEquals("house.device.query", query.getDomain());
        // A query puts 19000 under the QUERY key and records both the operand ID and the word it
        // matched.
        assertEquals(19000, query.getValue().getInt(Command.QUERY));
        assertEquals(2000, query.getOperand());
        assertEquals("温度", query.getOperandText());
        Command fridge = parse("冷冻室调到负18度");
        assertEquals(202, fridge.getAppliance());
        assertEquals(8002, fridge.getComponents());
        assertEquals("common", parse("你好").getDomain());
        // Text with no known words parses but is flagged as not recognised.
        assertFalse(parse("今天天气").isRecognitionSuccess());
        // A null dictionary gives a null command rather than an exception.
        assertNull(IFlyIATJsonParser.analysisIatResult(null, "打开空调"));
    }

    @Test
    public void numbersComeFromDigitsFirstThenChineseNumerals() {
        // Worked cases: 三百五 is 300 + 50, 一万五 is 10000 + 5000, and in 两千零一 the 零 skips the empty
        // hundreds and tens, giving 2001.
        assertEquals(350, FucUtil.parseChineseNumber("三百五"));
        assertEquals(15000, FucUtil.parseChineseNumber("一万五"));
        assertEquals(2001, FucUtil.parseChineseNumber("两千零一"));
        assertEquals(-18, parse("冷冻室调到负18度").getValue().getInt(Command.NUMBER));
        Command temperature = parse("空调调到二十六度");
        assertEquals(26, temperature.getValue().getInt(Command.NUMBER));
        assertEquals(6000, temperature.getValue().getInt(Command.UNIT));
        assertEquals(30, parse("电饭煲30分钟").getValue().getInt(Command.NUMBER_MINUTE));
        // An 11-digit run is not taken as a NUMBER, and the SDK path leaves its value at 0 below.
        assertFalse(parse("13800138000打开空调").getValue().containsKey(Command.NUMBER));
        assertEquals(0, sdkParse("13800138000打开空调").getValue());
    }

    @Test
    public void chineseNumeralsBelowZeroStayNegative() {
        // 负 in the app parser and 零下 in the SDK parser both make 十八 negative.
        assertEquals(-18, parse("冷冻室调到负十八度").getValue().getInt(Command.NUMBER));
        assertEquals(-18, sdkParse("冰箱冷冻室调到零下十八度").getValue());
    }

    @Test
    public void loweringAnAutomaticFanSpeedKeepsItAutomatic() {
        MideaAirConditionerState screen = new MideaAirConditionerState();
        screen.setPower((byte) 1);
        // Both chains start from a powered-on state with fan speed 101, and 调低 must leave it at
        // 101.
        screen.setFanspeed((byte) 101);
        new AirConditionerIntentDisposer().assemblyUart(screen, parse("空调风速调低"));
        assertEquals(101, screen.getFanspeed());
        MideaAirConditionerState sdk = new MideaAirConditionerState();
        sdk.setPower((byte) 1);
        sdk.setFanspeed((byte) 101);
        // On the SDK path, normalizeCommand runs before encodeCommand, which writes into the given
        // state.
        new AirConditionerProcesser().encodeCommand(new AirConditionerProcesser().normalizeCommand(sdkParse("空调风速调低")), sdk, "客厅空调");
        assertEquals(101, sdk.getFanspeed());
    }

    @Test
    public void fridgePowerQueryReadsThePowerBit() {
        MideaRefrigeratorState fridge = new MideaRefrigeratorState();
        // Only the storage power flag is set, and the reply text must come from it for operand
        // 2004 on component 8001.
        fridge.setStoragePower(MideaRefrigeratorState.STORAGE_POWER_OFF);
        Command power = new Command();
        power.setOperand(2004);
        power.setComponents(8001);
        assertEquals("电源关闭", new RefrigeratorIntentDisposer().getStateText(power, fridge));
    }

    @Test
    public void powerReplyOfAStateWithNoDataType() {
        // Default AC and plug states both give the same off text for property 2004.
        assertEquals("关闭，", DataUtil.getStateText(Arrays.asList(2004), new MideaAirConditionerState()));
        assertEquals("关闭，", DataUtil.getStateText(Arrays.asList(2004), new MideaPlugState()));
    }

    @Test
    public void devicesMatchByTypeThenOnlyTheBestNameTier() {
        List<Map<String, Object>> devices = Arrays.asList(
                device("1", "客厅空调", "0xAC"), device("2", "卧室空调", "AC"), device("3", "加湿器", "0xFD"));
        // Device type may be stored as 0xAC or AC. The room name 卧室 narrows the match to device 2
        // alone.
        assertEquals(Arrays.<Object>asList("2"), ids(FucUtil.matchObject(devices, "打开卧室空调", (byte) 0xAC)));
        // Without a room word, both air conditioners match, in list order.
        assertEquals(Arrays.<Object>asList("1", "2"), ids(FucUtil.matchObject(devices, "打开空调", (byte) 0xAC)));
        assertTrue(FucUtil.matchObject(devices, "打开净化器", (byte) 0xFC).isEmpty());
        assertTrue(FucUtil.isRecognitionSupportType((byte) 0xAC));
        // 0xAC is a supported recognition type; 0xB0 is not.
        assertFalse(FucUtil.isRecognitionSupportType((byte) 0xB0));
    }

    @Test
    public void commandsAreNormalisedPerApplianceType() {
        VoiceRequest on = new AirConditionerProcesser().normalizeCommand(sdkParse("打开空调"));
        assertEquals(2004, on.getDevicePropertyId());
        VoiceRequest degrees = new AirConditionerProcesser().normalizeCommand(sdkParse("空调26度"));
        assertEquals(2000, degrees.getDevicePropertyId());
        assertEquals(1100, degrees.getDeviceOperatorId());
        VoiceRequest acFan = new AirConditionerProcesser().normalizeCommand(sdkParse("空调高风"));
        assertEquals(2001, acFan.getDevicePropertyId());
        assertEquals(1100, acFan.getDeviceOperatorId());
        VoiceRequest humidifierFan = new HumidifierProcesser().normalizeCommand(sdkParse("加湿器高风"));
        assertEquals(2001, humidifierFan.getDevicePropertyId());
        // The same 高风 command gets operator 1100 from the air-conditioner processor but 0 from the
        // humidifier processor.
        assertEquals(0, humidifierFan.getDeviceOperatorId());

        MideaSteamerState steamer = new MideaSteamerState();
        new SteamerIntentDisposer().assemblyUart(steamer, parse("蒸汽炉开始"));
        assertEquals(MideaSteamerState.WORK_STATUS_START, steamer.getWorkStatus());
        MideaDishWasherState washer = new MideaDishWasherState();
        byte[] standby = new byte[27];
        standby[1] = 1;
        // The dish washer is first given a 27-byte status body with byte 1 set to 1, read as
        // message type 3.
        washer.fromBytes(standby, 3);
        byte[] schedule = new DishWasherIntentDisposer().assemblyUart(washer, parse("洗碗机2小时"));
        // The returned bytes carry 1 at index 10 and the 2 hours at index 11.
        assertEquals(1, schedule[10]);
        assertEquals(2, schedule[11]);

        Command cool = parse("空调设为制冷");
        // With a default state no bytes are built; the command instead records operand 2003 and
        // error 21003.
        assertNull(new AirConditionerIntentDisposer().assemblyUart(new MideaAirConditionerState(), cool));
        assertEquals(2003, cool.getOperand());
        assertEquals(21003, cool.getErrorCode());
    }
}
