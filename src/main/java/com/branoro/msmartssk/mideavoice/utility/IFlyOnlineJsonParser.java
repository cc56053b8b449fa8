/*
 * Turns a cloud recognition JSON result into a Command, reading only the first "ws" entry's first
 * "cw" candidate and mapping it through Gson onto IFlyOnlineTemplete. The first intent container
 * in its mn list decides the domain: music for appliance 260, common for a quora id, otherwise
 * device control or query, with parameters collected into a Bundle. Several parameters also
 * default the operator and overwrite the operand, so the order of the checks decides which operand
 * remains. Parse and number-format failures set a failure code.
 */
package com.branoro.msmartssk.mideavoice.utility;

import com.branoro.msmartssk.common.exception.ExCode;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.msmartssk.mideavoice.ifly.Command;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 在线识别的解析json
 */
public class IFlyOnlineJsonParser {

    private static final String TAG = "IFlyOnlineJsonParser";

    /**
     * Maps gear ids 4200 through 4209 to gear counts 1 through 10, so "4203" gives 4; any other
     * number gives 0. A non-numeric string throws NumberFormatException, which the caller's catch
     * turns into a failure.
     */
    private static int convertToGearNumber(String gear) {
        int gearValue = Integer.valueOf(gear);
        int index = 0;
        if (gearValue == 4200) {
            index = 1;
        } else if (gearValue == 4201) {
            index = 2;
        } else if (gearValue == 4202) {
            index = 3;
        } else if (gearValue == 4203) {
            index = 4;
        } else if (gearValue == 4204) {
            index = 5;
        } else if (gearValue == 4205) {
            index = 6;
        } else if (gearValue == 4206) {
            index = 7;
        } else if (gearValue == 4207) {
            index = 8;
        } else if (gearValue == 4208) {
            index = 9;
        } else if (gearValue == 4209) {
            index = 10;
        } else {
            index = 0;
        }

        return index;

    }

