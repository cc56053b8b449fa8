/*
 * Streams a file into a multipart body as a binary part named after the file, with the MIME type
 * given at construction; media type and sub type are split from that MIME type at its first '/'.
 */
package com.branoro.ai.b2b.datas.mime.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file part, sent binary under the file's name.
 */
public class FileBody implements ContentBody {

    private final File mFile;
    private final String mMimeType;

    public FileBody(File file, String mimeType) {
        mFile = file;
        mMimeType = mimeType;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The file is opened anew on each writeTo and closed even when a read or write throws, so
        // the part can be written more than once.
        InputStream in = new FileInputStream(mFile);
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    @Override
    public String getFilename() {
        return mFile.getName();
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public String getMediaType() {
        // Example: "image/jpeg" gives media type "image" and sub type "jpeg"; a type without '/'
        // gives itself as media type and null as sub type.
        int i = mMimeType.indexOf('/');
        return i < 0 ? mMimeType : mMimeType.substring(0, i);
    }

    @Override
    public String getSubType() {
        int i = mMimeType.indexOf('/');
        return i < 0 ? null : mMimeType.substring(i + 1);
    }

    @Override
    public String getCharset() {
        return null;
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public long getContentLength() {
        return mFile.length();
    }
}
