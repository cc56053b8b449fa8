/*
 * Holds a list of banner entries (title, link, mobile URL) on top of whatever BaseBean provides.
 * The nested entry class is Serializable so entries can be stored or passed as a whole.
 */
package com.branoro.ai.b2b.datas;

import java.io.Serializable;
import java.util.List;

public class BannerBean extends BaseBean {


    /**
     * Null until setData or a parser fills it, so callers of getData must handle null.
     */
    public List<data> data;

    public List<data> getData() {
        return data;
    }

    public void setData(List<data> data) {
        this.data = data;
    }

    /**
     * The lowercase name data is shared with the list field, so List<data> refers to this nested
     * type.
     */
    public static class data implements Serializable {

        public String banner_title;

        public String banner_link;

        public String banner_mobile_url;


        public String getBanner_title() {
            return banner_title;
        }

        public void setBanner_title(String banner_title) {
            this.banner_title = banner_title;
        }


        public String getBanner_link() {
            return banner_link;
        }

        public void setBanner_link(String banner_link) {
            this.banner_link = banner_link;
        }

        public String getBanner_mobile_url() {
            return banner_mobile_url;
        }

        public void setBanner_mobile_url(String banner_mobile_url) {
            this.banner_mobile_url = banner_mobile_url;
        }


    }


}
