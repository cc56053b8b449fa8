/*
 * Models the reply to a home group add request. parseBody reads the accept flag, login account,
 * home group number and id, and tips text from a JSON object body. isAccept turns the raw flag
 * string into a boolean.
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
public class DataPushDatabaseHomegroupMemberAddResponse extends DataPushDatabaseHomeUser {
	private static final long		serialVersionUID	= 5731773561608018515L;
	
	public String mAccept;
	public String mMemberAccount;	
	public String mHomegroupNumber;
	public String mHomegroupId;
	
	private static final String		TAG					= "DataPushHomegroupMemberAddResponse";
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();

            // Kept as the raw string; isAccept decides what counts as acceptance. A missing accept
            // key stops parsing before any other field.
            mAccept													= root.getString("accept");
            mMemberAccount											= root.getString("loginAccount");
            
            mHomegroupNumber										= root.getString("homegroupNumber");
            mHomegroupId											= root.getString("homegroupId");
            
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}

	/**
	 * True for any non-null, non-empty value other than "0". For example "1" gives true, while
	 * "0", an empty string or null (left by a failed parse) give false.
	 */
	public boolean isAccept() {
		return mAccept != null && !mAccept.isEmpty() && !mAccept.equals("0") ? true : false;
	}
}
