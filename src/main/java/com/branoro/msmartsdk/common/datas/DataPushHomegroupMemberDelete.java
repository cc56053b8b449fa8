/*
 * Member-removed push: parsed and reported as a family invitation, under code 6009.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * PUSH - 主人把成员移出了家庭（homegroup/member/delete）：报文体同邀请加入家庭
 */
public class DataPushHomegroupMemberDelete extends DataPushHomegroupMemberAddSend {

    @Override
    public int getPushCode() {
        return 6009;
    }
}
