/*
 * Serializable flat appliance list that converts each raw Container record into a DataDevice.
 * Container.getDevice decodes the serial, derives the SSID from the serial and the hex type,
 * parses the model number into a short, and maps status strings equal to "1" to true.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplianceListGetResult implements Serializable {
    private List<Container> list;

    /**
     * Returns a new list on every call, one DataDevice per container in the same order. A null
     * list throws NullPointerException.
     */
    public List<DataDevice> getList() {
        List<DataDevice> devices = new ArrayList<DataDevice>();
        for (Container container : list) {
            devices.add(container.getDevice());
        }
        return devices;
    }

    public class Container {
        private String id;
        private String name;
        private String des;
        private String sn;
        private String onlineStatus;
        private String activeStatus;
        private String type;
        private String modelNumber;

        /**
         * No family id is set, because these records carry no home information.
         */
        public DataDevice getDevice() {
            String sn = Util.decodeAES128(this.sn);
            byte type = Util.hexStringToByte(this.type);
            String ssid = Util.getSSIDFromSN(sn, type);

            int mode = 0;
            try {
                // For example "" gives 0, "12" gives 12, and "x" is logged and stays 0. A null
                // model number throws NullPointerException.
                mode = Integer.valueOf(modelNumber.equals("") ? "0" : modelNumber);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            short subType = Util.intToShort(mode);

            // Both flags are true only for exact "1", and a null value throws.
            boolean isOnline = onlineStatus.equals("1");
            boolean isActive = activeStatus.equals("1");

            DataDevice device = new DataDevice();
            device.setDeviceId(id);
            device.setSN(sn);
            device.setWanOnlineStatus(isOnline);
            device.setType(type);
            device.setSubType(subType);
            device.setName(name);
            device.setDescription(des);
            device.setActivateStatus(isActive);

            device.setSSID(ssid);
            return device;
        }

        @Override
        public String toString() {
            return getDevice().toString();
        }
    }

}
