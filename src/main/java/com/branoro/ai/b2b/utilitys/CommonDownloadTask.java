package com.branoro.ai.b2b.utilitys;

import android.os.AsyncTask;

import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.utility.HelperLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads an update into FileUtils.CUSPATH (the app as "0x00.apk", a card plug-in as
 * "&lt;type&gt;.zip", which is then unpacked into its folder "T&lt;type&gt;"). The progress of
 * every download is kept by URL in downloadProgresses: 0..100, below 0 when it failed.
 */
public class CommonDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = "CommonDownloadTask";
    private static final String APP_TYPE = "0x00";

    public static final Map<String, Integer> downloadProgresses = new ConcurrentHashMap<String, Integer>();

    public interface DownloadTaskCallback {
        void onDownload(int progress);

        void onFinish(UpdateResultBean bean);

        void onFail();
    }

    private final String mUrl;
    private final UpdateResultBean mBean;
    private final DownloadTaskCallback mCallback;

    public CommonDownloadTask(String url, UpdateResultBean bean, DownloadTaskCallback callback) {
        mUrl = url;
        mBean = bean;
        mCallback = callback;
        if (bean.fileName == null) {
            bean.fileName = bean.appType + (APP_TYPE.equals(bean.appType) ? ".apk" : ".zip");
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        downloadProgresses.put(mUrl, 0);
        File target = new File(FileUtils.CUSPATH, mBean.fileName);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        publishProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (!APP_TYPE.equals(mBean.appType)) {
                ZipUtil.unZipFile(target.getPath(), FileUtils.CUSPATH, mBean.appType);
            }
            return true;
        } catch (Exception e) {
            HelperLog.e(TAG, "download failed: " + mUrl, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        downloadProgresses.put(mUrl, values[0]);
        mCallback.onDownload(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok) {
            downloadProgresses.put(mUrl, 100);
            mCallback.onFinish(mBean);
        } else {
            downloadProgresses.put(mUrl, -1);
            mCallback.onFail();
        }
    }
}
