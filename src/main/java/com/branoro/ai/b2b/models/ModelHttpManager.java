/*
 * Singleton that sends GET and POST requests through the client inherited from
 * ModelHttpBaseManager. asyncHttpPost and asyncHttpGet put the ModelHttpBean into a ModelParams
 * tagged with ID_HTTP_POST or ID_HTTP_GET and no callback, then pass it to call. callOnUiThread
 * reads the tag and issues the matching client request. doInBackground does nothing, and the
 * execute and call overrides only defer to the parent class.
 */
package com.branoro.ai.b2b.models;

public class ModelHttpManager extends ModelHttpBaseManager implements IModleResult {

    public static final int ID_HTTP_POST = 1;
    public static final int ID_HTTP_GET = 2;
    private static ModelHttpManager sInstance;

    public static ModelHttpManager getInstance()
    {
        if(null == sInstance)
        {
            sInstance = new ModelHttpManager();
        }
        return sInstance;
    }
    @Override
    protected void doInBackground(ModelParams modelParams) {
    }

    @Override
    protected void callOnUiThread(ModelParams modelParams) {

        // data must be a ModelHttpBean, which both async methods below guarantee.
        ModelHttpBean bean = (ModelHttpBean) modelParams.data;
        switch (modelParams.type)
        {
            case ID_HTTP_POST:
                // Replies go to the bean's handler, not to a ModelCallback, because these params
                // never carry one.
                getAsyncHttpClient().post(mContext, bean.url, bean.params, bean.handler);
                break;
            case ID_HTTP_GET:
                getAsyncHttpClient().get(mContext, bean.url, bean.params, bean.handler);
                break;
            default:
                break;
        }
    }

    @Override
    public void execute(ModelParams modelParams) {
        super.execute(modelParams);
    }

    @Override
    protected void call(ModelParams modelParams) {
        super.call(modelParams);
    }

    public void asyncHttpPost(ModelHttpBean bean)
    {
        // No callback is attached; the response arrives only through bean.handler.
        final ModelParams modelParams = new ModelParams(ID_HTTP_POST, bean, null);

        call(modelParams);
    }

    public void asyncHttpGet(ModelHttpBean bean)
    {
        final ModelParams modelParams = new ModelParams(ID_HTTP_GET, bean, null);

        call(modelParams);
    }
}
