/*
 * Parses an appliance going offline. parseBody takes the appliance id into the mApplianceId field
 * inherited from DataPushDeviceOnline and the tips text into mMsg. Both come from a JSON object
 * body; any JSONException is logged, and this object is returned.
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
public class DataPushDatabaseApplianceOnlineStatusOff extends DataPushDeviceOnline {
	private static final long		serialVersionUID	= -3184910389670313951L;
	
	private static final String		TAG					= "DataPushApplianceOnlineStatusOff";
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();
        	
            mApplianceId											= root.getString("applianceId");
            // Read after applianceId, so a body without tips still keeps the parsed appliance id.
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
