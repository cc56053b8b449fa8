/*
 * Holds string constants only: intent action names that open various screens, plus one extra key
 * for a device type.
 */
package com.branoro.msmart.iot.sence.openapi.content;

/**
 * Intent extra constants and actions for voice service.
 */
public class VoiceIntent {
  public static final String ACTION_OPEN_AIR_STEWARD =
      "com.branoro.msmart.iot.voice.ACTION_OPEN_AIR_STEWARD";

  public static final String ACTION_OPEN_APPLIANCE =
      "com.branoro.msmart.iot.voice.ACTION_OPEN_APPLIANCE";

  public static final String ACTION_OPEN_CUSTOMER_SERVICE =
      "com.branoro.msmart.iot.voice.ACTION_OPEN_CUSTOMER_SERVICE";

  public static final String ACTION_OPEN_FORUM =
      "com.branoro.msmart.iot.voice.ACTION_OPEN_FORUM";

  public static final String ACTION_OPEN_HELP =
      "com.branoro.msmart.iot.voice.ACTION_OPEN_HELP";

  public static final String ACTION_OPEN_STORE =
      "com.branoro.msmart.iot.voice.ACTION_OPEN_STORE";

  /**
   * Name of an extra, separate from the fully qualified action strings above.
   */
  public static final String EXTRA_DEVICE_TYPE =
      "extra_device_type";
}
