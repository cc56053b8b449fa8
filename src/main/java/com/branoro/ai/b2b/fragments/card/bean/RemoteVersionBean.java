/*
 * Holds remote latest-version results as a map from string keys to UpdateResultBean, alongside a
 * raw JSON string.
 */
package com.branoro.ai.b2b.fragments.card.bean;

import java.io.Serializable;
import java.util.HashMap;

public class RemoteVersionBean implements Serializable {
    /**
     * app远程最新版本信息
     */
    public HashMap<String, UpdateResultBean> remoteVersionList;
    /**
     * app远程版本json
     */
    public String json;

    public RemoteVersionBean(HashMap<String, UpdateResultBean> remoteVersionList, String json) {
        this.remoteVersionList = remoteVersionList;
        this.json = json;
    }
}
