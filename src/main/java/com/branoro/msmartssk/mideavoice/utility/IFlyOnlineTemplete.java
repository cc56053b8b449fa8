/*
 * Field names must equal the JSON keys, because Gson binds by name. mn can carry several slot
 * sets. Every IntentContainer slot stays a String, so numeric slots are parsed by the caller.
 */
package com.branoro.msmartssk.mideavoice.utility;

import java.util.List;

/**
 * 讯飞在线语法识别结果 cw 节点（Gson 解析目标）：w 识别文本，sc 得分，mn 语义槽。
 */
public class IFlyOnlineTemplete {

    public String w;
    public String gm;
    public String sc;
    public List<IntentContainer> mn;

    public static class IntentContainer {
        public String appliance;
        public String subAppliance;
        public String gear;
        public String mode;
        public String swingType;
        public String unit;
        public String area;
        public String fanSpeed;
        public String value;
        public String operator;
        public String question;
        public String quora;
        public String operand;
        public String sign;
    }
}
