package com.branoro.msmartsdk.common.utils;

/**
 * The SDK's name for the app's reflection helpers (getObject, getMethod, invoke): same class, same API.
 */
public class HelperReflect extends com.branoro.ai.b2b.utility.HelperReflect {
}
