package com.branoro.ai.b2b.fragments.card.bean;

import java.io.Serializable;

/**
 * Reply envelope of the update beans: errorCode 0 means success.
 */
public class BaseBean implements Serializable {

    public int errorCode;
}
