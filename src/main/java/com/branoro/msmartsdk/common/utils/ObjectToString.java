/*
 * Builds "Name{a=1, b=2}" by appending key=value pairs with comma separators.
 */
package com.branoro.msmartsdk.common.utils;

/**
 * 拼接对象的字段，用于 toString：Name{key=value, key=value}
 */
public class ObjectToString {
    private final StringBuilder mBuilder;
    private boolean mFirst = true;

    public ObjectToString(String name) {
        mBuilder = new StringBuilder(name).append('{');
    }

    public ObjectToString append(String key, Object value) {
        if (!mFirst) {
            mBuilder.append(", ");
        }
        mFirst = false;
        mBuilder.append(key).append('=').append(value);
        return this;
    }

    public String build() {
        // Leaves the builder open, so build can be called again after more append calls.
        return mBuilder.toString() + '}';
    }
}
