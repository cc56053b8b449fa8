/*
 * Normalizes speech-recognition text by rewriting known misheard spellings into their intended
 * words, then applying device-specific fixes. correctPlainText walks the alias groups in numeric
 * order, command1 through command38, not in declaration order. Each pass replaces every occurrence
 * of each later array element with element zero, and the result then goes through
 * correctBaseDevice, whose rewrites depend on device words found in the text. Because the passes
 * run in sequence, each one sees the output of all earlier ones, so the order decides which
 * variants can still match.
 */
package com.branoro.msmart.iot.voice.utils;

/**
 * 语音识别文本纠错：每个数组的第一个词为正确词，其后各词为易误识别的写法，会被替换为第一个词。
 */
public class TextCorrectProcess {
    /**
     * Applied in the first pass, so every later group already sees "调到" in place of these
     * variants.
     */
    private static String[] command1 = {"调到","调道","调倒","调盗","调刀","条到","眺到"};

    private static String[] command2 = {"PM2.5","PM 2点5"};

    private static String[] command3 = {"解锁","杰锁","节锁"};
    /**
     * A single character is replaced wherever it appears, so every "挡" becomes "档" before the
     * numbered-gear groups run.
     */
    private static String[] command4 = {"档","挡"};

    /**
     * Matching is case-sensitive, so "high" is rewritten to "Hi" but "High" is left as it is.
     */
    private static String[] command5 = {"Hi","嗨","害","high"};
    private static String[] command6 = {"中风","中锋","中峰"};
    private static String[] command7 = {"高风","高峰","高登峰"};
    private static String[] command8 = {"低风","低峰","第一峰","低分"};
    private static String[] command9 = {"自动风","自动峰","自动疯","自动封"};

    private static String[] command32 = {"挥发气体","飞花气力","飞花七你","飞发期地"};
    private static String[] command33 = {"1度","一度"};
    private static String[] command34 = {"2度","两度"};
    private static String[] command35 = {"1档","一档"};
    private static String[] command36 = {"2档","两档"};
    private static String[] command37 = {"开机","开集"};

    private static String[] command10 = {"预冲洗","又冲洗","玉琮洗","育种洗","育种学","一冲洗"};
    private static String[] command11 = {"玻璃洗","玻璃水"};
    private static String[] command12 = {"经济洗","经济系","经济型","经济学","经济史"};
    private static String[] command13 = {"风速","封宿"};

    private static String[] command38 = {"电饭煲","电饭堡"};

    private static String[] command18 = {"洗碗机","希望机","启旺季","始关机","启关机"};
    /**
     * Each of "官", "冠" and "观" becomes "关" anywhere in the text, including inside longer words.
     */
    private static String[] command19 = {"关","官","冠","观"};

    private static String[] command27 = {"智能洗","只能洗","智能型"};
    private static String[] command28 = {"速洗45分钟","速写45分钟","数学45分钟","塑形45分钟","溯溪45分钟","苏醒45分钟"};
    private static String[] command16 = {"抽湿","抽丝","仇视"};
    private static String[] command17 = {"蒸汽炉","真气如","真系楼","真气楼"};
    private static String[] command22 = {"烟机", "应急", "阴极"};

    /**
     * Any occurrence of "适当" or "市长", whatever the context, becomes "4档".
     */
    private static String[] command29 = {"4档","适当","市长"};
    private static String[] command30 = {"3档","三大","上涨"};
    /**
     * Both this group and command36 produce "2档". Since command4 has already turned "挡" into "档",
     * an input of "两挡" ends as "2档" after the command36 pass.
     */
    private static String[] command31 = {"2档","量大"};
    /**
     * Eleven variants here all become "净化器", which later lets the purifier branch of
     * correctBaseDevice fire.
     */
    private static String[] command14 = {"净化器","净化剂","键化器","进化去","进话去","青花器","金花弃","金花七","进话器","进化器","清花机","进化体"};

    private static String[] command24 = {"单上管发热","单上关发热","当上关发热","当上网吧了","当上晚饭了","当上晚班了","当上晚班的","打上广发的","单上岗发展"};
    private static String[] command23 = {"单下管发热","当下管发热","当下广发了","单下关发热"};
    private static String[] command25 = {"上下管发热","上下关发热"};

    private static String[] command26 = {"低暖风","滴暖风","地暖锋","电暖风","滴老公","的暖风"};
    private static String[] command15 = {"设为","是为","似为","率为","视为","舍为"};
    private static String[] command21 = {"设成","射程","社陈"};

    private static String[] command20 = {"待机","带机"};

