/*
 * Single-method callback that hands a ModelData result back to a view.
 */
package com.branoro.ai.b2b.models;

public interface ViewCallback {
    public void callBack(ModelData data);
}
