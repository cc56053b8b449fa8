/*
 * Fallback database push that keeps only the tips text from a JSON object body. parseBody logs a
 * JSONException instead of throwing it and returns this object either way.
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
public class DataPushDatabaseDefault extends DataPushDatabaseMsg {
	private static final long		serialVersionUID	= -8866305404081693211L;
	
	private static final String		TAG					= "DataPushDatabaseDefault";
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();
            // If the key is absent, the exception skips this assignment and mMsg keeps its prior
            // value.
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
