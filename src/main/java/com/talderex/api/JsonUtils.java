/*
 * Shares one Gson that writes only fields marked @Expose, and one JsonParser instance that is
 * handed out to callers that parse json.
 */
package com.talderex.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public class JsonUtils {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private static final JsonParser JSON_PARSER = new JsonParser();

    public static JsonParser getJsonParser() {
        return JSON_PARSER;
    }

    /**
     * 序列化对象为 json，只包含 @Expose 的字段
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
