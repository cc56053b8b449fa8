/*
 * Updates the signed-in user's avatar, nickname and signature on the server and mirrors each
 * change into that user's Table_User row through UserManager.execSql. There are two paths:
 * doInBackground dispatches on the ID_ constants and uses the DataHttp request classes, while
 * updateUserHead, updateUserNickname and updateUserSign call the SDK server manager directly. On
 * both paths the local row changes only after the server reports success, and the caller's
 * ModelCallback then gets onFinish; failures go to onError. getUserId supplies the row key, and
 * the class is used through a single lazily created instance.
 */
package com.branoro.ai.b2b.models;

import com.branoro.ai.b2b.data.DataHttp;
import com.branoro.ai.b2b.datas.DataHttpModifyUserNickname;
import com.branoro.ai.b2b.datas.DataHttpModifyUserSignature;
import com.branoro.ai.b2b.datas.DataHttpUpdateHeadImage;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.user.MSmartUserManager;

import java.util.Map;

public class ModelUserManager extends ModelBaseManager {
    /**
     * These are the ModelParams.type values that doInBackground dispatches on; any other value
     * gets no callback.
     */
    public static final int ID_UPDATE_USER_HEAD = 2;
    public static final int ID_UPDATE_USER_NICKNAME = 3;
    public static final int ID_UPDATE_USER_SIGN = 4;

    private MSmartUserManager mSmartUserManager;
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static ModelUserManager sInstance;

    private ModelUserManager() {
        mSmartUserManager = MSmartSDK.getInstance().getUserManager();
    }

    public static ModelUserManager getInstance() {
        if (sInstance == null) {
            sInstance = new ModelUserManager();
        }
        return sInstance;
    }

    @Override
    protected void callOnUiThread(ModelParams params) {

    }

    @Override
    protected void doInBackground(final ModelParams params) {
        switch (params.type) {
            case ID_UPDATE_USER_HEAD: {
                // params.data must be non-null because toString is called on it; its string form
                // is what the request receives.
                final DataHttpUpdateHeadImage updateHeadImage = new DataHttpUpdateHeadImage(params.data.toString());
                updateHeadImage.requestMulti(mContext, new DataHttp.HttpResopnseListener() {
                    @Override
                    public void onSuccess() {
                        // onSuccess only means a response arrived; mErrorCode must also be 0
                        // before the local row is changed.
                        if (updateHeadImage.mErrorCode == 0) {
                            // The server-returned image URL is stored and handed back as data, not
                            // the string the caller passed in.
                            UserManager.execSql("UPDATE Table_User SET head_image =? WHERE user_id=?",
                                    updateHeadImage.mImageUrl, getUserId());
                            ModelData data = new ModelData();
                            data.data = updateHeadImage.mImageUrl;
                            params.mCallback.onFinish(data);
                        } else {
                            params.mCallback.onError(updateHeadImage.mErrorCode,updateHeadImage.mErrorMsg);
                        }
                    }

                    @Override
                    public void onError() {
                        // The error code and message are whatever the request object holds when
                        // the failure is reported.
                        params.mCallback.onError(updateHeadImage.mErrorCode,updateHeadImage.mErrorMsg);
                    }
                });
                break;
            }
            case ID_UPDATE_USER_NICKNAME: {
                final DataHttpModifyUserNickname modifyUserNickname = new DataHttpModifyUserNickname();
                // The same nickname text is sent, written to nick_name and returned as data.
                modifyUserNickname.mNickname = params.data.toString();
                modifyUserNickname.request(mContext, new DataHttp.HttpResopnseListener() {
                    @Override
                    public void onSuccess() {
                        if (modifyUserNickname.mErrorCode == 0) {
                            UserManager.execSql("UPDATE Table_User SET nick_name =? WHERE user_id=?",
                                    modifyUserNickname.mNickname, getUserId());
                            ModelData data = new ModelData();
                            data.data = modifyUserNickname.mNickname;
                            params.mCallback.onFinish(data);
                        } else {
                            params.mCallback.onError(modifyUserNickname.mErrorCode,modifyUserNickname.mErrorMsg);
                        }
                    }

                    @Override
                    public void onError() {
                        params.mCallback.onError(modifyUserNickname.mErrorCode,modifyUserNickname.mErrorMsg);
                    }
                });
                break;
            }
            case ID_UPDATE_USER_SIGN: {
                final DataHttpModifyUserSignature modifyUserSignature = new DataHttpModifyUserSignature();
                // The same signature text is sent, written to personal_sig and returned as data.
                modifyUserSignature.mSignature = params.data.toString();
                modifyUserSignature.request(mContext, new DataHttp.HttpResopnseListener() {
                    @Override
                    public void onSuccess() {
                        if (modifyUserSignature.mErrorCode == 0) {
                            UserManager.execSql("UPDATE Table_User SET personal_sig =? WHERE user_id=?",
                                    modifyUserSignature.mSignature, getUserId());
                            ModelData data = new ModelData();
                            data.data = modifyUserSignature.mSignature;
                            params.mCallback.onFinish(data);
                        } else {
                            params.mCallback.onError(modifyUserSignature.mErrorCode,modifyUserSignature.mErrorMsg);
                        }
                    }

                    @Override
                    public void onError() {
                        params.mCallback.onError(modifyUserSignature.mErrorCode,modifyUserSignature.mErrorMsg);
                    }
                });
                break;
            }
        }
    }

    @Override
    public void execute(ModelParams modelParams) {
        super.execute(modelParams);
    }


    @Override
    protected void call(ModelParams modelParams) {
        super.call(modelParams);
    }

    /**
     * The avatar at imagePath is uploaded through the SDK, and the map's "profilePicUrl" value is
     * written to head_image. The callback gets ModelData(0) without the URL, unlike the
     * ID_UPDATE_USER_HEAD path, which returns it.
     */
    public void updateUserHead(String imagePath, final ModelCallback callBack) {
        MSmartSDK.getInstance().getServerManager().uploadUserAvatar(imagePath, new MSmartMapListener() {
            @Override
            public void onComplete(Map<String, Object> map) {
                UserManager.execSql("UPDATE Table_User SET head_image =? WHERE user_id=?",
                        map.get("profilePicUrl"), getUserId());
                callBack.onFinish(new ModelData(0));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callBack.onError(errorCode, errorMsg);
            }
        });
    }

    public void updateUserNickname(final String nickname, final ModelCallback callBack) {
        // The nickname goes in the first argument and every other optional field is null; the
        // second argument is true in both modifyUserInfo calls.
        MSmartSDK.getInstance().getServerManager().modifyUserInfo(nickname, true, null, null, null, null, new MSmartListener() {
            @Override
            public void onComplete() {
                UserManager.execSql("UPDATE Table_User SET nick_name =? WHERE user_id=?",
                        nickname, getUserId());
                callBack.onFinish(new ModelData(0));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callBack.onError(errorCode, errorMsg);
            }
        });
    }

    public void updateUserSign(final String sign, final ModelCallback callBack) {
        // Here the signature goes in the sixth argument and the nickname slot is null.
        MSmartSDK.getInstance().getServerManager().modifyUserInfo(null, true, null, null, null, sign, new MSmartListener() {
            @Override
            public void onComplete() {
                UserManager.execSql("UPDATE Table_User SET personal_sig =? WHERE user_id=?",
                        sign, getUserId());
                callBack.onFinish(new ModelData(0));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callBack.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * This id selects the Table_User row that each update writes to.
     */
    public String getUserId() {
        return mSmartUserManager.getUserId();
    }
}
