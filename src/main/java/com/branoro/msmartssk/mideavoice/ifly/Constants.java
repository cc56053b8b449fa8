/*
 * Holds the integer codes that describe a recognized voice request. Most kinds sit in their own
 * numeric band: operators 1001-1100, operands 2000-2031, wind values in the 3000s, swing and gear
 * values in the 4000s, modes, programs, areas and extras in the 5000s, units in the 6000s,
 * compartments in the 8000s, queries in the 19000s, chat in the 20000s and general values in the
 * 29000s. Disposers such as the curtain one compare command fields against these numbers, so a
 * value must not change once code matches on it. The nested enum maps a code back to a Chinese
 * display name by a linear search.
 */
package com.branoro.msmartssk.mideavoice.ifly;

/**
 * @Desc: 常量类
 */
public class Constants {
    // 语义标签
    public final static String EXTRA_PROP = "prop";     // 命令标签
    public final static String EXTRA_NLU = "nlu";       // 非命令标签

    // 操作指令
    public final static int OPERATOR_OPEN = 1001;           // 开机指令
    public final static int OPERATOR_CLOSE = 1002;          // 关机指令
    public final static int OPERATOR_INCREASE = 1003;       // 增加
    public final static int OPERATOR_DECREASE = 1004;       // 减少
    public final static int OPERATOR_STANDBY = 1005;        // 待机
    public final static int OPERATOR_PAUSE = 1006;          // 暂停
    public final static int OPERATOR_START = 1007;          // 启动
    public final static int OPERATOR_STOP = 1008;           // 停止
    public final static int OPERATOR_WORK = 1009;           // 工作
    /**
     * Both OPERATOR_START (1007) and OPERATOR_STARTUP (1010) carry the same Chinese label, but
     * their numbers differ. A handler that should accept either one must list both codes.
     */
    public final static int OPERATOR_STARTUP = 1010;        // 启动
    public final static int OPERATOR_LOCK = 1020;           // 锁定
    public final static int OPERATOR_UNLOCK = 1021;         // 解锁/解除
    public final static int OPERATOR_PREHEAT= 1022;         // 预热
    public final static int OPERATOR_CANCEL = 1024;         // 取消
    public final static int OPERATOR_WASH = 1025;           // 清洗
    public final static int OPERATOR_MAKE = 1026;           // 制作
    public final static int OPERATOR_SET = 1100;            // 设置

    // 操作对象
    public final static int OPERAND_TEMPERATURE = 2000;     // 温度/水温的变大和变小
    public final static int OPERAND_FAN_SPEED = 2001;       // 风速的变大和变小
    public final static int OPERAND_WIND_DIRECTION = 2002;  // 风向
    public final static int OPERAND_MODE = 2003;            // 模式对象
    public final static int OPERAND_POWER = 2004;           // 功率的增加和减少
    public final static int OPERAND_HUMIDITY = 2005;        // 湿度的增加和减少
    public final static int OPERAND_CHILDLOCK = 2006;       //儿童锁
    public final static int OPERAND_GEAR = 2007;            // 挡位调节
    public final static int OPERAND_WORK_TIME = 2008;       // 工作时长
    public final static int OPERAND_APPOINT_TIME = 2009;    // 预约时长
    public final static int OPERAND_KEEPPRESS_TIME = 2010;  // 保压时长
    /**
     * CurtainIntentDisposer.autoComplete places this code, and only this code, in a command's
     * function id list.
     */
    public final static int OPERAND_WORK_STATUS = 2011;     // 工作状态
    public final static int OPERAND_EXTRA_FUNCTION = 2012;  // 附加功能
    public final static int OPERAND_WASHING_AREA = 2013;    // 洗涤区域
    public final static int OPERAND_CURHUMIDITY = 2014;     // 当前湿度
    public final static int OPERAND_TANKSTATUS = 2015;      // 水箱状态
    public final static int OPERAND_CURTMP = 2016;          // 当前温度
    public final static int OPERAND_HOT_WATER = 2017;       // 热水
    public final static int OPERAND_PM25 = 2018;            // PM2.5
    public final static int OPERAND_TVOC = 2019;            // Tvoc
    public final static int OPERAND_WATERLEVEL = 2020;      // 水位等级
    public final static int OPERAND_SOAKCOUNT = 2021;       // 泡洗次数
    public final static int OPERAND_DEHYDRATION_SPEED = 2022;// 脱水转速
    public final static int OPERAND_DEHYDRATION_MIN = 2023; // 脱水分钟
    public final static int OPERAND_OUT_TEMP = 2024;        // 外桶温度
    public final static int OPERAND_DOOR = 2025;            // 门开关状态
    public final static int OPERAND_ISFAULT = 2026;         // 是否故障
    public final static int OPERAND_LEFTMINUTES = 2027;     // 剩余时间
    public final static int OPERAND_FLOODLIGHT = 2028;     // 照明灯状态
    public final static int OPERAND_RUNNING_STATE = 2029;     // 正在运行状态
    public final static int OPERAND_ANION = 2030;             // 负离子
    public final static int OPERAND_FINISH_WASH = 2031;       // 完成清洗流程

