/*
 * Result holder passed to ModelCallback.onFinish. result is -1 unless a constructor or caller sets
 * it, data carries the payload, and size holds an optional count.
 */
package com.branoro.ai.b2b.models;

public class ModelData<T> implements IModleResult {
    public int result = -1;
    public T data;
    public int size;

    public ModelData() {

    }

    public ModelData(int result) {
        this.result = result;
    }

    public ModelData(T data, int result) {
        this.data = data;
        this.result = result;
    }

    public ModelData(T data, int result, int size) {
        this.data = data;
        this.result = result;
        this.size = size;
    }
}
