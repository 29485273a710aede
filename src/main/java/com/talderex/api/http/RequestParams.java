/*
 * Collects form fields in insertion order and turns them into a UTF-8 url-encoded request body.
 */
package com.talderex.api.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数，作为 UTF-8 的表单提交
 */
public class RequestParams {

    /**
     * Fields go into the body in the order they were first put; putting a key again replaces its
     * value at the same position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // A null key or value is dropped without any error and never sent.
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    public HttpEntity getEntity() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try {
            return new UrlEncodedFormEntity(pairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this wrap only turns a checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
