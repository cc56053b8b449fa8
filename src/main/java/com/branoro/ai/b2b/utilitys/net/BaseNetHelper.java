/*
 * Base for one HTTP request: a subclass supplies the URL and parameters, and execute sends them as
 * GET or POST through the shared ModelHttpManager. A single response handler carries the URL as
 * its tag and turns the body into a string. It then hands status, URL and text to the subclass's
 * success or failure method. An empty URL fails at once through onFailResponse, without any
 * request.
 */
package com.branoro.ai.b2b.utilitys.net;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.ai.b2b.models.ModelHttpBean;
import com.branoro.ai.b2b.models.ModelHttpManager;
import com.branoro.ai.b2b.utilitys.CustomErrorCode;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public abstract class BaseNetHelper {

    public enum RequestEnum {
        POST, GET;
    }

    private RequestEnum mRequestEnum = RequestEnum.GET;
    protected ModelHttpManager mModelHttpManager;
    protected Context mContext;

    /**
     * Chains to the two-argument constructor for GET and then fetches the manager. The
     * two-argument constructor leaves the manager null until execute fills it.
     */
    public BaseNetHelper(Context context) {
        this(context, RequestEnum.GET);

        mModelHttpManager = ModelHttpManager.getInstance();
    }

    public BaseNetHelper(Context context, RequestEnum method) {
        mContext = context;
        mRequestEnum = method;
    }

    /**
     * initUrl and initParameters run on the calling thread; the result arrives later through the
     * response handler.
     */
    public void execute() {
        String url = initUrl();

        if (TextUtils.isEmpty(url)) {
            // Reported with an empty URL and without touching the network.
            onFailResponse(3222, "", CustomErrorCode.getCodeMessage(3222));
        } else {
            if (mModelHttpManager == null) {
                mModelHttpManager = ModelHttpManager.getInstance();
            }

            RequestParams params = initParameters();

            // A null parameter set falls back to getDefaultRequestParams.
            if (params == null) {
                params = getDefaultRequestParams();
            }

            // This helper owns only one handler, so its callbacks report the URL of the most
            // recent execute.
            mResponseHandler.setTag(url);
            if (mRequestEnum == RequestEnum.POST) {
                mModelHttpManager.asyncHttpPost(new ModelHttpBean(url, params, mResponseHandler));
            } else {
                mModelHttpManager.asyncHttpGet(new ModelHttpBean(url, params, mResponseHandler));
            }
        }
    }

    /**
     * A repeatable entity can be written again if the request is retried. With the JSON streamer
     * off, parameters go out in the library's ordinary encoding instead of as a JSON body.
     */
    protected RequestParams getDefaultRequestParams() {
        RequestParams params = new RequestParams();
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);

        return params;
    }

    public abstract String initUrl();

    public abstract RequestParams initParameters();

    public abstract void onSuccessResponse(int resCode, String url, String msg);

    public abstract void onFailResponse(int resCode, String url, String msg);

    /**
     * A null body becomes an empty string; any other body is decoded with the platform default
     * charset.
     */
    private AsyncHttpResponseHandler mResponseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            String url = (String) getTag();
            String msg = "";
            if (responseBody != null) {
                msg = new String(responseBody);
            }

            onSuccessResponse(statusCode, url, msg);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                error) {
            String url = (String) getTag();
            String msg = "";
            if (responseBody != null) {
                msg = new String(responseBody);
            }

            onFailResponse(statusCode, url, msg);
        }
    };
}
