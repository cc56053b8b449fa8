/*
 * Single-method contract whose no-argument release() frees an implementer's resources.
 */
package com.branoro.msmartsdk.common.interfaces;

/**
 * 释放资源
 */
public interface IRelease {
    void release();
}
