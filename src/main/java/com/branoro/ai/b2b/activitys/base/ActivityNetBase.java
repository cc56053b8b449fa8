/*
 * Base activity layer for loopj async HTTP calls. getRequestParams builds request parameters, and
 * getResponseHandler builds a handler that turns the raw response bytes into a String. The handler
 * then forwards that String, with the handler's tag as a flag, to onSuccessResponse or
 * onFailResponse, which subclasses override. onNetTask just hands its arguments on to processToUI,
 * so both stay no-op hooks until overridden.
 */
package com.branoro.ai.b2b.activitys.base;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ActivityNetBase extends ActivityMBase {
    
    protected void onSuccessResponse(int statusCode, Header[] headers, String responseBody, String flag) {
    }
    
    protected void onFailResponse(int statusCode, Header[] headers, String responseBody, Throwable error, String flag) {
    }
    

    protected void onNetTask(Object... params){
        processToUI(params);
    }

    protected void processToUI(Object... params){

    }

    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        return params;
    }
    
    public AsyncHttpResponseHandler getResponseHandler() {
        return new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                // A null body becomes an empty string. The cast means any tag set on the handler
                // must be a String or null, or the callback throws ClassCastException.
                onSuccessResponse(statusCode, headers, responseBody != null ? new String(responseBody) : "", (String) getTag());
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                onFailResponse(statusCode, headers, responseBody != null ? new String(responseBody) : "", error, (String) getTag());
            }
        };
    }
}
