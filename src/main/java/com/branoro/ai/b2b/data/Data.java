/*
 * Abstract root shared by request and parsed-response data classes; it only declares constants.
 */
package com.branoro.ai.b2b.data;

/**
 * 所有HttpData和DataPackage的基类
 *
 */
public abstract class Data {
	
	private static final long serialVersionUID = 1482473266669687414L;
	
	/** 
	 * 保存当前类的名称
	 */
	public static final String NAME = "Data";
}
