/*
 * Extends ModelBaseManager and fetches the SDK server manager once in its constructor, while its
 * background and UI-thread hooks and getAreas run no code.
 */
package com.branoro.ai.b2b.models;

import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;

public class ModelSaleManager extends ModelBaseManager {

    private MSmartServerManager mSmartServerManager;

    public ModelSaleManager() {
        mSmartServerManager = MSmartSDK.getInstance().getServerManager();
    }

    @Override
    protected void doInBackground(ModelParams params) {
    }

    @Override
    protected void callOnUiThread(ModelParams params) {
    }

    public void getAreas() {

    }
}
