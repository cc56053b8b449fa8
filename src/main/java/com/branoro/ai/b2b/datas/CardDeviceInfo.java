/*
 * Pairs a list of key-value device maps with a list of ExDataDevice objects so both travel
 * together as one Serializable value.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.fragments.card.bean.ExDataDevice;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 卡片设备数据适配
 */

public class CardDeviceInfo implements Serializable {

    public List<Map<String,Object>> map;
    public List<ExDataDevice> list;

    public CardDeviceInfo(List<Map<String,Object>> map,List<ExDataDevice> list){
        this.map = map;
        this.list = list;

    }
}
