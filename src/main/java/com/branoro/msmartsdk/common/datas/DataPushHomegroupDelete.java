/*
 * Family-deleted push: same parsing and map as the family invitation, under code 6008.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * PUSH - 主人删除了家庭（homegroup/delete）：报文体同邀请加入家庭
 */
public class DataPushHomegroupDelete extends DataPushHomegroupMemberAddSend {

    @Override
    public int getPushCode() {
        return 6008;
    }
}
