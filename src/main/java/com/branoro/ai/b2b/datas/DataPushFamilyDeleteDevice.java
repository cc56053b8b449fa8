/*
 * Same shape as the add-device push, but for a device removed from a home group. parseBody reads
 * applianceId, homegroupNumber, homegroupId and tips in that order, stopping silently at the first
 * missing key. The object is returned in whatever partial state results.
 */
package com.branoro.ai.b2b.datas;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataPushFamilyDeleteDevice extends DataPushDeviceMsg {

	private static final String TAG = DataPushFamilyDeleteDevice.class.getSimpleName();
	public String mDeviceId;
	public String mFamilyNum;
	public String mFamilyId;

	@Override
	protected DataPush parseBody(String result) {
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			// A body that is not a JSON object fails this cast with ClassCastException, which the
			// JSONException handler does not catch.
			JSONObject jsonObject = (JSONObject)jsonParser.nextValue();

			mDeviceId = jsonObject.getString("applianceId");
			mFamilyNum = jsonObject.getString("homegroupNumber");
			mFamilyId = jsonObject.getString("homegroupId");
			// The human-readable text is kept in the inherited mMsg.
			mMsg = jsonObject.getString("tips");
		} catch (JSONException ignored) {

		}
		// There is no failure signal, so check fields for null after parsing.
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DataPushFamilyDeleteDevice{");
		sb.append(" mDeviceId='").append(mDeviceId).append("'").append(" | ");
		sb.append(" mMsg='").append(mMsg).append("'").append(" | ");
		sb.append(" mFamilyId='").append(mFamilyId).append("'").append(" | ");
		sb.append(" mFamilyNum='").append(mFamilyNum).append("'").append(" | ");
		sb.append('}');
		return sb.toString();
	}
}
