/*
 * Builds an Android broadcast Intent with action com.branoro.appliances.command and sends it with
 * fire. Each extra setter writes its value into the one shared mIntent under the matching EXTRA_
 * key. setRawText and setScore also keep a copy in a field so the getters can read it back. The
 * equipment list is only held in a public field and is never put into the Intent. Setters must run
 * before fire, since fire broadcasts the Intent as it stands at that moment.
 */
package com.branoro.msmartssk.mideavoice.proxy;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;

public class Command
{
    public static final String EXTRA_RESULT_JSON = "resultJson";
    public static final String EXTRA_RAW_TEXT = "raw_text";
    public static final String EXTRA_DOMAIN = "domain";
    public static final String EXTRA_OBJECT = "object";
    public static final String EXTRA_DEMAND = "demand";
    public static final String EXTRA_INTENT = "intent";
    public static final String EXTRA_UPDATE = "update";
    public static final String EXTRA_WEB_CONTENT = "web_content";
    public static final String EXTRA_TIME_INTERVAL = "timeInterval";
    public static final String EXTRA_EQUIPMENT_LIST = "equipmentList";
	
    public static final String EXTRA_SCORE = "score";
	
    public static final String ACTION = "com.branoro.appliances.command";
    /**
     * Created once in the constructor and filled in place by every extra setter; it is public, so
     * callers can also add extras or read it directly.
     */
    public Intent mIntent;

    private String mRawText;
	public List<Map<String,Object>> mEquipmentList;
	private int mScore;

    public Command()
    {
        mIntent = new Intent(ACTION);
    }
	
	/**
	 *发送广播
	 */
    public void fire(Context context)
    {
        context.sendBroadcast(mIntent);
    }
    
    public String getRawText() 
    {
        return mRawText;
    }
    
    public int getScore() 
    {
        return mScore;
    }
	
    /**
     * The answer goes under the "object" key, not a key named after the method.
     */
    public void setAnswer(String object) 
    {
    	mIntent.putExtra(EXTRA_OBJECT, object);
    }
	
    public void setDemand(int demand) 
    {
    	mIntent.putExtra(EXTRA_DEMAND, demand);
    }
	
    public void setDomain(String domain) 
    {
    	mIntent.putExtra(EXTRA_DOMAIN, domain);
    }
	
	/**
	 * Only stored in the field; it never reaches the broadcast Intent.
	 */
	public void setEquipmentList(List<Map<String,Object>> equipmentList)
	{
		mEquipmentList = equipmentList;
	}
	
    public void setIntent(String intent) 
    {
    	mIntent.putExtra(EXTRA_INTENT, intent);
    }
	
    /**
     * Written both to the Intent and to mRawText, so getRawText returns the last value set.
     */
    public void setRawText(String rawText)
    {
    	mIntent.putExtra(EXTRA_RAW_TEXT, rawText);
    	mRawText = rawText;
    }
	
    public void setResultJson(String resultJson) 
    {
    	mIntent.putExtra(EXTRA_RESULT_JSON, resultJson);
    }
	
    /**
     * Kept both as an int extra and in mScore; a later call overwrites both.
     */
    public void setScore(int score) 
    {
    	mIntent.putExtra(EXTRA_SCORE, score);
    	mScore = score;
    }
	
    public void setTimeInterval(String s)
    {
    	mIntent.putExtra(EXTRA_TIME_INTERVAL, s);
    }
	
    public void setUpdate(String s) 
    {
    	mIntent.putExtra(EXTRA_UPDATE, s);
    }
	
    public void setWebContent(String s) 
    {
    	mIntent.putExtra(EXTRA_WEB_CONTENT, s);
    }

}
