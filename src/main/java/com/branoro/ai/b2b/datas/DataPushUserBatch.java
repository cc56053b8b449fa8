/*
 * Parses a batch push for users into a title, a link, an optional description and optional
 * content. pushTitle and pushLink are required. A missing one is logged, stops parsing, and leaves
 * mMsg unset.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.utility.HelperLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataPushUserBatch extends DataPushDeviceMsg {

	private static final String TAG = DataPushFamilyDeleteDevice.class.getSimpleName();
	public String pushTitle;
	public String pushLink;
	public String pushContent;
	public String pushDescription;



	@Override
	protected DataPush parseBody(String result) {
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jsonObject = (JSONObject)jsonParser.nextValue();

			pushTitle = jsonObject.getString("pushTitle");
			pushLink = jsonObject.getString("pushLink");
			// The has() checks let the optional keys be absent without throwing, so those fields
			// stay null.
			if (jsonObject.has("pushDescription")) {
				pushDescription = jsonObject.getString("pushDescription");
			}
			if (jsonObject.has("pushContent")) {
				pushContent = jsonObject.getString("pushContent");
			}
			// mMsg is set last, so it is filled only when both required keys were read.
			mMsg = pushTitle;
		} catch (JSONException e) {
		    HelperLog.e(TAG, e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Output labels map to fields as follows: mDeviceId is pushTitle, mFamilyId is pushLink
		// and mFamilyNum is pushDescription. pushContent is not printed.
		sb.append("DataPushFamilyDeleteDevice{");
		sb.append(" mDeviceId='").append(pushTitle).append("'").append(" | ");
		sb.append(" mMsg='").append(mMsg).append("'").append(" | ");
		sb.append(" mFamilyId='").append(pushLink).append("'").append(" | ");
		sb.append(" mFamilyNum='").append(pushDescription).append("'").append(" | ");
		sb.append('}');
		return sb.toString();
	}
}
