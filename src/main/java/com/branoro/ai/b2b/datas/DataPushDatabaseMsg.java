/*
 * Base for the database push types. It adds a receive time, stamped when the object is built, and
 * an int id; toString prints both ahead of the parent's text.
 */
package com.branoro.ai.b2b.datas;

/**
 * json push body
 *
 */
public class DataPushDatabaseMsg extends DataPushMsg {
	private static final long		serialVersionUID	= 9037476081048884978L;
	
	public long mReceiveTimeMs;
	/**
	 * Stays 0 until something assigns it.
	 */
	public int mDBId;
	
	public DataPushDatabaseMsg() {
		super();
		
		// Stamped in the constructor, so it records when the object was created, not when its body
		// was parsed.
		mReceiveTimeMs = System.currentTimeMillis();
	}
	
	@Override
	public String toString() {
		StringBuffer 				sb 							= new StringBuffer();
		sb.append("DataPushDatabaseMsg<");
		sb.append(" mDBId:").append(mDBId);
		sb.append(" mReceiveTimeMs:").append(mReceiveTimeMs);
		
		sb.append(super.toString());
		
		sb.append(" >");
		
		return sb.toString();
	}
}
