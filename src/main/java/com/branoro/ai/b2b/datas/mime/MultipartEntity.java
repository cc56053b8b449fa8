/*
 * Builds a multipart/form-data body from named parts added in order, each a ContentBody that
 * supplies its bytes, file name, MIME type, charset and transfer encoding. The constructor picks a
 * random 30-character boundary and puts it in the Content-Type header; writeTo then writes each
 * part's header block, its body and a CRLF, and ends with the closing boundary. getContent runs
 * writeTo into memory, so the whole body is built again on each call.
 */
package com.branoro.ai.b2b.datas.mime;

import com.branoro.ai.b2b.datas.mime.content.ContentBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A multipart/form-data request body. BROWSER_COMPATIBLE writes a Content-Type line only for file
 * parts; STRICT writes it, and the transfer encoding, for every part.
 */
public class MultipartEntity extends AbstractHttpEntity {

    /**
     * The boundary is drawn from these 64 characters: '-', '_', ten digits and 52 letters.
     */
    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final HttpMultipartMode mMode;
    private final String mBoundary;
    /**
     * mNames and mBodies are parallel lists: addPart appends to both, so index i of one belongs to
     * index i of the other.
     */
    private final List<String> mNames = new ArrayList<String>();
    private final List<ContentBody> mBodies = new ArrayList<ContentBody>();

    public MultipartEntity(HttpMultipartMode mode) {
        mMode = mode;
        StringBuilder sb = new StringBuilder();
        Random rand = new Random();
        // Thirty draws made once per entity, so the header and every writeTo use the same
        // boundary.
        for (int i = 0; i < 30; i++) {
            sb.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        mBoundary = sb.toString();
        setContentType("multipart/form-data; boundary=" + mBoundary);
    }

    public void addPart(String name, ContentBody body) {
        mNames.add(name);
        mBodies.add(body);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // -1 tells the HTTP client the length is not known before writing.
        return -1;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < mBodies.size(); i++) {
            ContentBody body = mBodies.get(i);
            StringBuilder head = new StringBuilder("--").append(mBoundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(mNames.get(i)).append('"');
            if (body.getFilename() != null) {
                head.append("; filename=\"").append(body.getFilename()).append('"');
            }
            head.append("\r\n");
            // Example: a StringBody in BROWSER_COMPATIBLE mode has no file name, so it gets only
            // the Content-Disposition line; a FileBody always gets a Content-Type line.
            if (mMode == HttpMultipartMode.STRICT || body.getFilename() != null) {
                head.append("Content-Type: ").append(body.getMimeType());
                if (body.getCharset() != null) {
                    head.append("; charset=").append(body.getCharset());
                }
                head.append("\r\n");
            }
            if (mMode == HttpMultipartMode.STRICT) {
                head.append("Content-Transfer-Encoding: ").append(body.getTransferEncoding()).append("\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            body.writeTo(out);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + mBoundary + "--\r\n").getBytes("UTF-8"));
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