    // 查询指令
    public final static int QUERY_HOW_MUCH = 19000;         // 多少
    public final static int QUERY_WHAT_ABOUT = 19001;       // 怎么样
    /**
     * QUERY_WHERHER_BAD holds 19000, the same value as QUERY_HOW_MUCH. Comparing a code against
     * either one gives the same answer, and Java rejects the pair as two case labels in one
     * switch. The remaining queries follow at 19001-19003.
     */
    public final static int QUERY_WHERHER_BAD = 19000;      // 是否不好
    public final static int QUERY_WHETHER_OPEN = 19002;    // 是否打开
    public final static int QUERY_WHERHER_CLOSE = 19003;   // 是否关闭

    // 聊天指令
    public final static int CONVERSATION_HELLO = 20000;        // 你好
    public final static int CONVERSATION_GOODBYE = 20001;      // 再见
    public final static int CONVERSATION_SHIT = 20002;             // 骂人
    public final static int CONVERSATION_STUPID = 20003;          // 你真笨
    public final static int CONVERSATION_GASS_WHAT = 20004;   // 猜猜
    public final static int CONVERSATION_LOVE_YOU = 20005;   // 我爱你
    public final static int CONVERSATION_WHO = 20006;             // 你是谁

    // 点歌
    public final static int MUSIC_APPLINCE = 260;

    // 精度
    public final static float PRECISION_LEVEL_HIGH = 0.8f;// 高精度
    public final static float PRECISION_LEVEL_FIXED = 0.5f;// 低精度
    public final static float PRECISION_LEVEL_MID = 0.7f;// 中精度

    // 洗衣程序
    public final static int VALUE_PROGRAM_RINSING_DEHYDRATION = 5228;       // 漂洗脱水
    public final static int VALUE_PROGRAM_SINGLE_DEHYTRATION = 5227;        // 单脱
    public final static int VALUE_PROGRAM_BIG = 5229;                       // 大物洗护
    public final static int VALUE_PROGRAM_ECO = 5005;                       // 节能
    public final static int VALUE_PROGRAM_SIMPLE_SELF_PURIFICATION = 5225;  // 简易自净
    public final static int VALUE_PROGRAM_SPORT_CLOTHES = 5226;           //运动洗护
    public final static int VALUE_PROGRAM_WOOL = 5224;                    // 羊毛洗护
    public final static int VALUE_PROGRAM_COTTON = 5220;                   // 棉麻
    public final static int VALUE_PROGRAM_FAST_WASH = 5222;                 // 快洗
    public final static int VALUE_PROGRAM_MIXED_WASH = 5223;                // 混合清洗
    public final static int VALUE_PROGRAM_BABY_CLOTHERS = 5230;             // 婴童洗护
    public final static int VALUE_PROGRAM_DOWN_JACKET = 5231;               // 羽绒服
    public final static int VALUE_PROGRAM_COLOR = 5232;                     // 色织
    public final static int VALUE_PROGRAM_INTELLIGENT = 5233;               // 智能
    public final static int VALUE_PROGRAM_QUICK_WASH = 5234;                // 速洗
    public final static int VALUE_PROGRAM_SHIRT = 5235;                     // 衬衫


