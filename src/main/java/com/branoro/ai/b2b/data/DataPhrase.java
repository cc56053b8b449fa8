/*
 * Base for parsed response data: it holds an error code, which stays -1 until a parser sets it,
 * and the matching message text. toString prints both.
 */
package com.branoro.ai.b2b.data;

/**
 * 所有解包之后的DataPackage类都要继承这个类
 */
public class DataPhrase extends Data {

	/** 数据长整型值 */
	private static final long serialVersionUID = 7647368753428070501L;
	
	/** 错误码，默认-1 */
	public int mErrorCode;
	/** 错误码对应的错误代码文本信息 */
	public String mErrorMsg;

	public DataPhrase() {
		super();
		// -1 separates "not yet parsed" from the 0 that setResponse uses for success.
		this.mErrorCode = -1;
	}

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("DataPhrase<")
				.append("mErrorCode:").append(mErrorCode)
				.append(",mErrorMsg:").append(mErrorMsg)
				.append(super.toString())
				.append(">");
		return stringBuffer.toString();
	}
	
}
