package com.branoro.ai.b2b.datas;

/**
 * A family in the created/entered family lists, sorted by id.
 */
public class FamilyInfo {

    private String mFamilyId;

    public String getmFamilyId() {
        return mFamilyId;
    }
}
