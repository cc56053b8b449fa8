/*
 * Wraps a list of UpdateResultBean entries; getList returns the stored list itself, so changes
 * made through it show here.
 */
package com.branoro.ai.b2b.fragments.card.bean;

import java.io.Serializable;
import java.util.List;

public class UpdateListBean implements Serializable {
    public List<UpdateResultBean> list;

    public List<UpdateResultBean> getList() {
        return list;
    }

    public void setList(List<UpdateResultBean> list) {
        this.list = list;
    }

}
