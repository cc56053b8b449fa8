/*
 * Holds the device-type list reply and converts each entry into a DataType that wraps a
 * DeviceTypeName, building a fresh list on each call.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplianceTypeListGetResult implements Serializable {
    private List<Container> list;

    public List<DataType> getDataTypeList() {
        List<DataType> dataTypeList = new ArrayList<DataType>();
        // A null list throws NullPointerException here, and an empty one yields an empty result.
        for (Container container : list) {
            dataTypeList.add(container.getDataType());
        }
        return dataTypeList;
    }

    public static class Container implements Serializable {
        private String type;
        private String name;
        private String enName;

        public DataType getDataType() {
            // The type string goes through Util.hexStringToByte, and the first DeviceTypeName
            // argument is null.
            return new DataType(new DeviceTypeName(null, Util.hexStringToByte(type), name, enName));
        }
    }
}
