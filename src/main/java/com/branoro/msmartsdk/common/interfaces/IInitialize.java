/*
 * Single-method contract for a no-argument setup step, initialize(), that returns nothing.
 */
package com.branoro.msmartsdk.common.interfaces;

/**
 * 初始化
 */
public interface IInitialize {
    void initialize();
}
