/*
 * Serializable list of appliances together with the user each one is bound to. Each Container
 * offers two views of the same record. getDevice builds a DataDevice with the decoded serial, the
 * derived SSID and the home group as family id. getUserDevice builds a DataUserDevice with ids,
 * names, type, subtype and bind user. getDataDeviceList and getUserDeviceList map the whole list
 * through one view or the other, keeping the order.
 */
package com.branoro.msmartsdk.common.net.http.models;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataUserDevice;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplianceUserListGetResult implements Serializable {
    private List<Container> list;
    public class Container {
        private String homegroupId;
        private String homegroupNumber;
        private String homegroupCreateUserId;

        private String id;
        /*deviceId*/
        private String name;
        /*deviceName*/
        private String deviceNickName;
        /*deviceNickName*/
        private String userId;
        /*bindUserId*/
        private String userType;

        private String sn;
        /*sn*/
        private String type;
        /*deviceType*/
        private String modelNumber;
        /*deviceSubType*/

        private String des;
        /*describe*/
        private String onlineStatus;
        /*wanOnlineStatus*/
        private String activeStatus;
        /*activateStatus*/
        private String wifiVersion;

        public String getId() {
            return id;
        }

        public Long getUserId() {
            // TextUtils.isEmpty treats both null and "" as empty, so a missing user id gives null
            // instead of throwing. Text that is not numeric still throws NumberFormatException.
            return TextUtils.isEmpty(userId) ? null :Long.valueOf(userId);
        }

        public int getUserType() {
            // Empty gives 0. A non-numeric userType is not caught and throws
            // NumberFormatException.
            return TextUtils.isEmpty(userType) ? 0:Integer.parseInt(userType);
        }

        public String getSn() {
            // Returns the raw serial as received. getDevice stores the decoded form instead.
            return sn;
        }

        public Long getHomegroupId() {
            return TextUtils.isEmpty(homegroupId) ? null :Long.valueOf(homegroupId);
        }

        /**
         * The family id may be null when homegroupId is empty. activeStatus is not read, so no
         * activation status is set here.
         */
        public DataDevice getDevice() {
            String sn = Util.decodeAES128(this.sn);
            byte type = Util.hexStringToByte(this.type);
            String ssid = Util.getSSIDFromSN(sn, type);

            // The conversion sits inside the try, so on a parse failure mode keeps its initial 0.
            short mode = 0;
            try {
                mode = Util.intToShort(Integer.valueOf(modelNumber.equals("") ? "0" : modelNumber));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            boolean isOnline = onlineStatus.equals("1");

            DataDevice device = new DataDevice();
            device.setDeviceId(id);
            device.setSN(sn);
            device.setType(type);
            device.setSubType(mode);
            device.setWanOnlineStatus(isOnline);
            device.setName(name);
            device.setDescription(des);
            device.setSSID(ssid);

            device.setFamilyId(getHomegroupId());
            return device;
        }

        public DataUserDevice getUserDevice() {
            // No serial is decoded and no SSID is derived for this view. Only the type and subtype
            // need parsing.
            byte type = Util.hexStringToByte(this.type);
            int mode = 0;
            try {
                mode = Integer.valueOf(modelNumber.equals("") ? "0" : modelNumber);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            short subType = Util.intToShort(mode);

            DataUserDevice device = new DataUserDevice();
            device.setDeviceId(id);
            device.setDeviceName(name);
            device.setDeviceNickName(deviceNickName);
            device.setDeviceSubType(subType);
            device.setDeviceType(type);
            // This may be null when userId is empty.
            device.setBindUserId(getUserId());
            return device;
        }

        @Override
        public String toString() {
            return getDevice().toString();
        }
    }

    public List<Container> getList() {
        return list;
    }

    /**
     * A null list throws NullPointerException, and an empty list gives an empty result.
     */
    public List<DataDevice> getDataDeviceList() {
        List<DataDevice> dataDeviceList = new ArrayList<DataDevice>();
        for (Container device : list) {
            dataDeviceList.add(device.getDevice());
        }
        return dataDeviceList;
    }

    /**
     * Builds a new list each call, in the same order as list.
     */
    public List<DataUserDevice> getUserDeviceList() {
        List<DataUserDevice> userDeviceList = new ArrayList<DataUserDevice>();
        for (Container device : list) {
            userDeviceList.add(device.getUserDevice());
        }
        return userDeviceList;
    }
}
