package com.branoro.ai.b2b.datas;

import java.io.Serializable;
import java.util.List;

/**
 * Service entrances of the home page (forum service "mod=service").
 */
public class HomeEntranceBean extends BaseBean {

    public List<Data> data;

    public static class Data implements Serializable {
        public String service_name;
        public String service_link;
        public String service_icon;
        /** 1 when the entrance needs a logged-in user. */
        public int need_login;

        public Data() {
        }

        public boolean isNeedLogin() {
            return need_login == 1;
        }
    }
}
