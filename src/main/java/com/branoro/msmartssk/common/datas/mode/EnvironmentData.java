/*
 * Defines codes for environment readings and a holder for one reading from a source device. Codes
 * are grouped by range: 1xx for air, 2xx for water and 400 for light intensity. Each code also
 * yields a preferences key, made of the code's decimal text plus "_SN". getDisplayStr maps a code
 * to the short label shown before its value.
 */
package com.branoro.msmartssk.common.datas.mode;

import java.io.Serializable;

public class EnvironmentData implements Serializable{
	/**
	 * The action name under which a new reading is announced.
	 */
	public static final String ACTION_NEW_ENVIRONMENT_DATA = "intent.action.new.environmentData";

	public static final String LIGHT_VALUE = "850";
	public static final String DARK_VALUE = "800";

	public static final int PARAM_CODE_AIR_TEMPERATURE 	= 100;	// 空气温度
	public static final int PARAM_CODE_AIR_PM25			= 101;
	public static final int PARAM_CODE_AIR_HUMIDITY		= 102;
	public static final int PARAM_CODE_AIR_PRESSURE		= 103;
	public static final int PARAM_CODE_AIR_TVOC			= 104;
	/**
	 * Air quality level has a display label but no preference key below.
	 */
	public static final int PARAM_CODE_AIR_QUALITY_LEVEL= 105;

	public static final int PARAM_CODE_WATER_TEMPERATURE 							= 200;	//水温
	public static final int PARAM_CODE_WATER_PH 									= 201;	//PH
	public static final int PARAM_CODE_WATER_DESSOLED_OXYGEN 						= 202;	//溶解氧
	public static final int PARAM_CODE_WATER_CONDUCTANCE 							= 203;	//电导率
	public static final int PARAM_CODE_WATER_OXIDATION_REDUCTION_PETENTIAL 			= 204;
    public static final int PARAM_CODE_LIGHT_INTENSITY 								= 400;
	
	public static final String PREF_FILENAME_ENVIRONMENT = "prefFilenameEnvironment";

	/**
	 * Suffix added to a code's decimal text to form a key, e.g. code 101 gives "101_SN".
	 */
	public static final String PREF_KEY_SN_SUFFIX = "_SN";
	/**
	 * Keys are built once, when the class loads, from the codes, so changing a code also changes
	 * its stored key.
	 */
	public static final String PREF_KEY_DEF_AIR_TEMPERATURE_SN = String.valueOf(PARAM_CODE_AIR_TEMPERATURE) + PREF_KEY_SN_SUFFIX;	//空气温度默认智能传感器
	public static final String PREF_KEY_DEF_AIR_PM25_SN = String.valueOf(PARAM_CODE_AIR_PM25) + PREF_KEY_SN_SUFFIX;
	public static final String PREF_KEY_DEF_AIR_HUMIDITY_SN = String.valueOf(PARAM_CODE_AIR_HUMIDITY) + PREF_KEY_SN_SUFFIX;
	public static final String PREF_KEY_DEF_AIR_PRESSURE_SN = String.valueOf(PARAM_CODE_AIR_PRESSURE) + PREF_KEY_SN_SUFFIX;
	public static final String PREF_KEY_DEF_AIR_TVOC_SN = String.valueOf(PARAM_CODE_AIR_TVOC) + PREF_KEY_SN_SUFFIX;

	public static final String PREF_KEY_DEF_WATER_TEMPERATURE_SN = String.valueOf(PARAM_CODE_WATER_TEMPERATURE) + PREF_KEY_SN_SUFFIX;
	public static final String PREF_KEY_DEF_WATER_PH_SN = String.valueOf(PARAM_CODE_WATER_PH) + PREF_KEY_SN_SUFFIX;
	public static final String PREF_KEY_DEF_WATER_DESSOLED_OXYGEN_SN = String.valueOf(PARAM_CODE_WATER_DESSOLED_OXYGEN) + PREF_KEY_SN_SUFFIX;
	public static final String PREF_KEY_DEF_WATER_CONDUCTANCE_SN = String.valueOf(PARAM_CODE_WATER_CONDUCTANCE) + PREF_KEY_SN_SUFFIX;
	public static final String PREF_KEY_DEF_WATER_OXIDATION_REDUCTION_SN = String.valueOf(PARAM_CODE_WATER_OXIDATION_REDUCTION_PETENTIAL) + PREF_KEY_SN_SUFFIX;

	public static final String PREF_KEY_DEF_LIGNT_INTENSITY_SN = String.valueOf(PARAM_CODE_LIGHT_INTENSITY) + PREF_KEY_SN_SUFFIX;
	
	
	/**
	 * One of the PARAM_CODE values. It decides the label from getDisplayStr and, together with
	 * sourceDevId, which linked appointments a reading selects.
	 */
	public int paramCode;
	public byte assistantCode;
	public long sourceDevId;
	/**
	 * Kept as text, so any numeric comparison has to parse it first.
	 */
	public String paramValue;
	public String sourceDevName;

    /**
     * 根据环境参数类型获取显示的前缀符号
     */
    public static String getDisplayStr(int paramCode) {

        // Unknown codes match no case and return this empty string.
        String str = "";
        switch (paramCode) {

        case PARAM_CODE_AIR_TEMPERATURE:
            str = "T";
            break;

        case PARAM_CODE_AIR_PM25:
            str = "PM2.5";
            break;

        case PARAM_CODE_AIR_HUMIDITY:
            str = "H";
            break;

        case PARAM_CODE_AIR_PRESSURE:
            str = "P";
            break;

        case PARAM_CODE_AIR_TVOC:
            str = "TVOC";
            break;

        case PARAM_CODE_AIR_QUALITY_LEVEL:
            str = "AIR_LEVEL";
            break;

        // Water temperature reuses "T", the same label as air temperature, so the label alone does
        // not tell them apart.
        case PARAM_CODE_WATER_TEMPERATURE:
            str = "T";
            break;

        case PARAM_CODE_WATER_PH:
            str = "PH";
            break;

        case PARAM_CODE_WATER_DESSOLED_OXYGEN:
            str = "OXYGEN";
            break;

        case PARAM_CODE_WATER_CONDUCTANCE:
            str = "CONDUCTANCE";
            break;

        case PARAM_CODE_WATER_OXIDATION_REDUCTION_PETENTIAL:
            str = "OXI_RED";
            break;

        case PARAM_CODE_LIGHT_INTENSITY:
            str = "LIGHT";
            break;
        }

        return str;
    }
}
