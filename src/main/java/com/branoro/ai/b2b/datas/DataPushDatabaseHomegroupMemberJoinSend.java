/*
 * Models a join request sent to a home group. parseBody reads the requesting member's login
 * account, the user id, the home group number and id, and the tips text from a JSON object body,
 * logging parse errors and returning this object.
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
public class DataPushDatabaseHomegroupMemberJoinSend extends DataPushDatabaseHomeUser {
	private static final long		serialVersionUID	= 2378476828871354281L;
	
	public String mMemberAccount;	
	public String mUserId;
	public String mHomegroupNumber;
	public String mHomegroupId;
	
	private static final String		TAG					= "DataPushHomegroupMemberJoinSend";
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();

            mMemberAccount											= root.getString("loginAccount");
            // userId is the extra key here compared with the other member pushes. If it is
            // missing, parsing stops before the home group fields and tips are read.
            mUserId													= root.getString("userId");
            mHomegroupNumber										= root.getString("homegroupNumber");
            mHomegroupId											= root.getString("homegroupId");
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
