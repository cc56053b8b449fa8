/*
 * Stores one received push message with its raw text, receive time as text and as milliseconds, a
 * read flag, an id and an accept choice. One constructor stamps a freshly received message. The
 * others rebuild records from stored values. equals and hashCode look only at the formatted
 * receive-time string.
 */
package com.branoro.ai.b2b.datas;

import com.branoro.ai.b2b.data.Data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：消息推送数据对象
 *
 */

public class DataPushInfo extends Data {
	private static final long serialVersionUID = 4350819159134252379L;

	/**
	 * Not referenced by any code in this class. mAcceptType stores a plain int instead.
	 */
	public enum ReceiveTypeRoles {
		REFUSE, RECEIVE

	}

	public String mMsg;
	public String mReceiveTime;
	public long mReceiveTimeMs;
	public String mIsRead;
	private String mId;
	/**
	 * 0 :拒绝   1:接收
	 */
	public int mAcceptType = -1;
	/**
	 * Stays -1 unless assigned from outside, because no constructor here sets it.
	 */
	public int pushType = -1;

	public DataPushInfo() {
	}

	public DataPushInfo(String json, long receiveTimeMs) {
		mMsg = json;
		// The pattern has three spaces between date and time. The text comes from the current
		// clock, not from receiveTimeMs, so the two time fields can differ.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
		mReceiveTime = sDateFormat.format(new Date());
		mReceiveTimeMs = receiveTimeMs;
		// The read flag is the string "false", not a boolean, and later code compares it as text.
		mIsRead = "false";
	}

	public DataPushInfo(String mId, String acceptType) {
		this.mId = mId;
		// A null or empty acceptType keeps the default -1. "1" becomes 1, and a non-numeric string
		// throws NumberFormatException.
		if (acceptType != null && !acceptType.equals("")) {
			this.mAcceptType = Integer.valueOf(acceptType);
		}
	}

	public DataPushInfo(String mId, String mMsg, String mIsRead, String mReceiveTime, long mReceiveTimeMs) {
		this.mId = mId;
		this.mMsg = mMsg;
		this.mIsRead = mIsRead;
		this.mReceiveTime = mReceiveTime;
		this.mReceiveTimeMs = mReceiveTimeMs;
	}

	public DataPushInfo(String mId, String mMsg, String mIsRead, String mReceiveTime, int acceptType) {
		this.mId = mId;
		this.mMsg = mMsg;
		this.mIsRead = mIsRead;
		this.mReceiveTime = mReceiveTime;
		this.mAcceptType = acceptType;
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		DataPushInfo that = (DataPushInfo)o;
		// Two messages are equal when their formatted receive times match, including both null.
		// Two pushes stamped in the same second therefore compare equal.
		return !(mReceiveTime != null ? !mReceiveTime.equals(that.mReceiveTime) : that.mReceiveTime != null);

	}

	@Override
	public int hashCode() {
		return mReceiveTime != null ? mReceiveTime.hashCode() : 0;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DataPushInfo").append("<").append("mId:").append(mId).append(",mMsg:").append(mMsg).append(",mReceiveTime:").append(mReceiveTime).append(",mIsRead:").append(mIsRead).append(",mReceiveTimeMs:").append(mReceiveTimeMs).append(super.toString()).append(">");

		return sb.toString();
	}
}
