/*
 * Wraps one BindScanResult and, once in the constructor, classifies it into a suggestion code for
 * Wi-Fi selection; it also carries a selection flag. Bits 4096, 8192 and 16384 mark the category
 * (suggested, not suggested, unsupported), and the low bits mark the reason. getSuggessLevel masks
 * a code down to its category, and getSuggessLevelStringId maps the exact code to a display
 * string. isSuggestToSelect and getCompareInfo rank entries by signal and encryption alone,
 * independent of the code.
 */
package com.branoro.ai.b2b.utilitys;

import android.net.wifi.WifiManager;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.BindScanResult;

public class ScanResultContainer {

    /**
     * Kept only when none of the constructor's checks match.
     */
    public int suggest_level = LEVEL_SUPORT;
    /**
     * Same value as LEVEL_UNSUGGEST, so an open network reports the plain "not suggested"
     * category.
     */
    public final static int LEVEL_NO_PASSWORD = 8192;//未设置密码
    public final static int LEVEL_SUPORT = 4096;//推荐联网
    public final static int LEVEL_UNSUGGEST = 8192;//不推荐联网
    public final static int LEVEL_WEEK = LEVEL_UNSUGGEST | 0x001;//不推荐，信号过弱
    public final static int LEVEL_UNSUPORT = 16384;//不支持联网
    /**
     * 8194 is 8192 | 2, which masks to the "not suggested" category.
     */
    public final static int LEVEL_NOT_ASCII = 8194;//不推荐，SSID包含Unicode字符
    /**
     * OR-ing zero leaves this equal to LEVEL_UNSUPORT, so 5 GHz results share that code and its
     * string.
     */
    public final static int LEVEL_5G = LEVEL_UNSUPORT | 0x000;//不推荐，5G频段ssid
    public final static int LEVEL_802_1x = LEVEL_UNSUPORT | 0x001;//不推荐，802.1x类型的加密方式
    public final static int LEVEL_WEP = LEVEL_UNSUPORT | 0x002;//不推荐，WEP加密类型

    private final static int MIN_LEVEL = 1;//WIFI信号最低限制

    private static final String TAG = "ScanResultContainer";//log TAG
    private BindScanResult mBindScanResult;//原始扫描对象
    private boolean isSelected;//是否选中

    /**
     * Each check overwrites the previous one, so the last match wins. Precedence runs WPA2-EAP,
     * then WEP, then 5 GHz, then non-ASCII, then weak signal, then open. For example, an open
     * network at 5 GHz with signal level 1 ends as LEVEL_5G (16384).
     */
    public ScanResultContainer(BindScanResult scanResult) {
        mBindScanResult = scanResult;
        if (!isEncrypted()) {
            suggest_level = LEVEL_NO_PASSWORD;
        }
        // Also matches -1, the level returned when the raw signal is Integer.MAX_VALUE.
        if (getLevel() <= MIN_LEVEL){
            suggest_level = LEVEL_WEEK;
        }
        if (!isASCII()){
            suggest_level = LEVEL_NOT_ASCII;
        }
        // Frequencies are in MHz, so any channel above 5000 counts as 5 GHz.
        if (scanResult.getFrequency() > 5000) {
            suggest_level = LEVEL_5G;
        }
        if(mBindScanResult.getCapabilities().contains("WEP")){
            suggest_level = LEVEL_WEP;
        }
        if(mBindScanResult.getCapabilities().contains("WPA2-EAP")){
            suggest_level = LEVEL_802_1x;
        }
    }

    /**
     * 获取默认优先选择级别
     *
     * @return 优先选择级别，具体参考注释
     */
    public int getSuggessLevel() {
        // Keeps only the category bits: 8193 becomes 8192, 16386 becomes 16384, and 4096 stays
        // 4096.
        return suggest_level & 0xF000;
    }

    /**
     * 获取提供给前端展示信息
     */
    public int getSuggessLevelStringId() {
        int level = R.string.bind_device_suggest_level_suport;
        if (suggest_level == LEVEL_SUPORT) {
            level = R.string.bind_device_suggest_level_suport;
        } else if (suggest_level == LEVEL_WEEK) {
            level = R.string.bind_device_suggest_level_week;
        } else if (suggest_level == LEVEL_NO_PASSWORD) {
            level = R.string.bind_device_suggest_level_no_pwd;
        } else if (suggest_level == LEVEL_NOT_ASCII) {
            level = R.string.bind_device_suggest_level_not_ascii;
        } else if (suggest_level == LEVEL_UNSUPORT || suggest_level == LEVEL_802_1x || suggest_level == LEVEL_WEP) {
            level = R.string.bind_device_suggest_level_unsport;
        }
        return level;
    }

    /**
     * 是否ASCII编码
     * @return true：是， false：不是
     */
    public boolean isASCII(){
        // Any character outside 0x21 to 0x7E, including a space, fails the check. For example, "My
        // Wifi" returns false. An empty SSID returns true.
        String ssid = getSSID();
        boolean result = true;
        for (int i = 0; i < ssid.length(); i++) {
            char tempChar = ssid.charAt(i);
            if (tempChar < 0x21 || tempChar > 0x7e) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 是否推荐联网
     * @return true：是，false：不是
     */
    public boolean isSuggestToSelect() {
        // Ignores the SSID, frequency and cipher checks. A WPA2-PSK network at 5 GHz with level 3
        // is therefore suggested here even though its code is LEVEL_5G.
        return getLevel() > MIN_LEVEL && isEncrypted();
    }

    /**
     * 优先级比较转换方法：推荐的排在前面
     * @return 0 一定小于 1 ； 1 一定大于 0
     */
    public String getCompareInfo() {
        // Suggested entries get "0", which sorts before "1" in a string comparison.
        return isSuggestToSelect() ? "0" : "1";
    }

    /**
     * 是否选中
     * @return true：是，false：不是
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * 设置是否选中
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * 获取BSSID
     */
    public String getBSSID(){
        return mBindScanResult.getBSSID();
    }

    /**
     * 获取SSID
     */
    public String getSSID() {
        return mBindScanResult.getSSID();
    }

    /**
     * 获取原始扫描数据对象
     */
    public BindScanResult getBindScanResult(){return mBindScanResult;}

    /**
     * 获取wifi信号强度转换后的级别：0，1，2，3
     */
    public int getLevel() {
        // calculateSignalLevel with 4 buckets yields 0 to 3 from the raw RSSI. The
        // Integer.MAX_VALUE marker yields -1.
        return mBindScanResult.getLevel() == Integer.MAX_VALUE ? -1 : WifiManager.calculateSignalLevel(mBindScanResult.getLevel(), 4);
    }

    /**
     * 是否加密
     */
    public boolean isEncrypted() {
        // Substring tests, so "EAP" also matches WPA2-EAP, and "PSK" matches both WPA and WPA2
        // personal modes.
        return mBindScanResult.getCapabilities().contains("WEP") || mBindScanResult.getCapabilities().contains("PSK") || mBindScanResult.getCapabilities().contains("EAP");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ScanResultContainer").append("{");
        sb.append("mBindScanResult=").append(mBindScanResult);
        sb.append(", isSelected=").append(isSelected);
        sb.append("}");
        return sb.toString();
    }
}
