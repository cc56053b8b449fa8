/*
 * Shared result codes, with OK being 0 and NONE being -1.
 */
package com.branoro.ai.b2b.models;

/**
 * 处理结果接口
 */
public interface IModleResult {
    public final static  int OK = 0;

    public final static  int NONE = -1;
}
