/*
 * Pass-through push, chosen for any type starting with pro2base/msg/push: the body is kept
 * verbatim as both mMsg and pushMessage and reported under code 6005.
 */
package com.branoro.msmartsdk.common.datas;

import java.util.HashMap;
import java.util.Map;

/**
 * 透传给底板的推送（pro2base/msg/push[/设备类型]），报文体原样保留
 */
public class DataPushPro2Base extends DataPushMsg {

    @Override
    protected DataPush parseBody(String data) {
        // This replaces the whole push string that parse stored, so pushMessage holds only the
        // body.
        pushMessage = data;
        mMsg = data;
        return this;
    }

    @Override
    public Map<String, Object> getResponse() {
        Map<String, Object> result = new HashMap<>();
        result.put("msg", mMsg);
        result.put("pushMessage", pushMessage);
        return result;
    }

    @Override
    public int getPushCode() {
        return 6005;
    }
}