    /**
     * Returns null when json is empty or soketType is not "cloud", so callers must check for null;
     * otherwise it returns a Command carrying either the success or the failure code.
     */
    public static Command parseGrammarResult(String json, String soketType) {

        Command command = null;
        StringBuffer ret = new StringBuffer();

        if (!TextUtils.isEmpty(json) && "cloud".equals(soketType)) {
            command = new Command();
            try {
                JSONTokener tokener = new JSONTokener(json);
                JSONObject joResult = new JSONObject(tokener);

                //获取中间节点"ws" 下的数组
                JSONArray words = joResult.getJSONArray("ws"); //第一个节点下面的数组,可能有对个operand之类的标识
                // Only the first word and its first candidate are read; the rest of the result is
                // ignored.
                JSONObject wsItem = words.getJSONObject(0);
                JSONArray items = wsItem.getJSONArray("cw");
                JSONObject jsonObject = items.getJSONObject(0);

                String jsonString = jsonObject.toString();

                Gson gson = new Gson();
                // Serializing the candidate back to a string lets Gson fill the template's fields
                // by key name.
                IFlyOnlineTemplete templete = gson.fromJson(jsonString, IFlyOnlineTemplete.class);

                // A null template or a word containing "nomatch" yields the failure code, with the
                // fixed no-match text as plain text.
                if (templete != null && !templete.w.contains("nomatch")) {

                    command.setPlainText(templete.w);
                    command.setAsrScore(Integer.valueOf(templete.sc));
                    // Only the first intent container is read.
                    IFlyOnlineTemplete.IntentContainer container = templete.mn.get(0);     // 获取mn的集合的数据
                    // Music is checked before quora, so appliance 260 wins even when a quora id is
                    // also present.
                    if (container.appliance != null && Integer.valueOf(container.appliance) == 260) {  //特殊处理音乐的解析
                        command.setDomain("music.command");
                        command.setAppliance(Integer.valueOf(container.appliance));
                        command.setOperator(Integer.valueOf(container.operator));     //操作

                    } else if (container.quora != null) { // <quora>解析
                        command.setDomain("common");
                        Bundle bundle = new Bundle();
                        bundle.putInt("word", Integer.valueOf(container.quora));
                        command.setValue(bundle);
                    } else if (container.appliance != null) {    //<appliance></appliance>解析
                        //解析<appliances>
                        Bundle bundle = new Bundle();
                        command.setAppliance(Integer.valueOf(container.appliance));
                        //解析<components>
                        if (container.subAppliance != null) {
                            command.setComponents(Integer.valueOf(container.subAppliance));
                        }
                        //解析operand
                        if (container.operand != null) {
                            command.setOperand(Integer.valueOf(container.operand));
                        }

                        if (container.operator != null) { //<operator>节点
                            command.setOperator(Integer.valueOf(container.operator));
                        }

                        if (container.area != null) {
                            command.setApplianceDesc(container.area);
                        }

                        // Fan speed, mode, gear and swing each set operator 1100 when
                        // getOperator() returns 0, and each overwrites the operand. The last one
                        // present in this order wins: swing 2002 over gear 2007 over mode 2003
                        // over fan speed 2001, all over an explicit operand.
                        if (container.fanSpeed != null) {
                            bundle.putInt("fanspeed", Integer.valueOf(container.fanSpeed));
                            if (command.getOperator() == 0) {
                                command.setOperator(1100);
                            }
                            command.setOperand(2001);      //带风速的控制操作

                        }

//                            <modes>模式解析
                        if (container.mode != null) {
                            bundle.putInt("mode", Integer.valueOf(container.mode));
                            command.setOperand(2003);
                            if (command.getOperator() == 0) {
                                command.setOperator(1100);
                            }
                        }
//                            <gear>档数参数解析
                        if (container.gear != null) {

                            // Stores the gear count under "number" and unit 6001; a value or unit
                            // field later in this branch overwrites these keys.
                            bundle.putInt("number", convertToGearNumber(container.gear));   //将档位id转换成档数
                            bundle.putInt("gear", Integer.valueOf(container.gear));   //原数值弄进去
                            bundle.putInt("unit", 6001);
                            if (command.getOperator() == 0) {
                                command.setOperator(1100);
                            }
                            command.setOperand(2007);
                        }

//                            <swingtype>摆风向参数解析
                        if (container.swingType != null) {
                            bundle.putInt("swing", Integer.valueOf(container.swingType));
                            if (command.getOperator() == 0) {
                                command.setOperator(1100);
                            }
                            command.setOperand(2002);
                        }
//                            <sign>正负号参数
                        if (container.sign != null) {
                            bundle.putInt("sign", Integer.valueOf(container.sign));
                        }

//                            <value>数值参数解析
                        if (container.value != null) {
                            String value = container.value;
                            // Numeric strings are parsed directly, and any other text is handed to
                            // FucUtil.parseChineseNumber.
                            if (value != null && FucUtil.isNumeric(value)) {
                                bundle.putInt("number", Integer.valueOf(value));  //阿拉伯数字转换
                            } else {
                                bundle.putInt("number", FucUtil.parseChineseNumber(container.value));//汉字转换
                            }
                        }

//                            <unit>值单位参数解析
                        if (container.unit != null) {
                            bundle.putInt("unit", Integer.valueOf(container.unit));
                        }
//                            <question>问题参数解析
                        if (container.question != null) {
                            // A question id switches the domain to query; without one the domain
                            // is control.
                            command.setDomain("house.device.query");
                            bundle.putInt("query", Integer.valueOf(container.question));
                        } else {
                            command.setDomain("house.device.control");
                        }

                        command.setValue(bundle);

                    }

                    // Set after every container branch, including the case where no branch matched
                    // and no domain or value was set.
                    command.setErrorCode(ExCode.SUCCESS_RECOGNITION);
                } else {
                    ret.append("\u6ca1\u6709\u5339\u914d\u7ed3\u679c.");
                    command.setPlainText(ret.toString());
                    command.setErrorCode(ExCode.ERROR_RECOGNITION_FAILED);
                }

            } catch (Exception e) {
                // Any exception, such as Integer.valueOf on a non-numeric id, keeps the fields set
                // so far and marks the command failed with the no-match text.
                e.printStackTrace();
                ret.append("\u6ca1\u6709\u5339\u914d\u7ed3\u679c.");
                command.setPlainText(ret.toString());
                command.setErrorCode(ExCode.ERROR_RECOGNITION_FAILED);
            }
        }

        return command;
    }
}