    // 单位
    public final static int VALUE_UNIT_TEMPERATURE = 6000;      // 温度
    public final static int VALUE_UNIT_SHIFT = 6001;            // 档位
    public final static int VALUE_UNIT_HOUR = 6002;             // 小时
    public final static int VALUE_UNIT_MINUTE = 6003;           // 分钟
    public final static int VALUE_UNIT_SECOND = 6004;           // 秒
    public final static int VALUE_UNIT_FREQUENCY = 6005;        // 频率
    public final static int VALUE_UNIT_ROTATIONL = 6006;        // 转速


    // 模式
    public final static int VALUE_MODE_COOL = 5000;              // 制冷
    public final static int VALUE_MODE_HEAT = 5001;              // 制热
    public final static int VALUE_MODE_DEHUMIDIFY = 5002;        // 除湿
    public final static int VALUE_MODE_AIR_SUPPLY = 5003;        // 送风
    public final static int VALUE_MODE_AUTO = 5004;              // 自动
    public final static int VALUE_MODE_ECO = 5005;               // 节能
    public final static int VALUE_MODE_SLIENT = 5006;            // 静音
    public final static int VALUE_MODE_SLEEP = 5007;             // 睡眠
    public final static int VALUE_MODE_MANUAL = 5008;            //  手动
    public final static int VALUE_MODE_SETTING_DRY = 5011;       // 定时干燥
    public final static int VALUE_MODE_CONTINUOUS = 5012;        // 连续
    public final static int VALUE_MODE_AUTO_DRY = 5013;          // 自动干燥
    public final static int VALUE_MODE_CLOTHES = 5014;           // 衣物护理
    public final static int VALUE_MODE_NORMAL_WIND = 5015;       // 常规风
    public final static int VALUE_MODE_NATURAL_WIND = 5016;      // 自然风
    public final static int VALUE_MODE_SLEEP_WIND = 5017;        // 睡眠风
    public final static int VALUE_MODE_COMFORTABLE_WIND = 5018;  // 舒适风
    public final static int VALUE_MODE_NORMAL = 5020;            // 常规
    public final static int VALUE_MODE_ANTIFREEZE = 5021;        // 防冻结
    public final static int VALUE_MODE_RAPID_HEATING = 5022;     // 快速升温
    public final static int VALUE_MODE_UNFREEZE = 5065;          // 解冻
    public final static int VALUE_MODE_POWER_SAVING = 5067;      // 节能
    public final static int VALUE_MODE_CENTER_BAKING = 5068;     // 中央烤
    public final static int VALUE_MODE_ROTARY_BAKING = 5069;     // 旋转烤
    public final static int VALUE_MODE_BAKING = 5071;            // 烘焙
    public final static int VALUE_MODE_DRY = 5072;               // 干燥
    public final static int VALUE_MODE_BAKE = 5073;              // 烤
    public final static int VALUE_MODE_BROIL = 5074;             // 炙烤
    public final static int VALUE_MODE_ROTISSERIE = 5075;        // 串烤
    public final static int VALUE_MODE_CONVECTION = 5076;        // 对流
    public final static int VALUE_MODE_TOAST = 5077;             // 吐司
    public final static int VALUE_MODE_FERMENT = 5078;           // 发酵
    /**
     * The refrigerator modes fill 5081-5088. Their STORAGE, FREEZING and VARIABLE prefixes match
     * the VALUE_COMPONENTS_* codes at the end of the class.
     */
    public final static int VALUE_STORAGE_MODE_FAST_COOL = 5082;    // 速冷
    public final static int VALUE_STORAGE_MODE_HIGH_INSULATION = 5081;  //高保鲜
    public final static int VALUE_FREEZING_MODE_FAST_FREEZE = 5083; // 速冻
    public final static int VALUE_FREEZING_MODE_INTELLIGENT = 5084; // 智能
    public final static int VALUE_VARIABLE_MODE_SOFT_COOL = 5085;   // 软冷冻
    public final static int VALUE_VARIABLE_MODE_ZERO = 5086;        // 0度
    public final static int VALUE_VARIABLE_MODE_COOL_DRINK = 5087;  // 冰饮
    public final static int VALUE_VARIABLE_MODE_SOFT_FRUIT_VAGETEBLES = 5088;// 软果蔬
    /**
     * The dishwasher modes fill 5100-5108 and are declared out of order. This block directly
     * precedes the EXTRA_* run that starts at 5111.
     */
    public final static int VALUE_MODE_ECONOMICAL_WASH = 5104;      // 经济洗
    public final static int VALUE_MODE_WHOLE_BAKING = 5063;         // 全体烤
    public final static int VALUE_MODE_UP_DOWN_BAKING = 5064;        // 上下烤
    public final static int VALUE_MODE_DEFROST = 5065;                // 解冻
    public final static int VALUE_MODE_HOTAIR_CONVECTION = 5066;     // 热风对流
    public final static int VALUE_MODE_STERO_BAKING = 5062;         // 立体烤
    public final static int VALUE_MODE_E_PLUG = 5200;               // 电热塞
    public final static int VALUE_MODE_SPEED_WASH = 5201;           // 速洗
    public final static int VALUE_MODE_HALF_HEAT = 5202;            // 半加热
    public final static int VALUE_MODE_FULL_HEAT = 5203;            // 全加热
    public final static int VALUE_MODE_SUMMER = 5204;               // 夏季模式
    public final static int VALUE_MODE_WINTER = 5205;               // 冬季模式
    public final static int VALUE_MODE_ENERGY_CONSERVATION = 5206;  // 节能模式
    public final static int VALUE_MODE_PEAK_VALLEY = 5207;          // 峰谷电模式
    public final static int VALUE_MODE_FAST_WASH = 5107;            // 快速洗
    public final static int VALUE_MODE_PRESHOOT_WASH = 5108;        // 预冲洗
    public final static int VALUE_MODE_NINETY_WASH = 5106;           // 90度洗
    public final static int VALUE_MODE_GLASS_WASH = 5105;           // 玻璃洗
    public final static int VALUE_MODE_AUTO_WASH = 5101;            // 自动洗
    public final static int VALUE_MODE_HARD_WASH = 5102;            // 强洗
    public final static int VALUE_MODE_STANDARD_WASH = 5103;        // 标准洗
    public final static int VALUE_MODE_NEUTRAL = 5100;              // 中性洗
    /**
     * The cooking modes fill 5031-5048 out of declaration order. Because INSULATION and
     * BOTTOM_HEAT both equal 5038, only one of them can appear as a case label in a single switch.
     */
    public final static int VALUE_MODE_FRYING = 5035;               // 煎
    public final static int VALUE_MODE_FRIED_FRY = 5041;            // 炸
    public final static int VALUE_MODE_SOFT_FRY = 5040;             // 软炸
    public final static int VALUE_MODE_HARD_FRY = 5039;             // 硬炸
    public final static int VALUE_MODE_SLOW_FIRE = 5042;            // 慢火
    public final static int VALUE_MODE_STEW = 5044;             // 炖
    public final static int VALUE_MODE_BRAISED = 5043;          // 焖
    public final static int VALUE_MODE_BOIL = 5045;             // 煮
    public final static int VALUE_MODE_INSULATION = 5038;       // 保温
    public final static int VALUE_MODE_BOTTOM_HEAT = 5038;      // 底加热
    public final static int VALUE_MODE_STABLE_TEMPERATURE = 5046;   // 定温
    public final static int VALUE_MODE_HEATING = 5048;              // 加热
    public final static int VALUE_MODE_STEW_MILK = 5047;            // 煮奶
    public final static int VALUE_MODE_COOK_PORRIDGE = 5037;        // 煮粥
    public final static int VALUE_MODE_COOKING = 5036;              // 烹饪
    public final static int VALUE_MODE_STIR_FRY = 5032;             // 炒
    public final static int VALUE_MODE_CHAFFY = 5031;               // 煲汤
    public final static int VALUE_MODE_HEAT_WATER = 5033;           // 烧水
    public final static int VALUE_MODE_STEW_SOUP = 5034;            // 熬汤
    public final static int VALUE_MODE_MICROWAVE = 5130;            // 微波
    public final static int VALUE_MODE_BAKINGE = 5131;              // 烘焙
    public final static int VALUE_MODE_FLOODLIGHT = 5140;           // 照明灯
    /**
     * The cooker recipe modes form the contiguous range 5300-5307. Entries 5303-5305 are declared
     * in a different order from their values.
     */
    public final static int VALUE_MODE_COOK_RICE = 5300;             // 煮饭                        
    public final static int VALUE_MODE_MAKE_CAKE = 5301;             // 做蛋糕                      
    public final static int VALUE_MODE_STEAM_FISH = 5302;             // 蒸鱼                         
    public final static int VALUE_MODE_STEAM_SEAFOOD = 5305;            // 蒸海鲜                       
    public final static int VALUE_MODE_STEAM_WATER_EGG = 5304;          // 蒸水蛋                       
    public final static int VALUE_MODE_STEAM_MEAT = 5303;           // 蒸肉 
    public final static int VALUE_MODE_STEAM_SWEET_POTATO = 5306;   // 蒸红薯                       
    public final static int VALUE_MODE_STEAM_RICE =5307;            // 蒸米饭    


