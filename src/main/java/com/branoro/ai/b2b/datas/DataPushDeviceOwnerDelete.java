/*
 * Holds a push about an owner deleting a device. parseBody reads the login account, appliance id,
 * sending user id and tips text from a JSON object body, logs any JSONException and returns this
 * object.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.utility.HelperLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * json push body
 *
 */
public class DataPushDeviceOwnerDelete extends DataPushDatabaseHomeUser {
	private static final String		TAG					= "DataPushDeviceOwnerDelete";
	
	public String mAccount;
	public String mDeviceId;
	public String sendUserId;
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();
        	
            // Uses the same keys and order as the cancel-share push. A missing key leaves it and
            // every later field unset.
            mAccount												= root.getString("loginAccount");
            mDeviceId												= root.getString("applianceId");
            sendUserId												= root.getString("userId");
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
