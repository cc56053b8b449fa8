/*
 * Builds the app/update/check request and parses the reply into a map from app type to version
 * code. getEntity appends appType, clientType and a fixed appMainVersion of 3.0 to the base entity
 * and passes the result through getEncodeEntity. setResponse reads errorCode, then takes either an
 * error message or the result list. mClientType is "2" by default and "4" when the object is built
 * with isPad set to true.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.fragments.card.bean.UpdateCheckBean;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.HttpErrorCodeUtil;
import com.branoro.ai.b2b.utility.MideaApplication;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataHttpCardCheck extends DataHttpOut {

    private static final long serialVersionUID = -7896273014355046237L;

    private static final String APP_TYPE = "appType";
    private static final String VERSION = "appMainVersion";
    private static final String CLIENT_TYPE = "clientType";

    /**
     * Command path that both constructors hand to DataHttpOut.
     */
    private static final String COMMOND = "app/update/check";

    private UpdateCheckBean bean;
    private String mClientType = "2";
    /**
     * Sent in the request. After a successful setResponse it holds the appType of the last list
     * entry, not the one that was sent.
     */
    public String mAppType;


    public String mVersion;
    public int mVersionCode;
    public String json;
    /**
     * Built fresh by each successful reply and left unassigned when errorCode is non-zero.
     */
    public HashMap<String, Integer> checkMap;



    public DataHttpCardCheck() {
        super(COMMOND);
    }

    public DataHttpCardCheck(boolean isPad) {
        super(COMMOND);
        if (isPad) {
            mClientType = "4";
        }
    }

    @Override
    public String getEntity() {
        StringBuilder sb = new StringBuilder();
        String temp = super.getEntity();
        // The version sent is the literal 3.0, not mVersion or mVersionCode.
        sb.append(temp).append("&")
                .append(APP_TYPE).append("=").append(mAppType).append("&")
                .append(CLIENT_TYPE).append("=").append(mClientType).append("&")
                .append(VERSION).append("=").append("3.0");
        temp = sb.toString();
        HelperLog.i("DataHttpCheckUpdate", "签名原串：" + temp);
        // The fully assembled parameter string goes through getEncodeEntity, and its result is
        // what this method returns.
        temp = getEncodeEntity(temp);
        HelperLog.i("DataHttpCheckUpdate", "签名后串：" + temp);
        return temp;
    }

    @Override
    public int setResponse(String response) {

        HelperLog.i("DataHttpCheckUpdate", "setResponse：" + response);
        try {
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

            // errorCode arrives as text and is parsed. Non-numeric text throws, and the catch
            // below then returns -1.
            mErrorCode = Integer.valueOf(jsonObj.getString("errorCode"));

            if (mErrorCode != 0) {
                // A known code maps to a localized string resource; otherwise the reply's msg text
                // is used.
                Integer errorMsgId = HttpErrorCodeUtil.getInstance().getErrorMsg(mErrorCode);
                if (errorMsgId != null) {
                    mErrorMsg = MideaApplication.getApplication().getString(errorMsgId.intValue());
                } else
                    mErrorMsg = jsonObj.getString("msg");
            } else {
                JSONObject jsonResult = jsonObj.getJSONObject("result");
                JSONArray jsonArray = jsonResult.getJSONArray("list");
                json = jsonResult.getString("list");
                checkMap = new HashMap<String, Integer>();
                // Each entry maps its appType to its versionCode, so a repeated appType keeps the
                // later code. For example, entries (a,5) then (a,7) give {a=7}.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                    mAppType = tempJsonObject.getString("appType");
                    mVersionCode = tempJsonObject.getInt("versionCode");
                    checkMap.put(mAppType, mVersionCode);
                }
            }
            HelperLog.i("DataHttpCheckUpdate", "setResponse mVersionList.size()=：" + (checkMap == null ? 0 : checkMap.size()));
            // Returns 0 whenever parsing succeeds, even when errorCode is non-zero, so callers
            // must check mErrorCode. A reply that is not a JSON object, or that lacks result, list
            // or an entry's fields, returns -1.
            return 0;

        } catch (Exception e) {
            HelperLog.i("DataHttpCheckUpdate", "setResponse Exception：" + e.getMessage());
            return -1;
        }

    }

}