    // 摇头锁定
    public final static int VALUE_WIND_UP_DOWN = 4000;          // 上下摇头
    public final static int VALUE_WIND_LEFT_RIGHT = 4001;       // 左右摇头

    // 摇头操作
    public final static int VALUE_SWING_POWER_ON = 4002;        // 打开摇头
    public final static int VALUE_SWING_POWER_OFF = 4003;       // 关闭摇头

    //摇头类型
    public final static int VALUE_SWING_TYPE_LEFT_RIGHT = 4004; // 左右摇头
    public final static int VALUE_SWING_TYPE_UP_DOWN = 4005;    // 上下摇头
    public final static int VALUE_SWING_TYPE_8 = 4006;          // 8字摇头
    public final static int VALUE_SWING_TYPE_W = 4007;          // w摇头

    // 摇头角度
    public final static int VALUE_SWING_ANGLE_30 = 4008;        // 30度
    public final static int VALUE_SWING_ANGLE_60 = 4009;        // 60度
    public final static int VALUE_SWING_ANGLE_90 = 4010;        // 90度
    public final static int VALUE_SWING_ANGLE_180 = 4011;       // 180度
    public final static int VALUE_SWING_ANGLE_360 = 4012;       // 360度
    public final static int VALUE_SWING_ANGLE_NOSHAKE = 4013;   // 不摇角度

