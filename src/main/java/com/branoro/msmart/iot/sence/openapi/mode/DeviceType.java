package com.branoro.msmart.iot.sence.openapi.mode;

/**
 * 设备类型
 */

public class DeviceType {
  /**
   * 插座
   */
  public static final int MIDEA_PLUG = 0x10;

  /**
   * 窗帘
   */
  public static final int MIDEA_CURTAIN = 0x14;

  /**
   * 电蒸锅
   */
  public static final int MIDEA_STEAMER = 0xB2;

  /**
   * 烤箱
   */
  public static final int MIDEA_TOSTER = 0xB4;

  /**
   * 油烟机
   */
  public static final int MIDEA_HOOD = 0xB6;

  /**
   * 洗碗机
   */
  public static final int MIDEA_DISH_WASHER = 0xE1;

  /**
   * 洗衣机
   */
  public static final int MIDEA_DURM_WASHER = 0xDB;

  /**
   * 电热水器
   */
  public static final int MIDEA_ELECTRIC_WATER_HEATER = 0xE2;

  /**
   * 电饭煲
   */
  public static final int MIDEA_RICE_COOKER = 0xEA;

  /**
   * 冰箱
   */
  public static final int MIDEA_REFRIGERATOR = 0xCA;

  /**
   * 空调
   */
  public static final int MIDEA_AIR_CONDITIONER = 0xAC;

  /**
   * 电风扇
   */
  public static final int MIDEA_ELECTRIC_FAN = 0xFA;

  /**
   * 除湿机
   */
  public static final int MIDEA_AIR_DRYER = 0xA1;

  /**
   * 取暖器
   */
  public static final int MIDEA_HEATER = 0xFB;

  /**
   * 空气净化器
   */
  public static final int MIDEA_AIR_PURIFIER = 0xFC;

  /**
   * 加湿器
   */
  public static final int MIDEA_HUMIDIFIER = 0xFD;
}
