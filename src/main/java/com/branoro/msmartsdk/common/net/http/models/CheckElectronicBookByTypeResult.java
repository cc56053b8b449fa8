/*
 * Holds a list of Container entries. Each has a type, a name, a page url and a picture url, all
 * kept as strings from the reply. The list is returned as parsed, so it is null when the reply
 * carries none.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * 按设备类型查询的电子说明书（或下拉刷新页）列表
 */
public class CheckElectronicBookByTypeResult implements Serializable {
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    public static class Container implements Serializable {
        private String type;
        private String name;
        private String url;
        private String picUrl;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }
}
