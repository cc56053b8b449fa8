/*
 * Abstract base class with no members at all; it serves only as a common supertype.
 */
package com.branoro.msmartssk.common.observer;

public abstract class Observer {
}
