/*
 * Normalizes speech-recognition text by rewriting known misheard variants into canonical command
 * words, then applying device-specific fixes. correctPlainText walks 38 static arrays in a fixed
 * order. For each array it maps every entry after index 0 onto index 0 with a literal
 * String.replace, then hands the result to correctBaseDevice, which rewrites a few words only when
 * the text names a matching device. Each pass works on the previous pass's output, so array order
 * is part of the behavior: an earlier rewrite can create or remove a match for a later one.
 */
package com.branoro.msmartssk.mideavoice.utility;

public class TextCorrectProcess {

    /**
     * Each commandN array is one rule: index 0 is the canonical text and every later entry is a
     * variant replaced by it. A new variant is added by appending it; a new rule also needs its
     * own loop in correctPlainText.
     */
    private static String command1[] = {"调到", "调道", "调倒", "调盗", "调刀", "条到", "眺到"};
    private static String command2[] = {"PM2.5", "PM 2点5"};
    private static String command3[] = {"解锁", "杰锁", "节锁"};
    private static String command4[] = {"档", "挡"};
    private static String command5[] = {"Hi", "嗨", "害", "high"};
    private static String command6[] = {"中风", "中锋", "中峰"};
    private static String command7[] = {"高风", "高峰", "高登峰"};
    private static String command8[] = {"低风", "低峰", "第一峰", "低分"};
    private static String command9[] = {"自动风", "自动峰", "自动疯", "自动封"};
    private static String command10[] = {"预冲洗", "又冲洗", "玉琮洗", "育种洗", "育种学", "一冲洗"};
    private static String command11[] = {"玻璃洗", "玻璃水"};
    private static String command12[] = {"经济洗", "经济系", "经济型", "经济学", "经济史"};
    private static String command13[] = {"风速", "封宿"};
    private static String command14[] = {"净化器", "净化剂", "键化器", "进化去", "进话去", "青花器", "金花弃", "金花七", "进话器", "进化器", "清花机", "进化体"};
    private static String command15[] = {"设为", "是为", "似为", "率为", "视为", "舍为"};
    private static String command16[] = {"抽湿", "抽丝", "仇视"};
    private static String command17[] = {"蒸汽炉", "真气如", "真系楼", "真气楼"};
    private static String command18[] = {"洗碗机", "希望机", "启旺季", "始关机", "启关机"};
    /**
     * Single-character variants match anywhere in the text, not only as standalone words, so "观"
     * inside any phrase becomes "关".
     */
    private static String command19[] = {"关", "官", "冠", "观"};
    private static String command20[] = {"待机", "带机"};
    private static String command21[] = {"设成", "射程", "社陈"};
    private static String command22[] = {"烟机", "应急", "阴极"};
    private static String command23[] = {"单下管发热", "当下管发热", "当下广发了", "单下关发热"};
    private static String command24[] = {"单上管发热", "单上关发热", "当上关发热", "当上网吧了", "当上晚饭了", "当上晚班了", "当上晚班的", "打上广发的", "单上岗发展"};
    private static String command25[] = {"上下管发热", "上下关发热"};
    private static String command26[] = {"低暖风", "滴暖风", "地暖锋", "电暖风", "滴老公", "的暖风"};
    private static String command27[] = {"智能洗", "只能洗", "智能型"};
    private static String command28[] = {"速洗45分钟", "速写45分钟", "数学45分钟", "塑形45分钟", "溯溪45分钟", "苏醒45分钟"};
    private static String command29[] = {"4档", "适当", "市长"};
    private static String command30[] = {"3档", "三大", "上涨"};
    /**
     * Shares its canonical "2档" with command36: this array maps "量大" and command36 maps "两档", and
     * both end as the same text.
     */
    private static String command31[] = {"2档", "量大"};
    private static String command32[] = {"挥发气体", "飞花气力", "飞花七你", "飞发期地"};
    private static String command33[] = {"1度", "一度"};
    private static String command34[] = {"2度", "两度"};
    private static String command35[] = {"1档", "一档"};
    private static String command36[] = {"2档", "两档"};
    private static String command37[] = {"开机", "开集"};
    private static String command38[] = {"电饭煲", "电饭堡"};

