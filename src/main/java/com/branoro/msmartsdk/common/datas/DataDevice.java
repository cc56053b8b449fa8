/*
 * Wraps a persistent Device entity together with runtime device state. Name, SN, SSID, ID, type,
 * subtype, protocol version, description and the LAN/WAN online flags read and write straight
 * through to the entity. IP, port, MAC, random code, family ID, activation, identification,
 * configure type, bind user and push message live only on this wrapper. The entity holds device
 * IDs in decimal: setDeviceId converts 12-character hex input, and getHexDeviceId converts back.
 */
package com.branoro.msmartsdk.common.datas;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.Device;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.ObjectToString;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;

public class DataDevice implements Serializable {

    private static final String TAG = "DataDevice";
    //持久化的device实体
    private Device mDevice;
    //设备ip
    private String mIP = "";
    // 设备端口号
    private int mPort;
    //推送消息
    private String pushMessage;
    //设备MAC
    private byte[] mMAC;

    public static final String OFFLINE = "0";
    public static final String ONLINE = "1";
    //设备所属家庭ID，默认为无效家庭ID
    private Long mFamilyId = DataFamily.INVALID_FAMILY_ID;
    // 设备随机码
    private String randomCode;

    /**
     * 设备识别：超时时间
     */
    private int mIdentificationTimeOut;
    /**
     * 设备识别：类型  (0:由设备本身上报, 1:SDK)
     */
    private int mIdentificationType;

    /**
     * 设备配网类型
     * CONFIGURATION_TYPE_FIRST_GENERATION   0、一代配网
     * CONFIGURATION_TYPE_SECOND_GENERATION  1、二代配网
     * CONFIGURATION_TYPE_THIRD_GENERATION   2、三代配网
     */
    private int mConfigureType;

    /**
     * 激活设备的绑定用户ID
     */
    private long bindUserId;
    /**
     * 激活设备的绑定用户的用户名
     */
    private String bindUserNickName;

    //设备未知
    public static final String INVALID_NAME = "unknown";
    //已激活
    public static final String ACTIVATED = "1";
    //未激活
    public static final String NOT_ACTIVATED = "0";


    public String getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    public DataDevice() {
        mDevice = new Device();
    }

    /**
     * Wraps the given entity by reference, so setters on this wrapper change the caller's Device.
     */
    public DataDevice(Device device) {
        mDevice = device;
    }

    /**
     * Copies the entity fields plus IP, port, activation and identification values. MAC, random
     * code, family ID, configure type, bind user and push message are not copied and start at
     * their initial values.
     */
    public DataDevice(DataDevice d) {
        Device device = d.getDeviceEntity();
        // Builds a new entity so that later changes to the copy do not reach the source's Device.
        mDevice = new Device(device.getId(), device.getDevice_sn(), device.getDevice_id(),
                device.getDevice_name(), device.getDevice_ssid(),
                device.getDevice_type(), device.getDevice_protocol_version(),
                device.getDevice_sub_type(), device.getIs_lan_online(), device.getIs_wan_online(),
                device.getDevice_description());
        setIP(d.getIP());
        setPort(d.getPort());
        setLanOnlineStatus(d.isLanOnline());
        setWanOnlineStatus(d.isWanOnline());
        // Writes the decimal ID straight to the entity, bypassing setDeviceId. This keeps a
        // 12-digit decimal ID from being treated as hex and converted a second time.
        mDevice.setDevice_id(d.getDecDeviceId());
        setSSID(d.getSSID());
        setActivateStatus(d.isActivated());

        setDescription(d.getDescription());
        setIdentificationTimeOut(d.getIdentificationTimeOut());
        // Copies the mapped getter value, not the raw one. A raw 0 reads back as 6105, the copy
        // stores 6105, and because 6105 is neither 0 nor 1 the copy also reports 6105.
        setIdentificationType(d.getIdentificationType());
        setName(d.getName());
        setProtocolVersion(d.getProtocolVersion());
        setSN(d.getSN());
        setSubType(d.getSubType());
        setType(d.getType());
    }

