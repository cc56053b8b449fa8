/*
 * Turns a JSON result into a Command and, for entries of the "house" domain, into device control
 * messages. parseGrammarResult unwraps the outer object's content.json_res string and takes raw
 * text and a results array either from commandlist entries or from the top level. It then copies
 * each result's domain, intent and score onto the Command. For house results it groups the
 * requested settings by equipment name, asks FucUtil for matching devices from the caller's
 * dataList, and hands each group to handleCommand, which decodes each device's stored bytes,
 * assembles control bytes and sends them through DeviceStateManager. testHandle drives the same
 * grouping and sending path from a single name/value pair instead of JSON.
 */
package com.branoro.msmartssk.mideavoice.utility;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.common.datas.DataUtil;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.mideavoice.proxy.Command;
import com.branoro.msmartssk.openapi.device.DeviceStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaiduJsonParser {
    private static final String TAG = "BaiduASRService";

    /**
     * For every matched device map, reads the device id and its stored state bytes, decodes them
     * with DataUtil.fromUartData and asks the decoded state to build control bytes for the
     * settings in list. Devices whose bytes decode to null are skipped without sending. Each
     * dataList entry must hold a String under "deviceID" and a byte[] under "data", or the casts
     * throw.
     */
    public static void handleCommand(List<Map<String, Object>> dataList, List<Map<String, Object>> list) {
        for (Map<String, Object> map : dataList) {
            //设备ID
            String deviceID = (String) map.get("deviceID");

            byte[] buffer = (byte[]) map.get("data");
            DataDeviceState device = DataUtil.fromUartData(buffer);
            if (device != null) {
                // 按要控制的功能组装串口数据
                byte[] uart = device.assemblyUart(list);
                LogUtils.d(TAG, "组包成功，发送控制命令 deviceID=" + deviceID);
                // Each matched device gets its own message, and the short 1000 and the false flag
                // are the same for all of them.
                DeviceStateManager.getInstance().sendDataMessage(deviceID, (short) 1000, uart, false);
            }
        }
    }

    /**
     * Fills one Command from the JSON and, as a side effect, sends control data for house results.
     * The Command is returned even when parsing throws, carrying only the fields set before the
     * failure. When several results are present, each one overwrites domain, intent and score, so
     * the last result's values remain.
     */
    public static Command parseGrammarResult(String json, List<Map<String, Object>> dataList) {
        Command command = new Command();
        StringBuffer ret = new StringBuffer();
        LogUtils.d(TAG, "BaiduJsonParser json=" + json);
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);
            // A missing "content" object or "json_res" string throws here, so the returned Command
            // stays empty.
            JSONObject contentJsonObject = joResult.getJSONObject("content");

            String jres = contentJsonObject.getString("json_res");

            // json_res holds JSON as a string, so it is tokenized a second time to get the inner
            // object.
            JSONObject jsonres = new JSONObject(new JSONTokener(jres));
            // Starts from an empty array so that the loop below does nothing when "commandlist" is
            // absent and the top-level fallback further down is used.
            JSONArray commandlist = new JSONArray();
            if (jsonres.has("commandlist")) {
                commandlist = jsonres.getJSONArray("commandlist");
            }
            JSONObject cmd = null;
            String rawText = null;
            JSONArray results = null;
            // Each entry must contain both "cmd" and "commandcontent" objects, since getJSONObject
            // throws otherwise. Later entries overwrite rawText, results and the web content, so
            // only the last entry's results array is processed below.
            for (int i = 0; i < commandlist.length(); i++) {
                JSONObject object = commandlist.getJSONObject(i);
                cmd = object.getJSONObject("cmd");
                JSONObject commandcontent = object.getJSONObject("commandcontent");
                if (cmd != null) {
                    // raw_text is read from the inner object, not from the command entry, so every
                    // entry yields the same text.
                    rawText = jsonres.getString("raw_text");
                    LogUtils.d(TAG, "JsonParser rawText=" + rawText);
                    results = cmd.getJSONArray("results");
                }
                if (commandcontent != null) {
                    String webcommandcontent = commandcontent.getString("web");
                    LogUtils.d(TAG, "JsonParser webContent=" + webcommandcontent);

                    command.setWebContent(webcommandcontent);
                }
            }
            // With no commandlist entries, raw_text and results are taken straight from the inner
            // object; either may stay null, and a null results makes the loop below run zero
            // times.
            if (commandlist == null || commandlist.length() <= 0) {
                if (jsonres.has("raw_text")) {
                    rawText = jsonres.getString("raw_text");
                }
                if (jsonres.has("results")) {
                    results = jsonres.getJSONArray("results");
                }
            }
            command.setRawText(rawText);
            // Every result needs "domain", "intent", an "object" and an integer "score"; a missing
            // field throws and abandons this and all later results.
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);

                String domain = result.getString("domain");
                String intent = result.getString("intent");
                JSONObject data = result.getJSONObject("object");
                int score = result.getInt("score");

                command.setDomain(domain);
                command.setIntent(intent);
                command.setScore(score);
                //天气预报
                if ("weather".equals(domain)) {
                    if ("query".equals(intent)) {

                    } else if ("get".equals(intent)) {

                    }
                }
                //日历查询
                else if ("calendar".equals(domain)) {
                    // All nine fields are read with getString, so a missing one throws before the
                    // answer is set on the Command.
                    String date = data.getString("date");
                    String lunarday = data.getString("lunarday");
                    String date_begin = data.getString("date_begin");
                    String date_end = data.getString("date_end");
                    String zodiac = data.getString("zodiac");
                    String constellation = data.getString("constellation");
                    String featival = data.getString("featival");
                    String focus = data.getString("focus");
                    String answer = data.getString("ANSWER");
                    command.setAnswer(answer);
                    if ("count_day".equals(intent)) {

                    } else if ("get".equals(intent)) {

                    } else if ("lunarday".equals(intent)) {

                    }
                }
                //笑话大全
                else if ("joke".equals(domain)) {
                    //笑话类型
                    String type = data.getString("type");
                    JSONArray tag_array = data.getJSONArray("tag");
                    String sence = data.getString("sence");
                    String crowd = data.getString("crowd");
                    if ("play".equals(intent)) {

                    } else if ("search".equals(intent)) {

                    }
                }
                //故事
                else if ("story".equals(domain)) {
                    String type = data.getString("type");
                    JSONArray tag_array = data.getJSONArray("tag");
                    String sence = data.getString("sence");
                    String crowd = data.getString("crowd");
                    String title = data.getString("title");
                    if ("play".equals(intent)) {

                    } else if ("search".equals(intent)) {
                    }
                }
                //指令
                else if ("instruction".equals(domain)) {
                    String item = data.getString("item");
                    String option = data.getString("option");
                    if ("next".equals(intent)) {

                    } else if ("previous".equals(intent)) {

                    } else if ("pause".equals(intent)) {

                    } else if ("stop".equals(intent)) {

                    } else if ("close".equals(intent)) {

                    } else if ("open".equals(intent)) {

                    } else if ("quit".equals(intent)) {

                    } else if ("bakc_home".equals(intent)) {

                    } else if ("return".equals(intent)) {

                    } else if ("yes".equals(intent)) {

                    } else if ("no".equals(intent)) {

                    } else if ("select".equals(intent)) {

                    } else if ("refresh".equals(intent)) {

                    } else if ("clear".equals(intent)) {

                    } else if ("view".equals(intent)) {

                    } else if ("volume_up".equals(intent)) {

                    } else if ("volume_down".equals(intent)) {

                    } else if ("mute".equals(intent)) {

                    }
                }
                //菜谱
                else if ("recipe".equals(domain)) {
                    String name = data.getString("name");
                    if ("search".equals(intent)) {

                    } else if ("recommend".equals(intent)) {

                    }
                }
                //翻译
                else if ("translation".equals(domain)) {
                    String source = data.getString("source");
                    String target = data.getString("target");
                    String transbody = data.getString("transbody");
                    String tool = data.getString("tool");
                    if ("translate".equals(intent)) {

                    }
                }
                //股票查询
                else if ("stock".equals(domain)) {
                    String stockName = data.getString("name");
                    String stockCode = data.getString("code");
                    String company = data.getString("company");
                    String invest_type = data.getString("invest_type");
                    String stock_type = data.getString("stock_type");
                    String exchange = data.getString("exchange");
                    String date = data.getString("date");
                    if ("search".equals(intent)) {

                    } else if ("get".equals(intent)) {
                    }
                }
                //洗衣机控制
                else if ("washer".equals(domain)) {
                    String settingtype = data.getString("settingtype");
                    String value = data.getString("value");
                    String action_time = data.getString("action_time");
                    String action_date = data.getString("action_date");
                    String action_time_span = data.getString("action_time_span");
                }
                //智能家居
                else if ("house".equals(domain)) {
                    // Builds one map per equipment entry, holding "equipment" plus the "name" and
                    // "value" of its setting; e.g. {"equipment":"A","power":"on"} gives
                    // {equipment=A, name=power, value=on}.
                    List<Map<String, Object>> commandList = new ArrayList<Map<String, Object>>();
                    JSONArray equipmentJSONArray = data.getJSONArray("equipments");
                    for (int j = 0; j < equipmentJSONArray.length(); j++) {
                        Map<String, Object> itemMap = new HashMap<String, Object>();
                        JSONObject jsonObject = (JSONObject) equipmentJSONArray.get(j);
                        itemMap.put("equipment", jsonObject.getString("equipment"));

                        Iterator<String> iteratorKeys = jsonObject.keys();
                        while (iteratorKeys != null && iteratorKeys.hasNext()) {
                            String key = iteratorKeys.next();
                            // Keys starting with an underscore are skipped along with the
                            // equipment key itself. If more than one other key remains, each
                            // overwrites name and value, so the map keeps whichever key the
                            // iterator returns last. If none remains, the map has no name or
                            // value.
                            if ("equipment".equalsIgnoreCase(key) || key.startsWith("_")) {
                                continue;
                            }
                            String value = jsonObject.getString(key);
                            itemMap.put("name", key);
                            itemMap.put("value", value);
                        }
                        commandList.add(itemMap);
                    }
                    // Groups settings by equipment: the first remaining item seeds a group and
                    // every later item with the same equipment is moved into it. So [A:power,
                    // B:mode, A:temperature] yields the group [A:power, A:temperature] and then
                    // [B:mode]. Each group leads to one matching and one send pass.
                    while (commandList.size() > 0) {
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        Map<String, Object> itemMap = commandList.remove(0);
                        list.add(itemMap);
                        String equipment = (String) itemMap.get("equipment");
                        for (int j = 0; j < commandList.size(); j++) {
                            Map<String, Object> itemMap2 = commandList.get(j);
                            String itemName = (String) itemMap2.get("equipment");
                            if (itemName.equals(equipment)) {
                                commandList.remove(j);
                                list.add(itemMap2);
                                // Steps back after a removal because the next item has shifted
                                // into index j.
                                j--;
                            }
                        }
                        // 匹配DeviceID和FunctionID
                        List<Map<String, Object>> dataMap = FucUtil.matchObject(dataList, rawText, FucUtil.getDeviceType(equipment));
                        if (dataMap != null) {
                            LogUtils.d(TAG, "语音命令匹配到设备：" + dataMap.size() + "个");
                            handleCommand(dataMap, list);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse, cast or send failure from the loops above ends here, leaving later
            // results unprocessed.
            e.printStackTrace();
            ret.append("没有匹配结果.");
        }
        return command;
    }

    /**
     * Builds the same kind of one-setting request as a house result from plain arguments and
     * pushes it through matching and handleCommand. Only the names power, temperature, mode and
     * fanspeed produce an entry; any other name leaves the array empty, so nothing is matched or
     * sent.
     */
    public static void testHandle(String rawText, String name, String value, String equipment, List<Map<String, Object>> dataList) {
        // Every exception in this method is caught and printed to the stack trace, including a null name.
        try {
            List<Map<String, Object>> commandList = new ArrayList<Map<String, Object>>();
            // {"equipments":[{"equipment":"火炮","power":"off"}]}
            JSONObject data = new JSONObject();
            JSONArray equipmentsArray = new JSONArray();
            JSONObject object = new JSONObject();
            // Each branch writes the equipment and one setting into the single object at index 0;
            // e.g. name "mode", value "cool" and equipment "A" give
            // {"equipment":"A","mode":"cool"}.
            if (name.equals("power")) {
                object.put("equipment", equipment);
                object.put("power", value);
                equipmentsArray.put(0, object);
            } else if (name.equals("temperature")) {
                object.put("equipment", equipment);
                object.put("temperature", value);
                equipmentsArray.put(0, object);
            } else if (name.equals("mode")) {
                object.put("equipment", equipment);
                object.put("mode", value);
                equipmentsArray.put(0, object);
            } else if (name.equals("fanspeed")) {
                object.put("equipment", equipment);
                object.put("fanspeed", value);
                equipmentsArray.put(0, object);
            }
            // data wraps the array in the same "equipments" shape as a house result, but only
            // equipmentsArray is read afterwards.
            data.put("equipments", equipmentsArray);

            for (int j = 0; j < equipmentsArray.length(); j++) {
                Map<String, Object> itemMap = new HashMap<String, Object>();
                JSONObject jsonObject = (JSONObject) equipmentsArray.get(j);
                itemMap.put("equipment", jsonObject.getString("equipment"));

                Iterator<String> iteratorKeys = jsonObject.keys();
                while (iteratorKeys != null && iteratorKeys.hasNext()) {
                    String key = iteratorKeys.next();
                    // Only the equipment key is skipped here; the setting name is stored under
                    // "key" and its value under "value".
                    if ("equipment".equalsIgnoreCase(key)) {
                        continue;
                    }
                    String val = jsonObject.getString(key);
                    itemMap.put("key", key);
                    itemMap.put("value", val);
                }
                commandList.add(itemMap);
            }
            LogUtils.d(TAG, "testHandle ");
            // Uses the same grouping as parseGrammarResult; with at most one item there is a
            // single group.
            while (commandList.size() > 0) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                Map<String, Object> itemMap = commandList.remove(0);
                list.add(itemMap);
                String equipmentName = (String) itemMap.get("equipment");
                for (int j = 0; j < commandList.size(); j++) {
                    Map<String, Object> itemMap2 = commandList.get(j);
                    String itemName = (String) itemMap2.get("equipment");
                    if (itemName.equals(equipmentName)) {
                        commandList.remove(j);
                        list.add(itemMap2);
                        j--;
                    }
                }
                // 匹配DeviceID和FunctionID
                List<Map<String, Object>> dataMap = FucUtil.matchObject(dataList, rawText, FucUtil.getDeviceType(equipmentName));
                handleCommand(dataMap, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
