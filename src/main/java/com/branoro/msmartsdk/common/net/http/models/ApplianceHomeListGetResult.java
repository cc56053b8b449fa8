/*
 * Maps an appliance list grouped by home into DataDevice objects. Each HomeContainer carries a
 * home id and its applianceList of Container records. getDeviceList converts every Container and
 * stamps the home id onto the result as its family id. Container.getDevice decodes the serial,
 * parses the hex type and the model number, and turns status strings equal to "1" into booleans.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ApplianceHomeListGetResult {
    private List<HomeContainer> homeList;

    public List<HomeContainer> getList() {
        return homeList;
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
         * Builds a fresh DataDevice on every call, decoding the serial each time. The family id is
         * not set here because the Container has no home field, and HomeContainer.getDeviceList
         * fills it in afterwards.
         */
        public DataDevice getDevice() {
            String sn = Util.decodeAES128(this.sn);
            byte type = Util.hexStringToByte(this.type);
            String ssid = Util.getSSIDFromSN(sn, type);

            int mode = 0;
            try {
                // "" maps to 0, and text that is not numeric is logged and left at 0. A null
                // modelNumber throws NullPointerException.
                mode = Integer.valueOf(modelNumber.equals("") ? "0" : modelNumber);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            short subType = Util.intToShort(mode);

            // Only exact "1" gives true. "0", "true" or any other value gives false, and null
            // throws.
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
            // Calling toString runs the full decode and parse in getDevice each time.
            return getDevice().toString();
        }
    }

    public class HomeContainer {
        private String homegroupId;
        private String homegroupNumber;

        public List<Container> applianceList;

        public Long getHomeId() {
            // There is no default here. A null or non-numeric homegroupId throws
            // NumberFormatException.
            return Long.valueOf(homegroupId);
        }

        public String getHomeNumber() {
            return homegroupNumber;
        }

        public List<DataDevice> getDeviceList() {
            List<DataDevice> deviceList = new ArrayList<DataDevice>();
            // A null applianceList throws, while an empty one returns an empty list. getHomeId
            // re-parses the id once per device.
            for (Container container : applianceList) {
                DataDevice device = container.getDevice();
                device.setFamilyId(getHomeId());
                deviceList.add(device);
            }
            return deviceList;
        }
    }
}
