package com.branoro.msmartsdk.openapi.family;

import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

/**
 * Home (family) management interface: homes, members, invitations and the devices of a home.
 * <p>
 * Home maps carry familyId, familyName, familyDescription, familyAddress, familyCoordinate,
 * familyNumber, isDefault and isParent (the user created the home); member maps carry userId,
 * userNickName, userEmail, userPhone and isParent.
 */
public interface MSmartFamilyManager {

    void createFamily(String name, String description, String address, String coordinate, MSmartMapListener listener);

    void deleteFamily(String homeId, MSmartListener listener);

    void quitFamily(String homeId, MSmartListener listener);

    void modifyFamilyInfo(String homeId, String name, String description, MSmartMapListener listener);

    void getFamilyList(MSmartListListener listener);

    void getFamilyListFromLocal(MSmartListListener listener);

    void switchCurrentFamily(String homeId, MSmartMapListener listener);

    void setDefaultFamily(String homeId, MSmartMapListener listener);

    void getFamilyMemberList(String homeId, MSmartListListener listener);

    void inviteFamilyMember(String familyId, String account, MSmartListener listener);

    void inviteFamilyMemberResponse(String homegroupId, boolean isAccept, MSmartListener listener);

    void joinFamily(String invitationCode, MSmartListener listener);

    void joinFamilyResponse(boolean isAccept, String homegroupId, String memberAccount, MSmartListener listener);

    void deleteFamilyMember(String userId, String homeId, MSmartListener listener);

    void getDeviceListByFamilyId(String familyId, MSmartListListener listener);
}
