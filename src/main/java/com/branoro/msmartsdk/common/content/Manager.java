/*
 * Holds one MANAGER row, a row id plus two name strings, which ManagerDao fills and reads.
 */
package com.branoro.msmartsdk.common.content;

/**
 * Entity mapped to table "MANAGER": 设备管理组.
 */
public class Manager implements java.io.Serializable {

    /**
     * Null until ManagerDao inserts the row and stores the assigned rowid here.
     */
    private Long id;
    private String manager_chs_name;
    private String manager_eng_name;

    public Manager() {
    }

    /**
     * Argument order matches the column order in which ManagerDao.readEntity reads.
     */
    public Manager(Long id, String manager_chs_name, String manager_eng_name) {
        this.id = id;
        this.manager_chs_name = manager_chs_name;
        this.manager_eng_name = manager_eng_name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getManager_chs_name() {
        return manager_chs_name;
    }

    public void setManager_chs_name(String manager_chs_name) {
        this.manager_chs_name = manager_chs_name;
    }

    public String getManager_eng_name() {
        return manager_eng_name;
    }

    public void setManager_eng_name(String manager_eng_name) {
        this.manager_eng_name = manager_eng_name;
    }
}
