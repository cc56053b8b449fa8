/*
 * Builds a LAN broadcast request laid out as one device-type byte, one SSID-length byte, then the
 * SSID bytes in the platform default charset.
 */
package com.branoro.msmartsdk.common.datas;

public class DataBodyNetLanBroadcastRequest extends DataBodyNetAppliances {

    private static final int LENGTH_DEVICE_TYPE = 1;

    private static final int LENGTH_SSID_SIZE = 1;


    private byte mDeviceType;

    private String mSSID;

    private byte mSSIDLength;


    public DataBodyNetLanBroadcastRequest() {
        // The no-argument form has no SSID, so it serializes to the two bytes {0xFF, 0x00}.
        mDeviceType = (byte) 0xFF;
    }

    public DataBodyNetLanBroadcastRequest(byte deviceType, String SSID) {
        mDeviceType = deviceType;
        mSSID = SSID;
        // This stored length only feeds toString; toBytes works the length out again from the
        // SSID.
        mSSIDLength = SSID != null ? (byte) SSID.getBytes().length : 0;
    }


    @Override
    public byte[] toBytes() {
        byte[] data;
        if (mSSID != null) {
            data = new byte[LENGTH_DEVICE_TYPE + LENGTH_SSID_SIZE + mSSID.getBytes().length];
            // The length is kept in one byte, so an SSID longer than 255 bytes keeps only the low
            // eight bits of its length, while the array still holds every SSID byte. Example:
            // "home" gives {type, 4, 'h', 'o', 'm', 'e'}.
            data[1] = (byte) mSSID.getBytes().length;
            System.arraycopy(mSSID.getBytes(), 0, data, LENGTH_DEVICE_TYPE + LENGTH_SSID_SIZE, mSSID.getBytes().length);
        } else {
            data = new byte[LENGTH_DEVICE_TYPE + LENGTH_SSID_SIZE];
            data[1] = (byte) 0x00;
        }
        data[0] = mDeviceType;

        return data;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DataBodyNetLanBroadcastRequest{");
        sb.append(" mDeviceType=").append(mDeviceType).append(" | ");
        sb.append(" mSSIDLength=").append(mSSIDLength).append(" | ");
        sb.append(" mSSID='").append(mSSID).append("'").append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
