/*
 * Holds the family list reply and converts each raw Container into a DataFamily, building a fresh
 * list on each call.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataFamily;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeListGetResult implements Serializable {
    private List<Container> list;

    public List<DataFamily> getDataFamilyList() {
        List<DataFamily> dataFamilyList = new ArrayList<DataFamily>();
        // A null list throws NullPointerException here, and an empty list gives an empty result.
        for (Container container : list) {
            DataFamily dataFamily = new DataFamily();
            // homegroupId is parsed with Long.valueOf, so a missing or non-numeric id throws
            // NumberFormatException and aborts the whole conversion.
            dataFamily.setFamilyId(Long.valueOf(container.homegroupId));
            dataFamily.setFamilyNumber(container.number);
            dataFamily.setFamilyName(container.name);
            dataFamily.setDescription(container.des);
            dataFamily.setAddress(container.address);
            dataFamily.setCoordinate(container.coordinate);
            // Only "1" marks the default family.
            dataFamily.setIsDefaultFamily("1".equals(container.isDefault));
            dataFamilyList.add(dataFamily);
        }
        return dataFamilyList;
    }

    public static class Container implements Serializable {
        private String homegroupId;
        private String number;
        private String name;
        private String des;
        private String address;
        private String coordinate;
        private String isDefault;
    }
}
