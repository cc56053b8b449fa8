/*
 * Sends form-encoded HTTP POST requests with Apache HttpClient and returns the response body as a
 * string. request checks connectivity first, builds the form from the parameters' map, posts with
 * ten-second connect and read timeouts, and reads the body line by line on status 200. Failures
 * are returned instead of thrown, as a JSON-serialized BaseResult with code 1003 (no network),
 * 1005 (connect timeout), 1006 (read timeout) or 1004 (any other error). A non-200 status returns
 * the string "null".
 */
package com.branoro.msmartssk.common.httpresult;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.branoro.msmartsdk.common.net.http.MSmartParameters;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetHelper {
    private Context mContext;
    private String mUrl;
    private String mCommad;
    private Gson mGson;

    /**
     * Stores the context that request later uses for its connectivity check.
     */
    public NetHelper(Context context, String url, String commad) {
        this.mContext = context;
        this.mUrl = url;
        this.mCommad = commad;
        mGson = new Gson();
    }


    /**
     * Sets only the URL and Gson; mContext stays null here, and request passes mContext to
     * isNetworkAvailable.
     */
    public NetHelper(String url) {
        this.mUrl = url;
        mGson = new Gson();
    }

    /**
     * get data from InputStream
     */
    private String convertStreamToString(InputStream is) {
        // Decodes with the platform default charset and appends "\n" after every line, so the
        // result always ends with a newline when the body has text; on a read error the partial
        // text read so far is returned, and the stream is closed either way.
        BufferedReader bf = new BufferedReader(new InputStreamReader(is));
        String str;
        StringBuilder ss = new StringBuilder();
        try {
            while ((str = bf.readLine()) != null) {
                ss.append(str + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ss.toString();

    }

    /**
     * Returns true as soon as any network reports CONNECTED; a missing service or network list
     * gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String request(final MSmartParameters methodParams) {
        // Returns the 1003 error JSON before any connection is attempted.
        if (!isNetworkAvailable(mContext)) {
            BaseResult error = new BaseResult<>(1003, "无法连接网络.");
            return mGson.toJson(error);
        }

        HttpClient httpClient = null;
        try {
            String data = null;
            // step 1 :

            LogUtils.i("请求url::" + mUrl);
            HttpPost httpPost = new HttpPost(mUrl);
			/* 添加请求参数到请求对象 */
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // setHeader replaces an existing header of the same name, so the second call
            // overwrites the first and only "no-cache" is sent as Cache-Control.
            httpPost.setHeader("Cache-Control", "no-store");
            httpPost.setHeader("Cache-Control", "no-cache");
            httpPost.setHeader("Pragma","no-cache");
            httpPost.setHeader("Expires", "-1");

            Map<String, String> mapParams = methodParams.getParams();
            if (mapParams != null && mapParams.size() > 0) {
                // Keys are copied to an array and each value is fetched again by key; a null or
                // empty map sends an empty form body.
                Object[] objectKeys = mapParams.keySet().toArray();
                for(Object key : objectKeys){
                    params.add(new BasicNameValuePair((String) key, mapParams.get(key)));
                    LogUtils.i("请求参数::"+ key +"=" +mapParams.get(key));
                }
            }
            // Parameters are URL-encoded as UTF-8 into an application/x-www-form-urlencoded body.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            // step 2 :

            BasicHttpParams httpParameters = new BasicHttpParams();
            // 10000 ms, i.e. ten seconds, to establish the connection; the next line sets the same
            // limit on waiting for data while reading.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            httpClient = new DefaultHttpClient(httpParameters);


            // step 3 :
            HttpResponse response = httpClient.execute(httpPost);
            LogUtils.i("request == " + response.getStatusLine().getStatusCode());

            // Only an exact 200 reads the body; for example a 204 or 302 falls to the else branch
            // and returns "null".
            if (response.getStatusLine().getStatusCode() == 200) {
                // step 4 :
                // 把 取得的 结果 ,封装成request 返回
                InputStream is = response.getEntity().getContent();
                data = convertStreamToString(is);//获取了返回的对象
                LogUtils.i("返回数据 == " + data);
            } else {
                data = mGson.toJson((Object) null);
            }
            return data;
        } catch (ConnectTimeoutException connectTimeoutException) {
            connectTimeoutException.printStackTrace();
            BaseResult error = new BaseResult<>(1005, "请求超时.");
            return mGson.toJson(error);
        } catch (SocketTimeoutException socketTimeoutException) {
            socketTimeoutException.printStackTrace();
            BaseResult error = new BaseResult<>(1006, "服务器响应超时.");
            return mGson.toJson(error);
        } catch (Exception e) {
            e.printStackTrace();
            BaseResult error = new BaseResult<>(1004, "网络错误.");
            return mGson.toJson(error);
        } finally {
            // httpClient is still null if an exception came before it was created; otherwise its
            // connection manager is shut down, releasing connections after the return value has
            // been computed.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
