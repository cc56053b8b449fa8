/*
 * Holds device types, manager groups and the links between them from one reply, and converts each
 * raw list into SDK data objects on demand. Every getter builds a new list on each call. Each loop
 * needs its source list to be present, because iterating a null list throws NullPointerException.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.content.Manager;
import com.branoro.msmartsdk.common.content.ManagerDevice;
import com.branoro.msmartsdk.common.datas.DataManager;
import com.branoro.msmartsdk.common.datas.DataManagerDevice;
import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备类型、设备管理组及两者的对应关系
 */
public class ApplianceManagerGroupGetResult implements Serializable {
    private List<ApplianceTypeListGetResult.Container> dataTypeList;
    private List<ManagerContainer> dataManagerList;
    private List<ManagerDeviceContainer> dataManagerDeviceList;

    public List<DataType> getDataTypeList() {
        List<DataType> list = new ArrayList<DataType>();
        // Each type entry is converted by ApplianceTypeListGetResult.Container.getDataType, the
        // same path that class uses.
        for (ApplianceTypeListGetResult.Container container : dataTypeList) {
            list.add(container.getDataType());
        }
        return list;
    }

    public List<DataManager> getDataManagerList() {
        List<DataManager> list = new ArrayList<DataManager>();
        for (ManagerContainer container : dataManagerList) {
            // The id is parsed with Long.valueOf, so a missing or non-numeric id throws
            // NumberFormatException.
            list.add(new DataManager(new Manager(Long.valueOf(container.id), container.name, container.enName)));
        }
        return list;
    }

    public List<DataManagerDevice> getDataManagerDeviceList() {
        List<DataManagerDevice> list = new ArrayList<DataManagerDevice>();
        for (ManagerDeviceContainer container : dataManagerDeviceList) {
            // The first ManagerDevice argument is null. The managerId is parsed as a Long, and the
            // type string is passed through Util.hexStringToByte.
            list.add(new DataManagerDevice(new ManagerDevice(null, Long.valueOf(container.managerId),
                    Util.hexStringToByte(container.type))));
        }
        return list;
    }

    /**
     * Raw manager group entry; only getDataManagerList reads its string fields.
     */
    public static class ManagerContainer implements Serializable {
        private String id;
        private String name;
        private String enName;
    }

    public static class ManagerDeviceContainer implements Serializable {
        private String managerId;
        private String type;
    }
}