    // 风类别
    public final static int VALUE_WIND_SPEED_LOW = 3000;       // 低风速
    public final static int VALUE_WIND_SPEED_MEDIUM = 3001;    // 中风速
    public final static int VALUE_WIND_SPEED_HIGH = 3002;      // 高风速
    public final static int VALUE_WIND_SPEED_AUTO = 3004;      // 自动风速
    public final static int VALUE_MODE_MUTE = 3005;            // 静音
    public final static int VALUE_WIND_SPEED_MUTE = 3005;      // 静音风速
    public final static int VALUE_WIND_SPEED_FIXED = 3006;     // 固定风速

    // 四档以上
    public final static int GEAR_P1 = 4200;
    public final static int GEAR_P2 = 4201;
    public final static int GEAR_P3 = 4202;
    public final static int GEAR_P4 = 4203;
    public final static int GEAR_P5 = 4204;
    public final static int GEAR_P6 = 4205;
    public final static int GEAR_P7 = 4206;
    public final static int GEAR_P8 = 4207;
    public final static int GEAR_P9 = 4208;
    public final static int GEAR_P10 = 4209;

    // 三档
    public final static int GEAR_LOW = 4210;
    public final static int GEAR_MID = 4211;
    public final static int GEAR_HIGH = 4212;

    //区域
    public final static int AREA_UP = 5121;
    public final static int AREA_DOWN = 5122;
    public final static int AREA_ALTERNATE = 5123;

