/*
 * Login notification push that keeps only the tips text of a JSON object body. Parse errors are
 * logged and the same instance is returned.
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
public class DataPushDatabaseUserLogin extends DataPushDatabaseOther {
	private static final long		serialVersionUID	= 2284833352730049018L;
	
	private static final String		TAG					= "DataPushUserLogin";
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();
            // Only this key is read; any other keys in the body are ignored.
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