    /**
     * Returns the corrected text. A null argument fails at the first replace call with
     * NullPointerException, and an empty string comes back empty. String.replace swaps all
     * literal, non-overlapping matches from left to right, without regular expressions.
     */
    public static String correctPlainText(String text){
        // Index 1 onward holds the variants and index 0 is the replacement. For example, "空调调道26度"
        // becomes "空调调到26度" in this pass.
        for (int i = 1; i<command1.length; i++){
            text = text.replace(command1[i],command1[0]);
        }
        for (int i = 1; i<command2.length; i++){
            text = text.replace(command2[i],command2[0]);
        }
        for (int i = 1; i<command3.length; i++){
            text = text.replace(command3[i],command3[0]);
        }
        for (int i = 1; i<command4.length; i++){
            text = text.replace(command4[i],command4[0]);
        }
        for (int i = 1; i<command5.length; i++){
            text = text.replace(command5[i],command5[0]);
        }
        for (int i = 1; i<command6.length; i++){
            text = text.replace(command6[i],command6[0]);
        }
        for (int i = 1; i<command7.length; i++){
            text = text.replace(command7[i],command7[0]);
        }
        for (int i = 1; i<command8.length; i++){
            text = text.replace(command8[i],command8[0]);
        }
        for (int i = 1; i<command9.length; i++){
            text = text.replace(command9[i],command9[0]);
        }
        for (int i = 1; i<command10.length; i++){
            text = text.replace(command10[i],command10[0]);
        }
        for (int i = 1; i<command11.length; i++){
            text = text.replace(command11[i],command11[0]);
        }
        for (int i = 1; i<command12.length; i++){
            text = text.replace(command12[i],command12[0]);
        }
        for (int i = 1; i<command13.length; i++){
            text = text.replace(command13[i],command13[0]);
        }
        for (int i = 1; i<command14.length; i++){
            text = text.replace(command14[i],command14[0]);
        }
        for (int i = 1; i<command15.length; i++){
            text = text.replace(command15[i],command15[0]);
        }
        for (int i = 1; i<command16.length; i++){
            text = text.replace(command16[i],command16[0]);
        }
        for (int i = 1; i<command17.length; i++){
            text = text.replace(command17[i],command17[0]);
        }
        for (int i = 1; i<command18.length; i++){
            text = text.replace(command18[i],command18[0]);
        }
        for (int i = 1; i<command19.length; i++){
            text = text.replace(command19[i],command19[0]);
        }
        for (int i = 1; i<command20.length; i++){
            text = text.replace(command20[i],command20[0]);
        }
        for (int i = 1; i<command21.length; i++){
            text = text.replace(command21[i],command21[0]);
        }
        for (int i = 1; i<command22.length; i++){
            text = text.replace(command22[i],command22[0]);
        }
        for (int i = 1; i<command23.length; i++){
            text = text.replace(command23[i],command23[0]);
        }
        for (int i = 1; i<command24.length; i++){
            text = text.replace(command24[i],command24[0]);
        }
        for (int i = 1; i<command25.length; i++){
            text = text.replace(command25[i],command25[0]);
        }
        for (int i = 1; i<command26.length; i++){
            text = text.replace(command26[i],command26[0]);
        }
        for (int i = 1; i<command27.length; i++){
            text = text.replace(command27[i],command27[0]);
        }
        for (int i = 1; i<command28.length; i++){
            text = text.replace(command28[i],command28[0]);
        }
        for (int i = 1; i<command29.length; i++){
            text = text.replace(command29[i],command29[0]);
        }
        for (int i = 1; i<command30.length; i++){
            text = text.replace(command30[i],command30[0]);
        }
        for (int i = 1; i<command31.length; i++){
            text = text.replace(command31[i],command31[0]);
        }
        for (int i = 1; i<command32.length; i++){
            text = text.replace(command32[i],command32[0]);
        }
        for (int i = 1; i<command33.length; i++){
            text = text.replace(command33[i],command33[0]);
        }
        for (int i = 1; i<command34.length; i++){
            text = text.replace(command34[i],command34[0]);
        }
        for (int i = 1; i<command35.length; i++){
            text = text.replace(command35[i],command35[0]);
        }
        for (int i = 1; i<command36.length; i++){
            text = text.replace(command36[i],command36[0]);
        }
        for (int i = 1; i<command37.length; i++){
            text = text.replace(command37[i],command37[0]);
        }
        for (int i = 1; i<command38.length; i++){
            text = text.replace(command38[i],command38[0]);
        }
        // Runs after all alias passes, so the device checks see normalized names. For example,
        // "进化器速冻" becomes "净化器速冻" in the command14 pass and then "净化器手动" here.
        text = correctBaseDevice(text);
        return text;
    }

    /**
     * 仅当文本中提到相应设备时，才做该设备相关的纠错替换。
     */
    private static String correctBaseDevice(String text){
        // The conditions test the unmodified input while the replacements chain on resultText, so
        // each applicable branch builds on the earlier ones and no edit can enable or disable
        // another branch.
        String resultText = text;

        // 冰箱
        if (text.contains("冰箱") || text.contains("冷冻室"))
            resultText = text.replace("制冷","智能");

        // 净化器
        if (text.contains("净化器"))
            resultText = resultText.replace("速冻","手动");

        // 空调
        if (text.contains("空调") || text.contains("挂机") || text.contains("柜机"))
            resultText = resultText.replace("最热","制热");

        // When no device word is present the input is returned unchanged; for example, "制冷" stays
        // as it is without "冰箱" or "冷冻室".
        return resultText;
    }

}
