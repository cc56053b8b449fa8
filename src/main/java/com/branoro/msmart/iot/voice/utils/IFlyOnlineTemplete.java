/*
 * Plain holder with public fields for one online recognition result: three strings and a list of
 * IntentContainer entries. IntentContainer is a non-static inner class, so each instance needs an
 * enclosing IFlyOnlineTemplete.
 */
package com.branoro.msmart.iot.voice.utils;

import java.util.List;

public final class IFlyOnlineTemplete {

    public String w;
    public String gm;
    public String sc;
    public List<IntentContainer> mn;

    public final class IntentContainer {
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
