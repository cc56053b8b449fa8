/*
 * Reads a push about a home group creator handing over the group. parseBody takes the home group
 * number and tips text from a JSON object body, logs a JSONException instead of throwing it, and
 * returns this object.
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
public class DataPushDatabaseHomegroupCreatorDevolve extends DataPushDatabaseHomeUser {
	private static final long		serialVersionUID	= 2144770965034194317L;
	
	public String mHomegroupNumber;
	
	private static final String		TAG					= "DataPushHomegroupCreatorDevolve";
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();
        	
            // The number is read first, so if it is missing the tips are not read either and mMsg
            // stays unset.
            mHomegroupNumber										= root.getString("homegroupNumber");
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
