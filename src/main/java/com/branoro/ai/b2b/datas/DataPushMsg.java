/*
 * A push body that keeps only a message string. parseBody ignores its input and returns itself, so
 * mMsg must be assigned directly.
 */
package com.branoro.ai.b2b.datas;

public class DataPushMsg extends DataPushBody {

	private static final long serialVersionUID = 4350819159134252379L;
	public String mMsg;

	@Override
	protected DataPush parseBody(String result) {
		return this;
	}

	@Override
	public String toString() {
		// Appends the parent's toString inside the brackets.
		StringBuffer sb = new StringBuffer();
		sb.append("DataPushMsg").append("<")
				.append(" mMsg:").append(mMsg)
				.append(super.toString())
				.append(" >");

		return sb.toString();
	}
}
