/*
 * Captures a push about an appliance moving from one home group to another. parseBody reads the
 * appliance id, the old and new home group number and id, and the tips text from a JSON object
 * body. toString prints these fields ahead of the text of the inherited toString.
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
public class DataPushDatabaseApplianceActive extends DataPushDatabaseDevice {
	private static final long		serialVersionUID	= 622161148313443715L;
	
	public String mApplianceId;
	public String mHomegroupIdOld;
	public String mHomegroupNumberOld;
	public String mHomegroupIdNew;
	public String mHomegroupNumberNew;

	private static final String		TAG					= "DataPushDatabaseApplianceActive";
	
	@Override
	public String toString() {
		StringBuffer 				sb 							= new StringBuffer();
		
		sb.append("DataPushDatabaseApplianceActive<");
		sb.append(" mApplianceId:").append(mApplianceId);
		
		sb.append(", mHomegroupIdOld:").append(mHomegroupIdOld);
		sb.append(", mHomegroupNumberOld:").append(mHomegroupNumberOld);
		
		sb.append(", mHomegroupIdNew:").append(mHomegroupIdNew);
		sb.append(", mHomegroupNumberNew:").append(mHomegroupNumberNew);
		
		// The parent text is nested inside this one's brackets, e.g.
		// DataPushDatabaseApplianceActive< mApplianceId:a1, ...,
		// mHomegroupNumberNew:n2DataPushDatabaseMsg< mDBId:0 mReceiveTimeMs:... > >.
		sb.append(super.toString());
		
		sb.append(" >");
		
		return sb.toString();
	}
	
	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();
        	
            // A missing key throws JSONException, which is logged. Fields read before that key
            // keep their parsed values; the rest stay unset.
            mApplianceId											= root.getString("applianceId");
            
            // For both groups the number is read before the id. This order only decides which
            // fields are filled when a later key is absent.
            mHomegroupNumberOld										= root.getString("oldHomegroupNumber");
            mHomegroupIdOld											= root.getString("oldHomegroupId");
            
            mHomegroupNumberNew										= root.getString("newHomegroupNumber");
            mHomegroupIdNew											= root.getString("newHomegroupId");
            
            mMsg													= root.getString("tips");
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		// Returns this even after a parse failure, so the caller gets a partly filled object
		// rather than null.
		return this;
	}
}
