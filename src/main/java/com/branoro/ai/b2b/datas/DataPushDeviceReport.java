/*
 * Decodes a device report push. parseBody reads the appliance id and an encrypted msg string from
 * a JSON object body and decrypts msg with a key derived from the inherited mUserId. It then also
 * runs the inherited parseBody on the same body.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.utility.AES128Coder;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MD5Encoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * json push body
 *
 */
public class DataPushDeviceReport extends DataPushDeviceMsg {
	private static final long		serialVersionUID	= -5427852485691608653L;
	
	public String mApplianceId;
		
	private static final String		TAG					= "DataPushDeviceReport";

	@Override
	protected DataPush parseBody(String body) {
        try {
        	JSONTokener 				jsonParser 					= new JSONTokener(body);
            JSONObject 					root 						= (JSONObject) jsonParser.nextValue();

        	
            mApplianceId											= root.getString("applianceId");
            
            // The payload sits under msg here, not under tips as in the database pushes.
            mMsg													= root.getString("msg");
            if (mMsg != null) {
	            try {
	            	// AES key: first 16 chars of the lowercase MD5 of user id + salt
	            	String 			iotMidea		 					= mUserId + "PUSH_AES_SALT_PLACEHOLDER";
	            	// mUserId must hold the user id before parseBody runs. If it is null, string
	            	// concatenation inserts the text "null" and yields a different key.
	            	String				encodeMidea				= MD5Encoder.encode32(iotMidea);
	            				encodeMidea				= encodeMidea.toLowerCase();//转换成小写
	            	// Keeping 16 characters gives the 16-byte key AES-128 needs when each
	            	// character is one byte.
	            	String 		 		key			 		= encodeMidea.substring(0, 16);
	            	mMsg = AES128Coder.decode(mMsg, key);
	            } catch (Exception e) {
            		e.printStackTrace();
            		// On any decryption failure mMsg becomes null rather than keeping the
            		// ciphertext.
            		mMsg = null;
	            }
            }
		} catch (JSONException e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
        
        // Runs after both try blocks, so it happens even when parsing here failed. Its return
        // value is ignored and this object is returned.
        super.parseBody(body);
		return this;
	}
}
