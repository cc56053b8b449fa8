/*
 * Carries a role assignment push for a home group. parseBody reads the login account as
 * mParentAccount, the home group number, the role id and the tips text from a JSON object body,
 * logs parse errors, and returns this object.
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
public class DataPushDatabaseHomegroupRoleAssignment extends DataPushDatabaseHomeUser {
	private static final long		serialVersionUID	= -2035655535343731202L;
	
	public String mParentAccount;	
	public String mHomegroupNumber;
	public String mRoleId;
	
	private static final String		TAG					= "DataPushHomegroupRoleAssignment";
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();

            mParentAccount											= root.getString("loginAccount");
            
            mHomegroupNumber										= root.getString("homegroupNumber");
            // roleId takes the place of the home group id that the other home group pushes read,
            // and it is kept as the received string.
            mRoleId													= root.getString("roleId");
            
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
