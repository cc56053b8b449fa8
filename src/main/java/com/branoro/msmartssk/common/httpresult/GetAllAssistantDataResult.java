/*
 * Read-only holder for the full assistant data payload: a data version, related environment data
 * sources and the list of modes. With private fields and no setters, only reflection, such as a
 * JSON deserializer, can fill them; any absent field reads as null.
 */
package com.branoro.msmartssk.common.httpresult;

import com.branoro.msmartssk.common.datas.mode.DataVersion;
import com.branoro.msmartssk.common.datas.mode.Mode;
import com.branoro.msmartssk.common.datas.mode.RelativeEnviroData;

import java.io.Serializable;
import java.util.List;

public class GetAllAssistantDataResult implements Serializable {

    private DataVersion dataVersion;
    private List<RelativeEnviroData> dataSources;
    private List<Mode> modes;

    public GetAllAssistantDataResult() {
    }

    public List<RelativeEnviroData> getDataSources() {
        return dataSources;
    }

    public DataVersion getDataVersion() {
        return dataVersion;
    }

    public List<Mode> getModes() {
        return modes;
    }
}
