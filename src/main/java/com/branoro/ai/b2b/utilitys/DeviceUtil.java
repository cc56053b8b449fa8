/*
 * Turns two-character hex device type codes into localized device names, builds a display name
 * from a network SSID, and reads the phone's device id. getDevNameByCode strips an optional
 * "0x"/"0X" prefix, compares the rest case-insensitively against a fixed set of codes and falls
 * back to the midea_all_type string. findDevName cuts the code out of fixed SSID positions, names
 * it through getDevNameByCode (or directly for "00"), and appends the SSID's tail.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.branoro.ai.b2b.R;

public class DeviceUtil {
    /*****************************************
     * 根据设备id得到对应设备名称
     *
     * @param cxt     Context对象
     * @param devCode 设备code，16进制，可包含"0x"或者"0X"前缀
     *                通常表示为："0xAC"、"0XAC"或者大写的"AC"
     * @return String，设备名称
     ******************************************/
    public static String getDevNameByCode(Context cxt, String devCode) {
        // Every branch below overwrites this, so the empty value is never returned.
        String sDevType = "";
        String sCodeTmp = devCode;
        //Description: client send String format is like:"0xAC", "0Xac" etc,we should handle on it.
        if (devCode.length() > 2) {
            if (devCode.startsWith("0x") || devCode.startsWith("0X")) {
                sCodeTmp = devCode.substring(2);
            }
        }

        // Example: "0Xb0" becomes "b0" and matches "B0" (microwave oven). Anything unlisted, such
        // as "ACD" from "0xACD" or " AC" with a space, reaches the final else.
        if (sCodeTmp.equalsIgnoreCase("AC")) {
            sDevType = cxt.getString(R.string.midea_air_conditioner);
        } else if (sCodeTmp.equalsIgnoreCase("B0")) {
            sDevType = cxt.getString(R.string.midea_microwave_oven);

        } else if (sCodeTmp.equalsIgnoreCase("B1")) {
            sDevType = cxt.getString(R.string.midea_big_oven);

        } else if (sCodeTmp.equalsIgnoreCase("B2")) {
            sDevType = cxt.getString(R.string.midea_steamer);

        } else if (sCodeTmp.equalsIgnoreCase("B3")) {
            sDevType = cxt.getString(R.string.midea_sterilizer);

        } else if (sCodeTmp.equalsIgnoreCase("B4")) {
            sDevType = cxt.getString(R.string.midea_small_oven);

        } else if (sCodeTmp.equalsIgnoreCase("B6")) {
            sDevType = cxt.getString(R.string.midea_smoke_ventilator);

        } else if (sCodeTmp.equalsIgnoreCase("B7")) {
            sDevType = cxt.getString(R.string.midea_gas_furnace);

        } else if (sCodeTmp.equalsIgnoreCase("B8")) {
            sDevType = cxt.getString(R.string.midea_vacuum_cleaner);

        } else if (sCodeTmp.equalsIgnoreCase("B9")) {
            sDevType = cxt.getString(R.string.midea_long_furnace);

        } else if (sCodeTmp.equalsIgnoreCase("CA")) {
            sDevType = cxt.getString(R.string.midea_fridge);

        } else if (sCodeTmp.equalsIgnoreCase("DA")) {
            sDevType = cxt.getString(R.string.midea_pulsator_washer);

        } else if (sCodeTmp.equalsIgnoreCase("DB")) {
            sDevType = cxt.getString(R.string.midea_durm_washer);

        } else if (sCodeTmp.equalsIgnoreCase("DC")) {
            sDevType = cxt.getString(R.string.midea_clothes_dryer);

        } else if (sCodeTmp.equalsIgnoreCase("EA")) {
            sDevType = cxt.getString(R.string.midea_rice_cooker);

        } else if (sCodeTmp.equalsIgnoreCase("EB")) {
            sDevType = cxt.getString(R.string.midea_electromagnetic_furnace);

        } else if (sCodeTmp.equalsIgnoreCase("EC")) {
            sDevType = cxt.getString(R.string.midea_pressure_cooker);

        } else if (sCodeTmp.equalsIgnoreCase("ED")) {
            sDevType = cxt.getString(R.string.midea_water_purifier);

        } else if (sCodeTmp.equalsIgnoreCase("EF")) {
            sDevType = cxt.getString(R.string.midea_soymilker);

        } else if (sCodeTmp.equalsIgnoreCase("E1")) {
            sDevType = cxt.getString(R.string.midea_dish_washer);

        } else if (sCodeTmp.equalsIgnoreCase("E2")) {
            sDevType = cxt.getString(R.string.midea_electric_water_heater);

        } else if (sCodeTmp.equalsIgnoreCase("E3")) {
            sDevType = cxt.getString(R.string.midea_gas_water_heater);

        } else if (sCodeTmp.equalsIgnoreCase("FA")) {
            sDevType = cxt.getString(R.string.midea_electric_fan);

        } else if (sCodeTmp.equalsIgnoreCase("FB")) {
            sDevType = cxt.getString(R.string.midea_heater);

        } else if (sCodeTmp.equalsIgnoreCase("FC")) {
            sDevType = cxt.getString(R.string.midea_purifier);

        } else if (sCodeTmp.equalsIgnoreCase("FD")) {
            sDevType = cxt.getString(R.string.midea_humidifier);

        } else if (sCodeTmp.equalsIgnoreCase("FE")) {
            sDevType = cxt.getString(R.string.midea_air_conditioner_fans);

        } else if (sCodeTmp.equalsIgnoreCase("CC")) {
            sDevType = cxt.getString(R.string.midea_wind_pipe_machine);

        } else if (sCodeTmp.equalsIgnoreCase("CD")) {
            sDevType = cxt.getString(R.string.midea_air_energy_heater);

        } else if (sCodeTmp.equalsIgnoreCase("10")) {
            sDevType = cxt.getString(R.string.midea_outlet);
        } else if (sCodeTmp.equalsIgnoreCase("14")) {
            sDevType = cxt.getString(R.string.midea_curtain);

        } else if (sCodeTmp.equalsIgnoreCase("A1")) {
            sDevType = cxt.getString(R.string.midea_dehumidifier);

        } else if (sCodeTmp.equalsIgnoreCase("00")) {
            // Here "00" gives midea_main, while findDevName names "00" with midea_all_type.
            sDevType = cxt.getString(R.string.midea_main);
        } else {
            // Fallback for every unmatched code, so the method never returns the empty default.
            sDevType = cxt.getString(R.string.midea_all_type);
        }

        return sDevType.toString();
    }

    public static String findDevName(Context cxt, String SSID) {
        if (SSID == null) return null;
        // The SSID must be at least 9 characters, or substring throws
        // StringIndexOutOfBoundsException. Characters 6–7 are the code, character 8 is skipped,
        // and the rest is appended. For example, "xxxxxxAC_1234" gives the air conditioner name
        // followed by "1234".
        String devCode = SSID.substring(6, 8);
        String devLastName = SSID.substring(9);
        String devName = null;
        // The master code "00" is handled here, so it gets midea_all_type instead of the
        // midea_main name that getDevNameByCode would give.
        if (devCode.equalsIgnoreCase("00")) {
            //master
            devName = new StringBuilder(cxt.getString(R.string.midea_all_type)).append(devLastName).toString();

        } else {
            //slave
            devName = new StringBuilder(getDevNameByCode(cxt, devCode)).append(devLastName).toString();

        }
        return devName.toString();
    }


    public static String getPhoneDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission at runtime; a null
        // result is replaced by fixed text, so this method itself never returns null.
        String imei = telephonyManager.getDeviceId();
        if (imei == null) {
            imei = "unknown device id";
        }
        return imei;
    }
}
