package com.branoro.msmartsdk.common.net.socket;

/**
 * 结果码，与应用层的结果码相同
 */
public interface IResult extends com.branoro.ai.b2b.common.IResult {
}
