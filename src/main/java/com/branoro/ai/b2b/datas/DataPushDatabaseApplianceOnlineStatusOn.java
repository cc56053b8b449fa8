/*
 * Parses an appliance coming online. parseBody fills the inherited mApplianceId and mMsg from the
 * applianceId and tips keys of a JSON object body, logs any JSONException and returns this object.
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
public class DataPushDatabaseApplianceOnlineStatusOn extends DataPushDeviceOnline {
	private static final long		serialVersionUID	= 2296733478420875761L;
	
	private static final String		TAG					= "DataPushApplianceOnlineStatusOn";
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();
        	
            mApplianceId											= root.getString("applianceId");
            // Read second, so when tips is missing mApplianceId is still set while mMsg keeps its
            // old value.
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
