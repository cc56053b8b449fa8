package com.branoro.ai.b2b.datas;

import java.io.Serializable;

/**
 * Reply envelope of the forum service beans: errorCode 0 means success.
 */
public class BaseBean implements Serializable {

    public int errorCode;
}
