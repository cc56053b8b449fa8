/*
 * A value holder for one scanned Wi-Fi access point, with a getter and a setter for each field and
 * a Parcelable form so it can pass between components. writeToParcel and CREATOR must keep the
 * same field order: SSID, BSSID, capabilities, level, frequency.
 */
package com.branoro.ai.b2b.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Wi-Fi network found by a scan. Level Integer.MAX_VALUE means unknown. Parcelable, as the
 * scan list travels in an intent.
 */
public class BindScanResult implements Parcelable {

    private String SSID;
    private String BSSID;
    private String capabilities;
    /**
     * Stays Integer.MAX_VALUE until setLevel or a parcel sets it, so an unset reading can be told
     * apart from any real level.
     */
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the strings may be null; Parcel writes a null string and reads it back as null.
        dest.writeString(SSID);
        dest.writeString(BSSID);
        dest.writeString(capabilities);
        dest.writeInt(level);
        dest.writeInt(frequency);
    }

    public static final Creator<BindScanResult> CREATOR = new Creator<BindScanResult>() {
        @Override
        public BindScanResult createFromParcel(Parcel source) {
            BindScanResult result = new BindScanResult();
            // Reads the fields in the exact order they were written; swapping two of these reads
            // would put one field's value into another, for example BSSID into SSID.
            result.SSID = source.readString();
            result.BSSID = source.readString();
            result.capabilities = source.readString();
            result.level = source.readInt();
            result.frequency = source.readInt();
            return result;
        }

        @Override
        public BindScanResult[] newArray(int size) {
            return new BindScanResult[size];
        }
    };

    @Override
    public String toString() {
        // Text for logs; fields that were never set print as null, and an unset level prints as
        // 2147483647.
        return "SSID = " + SSID + " | BSSID = " + BSSID + " | capabilities = " + capabilities
                + " | level = " + level + " | frequency = " + frequency;
    }
}
