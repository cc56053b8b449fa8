/*
 * Models the reply to a home group join request. parseBody reads the accept flag, the admin and
 * member accounts, the home group number and id, and the tips text from a JSON object body.
 * isAccept reduces the flag string to a boolean.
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
public class DataPushDatabaseHomegroupMemberJoinResponse extends DataPushDatabaseHomeUser {
	private static final long		serialVersionUID	= -2593967045014095620L;
	
	public String mAccept;
	public String mMemberAccount;	
	public String mParentAccount;	
	public String mHomegroupNumber;
	public String mHomegroupId;
	
	private static final String		TAG					= "DataPushHomegroupMemberJoinResponse";
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();

            mAccept													= root.getString("accept");
            // This reply reads separate adminAccount and memAccount keys, unlike the other home
            // group pushes, which read a single loginAccount key.
            mParentAccount											= root.getString("adminAccount");
            mMemberAccount											= root.getString("memAccount");
            
            mHomegroupNumber										= root.getString("homegroupNumber");
            mHomegroupId											= root.getString("homegroupId");
            
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}

	/**
	 * Uses the same rule as the add response: false for null, empty or "0", true for anything else
	 * such as "1".
	 */
	public boolean isAccept() {
		return mAccept != null && !mAccept.isEmpty() && !mAccept.equals("0") ? true : false;
	}
}
