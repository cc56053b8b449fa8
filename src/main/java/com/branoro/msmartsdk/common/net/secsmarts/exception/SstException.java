/*
 * Checked IOException subtype that carries only an integer error code, which callers read back
 * through getErrCode to decide how to react.
 */
package com.branoro.msmartsdk.common.net.secsmarts.exception;

import java.io.IOException;

//SstException是属于底层框架的一个自定义异常类。它是继承于IOException的。
//异常处理通过errCode来判定。

public class SstException extends IOException{

	private static final long serialVersionUID = 1L;
	private int errCode;

	public SstException(int errCode){
		this.errCode = errCode;
	}
	
	/**
	 * 获取异常编号
	 *
	 * @return
	 */
	public int getErrCode() {
		return errCode;
	}
}
