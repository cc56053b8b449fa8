/*
 * Implements family management through cloud commands. Most operations validate their home id,
 * build a homegroup request with FamilyRequest, post it through AsyncClient and answer the
 * listener from the response. postForHome and voidHandler share the validation, parameter and
 * success/failure path for calls that return no payload, and can drop the local family row once
 * the cloud confirms. getFamilyList instead runs blocking SyncClient calls on an AsyncTask,
 * reconciles the local family table with the cloud list and each family's members, then answers
 * from that table. The login user id and the current family id both live in shared preferences and
 * are read or written there on each call.
 */
package com.branoro.msmartsdk.middleware.family;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.content.manager.IFamilyDB;
import com.branoro.msmartsdk.common.content.manager.IUserDB;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.FamilyRequest;
import com.branoro.msmartsdk.common.net.http.MSmartParameters;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.models.AddHomeResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceHomeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.HomeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.HomeMemberGetResult;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.family.MSmartFamilyManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭管理接口实现：家庭的增删改查、成员、邀请与加入、家庭下的设备（云端 homegroup/*）。
 * 家庭列表取回后连同当前用户在各家庭的角色存入本地家庭表，本地列表即从此表读出。
 */
public class MSmartFamilyManagerImpl implements MSmartFamilyManager {
    private static final String TAG = "MSmartFamilyManagerImpl";
    /** 家庭创建者的角色 */
    private static final int ROLE_CREATOR = 1001;

    /**
     * Application context from the SDK, used for shared-preference reads and writes; the
     * constructor refuses to build the manager without it.
     */
    private Context mContext;
    private FamilyRequest mFamilyRequest;
    private DeviceRequest mDeviceRequest;

    public MSmartFamilyManagerImpl() {
        mContext = MSmartSDK.getInstance().getAppContext();
        // Failing here rather than later means every instance holds a non-null context.
        if (mContext == null) {
            throw new NullPointerException("MSmartSDK is not initialized!");
        }
        // Both request builders are created once and reused for every call on this instance.
        mFamilyRequest = new FamilyRequest();
        mDeviceRequest = new DeviceRequest();
    }

