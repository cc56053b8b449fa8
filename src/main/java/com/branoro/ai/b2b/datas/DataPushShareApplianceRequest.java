/*
 * Parses a request to share an appliance from a JSON body. It reads the sender's login account, a
 * numeric user id, the appliance id and name, and the tips text into mMsg. The first missing key
 * stops parsing, and the error is logged under TAG.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.utility.HelperLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataPushShareApplianceRequest extends DataPushDatabaseHomeUser {

	private static final String TAG = "DataPushHomegroupMemberJoinSend";
	private static final long serialVersionUID = 2378476828871354281L;

	public String loginAccount;
	public long userId;
	public String applianceId;
	public String sn;
	public String applianceName;

	@Override
	protected DataPush parseBody(String result) {
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonObject = (JSONObject)jsonParser.nextValue();
			loginAccount = jsonObject.getString("loginAccount");
			// With org.json, getLong accepts a JSON number or a numeric string. Anything else
			// throws and skips the remaining keys.
			userId = jsonObject.getLong("userId");
			applianceId = jsonObject.getString("applianceId");
			applianceName = jsonObject.getString("applianceName");
			// Reached only if every earlier key was present.
			mMsg = jsonObject.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