    // 附加功能
    public final static int EXTRA_NONE = 5111;                  // 无
    public final static int EXTRA_STRENGTHEN_DRY = 5112;        // 强干
    public final static int EXTRA_QUICKEN = 5114;               // 快干
    public final static int EXTRA_STRENGTREN_WASH = 5115;       // 强洗
    public final static int EXTRA_SOAK = 5116;                  // 泡洗
    public final static int EXTRA_PRE_WASH = 5117;              //预洗
    public final static int EXTRA_HALF_LOAD = 5118;             // 半载
    public final static int EXTRA_DEGERMING = 5119;             // 除菌
    public final static int EXTRA_SELFCLEANING = 5120;          // 自清洁
    public final static int VALUE_EXTRA_MODE_DRY = 5141;              // 烘干
    public final static int VALUE_EXTRA_ELECTRIC_ASSISTED_HEAT = 5142;// 电加热
    public final static int VALUE_EXTRA_MODE_PURIFY = 5143;           // 除菌/净化
    public final static int EXTRA_POWER_SAVING = 5005;          // 节能

    // 通用
    public final static int GENERAL_AUTO = 29001;               // 自动
    public final static int GENERAL_COLD_WATER = 29002;         // 冷水
    public final static int GENERAL_HIGH_WARM_WINDS = 29003;    // 高温暖风
    public final static int GENERAL_LOW_WARM_WINDS = 29004;     // 低温暖风


    // 特殊数字
    public final static int VALUE_NUMBER_SUBZERO = 301;         //零下
    public final static int VALUE_NUMBER_MINUS = 302;           //负

    /**
     * The compartment codes fill 8001-8003, the only constants in the 8000s.
     */
    public final static int VALUE_COMPONENTS_STORAGE = 8001;  // 冷藏室
    public final static int VALUE_COMPONENTS_FREEZING = 8002; // 冷冻室
    public final static int VALUE_COMPONENTS_VARIABLE = 8003; // 变温室


    /**
     * The enum holds a single entry, for OPERAND_MODE. A display name can therefore be found only
     * for code 2003.
     */
    public enum  Constant
    {
        ENUM_OPERAND_MODE("模式", OPERAND_MODE);

        /**
         * The constructor sets both fields once. Nothing in this class assigns them afterwards.
         */
        private String name;
        private int value;

        private Constant(String name, int value)
        {
            this.name = name;
            this.value = value;
        }

        /**
         * The lookup walks values() in declaration order and returns the name of the first entry
         * whose code matches. For example, getName(2003) yields "模式".
         */
        public static String getName(int value)
        {
            for (Constant status : Constant.values())
            {
                if (status.getValue() == value)
                {
                    return status.name;
                }
            }

            // Any code other than 2003 reaches this line, including the many codes declared above,
            // so callers must handle a null result.
            return null;
        }

        public String getName()
        {
            return name;
        }

        public int getValue()
        {
            return value;
        }
    }
}
