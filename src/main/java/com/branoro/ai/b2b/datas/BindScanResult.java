package com.branoro.ai.b2b.datas;

/**
 * One Wi-Fi network found by a scan. Level Integer.MAX_VALUE means unknown.
 */
public class BindScanResult {

    private String SSID;
    private String BSSID;
    private String capabilities;
    private int level = Integer.MAX_VALUE;
    private int frequency;

    public BindScanResult() {
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public String toString() {
        return "SSID = " + SSID + " | BSSID = " + BSSID + " | capabilities = " + capabilities
                + " | level = " + level + " | frequency = " + frequency;
    }
}
