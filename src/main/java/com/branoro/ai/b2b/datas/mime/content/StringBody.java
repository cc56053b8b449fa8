/*
 * Holds text as UTF-8 bytes encoded once at construction and writes them unchanged as a text/plain
 * part without a file name, so MultipartEntity gives it a Content-Type line only in STRICT mode.
 */
package com.branoro.ai.b2b.datas.mime.content;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A text part, UTF-8 text/plain.
 */
public class StringBody implements ContentBody {

    private final byte[] mContent;

    public StringBody(String text) throws UnsupportedEncodingException {
        // String.valueOf turns a null text into the four characters "null" instead of throwing.
        mContent = String.valueOf(text).getBytes("UTF-8");
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mContent);
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getMimeType() {
        return "text/plain";
    }

    @Override
    public String getMediaType() {
        return "text";
    }

    @Override
    public String getSubType() {
        return "plain";
    }

    @Override
    public String getCharset() {
        return "UTF-8";
    }

    @Override
    public String getTransferEncoding() {
        return "8bit";
    }

    @Override
    public long getContentLength() {
        return mContent.length;
    }
}
