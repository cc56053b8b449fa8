/*
 * Carries a push about a member leaving a home group. parseBody reads the member's login account,
 * the home group number and id, and the tips text from a JSON object body, then returns this
 * object whether or not parsing succeeded.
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
public class DataPushDatabaseHomegroupMemberQuit extends DataPushDatabaseHomeUser {
	private static final long		serialVersionUID	= -7718359455435425408L;
	
	public String mMemberAccount;	
	public String mHomegroupNumber;
	public String mHomegroupId;
	
	private static final String		TAG					= "DataPushHomegroupMemberQuit";
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();

            // The leaving member is identified by loginAccount. A missing key here leaves every
            // field of this object unset.
            mMemberAccount											= root.getString("loginAccount");
            
            mHomegroupNumber										= root.getString("homegroupNumber");
            mHomegroupId											= root.getString("homegroupId");
            
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
