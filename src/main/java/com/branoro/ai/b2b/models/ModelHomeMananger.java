/*
 * Wraps the MSmart SDK's family manager for the app's home (family) features. Most public methods
 * log, check required ids with notNull, call onStart on the ModelCallback, issue one SDK call, and
 * turn the SDK listener's reply into onFinish or onError on that same callback. The two home-list
 * loaders also turn the SDK's list of maps into HomeInfo objects and write the result into shared
 * app state: MainApplication, HomesManager, AppDataSize and SharedPreferences. Anything that reads
 * the default or selected home depends on one of them having run. Searching a user by account is
 * the only path here that goes through execute and the doInBackground switch, and it uses an HTTP
 * request instead of the SDK.
 */
package com.branoro.ai.b2b.models;

import android.text.TextUtils;

import com.branoro.ai.b2b.data.DataHttp;
import com.branoro.ai.b2b.datas.DataHttpSearchUser;
import com.branoro.ai.b2b.datas.DeviceInfo;
import com.branoro.ai.b2b.datas.HomeInfo;
import com.branoro.ai.b2b.datas.UserInfo;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.datas.manager.HomesManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.family.MSmartFamilyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 这个类管理home相关数据。
 * 当前选择Home：{@link MainApplication#getSelectedHomeId()}
 *
 */
public class ModelHomeMananger extends ModelBaseManager {

    /**
     * Single shared instance. It is created by getInstance on first use and returned on every
     * later call.
     */
    private static ModelHomeMananger sInstance;

    private ModelHomeMananger(){
    }

    /**
     * Creates the manager on the first call and returns that same object afterwards, so the SDK
     * family manager field below is fetched only once.
     */
    public static ModelHomeMananger getInstance(){
        if(null == sInstance){
            sInstance = new ModelHomeMananger();
        }

        return sInstance;
    }

    private static final String TAG = "ModelHomeMananger";

    /**
     * Taken from the SDK singleton when this manager is constructed. Every SDK-backed method below
     * uses it.
     */
    private MSmartFamilyManager mSmartFamilyManager = MSmartSDK.getInstance().getFamilyManager();

    /**
     * Type code that links the ModelParams built by searchUserByAccount to the matching case in
     * doInBackground. Any other type reaches the default branch and does nothing.
     */
    private static final int SEARCH_USER_BY_ACCOUNT = 5;

    @Override
    protected void callOnUiThread(ModelParams modelParams) {
        int type = modelParams.type;
    }

    @Override
    protected void doInBackground(final ModelParams modelParams) {
        // Dispatches on the type code chosen by whoever built modelParams; within this class only
        // searchUserByAccount builds one.
        switch(modelParams.type){
            case SEARCH_USER_BY_ACCOUNT:
                // data holds the account string that searchUserByAccount stored there.
                String userAccount = (String)modelParams.data;
                final DataHttpSearchUser httpSearchUser = new DataHttpSearchUser();
                httpSearchUser.mLoginAccount = userAccount;
                // The outcome comes back through this listener. The response fields are read off
                // httpSearchUser itself, which is why it is declared final and captured here.
                httpSearchUser.request(MainApplication.getApplicationInstance(), new DataHttp.HttpResopnseListener() {
                    @Override
                    public void onSuccess() {
                        // An error code of 0 means the search found a user. Any other code is sent
                        // to onError with the server's code and message, even though the HTTP call
                        // itself completed.
                        if(httpSearchUser.mErrorCode == 0){
                            UserInfo userInfo = new UserInfo();

                            userInfo.id = httpSearchUser.mUserId;
                            userInfo.nickname = httpSearchUser.mNickName;
                            userInfo.phone = httpSearchUser.mMobile;
                            userInfo.email = httpSearchUser.mEmail;
                            userInfo.signature = httpSearchUser.mSignature;
                            userInfo.headUrl = httpSearchUser.mHeadUrl;
                            if(null != modelParams.mCallback) {
                                modelParams.mCallback.onFinish(new ModelData(userInfo, 0));
                            }
                        }
                        else{
                            if(null != modelParams.mCallback){
                                modelParams.mCallback.onError(httpSearchUser.mErrorCode, httpSearchUser.mErrorMsg);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        if(null != modelParams.mCallback){
                            // A transport failure reports whatever mErrorCode and mErrorMsg the
                            // request object holds at that moment.
                            modelParams.mCallback.onError(httpSearchUser.mErrorCode, httpSearchUser.mErrorMsg);
                        }
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * 邀请用户加入家庭
     * @param familyId 加入到哪个家庭
     * @param account 加入者账号
     * @param callback 回调返回接口
     */
    public void inviteMemeberJoinFamily(String familyId, String account, final ModelCallback callback){
        HelperLog.i(TAG, "inviteFamilyMember execute."
                +"familyId:" + familyId
                +" account:" + account);
        // Only familyId goes through notNull; account is forwarded to the SDK as given.
        notNull(familyId, "inviteMemeberJoinFamily familyId");

        if(null != callback) {
            // onStart fires before the SDK request is sent, so a caller can show progress first.
            // onFinish or onError then follows from the listener.
            callback.onStart();
        }

        mSmartFamilyManager.inviteFamilyMember(familyId,
                account, new MSmartListener() {
                    @Override
                    public void onComplete() {
                        HelperLog.i(TAG, "inviteFamilyMember call success.");
                        if(null != callback) {
                            // Success carries no data, so callers must accept a null ModelData
                            // here, as they must in createHome, deleteMember and modifyHomeInfo.
                            callback.onFinish(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.e(TAG, "inviteFamilyMember CALL ERROR. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                        if(null != callback){
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * 添加新家庭
     */
    public void createHome(HomeInfo info, final ModelCallback callback){
        HelperLog.i(TAG, "createHome execute . familyName:"
                +info.familyName
                +" familyDesc:"
                +info.description);
        notNull(info, "createHome, familyinfo");

        if(null != callback){
            callback.onStart();
        }

        // The name, description, address and coordinate go to the SDK as given. The result map is
        // only logged, and the callback gets null, not the new family's details.
        mSmartFamilyManager.createFamily(info.familyName,
                info.description,
                info.address,
                info.coordinate, new MSmartMapListener() {
                    @Override
                    public void onComplete(Map<String, Object> result) {
                        HelperLog.i(TAG, "createHome success . " + result.toString());
                        // New family created.
                        if(null != callback) {
                            callback.onFinish(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.e(TAG, "createHome CALL ERROR. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                        if(null != callback){
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * 删除home
     * @param homeid 删除哪个home
     * @param callback 返回函数。
     */
    public void deleteHome(String homeid, final ModelCallback callback){
        HelperLog.i(TAG, "deleteHome execute."
                + "homeid:"
                + homeid);
        notNull(homeid, "deleteHome homeid");

        if(null != callback){
            callback.onStart();
        }

        mSmartFamilyManager.deleteFamily(homeid,
                new MSmartListener() {
                    @Override
                    public void onComplete() {
                        // Family deleted.
                        HelperLog.i(TAG, "deleteHome call success.");
                        // 返回值和其他不同，
                        if(null != callback) {
                            callback.onFinish(new ModelData(0));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.e(TAG, "deleteHome CALL ERROR. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                        if(null != callback){
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Same flow as deleteHome, but it calls the SDK's quitFamily. Success likewise reports
     * ModelData(0) rather than null.
     */
    public void quitHome(String homeid, final ModelCallback callback){
        HelperLog.i(TAG, "quitHome execute."
                + "homeid:"
                + homeid);
        notNull(homeid, "quitHome homeid");

        if(null != callback){
            callback.onStart();
        }

        mSmartFamilyManager.quitFamily(homeid, new MSmartListener() {
            @Override
            public void onComplete() {
                HelperLog.i(TAG, "quitHome call success.");
                if(null != callback) {
                    callback.onFinish(new ModelData(0));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG, "quitHome CALL ERROR. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                if(null != callback){
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 获取用户家庭列表
     * @param callback 返回函数
     */
    public void getHomesList(final ModelCallback callback){
        HelperLog.i(TAG, "getHomesList execute.");

        if(null != callback){
            callback.onStart();
        }

        // On success, the parsed list replaces the app's cached homes. On error, only the callback
        // is told, and the cached state stays as it was.
        mSmartFamilyManager.getFamilyList(new MSmartListListener() {
            @Override
            public void onComplete(List<Map<String, Object>> result) {
                HelperLog.i(TAG, "getHomesList success." + result.toString());
                // homes keeps the SDK's order until the sort below. parents collects the ids of
                // families flagged isParent, and the HashSet keeps each id once however often it
                // is added.
                List<HomeInfo> homes = new ArrayList<HomeInfo>();
                Set<String>parents = new HashSet<String>();
                for (Map<String, Object> r : result) {
                    HomeInfo home = new HomeInfo();
                    homes.add(home);

                    // Each known key fills one HomeInfo field. Other keys are ignored, and a key
                    // that is absent leaves its field at the HomeInfo default.
                    for(String key : r.keySet()){
                        if("isParent".equals(key)){
                            home.isParent = (Boolean) r.get(key);
                        }else if("familyName".equals(key)){
                            home.familyName = (String) r.get(key);
                        }else if("familyAddress".equals(key)) {
                            home.address = (String) r.get(key);
                        }else if("familyNumber".equals(key)) {
                            home.familyNumber = (String) r.get(key);
                        }else if("familyCoordinate".equals(key)) {
                            home.coordinate = (String) r.get(key);
                        }else if("familyDescription".equals(key)){
                            home.description = (String) r.get(key);
                        }else if("familyId".equals(key)){
                            // String.valueOf turns a numeric id into its decimal text, so 1024
                            // becomes "1024". A null value becomes the four-letter text "null".
                            home.id = String.valueOf(r.get(key));
                        }else if("isDefault".equals(key)){
                            // Accepts either a Boolean or a string: Boolean.TRUE and "true" in any
                            // letter case give true. A null value turns into the text "null" and
                            // so gives false.
                            home.isDefault = Boolean.valueOf(String.valueOf(r.get(key)));
                        }

                        // save default home id.
                        if(home.isDefault){
                            // Runs after each key of a home once its default flag is true, storing
                            // that home's id as the default each time. The selected home is set
                            // only when MainApplication holds none, so a selection made earlier
                            // survives a reload.
                            MainApplication.getInstance();
                            MainApplication.setDefaultHomeId(home.id);

                            if(TextUtils.isEmpty(MainApplication.getSelectedHomeId())){
                                MainApplication.setSelectedHomeId(home.id);
                            }
                        }

                        // Parent family ids are gathered here for the preference write under
                        // "parent_family_array" and for MainApplication.setParentFamilys below.
                        if(home.isParent){
                            parents.add(home.id);
                        }
                    }
                }

                // save parent family
                SharedPreferencesUtils.setSetParam(MainApplication.getApplicationInstance(),
                        "parent_family_array", parents);
                // default home first
                Collections.sort(homes, new Comparator<HomeInfo>() {
                    @Override
                    public int compare(HomeInfo homeInfo, HomeInfo t1) {
                        // Returns -1 when only the first argument is the default home, which moves
                        // default homes ahead of the rest.
                        return (homeInfo.isDefault ? 0 : 1) - (t1.isDefault ? 0 : 1);
                    }
                });

                // Publishes the sorted list and its count to HomesManager, MainApplication and
                // AppDataSize before notifying the callback, so code reacting to onFinish already
                // sees the new state.
                HomesManager.getInstance().setHomes(homes);
                MainApplication.setHomesSize(homes.size());
                MainApplication.setParentFamilys(parents);
                AppDataSize.getInstanse().setHomeSize(homes.size());

                //TODO：需要设置默认家庭的设置为第一个选中。
                if(null != callback) {
                    // The list goes out with a 0 and its size. An empty SDK result gives an empty
                    // list and a size of 0, and leaves the default and selected home untouched.
                    callback.onFinish(new ModelData(homes, 0, homes.size()));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG, "getHomesList CALL ERROR. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                if(null != callback){
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 从本地获取用户家庭列表
     * @param callback 返回函数
     */
    public void getHomesListLocal(final ModelCallback callback){
        HelperLog.i(TAG, "getHomesList execute.");

        if(null != callback){
            callback.onStart();
        }

        // Same parsing, sorting and shared-state updates as getHomesList, but the data comes from
        // the SDK's getFamilyListFromLocal. The log lines reuse the getHomesList wording, so the
        // two are told apart only by context.
        mSmartFamilyManager.getFamilyListFromLocal(new MSmartListListener() {
            @Override
            public void onComplete(List<Map<String, Object>> result) {
                HelperLog.i(TAG, "getHomesList success." + result.toString());
                List<HomeInfo> homes = new ArrayList<HomeInfo>();
                Set<String>parents = new HashSet<String>();
                for (Map<String, Object> r : result) {
                    HomeInfo home = new HomeInfo();
                    homes.add(home);

                    for(String key : r.keySet()){
                        if("isParent".equals(key)){
                            home.isParent = (Boolean) r.get(key);
                        }else if("familyName".equals(key)){
                            home.familyName = (String) r.get(key);
                        }else if("familyAddress".equals(key)) {
                            home.address = (String) r.get(key);
                        }else if("familyNumber".equals(key)) {
                            home.familyNumber = (String) r.get(key);
                        }else if("familyCoordinate".equals(key)) {
                            home.coordinate = (String) r.get(key);
                        }else if("familyDescription".equals(key)){
                            home.description = (String) r.get(key);
                        }else if("familyId".equals(key)){
                            home.id = String.valueOf(r.get(key));
                        }else if("isDefault".equals(key)){
                            home.isDefault = Boolean.valueOf(String.valueOf(r.get(key)));
                        }

                        // save default home id.
                        if(home.isDefault){
                            MainApplication.getInstance();
                            MainApplication.setDefaultHomeId(home.id);

                            if(TextUtils.isEmpty(MainApplication.getSelectedHomeId())){
                                MainApplication.setSelectedHomeId(home.id);
                            }
                        }

                        if(home.isParent){
                            parents.add(home.id);
                        }
                    }
                }

                // save parent family
                SharedPreferencesUtils.setSetParam(MainApplication.getApplicationInstance(),
                        "parent_family_array", parents);
                // default home first
                Collections.sort(homes, new Comparator<HomeInfo>() {
                    @Override
                    public int compare(HomeInfo homeInfo, HomeInfo t1) {
                        // Example: two non-default homes give 1 - 1 = 0. Because Collections.sort
                        // is stable, they keep the order the SDK returned them in, and only
                        // default homes move to the front.
                        return (homeInfo.isDefault ? 0 : 1) - (t1.isDefault ? 0 : 1);
                    }
                });

                // Replaces the cached homes with this local list and its count, exactly as
                // getHomesList does with the remote one.
                HomesManager.getInstance().setHomes(homes);
                MainApplication.setHomesSize(homes.size());
                MainApplication.setParentFamilys(parents);
                AppDataSize.getInstanse().setHomeSize(homes.size());

                //TODO：需要设置默认家庭的设置为第一个选中。
                if(null != callback) {
                    callback.onFinish(new ModelData(homes, 0, homes.size()));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG, "getHomesList CALL ERROR. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                if(null != callback){
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 获取某个家庭下的成员列表
     * @param homeId 获取哪个家庭成员列表
     * @param callback 返回函数
     */
    public void getMembersByHomeId(String homeId, final ModelCallback callback){
        HelperLog.i(TAG, "getMembersByHomeId execute.homeId:" + homeId);
        notNull(homeId, "getMembersByHomeId homeId");

        if(null != callback){
            callback.onStart();
        }

        mSmartFamilyManager.getFamilyMemberList(homeId,
                new MSmartListListener() {
                    @Override
                    public void onComplete(List<Map<String, Object>> result) {
                        HelperLog.i(TAG, "getMembersByHomeId success." + result.toString());
                        //TODO:如何将解析封装起来
                        List<UserInfo> users = new ArrayList<UserInfo>();
                        // One UserInfo is made per map and added before it is filled, so the list
                        // order matches the SDK's order.
                        for (Map<String, Object> r : result) {
                            UserInfo user = new UserInfo();
                            users.add(user);

                            // Each field is read by its fixed key rather than by the loop
                            // variable, so every pass assigns the same values. A map with no keys
                            // leaves the UserInfo at its defaults, and an absent userId key turns
                            // id into the text "null".
                            for(String key : r.keySet()){
                                // TODO: 现在的解析太粗暴，封装一下,还有可扩展问题, 不要使用常量，做成变量？
                                user.email = (String)r.get("userEmail");
                                user.nickname = (String)r.get("userNickName");
                                user.phone = (String)r.get("userPhone");
                                user.id = String.valueOf(r.get("userId"));
                                user.isParent = (Boolean)r.get("isParent");
                            }
                        }

                        if(null != callback) {
                            callback.onFinish(new ModelData(users, 0));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.i(TAG, "getMembersByHomeId failed. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                        if(null != callback){
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Removes userId from homeId through the SDK. Both ids pass notNull before onStart, and
     * success reports null data.
     */
    public void deleteMember(final String userId, final String homeId, final ModelCallback callback){
        HelperLog.i(TAG, "deleteMember execute userId:" + userId + " homeId:" + homeId);
        notNull(userId, "deleteMember userId");
        notNull(homeId, "deleteMember homeId");

        if(null != callback){
            callback.onStart();
        }

        mSmartFamilyManager.deleteFamilyMember(userId,
                homeId, new MSmartListener() {
                    @Override
                    public void onComplete() {
                        // 删除了家庭成员
                        HelperLog.i(TAG, "deleteMember success userId:" + userId + " homeId:" + homeId);

                        if(null != callback) {
                            callback.onFinish(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.i(TAG, "deleteMember failed. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                        if(null != callback){
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Unlike the SDK-backed methods, this hands the work to the inherited execute, tagged
     * SEARCH_USER_BY_ACCOUNT with the account as data. The result reaches the caller through the
     * callback carried inside ModelParams.
     */
    public void searchUserByAccount(String account, final ModelCallback callback){
        notNull(account, "searchUserByAccount");

        if(null != callback){
            callback.onStart();
        }

        ModelParams modelParams = new ModelParams(SEARCH_USER_BY_ACCOUNT, callback);
        modelParams.data = account;
        execute(modelParams);
    }

    /**
     * 修改家庭信息
     * @param homeId 需要更新的家庭Id
     * @param homeName 需要更新的家庭名
     * @param homeDes 需要更新的家庭描述
     * @param callback 返回函数
     */
    public void modifyHomeInfo(String homeId,
                               String homeName,
                               String homeDes,
                               final ModelCallback callback){
        HelperLog.i(TAG, "modifyHomeName execute "
                + "homeId=" + homeId
                +" ,homeName = " + homeName
                +" homeDes = " + homeDes);
        // Only homeId is checked; homeName and homeDes are sent as given. No onStart is sent from
        // this method, and success passes null data.
        notNull(homeId, "modifyHomeInfo homeid");

        mSmartFamilyManager.modifyFamilyInfo(homeId,
            homeName, homeDes, new MSmartMapListener() {
                @Override
                public void onComplete(Map<String, Object> map) {
                    HelperLog.i(TAG, "modifyHomeName success ");

                    if(null != callback) {
                            callback.onFinish(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                        HelperLog.i(TAG, "modifyHomeName failed. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                        if(null != callback){
                        callback.onError(errorCode, errorMsg);
                    }
                }
        });
    }

    /**
     * Marks homeId as selected in MainApplication at once, then asks the SDK both to switch the
     * current family and to make it the default. The two requests go out one after the other
     * without waiting for each other. Their results are only logged, so the caller gets no notice
     * if either fails.
     */
    public void swichDefaultHome(final String homeId){
        HelperLog.i(TAG, "swichDefaultHome execute " + homeId);
        MainApplication.setSelectedHomeId(homeId);
        mSmartFamilyManager.switchCurrentFamily(homeId, new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> stringObjectMap) {
                HelperLog.i(TAG, "swichDefaultHome success " + homeId);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.i(TAG, "swichDefaultHome failed. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
            }
        });

        mSmartFamilyManager.setDefaultFamily(homeId, new MSmartMapListener() {
                @Override
                public void onComplete(Map<String, Object> stringObjectMap) {
                    HelperLog.i(TAG, "setDefaultFamily success " + homeId);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    HelperLog.i(TAG, "setDefaultFamily failed. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                }
        });
    }

    /**
     * Like swichDefaultHome, but it only switches the SDK's current family. The default family and
     * MainApplication's default home id stay as they were.
     */
    public void swichHome(final String homeId){
        HelperLog.i(TAG, "swichHome execute " + homeId);

        MainApplication.setSelectedHomeId(homeId);
        mSmartFamilyManager.switchCurrentFamily(homeId, new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> stringObjectMap) {
                HelperLog.i(TAG, "swichHome success " + homeId);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.i(TAG, "swichHome failed. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
            }
        });
    }

    /**
     * Loads one family's devices from the SDK and maps each result to a DeviceInfo. No onStart is
     * sent, and the callback is used without a null check, so a non-null callback is a
     * precondition.
     */
    public void getDeviceList(String familyId, final ModelCallback callback){
        mSmartFamilyManager.getDeviceListByFamilyId(familyId, new MSmartListListener() {
            @Override
            public void onComplete(List<Map<String, Object>> result) {

                ArrayList<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
                // A null or empty result skips the parsing, yet still finishes with an empty list
                // and a count of 0.
                if (result == null  || result.size() <= 0) {

                } else {
                    for (Map<String, Object> key : result) {
                        DeviceInfo device = new DeviceInfo();
                        mDevices.add(device);

                        // Each pass reads the same fixed keys. isOnline, isActivated and isAdded
                        // are unboxed to boolean, deviceSubType must be stored as a Short, and
                        // familyId must be stored as a Long for these casts to succeed.
                        for (String name : key.keySet()) {
                            String deviceID = (String) key.get("deviceID");
                            String deviceSSID = (String) key.get("deviceSSID");
                            String SN = (String) key.get("SN");
                            String deviceName = (String) key.get("deviceName");
                            String deviceType = (String) key.get("deviceType");
                            boolean isOnline = (Boolean)key.get("isOnline");
                            boolean isActivated = (Boolean)key.get("isActivated");
                            boolean isAdded = (Boolean)key.get("isAdded");
                            short deviceSubType = (Short) key.get("deviceSubType");
                            Long familyId = (Long)key.get("familyId");

                            device.deviceId         = deviceID;
                            device.ssid             = deviceSSID;
                            device.SN               = SN;
                            device.deviceName       = deviceName;
                            device.deviceType       = deviceType;
                            device.deviceSubType    = deviceSubType;
                            device.homeid           = familyId;
                            device.isOnline         = isOnline;
                            device.isActived        = isActivated;
                            device.isAdded          = isAdded;
                        }
                    }
                }

                // Reports the devices with a 0 and their count; for example, three maps give a
                // list of three and a count of 3.
                callback.onFinish(new ModelData(mDevices, 0, mDevices.size()));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }
}