    /**
     * Input must be non-null, since the first replace call would throw NullPointerException; an
     * empty string passes through unchanged. Every occurrence of each variant is replaced, not
     * only the first, and text already in canonical form is left as is.
     */
    public static String correctPlainText(String input){
        String resultText = input;

        // Starting at 1 keeps the canonical entry at index 0 from ever being used as a search
        // target.
        for(int k=1;k<command1.length;k++){
            resultText = resultText.replace(command1[k],command1[0]);
        }

        // String.replace matches literally, not as a regex, so the "." in "PM2.5" needs no
        // escaping, and "PM 2点5" with its space becomes "PM2.5".
        for(int k=1;k<command2.length;k++){
            resultText = resultText.replace(command2[k],command2[0]);
        }

        for(int k=1;k<command3.length;k++){
            resultText = resultText.replace(command3[k],command3[0]);
        }

        // This rule must stay ahead of command35 and command36: "一挡" first becomes "一档" here, and
        // only then matches the "一档" → "1档" rule.
        for(int k=1;k<command4.length;k++){
            resultText = resultText.replace(command4[k],command4[0]);
        }

        // Matching is case-sensitive, so "high" becomes "Hi" but "High" or "HIGH" is left
        // unchanged.
        for(int k=1;k<command5.length;k++){
            resultText = resultText.replace(command5[k],command5[0]);
        }
        for(int k=1;k<command6.length;k++){
            resultText = resultText.replace(command6[k],command6[0]);
        }
        for(int k=1;k<command7.length;k++){
            resultText = resultText.replace(command7[k],command7[0]);
        }
        for(int k=1;k<command8.length;k++){
            resultText = resultText.replace(command8[k],command8[0]);
        }
        for(int k=1;k<command9.length;k++){
            resultText = resultText.replace(command9[k],command9[0]);
        }
        for(int k=1;k<command10.length;k++){
            resultText = resultText.replace(command10[k],command10[0]);
        }
        for(int k=1;k<command11.length;k++){
            resultText = resultText.replace(command11[k],command11[0]);
        }
        for(int k=1;k<command12.length;k++){
            resultText = resultText.replace(command12[k],command12[0]);
        }
        for(int k=1;k<command13.length;k++){
            resultText = resultText.replace(command13[k],command13[0]);
        }
        for(int k=1;k<command14.length;k++){
            resultText = resultText.replace(command14[k],command14[0]);
        }
        for(int k=1;k<command15.length;k++){
            resultText = resultText.replace(command15[k],command15[0]);
        }
        for(int k=1;k<command16.length;k++){
            resultText = resultText.replace(command16[k],command16[0]);
        }
        for(int k=1;k<command17.length;k++){
            resultText = resultText.replace(command17[k],command17[0]);
        }
        for(int k=1;k<command18.length;k++){
            resultText = resultText.replace(command18[k],command18[0]);
        }
        for(int k=1;k<command19.length;k++){
            resultText = resultText.replace(command19[k],command19[0]);
        }
        for(int k=1;k<command20.length;k++){
            resultText = resultText.replace(command20[k],command20[0]);
        }
        for(int k=1;k<command21.length;k++){
            resultText = resultText.replace(command21[k],command21[0]);
        }
        for(int k=1;k<command22.length;k++){
            resultText = resultText.replace(command22[k],command22[0]);
        }
        for(int k=1;k<command23.length;k++){
            resultText = resultText.replace(command23[k],command23[0]);
        }
        for(int k=1;k<command24.length;k++){
            resultText = resultText.replace(command24[k],command24[0]);
        }
        for(int k=1;k<command25.length;k++){
            resultText = resultText.replace(command25[k],command25[0]);
        }
        for(int k=1;k<command26.length;k++){
            resultText = resultText.replace(command26[k],command26[0]);
        }
        for(int k=1;k<command27.length;k++){
            resultText = resultText.replace(command27[k],command27[0]);
        }
        // The variants include the "45分钟" suffix, so "速写" alone stays unchanged and only the full
        // phrase is rewritten, e.g. "速写45分钟" → "速洗45分钟".
        for(int k=1;k<command28.length;k++){
            resultText = resultText.replace(command28[k],command28[0]);
        }
        // Variants here and in command30 are ordinary words, so "市长" becomes "4档" and "上涨" becomes
        // "3档" wherever they appear.
        for(int k=1;k<command29.length;k++){
            resultText = resultText.replace(command29[k],command29[0]);
        }
        for(int k=1;k<command30.length;k++){
            resultText = resultText.replace(command30[k],command30[0]);
        }
        for(int k=1;k<command31.length;k++){
            resultText = resultText.replace(command31[k],command31[0]);
        }
        for(int k=1;k<command32.length;k++){
            resultText = resultText.replace(command32[k],command32[0]);
        }
        for(int k=1;k<command33.length;k++){
            resultText = resultText.replace(command33[k],command33[0]);
        }
        for(int k=1;k<command34.length;k++){
            resultText = resultText.replace(command34[k],command34[0]);
        }
        for(int k=1;k<command35.length;k++){
            resultText = resultText.replace(command35[k],command35[0]);
        }
        for(int k=1;k<command36.length;k++){
            resultText = resultText.replace(command36[k],command36[0]);
        }
        for(int k = 1;k<command37.length;k++){
            resultText = resultText.replace(command37[k],command37[0]);
        }
        for(int k = 1;k<command38.length;k++){
            resultText = resultText.replace(command38[k],command38[0]);
        }

        // Device rules run last, on already normalized text, so misheard device names still count:
        // "进化器速冻" becomes "净化器速冻" via command14, then correctBaseDevice sees "净化器" and yields
        // "净化器手动".
        return correctBaseDevice(resultText);
    }


    //根据设备做专有语义修正
    private static String correctBaseDevice(String input){
        // Conditions test the text as received, while rewrites accumulate on resultText. Several rules can
        // apply to one string.
        String resultText = input;

        //冰箱类设备："制冷" 修正为 "智能"
        if (input.contains("冰箱") ||input.contains("冷冻室")){
            // Either substring enables the rewrite; text containing neither "冰箱" nor "冷冻室" keeps
            // "制冷" untouched.
            resultText = resultText.replace("制冷","智能");
        }

        //净化器："速冻" 修正为 "手动"
        if(input.contains("净化器")){
            resultText =resultText.replace("速冻", "手动");
        }

        //空调类设备："最热" 修正为 "制热"
        if(input.contains("空调") || input.contains("挂机") || input.contains("柜机")){
            resultText=resultText.replace("最热","制热");
        }

        return resultText;
    }
}
