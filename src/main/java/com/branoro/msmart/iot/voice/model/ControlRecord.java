/*
 * Holds one sent command or status query that is waiting for the device's reply. It is identified
 * by device id and serial.
 */
package com.branoro.msmart.iot.voice.model;

/**
 * Discription:控制记录
 *
 */
public class ControlRecord {
    public long timestamp;
    public String deviceId;
    public String deviceName;
    public int deviceType;
    public int serial;
    public VoiceRequest request;

    public int type;
    public static int TYPE_CONTROL = 0x02;
    public static int TYPE_QUERY = 0x03;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ControlRecord that = (ControlRecord) obj;

        // Equality uses only the serial and device id, and hashCode mixes the same two fields. A
        // control record and a query record with the same pair are therefore the same record, and
        // both methods must change together.
        if (serial != that.serial) return false;
        return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;

    }

    @Override
    public int hashCode() {
        int result = deviceId != null ? deviceId.hashCode() : 0;
        result = 31 * result + serial;
        return result;
    }
}
