/*
 * Holds the region list reply. Each Container has a string id and name, and the list is returned
 * exactly as parsed.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * 地区列表
 */
public class GetRegionsResult implements Serializable {
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    public static class Container implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
