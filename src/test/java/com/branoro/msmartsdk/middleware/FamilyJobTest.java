/*
 * Exercises the family manager across two accounts. The account signed in second creates the home
 * and invites the first by mobile number. The first then logs in, accepts, sees itself as a member
 * and quits. Both home lists are searched by familyId with the find helper. The last check reads
 * the local list after quitting.
 */
package com.branoro.msmartsdk.middleware;

import static com.branoro.msmartsdk.middleware.SdkJob.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.branoro.msmartsdk.middleware.SdkJob.Result;
import com.branoro.msmartsdk.openapi.family.MSmartFamilyManager;

import org.junit.Test;

import java.util.Map;

/**
 * Homes and members through the family manager: a home is created, its creator invites a second
 * account, which accepts, sees the home as a member (not its creator), and quits it.
 */
public class FamilyJobTest extends SdkJob {
    @Test
    public void createInviteAcceptListAndQuit() throws Exception {
        SdkJob.signIn("13800000002");
        // Both accounts are signed in here, and the later one stays current and creates the home.
        SdkJob.signIn("13800000003");
        MSmartFamilyManager family = sdk().getFamilyManager();

        Result created = new Result();
        family.createFamily("新家", "两室", "某路1号", "", created);
        String homeId = String.valueOf(created.ok().map.get("familyId"));
        Result invite = new Result();
        family.inviteFamilyMember(homeId, "13800000002", invite);
        invite.ok();
        Result mine = new Result();
        family.getFamilyList(mine);
        Map<String, Object> home = find(mine.ok(), homeId);
        assertEquals("新家", home.get("familyName"));
        // isParent is true for the account that created the home.
        assertTrue((Boolean) home.get("isParent"));

        new Result();
        Result login = new Result();
        // Logging in as the invited account switches the current user, while the family manager
        // fetched earlier keeps being used.
        sdk().getUserManager().loginWithAccount("13800000002", SdkJob.PASSWORD, login);
        login.ok();
        Result accept = new Result();
        family.inviteFamilyMemberResponse(homeId, true, accept);
        accept.ok();
        Result theirs = new Result();
        family.getFamilyList(theirs);
        assertFalse((Boolean) find(theirs.ok(), homeId).get("isParent"));
        Result members = new Result();
        family.getFamilyMemberList(homeId, members);
        // Two members are expected: the creator and the account that accepted.
        assertEquals(2, members.ok().list.size());
        Result quit = new Result();
        family.quitFamily(homeId, quit);
        quit.ok();
        Result local = new Result();
        family.getFamilyListFromLocal(local);
        // A null result means the home is no longer in the local list after quitting.
        assertEquals(null, find(local.ok(), homeId));
    }

    /**
     * Returns the first entry whose familyId, turned to text with String.valueOf, equals homeId.
     * It returns null when no entry matches or the list is empty.
     */
    private static Map<String, Object> find(Result r, String homeId) {
        for (Map<String, Object> m : r.list) {
            if (homeId.equals(String.valueOf(m.get("familyId")))) {
                return m;
            }
        }
        return null;
    }
}
