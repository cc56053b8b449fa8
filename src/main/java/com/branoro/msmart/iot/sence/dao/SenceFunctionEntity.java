/*
 * Holds one link row joining a sence id to a function id, with its own generated id.
 */
package com.branoro.msmart.iot.sence.dao;

/**
 * Entity mapped to table "sence_function" (情景与功能的关联).
 */
public class SenceFunctionEntity {

    /**
     * Null until the row is inserted; SenceFunctionDao then copies the generated row id here.
     */
    private Long id;
    /**
     * Both link ids are boxed, so a row can leave either side null.
     */
    private Long senceId;
    private Long functionId;

    public SenceFunctionEntity() {
    }

    public SenceFunctionEntity(Long id, Long senceId, Long functionId) {
        this.id = id;
        this.senceId = senceId;
        this.functionId = functionId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSenceId() {
        return senceId;
    }

    public void setSenceId(Long senceId) {
        this.senceId = senceId;
    }

    public Long getFunctionId() {
        return functionId;
    }

    public void setFunctionId(Long functionId) {
        this.functionId = functionId;
    }
}
