/*
 * Keeps a raw pro2base message body. When the push id has a suffix after the common push id, that
 * suffix is converted to a device type byte.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.Util;

/**
 * json push body
 *
 */
public class DataPushDatabasePro2baseMsg extends DataPushDatabaseMsg {
	private static final long		serialVersionUID	= 999120719424996038L;
	
	public byte mDeviceType;
		
	private static final String		TAG					= "DataPushDatabasePro2baseMsg";

	@Override
	protected DataPush parseBody(String body) {
        try {
        	// the device type follows the common push id after a separator
        	if(!mId.equals("pro2base/msg/push")){
        		// The +1 skips the separator. For mId "pro2base/msg/push/12" the substring starts
        		// at index 18 and yields "12".
        		String type = mId.substring("pro2base/msg/push".length() + 1, mId.length());
        		if(type != null && !type.isEmpty()){
        			mDeviceType = Util.StringToByte(type);
        		}
        	}
        	// Assigned last, so any exception above, such as a null mId or an id shorter than 18
        	// characters, leaves mMsg unset. The body is stored as is, not parsed as JSON.
        	mMsg = body;
		} catch (Exception e) {
			HelperLog.log(TAG, "parseBody", e.getMessage());
		}
		return this;
	}
}
