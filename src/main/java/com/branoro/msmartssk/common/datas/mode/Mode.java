/*
 * Serializable scene mode record holding its ids, its descriptive fields and a list of
 * appointments, which starts empty rather than null.
 */
package com.branoro.msmartssk.common.datas.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 情景模式
 */
public class Mode implements Serializable {
    public long modeId;
    public long homegroupId;
    public String name;
    public int type;
    public int status;
    public String description;
    public int frequency;
    public List<Appointment> appointments = new ArrayList<>();

    @Override
    public String toString() {
        // The appointments list is left out, so two modes that differ only in appointments print
        // the same.
        return "{modeId:" + modeId + ",homegroupId:" + homegroupId + ",name:" + name + ",type:" + type
                + ",status:" + status + ",description:" + description + ",frequency:" + frequency + "}";
    }
}
