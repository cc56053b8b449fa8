/*
 * Gives subclasses an AsyncHttpClient whose request factory first asks the overridable
 * getHttpRequest hook for a request. When the hook returns null, as it does by default, the
 * library's own request is used. A subclass can therefore replace how requests are built without
 * touching the client.
 */
package com.branoro.ai.b2b.models;

import android.content.Context;

import com.branoro.msmartsdk.common.externalLibs.asyncHttp.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public abstract class ModelHttpBaseManager extends ModelBaseManager {

    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient(){
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                                       HttpUriRequest uriRequest, String contentType,
                                                       ResponseHandlerInterface responseHandler, Context context) {
            // The subclass hook gets every argument the library passes, so an override can build
            // its request from the same client, context and handler.
            AsyncHttpRequest request = ModelHttpBaseManager.this.getHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
            if(null == request){
                request = super.newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
            }
            return request;
        }
    };

    public AsyncHttpClient getAsyncHttpClient() {
        return this.asyncHttpClient;
    }

    protected AsyncHttpRequest getHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                              HttpUriRequest uriRequest, String contentType,
                                              ResponseHandlerInterface responseHandler, Context context){
        // Returning null here means "use the library default"; an override returns its own request
        // instead.
        return null;
    }
}
