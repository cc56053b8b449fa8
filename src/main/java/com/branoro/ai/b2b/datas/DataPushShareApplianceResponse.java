/*
 * Parses the answer to an appliance share from a JSON body. It turns an integer "accept" into a
 * boolean and keeps the tips text in mMsg. A parse failure is logged and the partly filled object
 * is returned.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.utility.HelperLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataPushShareApplianceResponse extends DataPushDatabaseHomeUser{

	private static final String TAG = "DataPushHomegroupMemberJoinSend";
	private static final long serialVersionUID = 2378476828871354281L;

	private boolean accept;


	@Override
	protected DataPush parseBody(String result) {
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonObject = (JSONObject)jsonParser.nextValue();
			int acceptInt = jsonObject.getInt("accept");
			// Only 1 counts as accepted. For example, 1 gives true, while 0 or 2 give false.
			accept = 1 == acceptInt;
			mMsg = jsonObject.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
