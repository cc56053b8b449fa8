/*
 * Builds the Wi-Fi configuration body; a null SSID or password counts as an empty string.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * 写入路由器 Wi-Fi 配置（0x68）：[加密方式][SSID长度][SSID][密码长度][密码]
 */
public class DataBodyNetConfigWifiRequest extends DataBodyNetAppliances {
    public byte encryptMode;
    public byte ssidLenght;
    public String ssidContent;
    public byte passwordLenght;
    public String passwordContent;

    @Override
    public byte[] toBytes() {
        byte[] ssid = ssidContent == null ? new byte[0] : ssidContent.getBytes();
        byte[] password = passwordContent == null ? new byte[0] : passwordContent.getBytes();
        // The length bytes are copied from the fields and not taken from the strings: with SSID
        // "ab" and password "xyz" the array is 8 bytes long, with the password length at index 4
        // and the password at 5 to 7.
        byte[] data = new byte[3 + ssid.length + password.length];
        data[0] = encryptMode;
        data[1] = ssidLenght;
        System.arraycopy(ssid, 0, data, 2, ssid.length);
        data[2 + ssid.length] = passwordLenght;
        System.arraycopy(password, 0, data, 3 + ssid.length, password.length);
        return data;
    }
}
