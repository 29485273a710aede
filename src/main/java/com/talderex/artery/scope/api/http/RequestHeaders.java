/*
 * Wraps a String-to-String map and forwards every Map operation to it unchanged. Its keySet,
 * values and entrySet are the backing map's own views, so edits made through them change the
 * stored entries.
 */
package com.talderex.artery.scope.api.http;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RequestHeaders implements Map<String, String> {

    private Map<String, String> mRequestHeaders;

    public RequestHeaders() {
        // The default backing map is a HashMap, so iteration does not follow insertion order, and
        // null keys and values are accepted.
        mRequestHeaders = new HashMap<String, String>();
    }

    public RequestHeaders(Map<String, String> requestHeaders) {
        // Wraps the given map without copying it, so changes through either reference are seen by
        // both. A null map makes every later call throw NullPointerException.
        mRequestHeaders = requestHeaders;
    }

    @Override
    public void clear() {
        mRequestHeaders.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return mRequestHeaders.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return mRequestHeaders.containsValue(value);
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        return mRequestHeaders.entrySet();
    }

    @Override
    public String get(Object key) {
        return mRequestHeaders.get(key);
    }

    @Override
    public boolean isEmpty() {
        return mRequestHeaders.isEmpty();
    }

    @Override
    public Set<String> keySet() {
        return mRequestHeaders.keySet();
    }

    @Override
    public String put(String key, String value) {
        return mRequestHeaders.put(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> map) {
        mRequestHeaders.putAll(map);
    }

    @Override
    public String remove(Object key) {
        return mRequestHeaders.remove(key);
    }

    @Override
    public int size() {
        return mRequestHeaders.size();
    }

    @Override
    public Collection<String> values() {
        return mRequestHeaders.values();
    }
}
