/*
 * Holds one row of the sence table: a generated id, a name, a creation time and an owning user id,
 * all of which may be null.
 */
package com.branoro.msmart.iot.sence.dao;

/**
 * Entity mapped to table "sence" (情景：名称、创建时间、所属用户).
 */
public class SenceEntity {

    /**
     * Null until the row is inserted; SenceDao then copies the generated row id here.
     */
    private Long id;
    private String senceName;
    private java.util.Date createTime;
    /**
     * Boxed so that a row can have no user.
     */
    private Long userId;

    public SenceEntity() {
    }

    public SenceEntity(Long id, String senceName, java.util.Date createTime, Long userId) {
        this.id = id;
        this.senceName = senceName;
        this.createTime = createTime;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSenceName() {
        return senceName;
    }

    public void setSenceName(String senceName) {
        this.senceName = senceName;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
