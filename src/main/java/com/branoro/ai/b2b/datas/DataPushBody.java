/*
 * Abstract subtype of DataPush that adds only a serialization version id.
 */
package com.branoro.ai.b2b.datas;

/**
 * json push body
 *
 */
public abstract class DataPushBody extends DataPush {		
	private static final long serialVersionUID = 4093882290235665184L;
}
