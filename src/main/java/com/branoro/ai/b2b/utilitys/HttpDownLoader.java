/*
 * Downloads one file over HTTP to a temporary file next to its target name, then renames it into
 * place, and reports the outcome either to a caller-supplied listener or as app-wide broadcasts
 * that carry the DataUpdateVersion record. The static urls list is shared by every call and holds
 * the URLs currently being fetched, so a second request for the same URL is dropped while the
 * first is still running. The download runs on the caller's thread. The class also offers helpers
 * for external storage and for formatting byte counts as megabyte text.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.branoro.ai.b2b.datas.DataUpdateVersion;
import com.branoro.ai.b2b.utility.HelperLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpDownLoader {

	private static final int MAX_DOWNLOAD_SIZE = 20 * 1024 * 1024;
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int SOCKT_TIMEOUT = 30 * 1000;
    /**
     * URLs with a download in progress. An entry is added before connecting and removed on success
     * or on any caught exception.
     */
    public static ArrayList<String> urls = new ArrayList<String>();
    /**
     * Intent action names used by sendBoradCast. Receivers find the record under the "versionInfo"
     * key, wrapped in a Bundle.
     */
    public static final String DOWNLOAD_UPDATE_CARD = "download.recevice.update.card";
    public static final String DOWNLOAD_BEGIN = "download.recevice.begin";
    public static final String DOWNLOAD_ERROR = "download.recevice.error";
    public static final String DOWNLOAD_COMPLETE = "download.recevice.complete";
    public static final String DOWNLOAD_PROGRESS = "download.recevice.progress";
    public static final String DOWNLOAD_SDCARD_UNMOUNTED = "download.recevice.sdcard.unmounted";
    /**
     * Read buffer size in bytes (4096), which is also the chunk size used to pace progress
     * reports.
     */
    public static final int CACHE = 1024 * 4;

    /**
     * Callbacks used instead of broadcasts when a listener is passed. The order is startDownload,
     * then download zero or more times, then finish. unmount is called only when external storage
     * is not mounted.
     */
    public interface DownLoadListener {
        public void download(long completed);
        public void finish(DataUpdateVersion data);
        public void unmount();
        public void startDownload(long totalsize);
    }

    /**
     * The record is put in a Bundle, and the Bundle is then put in the intent, both under
     * "versionInfo". Receivers must therefore read the Bundle extra first and then the Parcelable
     * inside it.
     */
    public static void sendBoradCast(Context ctx, String action, DataUpdateVersion data) {
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putParcelable("versionInfo", data);
        intent.putExtra("versionInfo", bundle);
        ctx.sendBroadcast(intent);
    }

    /**
     * Both timeouts are 30 seconds. Caching is disabled so each download fetches fresh bytes from
     * the server.
     */
    private static HttpURLConnection initConnection(URL url) throws IOException {
        HttpURLConnection conn = createConnection(url);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(SOCKT_TIMEOUT);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        return conn;
    }

    /**
     * Kept as its own protected method so a subclass can supply a different connection for a URL.
     */
    protected static HttpURLConnection createConnection(URL url)
            throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Blocks until the whole body is read, so it must not run on the main thread. Progress is
     * written into data.mTotalLength and data.mCompleteLength as it goes, and mCompleteLength is
     * set to -1 on failure. On failure only a DOWNLOAD_ERROR broadcast is sent, even when a
     * listener is given.
     */
    public static void downLoadFile(String url, Context ctx,
                                    DataUpdateVersion data, DownLoadListener mDownLoadListener) {
        // A duplicate request returns silently, with no callback and no broadcast.
        if (urls.contains(url))
            return;

        if (getSDCardStatus()) {
            int total_length = 0;
            int complete_length = 0;
            // For example, mFileName "/sd/app.apk" with mVersion 3 gives "/sd/app.apk_3.tmp". A
            // leftover file is deleted first because the stream below opens in append mode.
            File tmpFile = new File(data.mFileName + "_" + data.mVersion
                    + ".tmp");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            data.mTotalLength = total_length;
            data.mCompleteLength = complete_length;
            HttpURLConnection mConn = null;
            try {
                urls.add(url);
                URL downloadUrl = new URL(url);
                mConn = initConnection(downloadUrl);
                BasicHttpEntity bhe = new BasicHttpEntity();
                InputStream is = mConn.getInputStream();
                bhe.setContent(is);
                // getContentLength returns -1 when the server sends no length, so mTotalLength can
                // be -1.
                bhe.setContentLength(mConn.getContentLength());
                bhe.setContentEncoding(mConn.getContentEncoding());
                bhe.setContentType(mConn.getContentType());

                FileOutputStream mFos = null;
                try {
                    mFos = new FileOutputStream(tmpFile, true);

                    byte[] buffer = new byte[CACHE];
                    int temp_length = 0;
                    int n = 0;
                    data.mTotalLength = (int) bhe.getContentLength();
                    HelperLog.i("download:", " total_size =  " + data.mTotalLength);
                    data.mCompleteLength = complete_length;
                    HelperLog.i("download", "begining");
                    if (mDownLoadListener != null) {
                        mDownLoadListener.startDownload(data.mTotalLength);
                    } else {
                        sendBoradCast(ctx, DOWNLOAD_BEGIN, data);
                    }
                    // Each read returns up to 4096 bytes. Progress is reported every 30th read,
                    // which is at most about 120 KB between reports. The final count is reported
                    // only through finish or DOWNLOAD_COMPLETE.
                    while ((temp_length = is.read(buffer, 0, CACHE)) != -1) {
                        n++;
                        complete_length += temp_length;
                        data.mCompleteLength = complete_length;
                        mFos.write(buffer, 0, temp_length);
                        // report progress every 30 chunks
                        if (n % 30 == 0) {
                            if (mDownLoadListener != null) {
                                mDownLoadListener.download(data.mCompleteLength);
                            } else {
                                sendBoradCast(ctx, DOWNLOAD_PROGRESS, data);
                            }
                        }
                    }
                    HelperLog.i("downloading", n  + " " + complete_length + "  " + url);
                    mFos.flush();
                    // The target file is created before the rename, and the rename result is not
                    // checked.
                    File standrandFile = new File(data.mFileName);
                    standrandFile.createNewFile();
                    tmpFile.renameTo(standrandFile);
                    // The URL is removed before the listener or broadcast is notified, so a new
                    // download of the same URL can be started from inside those callbacks.
                    urls.remove(url);
                    data.mCompleteLength = complete_length;
                    if (mDownLoadListener != null) {
                        mDownLoadListener.finish(data);
                    } else {
                        sendBoradCast(ctx, DOWNLOAD_COMPLETE, data);
                    }
                    HelperLog.i("download", url+ "completed");
                } catch (IOException e) {
                    HelperLog.i("download", "error:"
                            + Log.getStackTraceString(e));
                    urls.remove(url);
                    data.mCompleteLength = -1;
                    sendBoradCast(ctx, DOWNLOAD_ERROR, data);
                } catch (Exception e) {
                    HelperLog.i("download", "error:"
                            + Log.getStackTraceString(e));
                    urls.remove(url);
                    data.mCompleteLength = -1;
                    sendBoradCast(ctx, DOWNLOAD_ERROR, data);
                } finally {
                    try {
                        if (mFos != null) {
                            mFos.close();
                        }
                    } catch (IOException e) {
                        HelperLog.i("download", "error:"
                                + Log.getStackTraceString(e));
                    }
                    try {
                        // Closing the response stream here also covers the error paths. The
                        // connection itself is released in the outer finally block.
                        is.close();
                    } catch (IOException e) {
                        HelperLog.i("download", "error:"
                                + Log.getStackTraceString(e));
                    }
                }

            } catch (IOException e) {
                HelperLog.i("download", "error:"
                        + Log.getStackTraceString(e));
                urls.remove(url);
                data.mCompleteLength = -1;
                sendBoradCast(ctx, DOWNLOAD_ERROR, data);

            } catch (Exception e) {
                HelperLog.i("download", "error:"
                        + Log.getStackTraceString(e));
                urls.remove(url);
                data.mCompleteLength = -1;
                sendBoradCast(ctx, DOWNLOAD_ERROR, data);
            } finally {
                if (mConn != null) {
                    mConn.disconnect();
                }
            }

        } else {
            // When storage is not mounted, the listener gets unmount and the broadcast is sent as
            // well.
            if (mDownLoadListener != null) {
                mDownLoadListener.unmount();
            }
            sendBoradCast(ctx, DOWNLOAD_SDCARD_UNMOUNTED, data);
        }
        return;
    }

    public static void downLoadFile(String url, Context ctx,
                                    DataUpdateVersion data) {
        downLoadFile(url, ctx, data, null);
    }

    private static DefaultHttpClient createDefaultGetClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SOCKT_TIMEOUT);
        return new DefaultHttpClient(httpParams);
    }

    /**
     * Prefers Content-Length. Otherwise it takes the total after the slash in Content-Range: for
     * example, "bytes 0-99/1000" splits on "/" and yields 1000.
     */
    private static long getContentLength(HttpResponse response) {
        Header header = response.getFirstHeader("Content-Length");
        if (header == null) {
            header = response.getLastHeader("Content-Range");
            String[] Stmp = header.getValue().split("\\/");
            String ContentLength = Stmp[Stmp.length - 1];
            return Long.parseLong(ContentLength);
        }
        return Long.parseLong(header.getValue());
    }

    private static Boolean getSDCardStatus() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the path of the "mideaUpdate" folder under external storage and creates it if
     * needed. Returns null when storage is not mounted.
     */
    public static String createSDCardDir() {
        String sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            File sdcardDirFile = Environment.getExternalStorageDirectory();
            sdDir = sdcardDirFile.getPath() + "/mideaUpdate";
            File destDir = new File(sdDir);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        }
        return sdDir;
    }

    /**
     * Bytes to megabytes with two decimals: 5242880 gives "5.00MB".
     */
    public static String convert2MB(float b) {
        return String.format("%1$.2f", b / 1024 / 1024) + "MB";
    }

    /**
     * Takes kilobytes: 2048 gives "2.00MB".
     */
    public static String convertKB2MB(float b) {

        return String.format("%1$.2f", b / 1024) + "MB";
    }

    /**
     * Formats a byte pair such as 1048576 and 5242880 as "1.00MB/5.00MB".
     */
    public static String convertToProgress(int sofar, int total) {

        return convert2MB((float) sofar) + "/" + convert2MB((float) total);
    }

}
