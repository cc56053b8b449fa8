/*
 * Turns a local grammar-recognition JSON result into a Command by walking the "ws" array in order,
 * dispatching on each entry's slot tag and always taking the first candidate in its "cw" array.
 * Ids from most slots go onto Command setters or into one shared Bundle that is re-attached after
 * each write, while the candidate words are joined into the plain text. Domain, operator and
 * operand can be written by several slots, so the last such slot in the array decides them. Any
 * exception while reading the JSON is caught and turns into a failure error code.
 */
package com.branoro.msmartssk.mideavoice.utility;

import com.branoro.msmartssk.common.exception.ExCode;
import android.os.Bundle;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartssk.mideavoice.ifly.Command;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IFlyJsonParser {

    private static final String TAG = "IFlyJsonParser";

    /**
     * Returns a Command with nothing set when soketType is not "local". Otherwise it fills the
     * Command slot by slot, and after the loop sets the score from "sc", the joined words as plain
     * text and the success code. A missing "ws", "slot", "cw", "id" or "w" key, or a non-integer
     * id, ends in the catch block.
     */
    public static Command parseGrammarResult(String json, String soketType) {

        Command command = new Command();
        // One Bundle is shared by every slot branch, so keys from earlier slots stay in it and
        // setValue receives the same object each time.
        Bundle bundle = new Bundle();
        // Collects the first-candidate word of each slot in array order; it becomes the plain text
        // once the loop ends.
        StringBuffer ret = new StringBuffer();

        LogUtils.d(TAG, "JsonParser json=" + json);
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            //获取中间节点"ws" 下的数组
            JSONArray words = joResult.getJSONArray("ws"); //第一个节点下面的数组,可能有对个operand之类的标识
            if ("local".equals(soketType)) { //只解析本地语音识别的结果
                for (int i = 0; i < words.length(); i++) {    //循环遍历ws这个json节点
                    // 转写结果词，默认使用第一个结果
                    JSONObject wsItem = words.getJSONObject(i);
                    JSONArray items = wsItem.getJSONArray("cw");

                    if ("<appliances>".equals(wsItem.getString("slot"))) {      //<appliances></appliances>解析,此时只能解析一种电器
                        JSONObject word = items.getJSONObject(0);              //节点0使用xml文件中命中的结果
                        command.setAppliance(word.getInt("id"));
                        // Domain is order-dependent: a <query> slot after this one switches it to
                        // query, but a <query>, <conversation> or <music> slot earlier in the
                        // array is overwritten back to control here.
                        command.setDomain("house.device.control");  //appliances 归属为设备控制，若存在query，在之后会重新赋值
                        ret.append(word.getString("w"));
                    } else if ("<components>".equals(wsItem.getString("slot"))) { //<components>解析
                        JSONObject word = items.getJSONObject(0);
                        command.setComponents(word.getInt("id"));
                        ret.append(word.getString("w"));
                    } else if ("<operators>".equals(wsItem.getString("slot"))) { //<operators>节点
                        JSONObject word = items.getJSONObject(0);
                        command.setOperator(word.getInt("id"));
                        ret.append(word.getString("w"));
                    } else if ("<operands>".equals(wsItem.getString("slot"))) { //<operands>节点
                        JSONObject word = items.getJSONObject(0);
                        // An <operands> slot after a <fanspeed> slot replaces the operand that fan
                        // speed forced.
                        command.setOperand(word.getInt("id"));
                        ret.append(word.getString("w"));
                        bundle.putString("operandText", word.getString("w"));              //添加operandText
                        command.setValue(bundle);
                    } else if ("<area>".equals(wsItem.getString("slot"))) { //<area>节点
                        JSONObject word = items.getJSONObject(0);
                        command.setApplianceDesc(word.getString("w"));
                        ret.append(word.getString("w"));
                    } else if ("<modes>".equals(wsItem.getString("slot"))) {   //<modes>解析，空调模式
                        JSONObject word = items.getJSONObject(0);
                        bundle.putInt("mode", word.getInt("id"));
                        command.setValue(bundle);
                        ret.append(word.getString("w"));

                    } else if ("<swingtype>".equals(wsItem.getString("slot"))) { //<swingtype>节点，空调摆风向
                        JSONObject word = items.getJSONObject(0);
                        bundle.putInt("swing", word.getInt("id"));
                        command.setValue(bundle);
                        ret.append(word.getString("w"));
                    } else if ("<query>".equals(wsItem.getString("slot"))) { //<query>节点
                        command.setDomain("house.device.query");
                        JSONObject word = items.getJSONObject(0);
                        bundle.putInt("query", word.getInt("id"));
                        command.setValue(bundle);
                        ret.append(word.getString("w"));
                    } else if ("<general>".equals(wsItem.getString("slot"))) { //<general>
                        JSONObject word = items.getJSONObject(0);
                        bundle.putInt("general", word.getInt("id"));
                        command.setValue(bundle);
                        ret.append(word.getString("w"));
                    } else if ("<fanspeed>".equals(wsItem.getString("slot"))) { //<fanspeed></fanspeed>节点
                        JSONObject word = items.getJSONObject(0);
                        bundle.putInt("fanspeed", word.getInt("id"));
                        // Fan speed forces operator 1100 and operand 2001, replacing values set by
                        // earlier <operators> or <operands> slots.
                        command.setOperator(1100);          //隐藏操作符
                        command.setOperand(2001);
                        command.setValue(bundle);
                        ret.append(word.getString("w"));

                    } else if ("<gear>".equals(wsItem.getString("slot"))) { //<gear></gear>
                        JSONObject word = items.getJSONObject(0);
                        bundle.putInt("gear", word.getInt("id"));
                        command.setValue(bundle);
                        ret.append(word.getString("w"));
                    } else if ("<sign>".equals(wsItem.getString("slot"))) { //<sign></sign>
                        JSONObject word = items.getJSONObject(0);
                        bundle.putInt("sign", word.getInt("id"));
                        command.setValue(bundle);
                        ret.append(word.getString("w"));
                    } else if ("<numbers>".equals(wsItem.getString("slot")) ||
                            "<quantityUnits>".equals(wsItem.getString("slot"))) { //<numbers>:123123123解析算法
                        JSONObject word = items.getJSONObject(0);
                        // Digits (ids up to 9) wait in value and are multiplied into total when an
                        // id above 9 follows. Example with ids 3, 10, 5: value is 3; 10 adds 3*10,
                        // so total is 30 and value is 0; 5 sets value to 5; the final step gives
                        // 35.
                        int temp = 0;
                        int value = word.getInt("id");//保存预备的数值
                        int total = 0;
                        // A leading 10 has no digit before it, so it counts as 10 by itself; ids
                        // 10 then 2 give 10 plus 2, which is 12.
                        if (value == 10) {
                            total = total + value;
                            value = 0;
                        }

                        ret.append(word.getString("w"));
                        // 连续的数字节点一起解析，遇到其它节点时回退一位交给外层循环
                        for (i++; i < words.length(); i++) {
                            // 转写结果词，默认使用第一个结果
                            JSONObject word1 = words.getJSONObject(i);
                            JSONArray items1 = word1.getJSONArray("cw");
                            // Both <numbers> and <quantityUnits> slots continue the run; this
                            // inner loop advances the outer loop's index, so the slots it consumes
                            // are not visited again.
                            if ("<numbers>".equals(word1.getString("slot")) ||
                                    "<quantityUnits>".equals(word1.getString("slot"))) {
                            } else {
                                // Steps i back so the outer loop's increment lands on this
                                // non-number slot and it gets its own branch; without this, that
                                // slot would be skipped. If the run reaches the end of the array,
                                // i equals the length and the outer loop ends as well.
                                i--;
                                break;
                            }
                            word = items1.getJSONObject(0);
                            temp = word.getInt("id");
                            if (temp > 9) {
                                total = total + value * temp;
                                value = 0;   // 值重置
                            } else {
                                value = temp;
                            }
                            ret.append(word.getString("w"));
                        }
                        // Adds the last pending digit that no following id consumed.
                        total = total + value;
                        LogUtils.e(TAG, "total" + total);
                        bundle.putInt("number", total);
                        command.setValue(bundle);
                        //<units></units>节点
                    } else if ("<units>".equals(wsItem.getString("slot"))) { //1小时解析
                        JSONObject word = items.getJSONObject(0);
                        int units = word.getInt("id");
                        // Ids 6002 and 6003 store a zero under "hour" or "minue" instead of the
                        // id; every other unit id is stored under "unit".
                        if (6002 == units) {
                            bundle.putInt("hour", 0);                    //添加隐藏的小时
                        } else if (6003 == units) {
                            bundle.putInt("minue", 0);                    //添加分钟
                        } else if (6003 == units) {
                            bundle.putInt("minue", 0);
                        } else {
                            bundle.putInt("unit", units);
                        }

                        command.setValue(bundle);
                        ret.append(word.getString("w"));
                        //<conversation></conversation>解析，对应闲聊
                    } else if ("<conversation>".equals(wsItem.getString("slot"))) {
                        JSONObject word = items.getJSONObject(0);
                        ret.append(word.getString("w"));
                        // Holds only the words up to this slot; the full joined text replaces it
                        // after the loop if the loop finishes.
                        command.setPlainText(ret.toString());
                        command.setDomain("common");
                        bundle.putInt("word", word.getInt("id"));
                        command.setValue(bundle);
                        //<music></music>解析
                    } else if ("<music>".equals(wsItem.getString("slot"))) {
                        JSONObject word = items.getJSONObject(0);
                        ret.append(word.getString("w"));
                        int id = word.getInt("id");
                        command.setDomain("music.command");
                        command.setPlainText(ret.toString());
                        bundle.putInt("appliance", id);
                        command.setValue(bundle);
                    } else {
                        // 转写结果词，默认使用第一个结果
                        JSONObject word = items.getJSONObject(0);
                        // A slot with an unhandled tag whose word contains "nomatch" returns at
                        // once, before the score, plain text and error code are set.
                        if (word.getString("w").contains("nomatch")) {
                            ret.append("\u6ca1\u6709\u5339\u914d\u7ed3\u679c.");
                            return command;
                        }
                        ret.append(word.getString("w"));
                    }
                }
                // Reached only when the loop finishes without a nomatch return.
                command.setAsrScore(joResult.getInt("sc"));                       //设置语音匹配的sc
                command.setPlainText(ret.toString());
                command.setErrorCode(ExCode.SUCCESS_RECOGNITION);

            }

        } catch (Exception e) {
            // Keeps whatever fields were set before the exception and marks the command failed.
            e.printStackTrace();
            ret.append("\u6ca1\u6709\u5339\u914d\u7ed3\u679c.");
            command.setErrorCode(ExCode.ERROR_RECOGNITION_FAILED);
        }
        return command;
    }
}
