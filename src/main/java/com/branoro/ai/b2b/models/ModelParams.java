/*
 * Request record passed to the model managers. type picks the branch a manager's switch runs, data
 * and data1 carry payloads, and mCallback stays null when no callback is given.
 */
package com.branoro.ai.b2b.models;

public class ModelParams {
    public int type;
    public Object data;
    public Object data1;
    public ModelCallback mCallback;

    public ModelParams(int type, ModelCallback callback){
        this.type = type;

        if(null != callback){
            mCallback = callback;
        }
    }

    public ModelParams(int type, Object data, ModelCallback callback){
        this.type = type;
        this.data = data;

        if(null != callback){
            mCallback = callback;
        }
    }

}
