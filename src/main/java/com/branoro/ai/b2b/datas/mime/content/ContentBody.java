/*
 * Declares a multipart body that writes its content to an OutputStream and reports a filename, on
 * top of ContentDescriptor.
 */
package com.branoro.ai.b2b.datas.mime.content;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {

    void writeTo(OutputStream out) throws IOException;

    String getFilename();

}
