/*
 * An event whose name, optional label and parameters, time and network are fixed when it is built;
 * toJson writes them under short keys.
 */
package com.talderex.amonsul.model;

import android.content.Context;

import com.talderex.amonsul.constant.AppInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个统计事件
 */
public class StatEvent {

    /** 事件名 */
    public String name;

    /** 事件标签, 可为 null */
    public String label;

    /** 事件参数, 可为 null */
    public Map<String, String> params;

    /** 发生的时间, 毫秒 */
    public long time;

    /** 发生时的网络 */
    public String net;

    public StatEvent(Context context, String name, String label, Map<String, String> params) {
        this.name = name;
        this.label = label;
        this.params = params;
        // Taken at creation, so an event held across failed uploads keeps the time it happened.
        this.time = System.currentTimeMillis();
        this.net = AppInfo.getNet(context);
    }

    /**
     * @param withNet 是否带上事件发生时的网络
     */
    public JSONObject toJson(Context context, boolean withNet) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("n", name);
        if (label != null) {
            obj.put("l", label);
        }
        // An empty map is left out, just like a null one.
        if (params != null && !params.isEmpty()) {
            JSONObject p = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // org.json's put removes the key when given a null value and throws JSONException
                // for a null key.
                p.put(entry.getKey(), entry.getValue());
            }
            obj.put("p", p);
        }
        obj.put("t", time);
        if (withNet) {
            // Falls back to the network at serialization when none was read at creation.
            obj.put("net", net != null ? net : AppInfo.getNet(context));
        }
        return obj;
    }
}
