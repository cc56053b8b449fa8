/*
 * Supplies shared request codes, a page size and an AsyncHttpResponseHandler that turns each HTTP
 * answer into a call on onSuccessResponse or onFailResponse. Each call carries the request's tag
 * as the type, so one fragment can tell several requests apart.
 */
package com.branoro.ai.b2b.fragments.base;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class FragmentMBase extends FragmentBase {
    
    protected static final int FILECHOOSER_RESULTCODE                         = 10001;
    protected static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5           = 10002;
    protected static final int USER_FOR_LOGIN                                 = 10000;
    protected static final int FOR_WEBVIEW_REFLUSH                            = 10003;
    
    protected static final int PAGE_SIZE                                      = 5;
    protected void onSuccessResponse(int statusCode, Header[] headers,
            String response, String type) {
        
    }
    
    
    protected void onFailResponse(int statusCode, Header[] headers,
            String errorResponse, Throwable throwable, String type) {
       
    }
    
    /**
     * Forwards to processToUI, which is a no-op here.
     */
    protected void onNetTask(Object... objects){
        processToUI(objects);
    };
    
    protected void processToUI(Object... objects){
        
    };
    
    
    /**
     * getActivity() is null once the fragment is detached, and the isFinishing check avoids
     * finishing an activity that is already closing.
     */
    public void finishActivity(){
        Activity activity = getActivity();
        if(activity != null && !activity.isFinishing()){
            // 结束当前Activity
            activity.finish();
        }
    }
    
    public RequestParams getRequestParams(){
        RequestParams params = new RequestParams();
        // A repeatable entity lets the client resend the same body on a retry; with the JSON
        // streamer off, parameters go out as a regular form body.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        return params;
    }
    
    public AsyncHttpResponseHandler getResponseHandler(){
        return new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                // A null body becomes an empty string, otherwise it is decoded with the platform
                // default charset. The tag must be a String or null, or the cast throws.
                onSuccessResponse(statusCode, headers, responseBody != null ? new String(responseBody) : "", (String)getTag());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                onFailResponse(statusCode, headers, responseBody != null ? new String(responseBody) : "",error, (String)getTag());
            }
            
        };
    }
}
