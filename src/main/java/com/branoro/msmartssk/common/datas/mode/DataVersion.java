/*
 * Serializable holder for a single version string, versionNo.
 */
package com.branoro.msmartssk.common.datas.mode;

import java.io.Serializable;

/**
 * 助手数据版本号
 */
public class DataVersion implements Serializable {
    public String versionNo;
}
