/*
 * Uploads a local image file as the user's profile picture in a multipart POST and reads back the
 * new picture URL. requestMulti drives the exchange. sendPostRequest builds the form from the
 * inherited format, session, src, stamp and sign values plus the file part, and HttpExecuter sends
 * it. parseEntity turns the reply body into text, plain or gzip, and setResponse reads errorCode
 * and then either mImageUrl or mErrorMsg from it. The listener is chosen from mErrorCode alone. If
 * no body could be read, the listener sees whatever mErrorCode held before the call.
 */
package com.branoro.ai.b2b.datas;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.ai.b2b.data.DataHttp;
import com.branoro.ai.b2b.datas.mime.HttpMultipartMode;
import com.branoro.ai.b2b.datas.mime.MultipartEntity;
import com.branoro.ai.b2b.datas.mime.content.FileBody;
import com.branoro.ai.b2b.datas.mime.content.StringBody;
import com.branoro.ai.b2b.remote.HttpExecuter;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.HttpErrorCodeUtil;
import com.branoro.ai.b2b.utility.MideaApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DataHttpUpdateHeadImage extends DataHttpIn {

    private static final long serialVersionUID = -8651169705811938841L;
    private static final String TAG = "DataHttpUpdateHeadImage";
    /**
     * Request command passed to the DataHttpIn constructor.
     */
    private static final String COMMOND = "user/profile/pic/upload";

    /**
     * getBytes() here uses the platform default charset. For this ASCII text that gives one byte
     * per character.
     */
    private final byte BINARY_ENCODING[] = "Content-Transfer-Encoding: binary\r\n\r\n".getBytes();

    private final String NEW_LINE_STR = "\r\n";
    private final String BOUNDARY_PREFIX = "--";
    private final String CONTENT_DISPOSITION = "Content-Disposition: ";

    //http传输边界符，任意随机字符串
    private String mBoundary;

    //上传图片的参数名
    public static final String PARAM_NAME_STR = "pic";
    //上传的图片文件绝对路径
    private String mImageFilePath;

    /**
     * Set by setResponse only when errorCode is 0. On any other outcome it keeps its previous
     * value, which is null on a fresh instance.
     */
    public String mImageUrl;

    /**
     * Buffer shared by calls to getImageByteArray and reset at the start of each successful read.
     * If the file cannot be opened, the IOException skips the reset, so the call returns whatever
     * the buffer already held, or an empty array.
     */
    ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();

    /**
     * The path is stored as given and not checked here. A bad path only shows up when the request
     * is built or the file is read.
     */
    public DataHttpUpdateHeadImage(String path) {

        super(COMMOND);

        // One boundary is generated per instance, so every request from this object reuses it.
        mBoundary = generateBoundary();
        mContentType = "multipart/form-data; boundary=" + mBoundary;

        mImageFilePath = path;

        HelperLog.i(TAG , "mImageFilePath = " + mImageFilePath);

    }

    private static String getFileExtension(String requestURL) {
        // Returns the text after the last dot, or "" when there is no dot or the only dot is at
        // index 0. For example, "a/b.jpg" gives "jpg" and ".jpg" gives "". "a.b/c" gives "b/c"
        // because only the last dot is looked at.
        return requestURL.lastIndexOf(".") != -1 && requestURL.lastIndexOf(".") != 0 ? requestURL.substring(
                requestURL.lastIndexOf(".") + 1) : "";
    }

    @Override
    public String getEntity() {
        // No extra fields are appended before encoding. sendPostRequest logs this value, but the
        // multipart branch does not put it into the body.
        String mEntity = super.getEntity();

        return getEncodeEntity(mEntity);
    }

    /**
     * 64 characters in total, so each random pick below indexes 0 to 63.
     */
    private final static char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * The result is "--", then 30 random characters from MULTIPART_CHARS, then CRLF, for 34
     * characters in all. java.util.Random is seeded anew on each call.
     */
    private final String generateBoundary() {
        final StringBuffer buf = new StringBuffer();
        final Random rand = new Random();

        buf.append(BOUNDARY_PREFIX);
        for (int i = 0; i < 30; i++) {
            buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }

        buf.append(NEW_LINE_STR);
        return buf.toString();
    }

    public String getImageFilePath() {
        // Logs on every call, including the call made while building the multipart request.
        HelperLog.i(TAG , "mImageFilePath = " + mImageFilePath);
        return mImageFilePath;
    }

    public String getSrc() {
        return mSrc;
    }

    public String getSessionId() {
        return sSessionId;
    }

    public String getStamp() {
        return mStamp;
    }

    public String getFormat() {
        return mFormat;
    }
    
    /**
     * 获取图片的字节数组
     *
     * @return 字节数组
     */
    public byte[] getImageByteArray() {

        InputStream inputStream = null;

        try {
            File file = new File(mImageFilePath);
            inputStream = new FileInputStream(file);

            mOutputStream.reset();

            // The file is copied in 4096-byte chunks. A 10000-byte file takes reads of 4096, 4096
            // and 1808 bytes, then -1 ends the loop.
            final byte[] optBytes = new byte[4096];
            int ret;
            while ((ret = inputStream.read(optBytes)) != -1) {
                mOutputStream.write(optBytes, 0, ret);
            }
            mOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeSilently(inputStream);
        }

        return mOutputStream.toByteArray();
    }
    
    /**
     * 获取图片参数的byte数组
     */
    private byte[] getContentDispositionBytes(String fieldName, String fileName) {
    	final StringBuilder stringBuilder = new StringBuilder();

        // For fieldName "pic" and fileName "a.jpg" this builds `Content-Disposition: form-data;
        // name="pic"; filename="a.jpg"` followed by CRLF. A null or empty fileName drops the
        // filename clause, because TextUtils.isEmpty covers both.
        stringBuilder.append(CONTENT_DISPOSITION + "form-data; name=\"" + fieldName + "\"");
        if (!TextUtils.isEmpty(fileName)) {
            stringBuilder.append("; filename=\"" + fileName + "\"");
        }
        stringBuilder.append(NEW_LINE_STR);

        return stringBuilder.toString().getBytes();
    }
    
    /**
     * Closes a {@link Closeable} instance silently. Suppress Exceptions when do close.
     */
    private void closeSilently(Closeable closeable) {
        // Close failures are printed and swallowed, so this can sit in finally blocks without
        // hiding an earlier exception.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int setResponse(String response) {
        try {
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject json = (JSONObject) jsonParser.nextValue();
            // errorCode arrives as a string and is parsed to an int. A missing key or a
            // non-numeric value throws, and the method returns -1.
            mErrorCode = Integer.valueOf(json.getString("errorCode"));

            if (mErrorCode == 0) {
                mImageUrl = json.getJSONObject("result").getString("profilePicUrl");
            } else {
                // A known code maps to a localised app string. Any other code falls back to the
                // server's "msg" text.
                Integer eMsgId = HttpErrorCodeUtil.getInstance().getErrorMsg(mErrorCode);
                if (eMsgId != null) {
                    mErrorMsg = MideaApplication.getApplication().getString(eMsgId);
                } else {
                    mErrorMsg = json.getString("msg");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        } finally {
            // Runs on both paths, so the raw reply is logged even when parsing fails.
            HelperLog.i(TAG, "Remote Response:" + response);
        }

        // 0 means the JSON was read. It holds for a non-zero errorCode too, which callers find in
        // mErrorCode.
        return 0;
    }

    public <T> void requestMulti(Context context, DataHttp.HttpResopnseListener listener) {
        // Builds the request from this object's own state. The DataHttp parameter of
        // sendPostRequest always receives this instance here, so the multipart branch is taken.
        HttpUriRequest httpRequest = sendPostRequest(this);
        HttpExecuter executer = new HttpExecuter();

        HelperLog.d(TAG, "begin execute:", httpRequest);
        // execute returns the HttpResponse itself, so this method waits for the exchange to
        // finish. It yields null when there is no response, and that case is handled below.
        HttpResponse httpResponse = executer.execute(httpRequest);
        HelperLog.d(TAG, "end execute:", httpResponse);

        String response = null;

        if (httpResponse != null) {
            mStatusCode = httpResponse.getStatusLine().getStatusCode();
            mReasonPhrase = httpResponse.getStatusLine().getReasonPhrase();

            try {
                // parseEntity catches its own ParseException, IOException and other exceptions. It
                // sets mStatusCode to 93, 91 or 90 and returns null, so these outer catches only
                // see failures raised outside it.
                response = parseEntity(httpResponse.getEntity());
                HelperLog.d(TAG, "response string:" + response);
            } catch (ParseException e) {
                e.printStackTrace();
                mStatusCode = 93;
                mReasonPhrase = e.getMessage();

                HelperLog.w(TAG, "response exception 1");
            } catch (Exception e) {
                e.printStackTrace();
                mStatusCode = 90;
                mReasonPhrase = e.getMessage();

                HelperLog.w(TAG, "response exception 2");
            }

        } else {
            HelperLog.w(TAG, "response null");
            // With no response at all, the executer's own error code and phrase replace the HTTP
            // status.
            mStatusCode = executer.getErrorCode();
            mReasonPhrase = executer.getReasonPhrase();
        }

        // Without a body, setResponse is skipped, so mErrorCode and mImageUrl are left untouched.
        if (response != null) {
            setResponse(response);
        }

        // Success depends only on the server's errorCode, not on mStatusCode. An HTTP error with a
        // body carrying errorCode 0 would still call onSuccess.
        if (mErrorCode == 0) {
            listener.onSuccess();
        } else {
            listener.onError();
        }
    }

    private HttpUriRequest sendPostRequest(DataHttp dataHttp) {
        // The URI comes from the DataHttp argument, not from a field of this class.
        HttpPost httpPost = new HttpPost(dataHttp.getUri());

        try {

            // 请求post
            String entity = dataHttp.getEntity();
            HelperLog.i(TAG, "getUri1:" + httpPost.getURI());
            HelperLog.i(TAG, "entity:" + entity);

            if (dataHttp instanceof DataHttpUpdateHeadImage) {
                HelperLog.i(TAG, "string entity: " + entity);
                // Asks for an encoding that parseEntity can undo. Only gzip is decompressed there.
                httpPost.addHeader("Accept-Encoding", dataHttp.mEncodeType);

                // In the multipart branch, mContentType is not added as a header. The Content-Type
                // header is not set here at all.
                MultipartEntity mulEnt = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // Six text fields are added in this order: format, language, sessionId, src,
                // stamp, sign. All except language come from the inherited request state; language
                // comes from MideaApplication.
                mulEnt.addPart("format",new StringBody(((DataHttpUpdateHeadImage) dataHttp).getFormat()));
                mulEnt.addPart("language",new StringBody(MideaApplication.getLanguage()));
                mulEnt.addPart("sessionId",new StringBody(((DataHttpUpdateHeadImage) dataHttp).getSessionId()));
                mulEnt.addPart("src",new StringBody(((DataHttpUpdateHeadImage) dataHttp).getSrc()));
                mulEnt.addPart("stamp",new StringBody(((DataHttpUpdateHeadImage) dataHttp).getStamp()));
                mulEnt.addPart("sign",new StringBody(((DataHttpUpdateHeadImage) dataHttp).getSign()));

                   try {
                   // The file is sent under "pic" as image/jpeg whatever its extension. If
                   // building the part throws, for example new File(null) for a null path, a text
                   // part "image" with "image error" goes instead, and the server receives no
                   // file.
                   FileBody fb = new FileBody(new File(((DataHttpUpdateHeadImage) dataHttp).getImageFilePath()), "image/jpeg");
                    mulEnt.addPart(PARAM_NAME_STR, fb);
                    } catch (Exception e) {
                    		mulEnt.addPart("image",new StringBody("image error"));
                    }

                httpPost.setEntity(mulEnt);
            } else {
                // Other DataHttp objects get a plain form body with their own Content-Type. A null
                // or empty entity leaves the POST without a body.
                httpPost.addHeader("Content-Type", dataHttp.mContentType);
                httpPost.addHeader("Accept-Encoding", dataHttp.mEncodeType);

                if (!TextUtils.isEmpty(entity)) {
                    StringEntity httpEntity = new StringEntity(entity,"UTF-8");
                    httpPost.setEntity(httpEntity);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // A StringBody or StringEntity that rejects its encoding lands here. The request is
            // still returned, with whatever headers and entity were already set.
            e.printStackTrace();
        }

        return httpPost;
    }

    private String parseEntity(HttpEntity entity) {
        String response = null;

        try {
            // 先判断entity是否采用了gzip压缩
            if (entity.getContentEncoding() == null) {

                // When the entity declares no charset, the null default makes EntityUtils fall
                // back to ISO-8859-1.
                response = EntityUtils.toString(entity, EntityUtils.getContentCharSet(entity));
            } else {
                // Header values are matched case-insensitively, so "GZIP" also takes this path.
                if ("gzip".equalsIgnoreCase(entity.getContentEncoding().getValue())) {
                    //gzip解压缩
                    InputStream is = entity.getContent();
                    GZIPInputStream gzin = null;
                    InputStreamReader isr = null;

                    try {
                        gzin = new GZIPInputStream(is);
                        String charset = EntityUtils.getContentCharSet(entity);
                        if (charset == null) {
                            // Same ISO-8859-1 fallback as the plain path when the entity declares
                            // no charset.
                            charset = HTTP.DEFAULT_CONTENT_CHARSET;
                        }
                        isr = new InputStreamReader(gzin, charset);

                        StringBuffer sb = new StringBuffer();
                        String line;

                        BufferedReader br = new BufferedReader(isr);
                        // readLine strips line breaks, so the lines are joined. "{\n\"a\":1}"
                        // becomes "{\"a\":1}", which is harmless for JSON outside string values.
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }

                        response = sb.toString();
                    } finally {
                        // Closed from the outermost wrapper inward. Each close swallows its own
                        // error, so one failure does not stop the others.
                        closeSilently(isr);
                        closeSilently(gzin);
                        closeSilently(is);
                    }
                } else {
                    // Any other encoding, such as deflate, is read as raw text without decoding.
                    response = EntityUtils.toString(entity, EntityUtils.getContentCharSet(entity));
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
            // Each failure type gets its own code: 93 for ParseException, 91 for IOException and
            // 90 for anything else. response stays null in all three cases.
            mStatusCode = 93;
            mReasonPhrase = e.getMessage();

            HelperLog.w(TAG, "response exception " + e);
        } catch (IOException e) {
            e.printStackTrace();
            mStatusCode = 91;
            mReasonPhrase = e.getMessage();

            HelperLog.w(TAG, "response exception " + e);
        } catch (Exception e) {
            e.printStackTrace();
            mStatusCode = 90;
            mReasonPhrase = e.getMessage();

            HelperLog.w(TAG, "response exception " + e);
        }

        return response;
    }
}