    @Override
    public void createFamily(String name, String description, String address, String coordinate,
                             final MSmartMapListener listener) {
        // Only the name is required; description, address and coordinate are sent as given,
        // without checks.
        if (TextUtils.isEmpty(name)) {
            // A missing name fails with code 1002 and no request is sent.
            Util.callOnFailure(listener, 1002);
            return;
        }
        // The local copy is built before the request so the success handler only has to add the id
        // and number the cloud assigns, then store it.
        final DataFamily dataFamily = new DataFamily();
        dataFamily.setFamilyName(name);
        dataFamily.setDescription(description);
        dataFamily.setAddress(address);
        dataFamily.setCoordinate(coordinate);
        AsyncClient.post(Urls.command_add_homegroup, mFamilyRequest.addFamily(name, description, address, coordinate),
                new BaseJsonHttpResponseHandler<AddHomeResult>(new TypeToken<BaseResult<AddHomeResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<AddHomeResult> response) {
                        // The family id and number come from the cloud result; all other fields
                        // are the caller's inputs.
                        dataFamily.setFamilyId(response.getResult().getHomeId());
                        dataFamily.setFamilyNumber(response.getResult().getNumber());
                        // Stored for the logged-in user with the creator role and the default flag
                        // false, so getFamilyListFromLocal shows the new family without a refresh.
                        getFamilyDB().insertFamily(getLoginUserId(), ROLE_CREATOR, dataFamily.getFamilyEntity(), false);
                        // The reply map gets isParent true because the role passed is
                        // ROLE_CREATOR.
                        listener.onComplete(convertFamilyToMap(dataFamily, ROLE_CREATOR));
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "create family failed : " + error.toString());
                        Util.callOnFailure(listener, error);
                    }
                });
    }

    @Override
    public void deleteFamily(final String homeId, MSmartListener listener) {
        // dropLocal is true, so the local row for this family is deleted only after the cloud
        // reports success.
        postForHome(Urls.command_delete_homegroup, homeId, null, true, listener);
    }

    @Override
    public void quitFamily(String homeId, MSmartListener listener) {
        // Quitting also drops the local row on success, the same as deleting.
        postForHome(Urls.command_homegroup_member_quit, homeId, null, true, listener);
    }

    @Override
    public void modifyFamilyInfo(final String homeId, final String name, final String description,
                                 final MSmartMapListener listener) {
        if (!isHomeIdValid(homeId)) {
            Util.callOnFailure(listener, 1002);
            return;
        }
        // homeParams supplies the base parameters and homegroupId; name and description are added
        // unchecked.
        MSmartParameters params = homeParams(Urls.command_modify_homegroup, homeId);
        params.put("name", name);
        params.put("des", description);
        // The raw BaseResult type is used because no result payload is read on success.
        AsyncClient.post(Urls.command_modify_homegroup, mFamilyRequest.getRequestParams(params),
                new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                        // The reply is built from the inputs, not from the response, and the local
                        // family table is left as it is here; getFamilyList refreshes it.
                        Map<String, Object> map = new HashMap<String, Object>();
                        // Long.valueOf cannot throw here because isHomeIdValid already parsed the
                        // same string.
                        map.put("familyId", Long.valueOf(homeId));
                        map.put("familyName", name);
                        map.put("familyDescription", description);
                        listener.onComplete(map);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "modify family failed : " + error.toString());
                        Util.callOnFailure(listener, error);
                    }
                });
    }

    /**
     * 从云端取家庭列表及各家庭的成员，重建本地家庭表，再从本地表返回
     */
    @Override
    public void getFamilyList(final MSmartListListener listener) {
        // The work runs on an AsyncTask because SyncClient blocks; onPostExecute then calls the
        // listener on the main thread.
        new AsyncTask<Void, Void, MSmartError>() {
            // Written by every handler below; each failure overwrites it, so the value returned is
            // the last error recorded.
            private MSmartError mError;

            @Override
            protected MSmartError doInBackground(Void... voids) {
                final List<DataFamily> families = new ArrayList<DataFamily>();
                // Blocking call: the handler has already run when the next line checks mError.
                SyncClient.post(Urls.command_get_homegroup_list, mFamilyRequest.getFamilyList(),
                        new BaseJsonHttpResponseHandler<HomeListGetResult>(new TypeToken<BaseResult<HomeListGetResult>>() {
                        }.getType()) {
                            @Override
                            public void onSuccess(String rawJsonResponse, BaseResult<HomeListGetResult> response) {
                                families.addAll(response.getResult().getDataFamilyList());
                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                mError = error;
                            }
                        });
                // A failed list fetch returns before the local table is touched, so local data
                // stays as it was.
                if (mError != null) {
                    return mError;
                }
                // The stored user id, or -1 when none is saved.
                Long userId = getLoginUserId();
                // First pass removes local families of this user that the cloud no longer lists;
                // for example local ids {1, 2} and cloud ids {2, 3} delete family 1.
                for (DataFamily local : getFamilyDB().queryAllFamilies(userId)) {
                    if (!containsFamily(families, local.getFamilyId())) {
                        getFamilyDB().deleteFamily(local.getFamilyId());
                    }
                }
                // Second pass fetches members for each cloud family; a failed member fetch records
                // the error but the loop goes on to the next family.
                for (final DataFamily family : families) {
                    SyncClient.post(Urls.command_get_homegroup_member,
                            mFamilyRequest.getFamilyMemberList(String.valueOf(family.getFamilyId())),
                            new BaseJsonHttpResponseHandler<HomeMemberGetResult>(new TypeToken<BaseResult<HomeMemberGetResult>>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<HomeMemberGetResult> response) {
                                    // The family's local rows are deleted and then re-inserted
                                    // once per member with that member's user id and role, so a
                                    // family whose member call fails keeps its old rows.
                                    getFamilyDB().deleteFamily(family.getFamilyId());
                                    for (HomeMemberGetResult.Container member : response.getResult().getList()) {
                                        // Each member's user record also goes into the user table.
                                        getUserDB().insertUser(member.getUser());
                                        getFamilyDB().insertFamily(member.getUserId(), member.getRoleId(),
                                                family.getFamilyEntity(), family.isDefaultFamily());
                                    }
                                }

                                @Override
                                public void onFailure(MSmartError error) {
                                    mError = error;
                                }
                            }, mError);
                    // A family flagged default becomes the current family in preferences; if
                    // several are flagged, the last one in list order wins.
                    if (family.isDefaultFamily()) {
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_CURRENT_FAMILY_ID, family.getFamilyId());
                    }
                }
                // Null only when the list call and every member call succeeded.
                return mError;
            }

            @Override
            protected void onPostExecute(MSmartError error) {
                if (error != null) {
                    LogUtils.e(TAG, "get family list failed : " + error.toString());
                    Util.callOnFailure(listener, error);
                } else {
                    // Answers from the rebuilt local table rather than the raw cloud list, so each
                    // entry carries the logged-in user's role.
                    listener.onComplete(queryLocalFamilies());
                }
            }
        }.execute();
    }

    @Override
    public void getFamilyListFromLocal(MSmartListListener listener) {
        // Reads the local table on the calling thread with no network call, so the listener runs
        // before this method returns.
        listener.onComplete(queryLocalFamilies());
    }

    /**
     * 只在本地切换当前家庭
     */
    @Override
    public void switchCurrentFamily(String homeId, MSmartMapListener listener) {
        // The id must parse as a long; it is not checked against the local family table.
        if (!isHomeIdValid(homeId)) {
            Util.callOnFailure(listener, 1002);
            return;
        }
        // Stored as a Long under the same key getFamilyList writes for the default family.
        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_CURRENT_FAMILY_ID, Long.valueOf(homeId));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("familyId", Long.valueOf(homeId));
        listener.onComplete(map);
    }

    @Override
    public void setDefaultFamily(final String homeId, final MSmartMapListener listener) {
        if (!isHomeIdValid(homeId)) {
            Util.callOnFailure(listener, 1002);
            return;
        }
        // Only the cloud default is changed; neither the local default flags nor the current
        // family in preferences are updated here.
        AsyncClient.post(Urls.command_set_default_homegroup, mFamilyRequest.setDefaultFamily(homeId),
                new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("familyId", Long.valueOf(homeId));
                        listener.onComplete(map);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "set default family failed : " + error.toString());
                        Util.callOnFailure(listener, error);
                    }
                });
    }

    @Override
    public void getFamilyMemberList(String homeId, final MSmartListListener listener) {
        if (!isHomeIdValid(homeId)) {
            Util.callOnFailure(listener, new MSmartError(1002));
            return;
        }
        AsyncClient.post(Urls.command_get_homegroup_member, mFamilyRequest.getFamilyMemberList(homeId),
                new BaseJsonHttpResponseHandler<HomeMemberGetResult>(new TypeToken<BaseResult<HomeMemberGetResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<HomeMemberGetResult> response) {
                        // Builds one map per member; isParent comes from the member record itself,
                        // not from ROLE_CREATOR.
                        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                        for (HomeMemberGetResult.Container member : response.getResult().getList()) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("userId", member.getUserId());
                            map.put("userNickName", member.getNickname());
                            map.put("userEmail", member.getEmail());
                            map.put("userPhone", member.getMobile());
                            map.put("isParent", member.isParent());
                            result.add(map);
                        }
                        listener.onComplete(result);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "get family members failed : " + error.toString());
                        Util.callOnFailure(listener, error);
                    }
                });
    }

    @Override
    public void inviteFamilyMember(String familyId, String account, MSmartListener listener) {
        // Sends homegroupId plus loginAccount; the local table is not changed.
        postForHome(Urls.command_homegroup_member_add_send, familyId, new String[]{"loginAccount", account}, false, listener);
    }

    @Override
    public void inviteFamilyMemberResponse(String homegroupId, boolean isAccept, MSmartListener listener) {
        // The accept flag is sent as the string "1" or "0".
        postForHome(Urls.command_homegroup_member_add_response, homegroupId,
                new String[]{"accept", isAccept ? "1" : "0"}, false, listener);
    }

    /**
     * 凭家庭号（邀请码）申请加入家庭，由家庭创建者应答
     */
    @Override
    public void joinFamily(String invitationCode, final MSmartListener listener) {
        if (TextUtils.isEmpty(invitationCode)) {
            Util.callOnFailure(listener, new MSmartError(1002));
            return;
        }
        // Joining is addressed by the family number, not by a home id, so the base parameters are
        // built directly instead of through homeParams and no id is validated.
        MSmartParameters params = mFamilyRequest.getBaseParamsIn(mFamilyRequest.generateCommand(Urls.command_homegroup_member_join_send));
        params.put("homegroupNumber", invitationCode);
        // A null drop id means nothing local is removed on success.
        AsyncClient.post(Urls.command_homegroup_member_join_send, mFamilyRequest.getRequestParams(params),
                voidHandler(Urls.command_homegroup_member_join_send, null, listener));
    }

    @Override
    public void joinFamilyResponse(boolean isAccept, String homegroupId, String memberAccount, MSmartListener listener) {
        // Two key/value pairs follow the home id: the member's account, then the accept flag as
        // "1" or "0".
        postForHome(Urls.command_homegroup_member_join_response, homegroupId,
                new String[]{"loginAccount", memberAccount, "accept", isAccept ? "1" : "0"}, false, listener);
    }

    @Override
    public void deleteFamilyMember(String userId, String homeId, MSmartListener listener) {
        // Removes a member in the cloud only; the local family rows are left for getFamilyList to
        // rebuild.
        postForHome(Urls.command_homegroup_member_delete, homeId, new String[]{"userId", userId}, false, listener);
    }

    /**
     * 家庭下的设备（云端 appliance/home/list/get 中该家庭的一项）
     */
    @Override
    public void getDeviceListByFamilyId(final String familyId, final MSmartListListener listener) {
        if (!isHomeIdValid(familyId)) {
            Util.callOnFailure(listener, new MSmartError(1002));
            return;
        }
        // Fetches appliances for all of the user's families in one call and filters on the client
        // side.
        AsyncClient.post(Urls.command_appliance_home_list_get, mDeviceRequest.getAllApplianceList(),
                new BaseJsonHttpResponseHandler<ApplianceHomeListGetResult>(new TypeToken<BaseResult<ApplianceHomeListGetResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<ApplianceHomeListGetResult> response) {
                        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                        for (ApplianceHomeListGetResult.HomeContainer home : response.getResult().getList()) {
                            // Compares Long objects with equals, so for familyId "12" only the
                            // home whose id is 12 is kept.
                            if (!home.getHomeId().equals(Long.valueOf(familyId))) {
                                continue;
                            }
                            for (DataDevice device : home.getDeviceList()) {
                                // The family id is set on each device before conversion, so the
                                // map built from it carries that id.
                                device.setFamilyId(home.getHomeId());
                                result.add(Util.convertDataFamilyDeviceToMap(device, true));
                            }
                        }
                        // An empty list is returned when no home matches the id.
                        listener.onComplete(result);
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "get family devices failed : " + error.toString());
                        Util.callOnFailure(listener, error);
                    }
                });
    }

    /**
     * 以家庭id（及另外的键值对）请求；dropLocal 为真时成功后删除本地该家庭
     */
    private void postForHome(final String url, final String homeId, String[] extra, final boolean dropLocal,
                             final MSmartListener listener) {
        // Every home-scoped command is checked here first; an invalid id fails with code 1002 and
        // nothing is sent.
        if (!isHomeIdValid(homeId)) {
            Util.callOnFailure(listener, new MSmartError(1002));
            return;
        }
        MSmartParameters params = homeParams(url, homeId);
        // extra is read as key/value pairs: {"loginAccount", a, "accept", "1"} adds two
        // parameters, a trailing odd element is skipped by the i + 1 < length test, and null adds
        // none.
        for (int i = 0; extra != null && i + 1 < extra.length; i += 2) {
            params.put(extra[i], extra[i + 1]);
        }
        // The home id is passed as the drop id only when dropLocal is true, so local deletion
        // happens only after the cloud confirms.
        AsyncClient.post(url, mFamilyRequest.getRequestParams(params), voidHandler(url, dropLocal ? homeId : null, listener));
    }

    private BaseJsonHttpResponseHandler<Void> voidHandler(final String url, final String dropHomeId,
                                                          final MSmartListener listener) {
        return new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                // The drop id only ever comes from postForHome, where it was already validated, so
                // Long.valueOf does not fail.
                if (dropHomeId != null) {
                    getFamilyDB().deleteFamily(Long.valueOf(dropHomeId));
                }
                // No payload is passed on; success carries no data.
                listener.onComplete();
            }

            @Override
            public void onFailure(MSmartError error) {
                // The url is logged so the failing command can be told apart among the shared
                // handlers.
                LogUtils.e(TAG, url + " failed : " + error.toString());
                Util.callOnFailure(listener, error);
            }
        };
    }

    private MSmartParameters homeParams(String url, String homeId) {
        // The base parameters carry the command derived from the url, and every home-scoped
        // request adds homegroupId to them.
        MSmartParameters params = mFamilyRequest.getBaseParamsIn(mFamilyRequest.generateCommand(url));
        params.put("homegroupId", homeId);
        return params;
    }

    private List<Map<String, Object>> queryLocalFamilies() {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (DataFamily family : getFamilyDB().queryAllFamilies(getLoginUserId())) {
            // The role comes from each stored row, so isParent reflects the logged-in user's role
            // in that family.
            result.add(convertFamilyToMap(family, family.getFamilyEntity().getRole_id()));
        }
        return result;
    }

    private static Map<String, Object> convertFamilyToMap(DataFamily family, int roleId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("familyId", family.getFamilyId());
        map.put("familyName", family.getFamilyName());
        map.put("familyDescription", family.getDescription());
        map.put("familyAddress", family.getAddress());
        map.put("familyCoordinate", family.getCoordinate());
        map.put("familyNumber", family.getFamilyEntity().getFamily_number());
        map.put("isDefault", family.isDefaultFamily());
        // isParent is true only for role 1001; any other role id gives false.
        map.put("isParent", roleId == ROLE_CREATOR);
        return map;
    }

    /**
     * Linear scan by id; a null id is reported as not contained.
     */
    private static boolean containsFamily(List<DataFamily> families, Long familyId) {
        for (DataFamily family : families) {
            if (familyId != null && familyId.equals(family.getFamilyId())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHomeIdValid(String homeId) {
        if (TextUtils.isEmpty(homeId)) {
            return false;
        }
        try {
            // Parsed only as a check: "12" passes, while "12a" or a number beyond the long range
            // fails and is logged.
            Long.valueOf(homeId);
            return true;
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "invalid home id : " + homeId + ", " + Code.getCodeMessage(1002));
            return false;
        }
    }

    private Long getLoginUserId() {
        // Returns -1 when no user id is stored; the cast expects the stored value to be a Long.
        return (Long) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_USER_ID, -1L);
    }

    private IFamilyDB getFamilyDB() {
        // Both table accessors are fetched from the DBManager singleton on every call rather than
        // cached.
        return DBManager.getInstance().getFamilyDB();
    }

    private IUserDB getUserDB() {
        return DBManager.getInstance().getUserDB();
    }
}
