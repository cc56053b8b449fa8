package com.branoro.ai.b2b.datas;

import java.io.Serializable;
import java.util.List;

/**
 * Appliance news of the home page (forum service "mod=zixun").
 */
public class NewsBean extends BaseBean {

    public List<data> data;

    public static class data implements Serializable {
        public String title;
        public String link;
        public String thumb;
        /** Publication time as the service sends it. */
        public int ctime;

        public long getCtime() {
            return ctime;
        }
    }
}
