/*
 * Models an outgoing home group add request push. parseBody maps loginAccount to mParentAccount
 * and reads the home group number and id plus the tips text from a JSON object body. It logs any
 * JSONException and returns this object.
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
public class DataPushDatabaseHomegroupMemberAddSend extends DataPushDatabaseHomeUser {
	private static final long		serialVersionUID	= -9086958458040056945L;
	
	public String mParentAccount;	
	public String mHomegroupNumber;
	public String mHomegroupId;
	
	private static final String		TAG					= "DataPushHomegroupMemberAddSend";
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();

            // The add response stores this same key as the member account, but here it names the
            // parent account.
            mParentAccount											= root.getString("loginAccount");
            
            mHomegroupNumber										= root.getString("homegroupNumber");
            mHomegroupId											= root.getString("homegroupId");
            
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
