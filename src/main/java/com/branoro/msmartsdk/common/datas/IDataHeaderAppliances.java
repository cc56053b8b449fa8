package com.branoro.msmartsdk.common.datas;

/**
 * 标记：使用家电消息帧头（"ZZ" 协议头）的类
 */
public interface IDataHeaderAppliances {
}
