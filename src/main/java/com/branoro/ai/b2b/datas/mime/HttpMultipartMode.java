/*
 * Declares the two multipart formatting modes, STRICT and BROWSER_COMPATIBLE.
 */
package com.branoro.ai.b2b.datas.mime;

public enum HttpMultipartMode {

    STRICT,

    BROWSER_COMPATIBLE
}
