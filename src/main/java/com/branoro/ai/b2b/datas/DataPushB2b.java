/*
 * Reads a gateway push body as JSON. Missing keys become empty strings, and the tips value is
 * stored in both mTips and the inherited mMsg.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.utility.HelperLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataPushB2b extends DataPushDatabaseHomeUser {

	public String mTips;
	public String mNodename;
	
    private static final String TAG = DataPushB2b.class.getSimpleName();
	
	@Override
	protected DataPush parseBody(String data) {
        JSONObject jsonData = null;
        try{
            JSONTokener jsonParser = new JSONTokener(data);
            jsonData = (JSONObject) jsonParser.nextValue();
            // optString returns "" for an absent key and never throws, so only malformed JSON
            // reaches the catch.
            mNodename = jsonData.optString("nodename");
            mTips = jsonData.optString("tips");
            mMsg = jsonData.optString("tips");
        } catch (JSONException e){
            HelperLog.log(TAG, "parseBody", e.getMessage());
        }
		// Returns this even after a JSON error, with the fields as they were.
		return this;
	}
}