    public Device getDeviceEntity() {
        return mDevice;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public int getPort() {
        return mPort;
    }

    public void setIP(String ip) {
        mIP = ip;
    }

    public String getIP() {
        return mIP;
    }


    public void setLanOnlineStatus(boolean status) {
        mDevice.setIs_lan_online(status);
    }

    public boolean isLanOnline() {
        return mDevice.getIs_lan_online();
    }

    public void setWanOnlineStatus(boolean status) {
        mDevice.setIs_wan_online(status);
    }

    public boolean isWanOnline() {
        return mDevice.getIs_wan_online();
    }

    /**
     * A device counts as online if either the LAN or the WAN flag is set.
     */
    public boolean isOnline() {
        return (mDevice.getIs_lan_online() || mDevice.getIs_wan_online());
    }

    /**
     * 10进制设备ID以"28"开头的视为临时设备ID
     */
    public boolean isTemporaryDeviceId() {
        return getDecDeviceId().startsWith("28");
    }

    public void setDeviceId(String deviceId) {

        // A null or empty ID is logged and ignored, so the existing ID stays in place.
        if (TextUtils.isEmpty(deviceId)) {
            LogUtils.e(TAG, "set device id failed! device is invalid");
            return;
        }
        String temp = deviceId;
        // Only length decides the format. A 12-character string is converted from hex to decimal;
        // an 11- or 13-character string is stored unchanged.
        if (deviceId.length() == 12) { //12个字符认为是hex id， 需要转换
            temp = Util.hexToDecString(deviceId);
        }
        mDevice.setDevice_id(temp);
    }

    public String getHexDeviceId() {
        // The decimal ID "0" maps straight to twelve zeros. Any other ID goes through
        // Util.decToHexString.
        return getDecDeviceId().equals("0") ? "000000000000" : Util.decToHexString(getDecDeviceId());
    }

    /**
     * 获取设备10进制ID
     */
    public String getDecDeviceId() {
        return mDevice.getDevice_id();
    }

    public void setSSID(String ssid) {
        mDevice.setDevice_ssid(ssid);
    }

    public String getSSID() {
        return mDevice.getDevice_ssid();
    }

    public void setSN(String sn) {
        mDevice.setDevice_sn(sn);
    }

    public String getSN() {
        return mDevice.getDevice_sn();
    }

    public void setName(String name) {
        mDevice.setDevice_name(name);
    }

    public String getName() {
        return mDevice.getDevice_name();
    }

    public void setDescription(String des) {
        mDevice.setDevice_description(des);
    }

    public String getDescription() {
        // A null description is returned as an empty string.
        return mDevice.getDevice_description() == null ? "" : mDevice.getDevice_description();
    }

    public void setType(byte type) {
        mDevice.setDevice_type(type);
    }

    public byte getType() {
        return mDevice.getDevice_type();
    }

    public void setSubType(short type) {
        mDevice.setDevice_sub_type(type);
    }

    public short getSubType() {
        return mDevice.getDevice_sub_type();
    }

    public void setProtocolVersion(byte version) {
        mDevice.setDevice_protocol_version(version);
    }

    public byte getProtocolVersion() {
        return mDevice.getDevice_protocol_version();
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Long getBindUserId() {
        return bindUserId;
    }

    public void setBindUserId(long bindUserId) {
        this.bindUserId = bindUserId;
    }

    public String getBindUserNickName() {
        return bindUserNickName;
    }

    public void setBindUserNickName(String bindUserNickName) {
        this.bindUserNickName = bindUserNickName;
    }

    /**
     * 设备识别类型：0(设备本身识别)映射为6105，1(SDK识别)映射为6106，其余原样返回
     */
    public int getIdentificationType() {
        return mIdentificationType == 0 ? 6105 : mIdentificationType == 1 ? 6106 : mIdentificationType;
    }

    public void setIdentificationType(int mIdentificationType) {
        this.mIdentificationType = mIdentificationType;
    }

    /**
     * 设备识别 : 识别超时
     */
    public int getIdentificationTimeOut() {
        return mIdentificationTimeOut;
    }

    public void setIdentificationTimeOut(int mIdentificationTimeOut) {
        this.mIdentificationTimeOut = mIdentificationTimeOut;
    }


    /**
     * Held only on this wrapper, not on the Device entity.
     */
    private boolean isActivated;

    public void setActivateStatus(boolean isActivated) {
        this.isActivated = isActivated;
    }

    public boolean isActivated() {
        return isActivated;
    }


    /**
     * 设备所属的家庭ID
     */
    public Long getFamilyId() {
        return mFamilyId;
    }

    public void setFamilyId(Long mFamilyId) {
        this.mFamilyId = mFamilyId;
    }

    public String getRandomCode() {
        return randomCode;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    public byte[] getMAC() {
        return mMAC;
    }

    public void setMAC(byte[] MAC) {
        this.mMAC = MAC;
    }

    /**
     * 获得当前设备的配网类型
     * CONFIGURATION_TYPE_FIRST_GENERATION   0、一代配网
     * CONFIGURATION_TYPE_SECOND_GENERATION  1、二代配网
     * CONFIGURATION_TYPE_THIRD_GENERATION   2、三代配网
     *
     * @return 当前设备的配网类型
     */
    public int getConfigureType() {
        return mConfigureType;
    }

    /**
     * 配置设备的配网类型
     * CONFIGURATION_TYPE_FIRST_GENERATION   0、一代配网
     * CONFIGURATION_TYPE_SECOND_GENERATION  1、二代配网
     * CONFIGURATION_TYPE_THIRD_GENERATION   2、三代配网
     *
     * @param configureType 当前设备的配网类型
     */
    public void setConfigureType(int configureType) {
        this.mConfigureType = configureType;
    }

    @Override
    public String toString() {

        // Type is printed in hex, and the identification type uses the mapped getter value. MAC,
        // random code and bind user are left out.
        ObjectToString os = new ObjectToString("DataDevice")
                .append("_id", mDevice.getId())
                .append("Name", getName())
                .append("SSID", getSSID())
                .append("SN", getSN())
                .append("DeviceId", getDecDeviceId())
                .append("Type", Util.byteToHexString(getType()))
                .append("SubType", getSubType())
                .append("IP", getIP())
                .append("Port", getPort())
                .append("isLanOnline", isLanOnline())
                .append("isWanOnline", isWanOnline())
                .append("isActivated", isActivated())
                .append("mIdentificationTimeOut", getIdentificationTimeOut())
                .append("mIdentificationType", getIdentificationType())
                .append("mFamilyId", getFamilyId())
                .append("Description", getDescription());
        return os.build();
    }
}
