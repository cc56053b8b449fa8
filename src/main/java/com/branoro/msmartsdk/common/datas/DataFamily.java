/*
 * Wraps a Family entity and exposes its fields through getters and setters that read and write the
 * entity directly, so every change shows in getFamilyEntity and in any later write of that entity.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.Family;

import java.io.Serializable;

/**
 * 包装持久化的 Family 实体
 */
public class DataFamily implements Serializable {
    //无效的家庭ID
    public static final Long INVALID_FAMILY_ID = -1L;

    /**
     * The field accessors need this entity to be non-null, and the one-argument constructor stores
     * it without checking.
     */
    private Family mFamily;

    public DataFamily() {
        mFamily = new Family();
    }

    /**
     * Stores the reference, not a copy, so the wrapper and the caller share one entity.
     */
    public DataFamily(Family family) {
        mFamily = family;
    }

    public Family getFamilyEntity() {
        return mFamily;
    }

    public Long getFamilyId() {
        return mFamily.getFamily_id();
    }

    public void setFamilyId(Long familyId) {
        mFamily.setFamily_id(familyId);
    }

    public boolean isDefaultFamily() {
        return mFamily.getIs_default();
    }

    public void setIsDefaultFamily(boolean isDefault) {
        mFamily.setIs_default(isDefault);
    }

    public String getFamilyName() {
        return mFamily.getFamily_name();
    }

    public void setFamilyName(String name) {
        mFamily.setFamily_name(name);
    }

    public String getDescription() {
        return mFamily.getFamily_description();
    }

    public void setDescription(String description) {
        mFamily.setFamily_description(description);
    }

    public String getAddress() {
        return mFamily.getFamily_address();
    }

    public void setAddress(String address) {
        mFamily.setFamily_address(address);
    }

    public String getCoordinate() {
        return mFamily.getFamily_coordinate();
    }

    public void setCoordinate(String coordinate) {
        mFamily.setFamily_coordinate(coordinate);
    }

    /**
     * The family number can be set here but has no getter; read it through getFamilyEntity.
     */
    public void setFamilyNumber(String number) {
        mFamily.setFamily_number(number);
    }
}
