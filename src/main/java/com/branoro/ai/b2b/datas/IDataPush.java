package com.branoro.ai.b2b.datas;

/**
 * Marks the push message types and their handlers.
 */
public interface IDataPush {
}
