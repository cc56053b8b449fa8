package com.branoro.msmartssk.common.net;

/**
 * Marker for UART message frames.
 */
public interface IUartMessageFlag {
}
