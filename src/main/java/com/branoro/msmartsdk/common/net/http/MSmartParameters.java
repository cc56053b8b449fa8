/*
 * Collects the string parameters of a cloud request in insertion order and hands out copies,
 * optionally with the app-to-base query added.
 */
package com.branoro.msmartsdk.common.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 云端请求的参数
 */
public class MSmartParameters {
    /**
     * Putting an existing key replaces its value and keeps its original position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    /**
     * @param command 请求命令，例如 "/v1/user/login"；请求地址由调用方另行拼出，参数中不含命令
     */
    public MSmartParameters(String command) {
    }

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    /**
     * Numbers are stored as decimal strings, e.g. put("page", 2) stores "2".
     */
    public void put(String key, int value) {
        mParams.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        mParams.put(key, String.valueOf(value));
    }

    public Map<String, String> getParams() {
        // Each call returns a fresh copy, so callers may change it without affecting the stored
        // parameters.
        return new LinkedHashMap<String, String>(mParams);
    }

    /**
     * 数据透传（app2base）的参数：另带上插件给出的查询条件 queryStrings
     */
    public Map<String, String> getParamsForAppToBase(String encodedQueryUrl) {
        Map<String, String> params = getParams();
        // The key is added only to the copy and replaces any queryStrings entry already there.
        params.put("queryStrings", encodedQueryUrl);
        return params;
    }
}
