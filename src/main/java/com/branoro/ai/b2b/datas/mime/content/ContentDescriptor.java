package com.branoro.ai.b2b.datas.mime.content;

/**
 * What a multipart part says about its body.
 */
public interface ContentDescriptor {

    String getMimeType();

    String getMediaType();

    String getSubType();

    String getCharset();

    String getTransferEncoding();

    long getContentLength();
}
