/*
 * Builds the upload payload for stat events. Each event is turned into JSON by its own toJson. The
 * events are then wrapped with app and device info into one log entry inside a single-element logs
 * array, and the whole object is encoded to bytes. Both getEventsBytes overloads build the same
 * shape; one takes a JSONArray, the other parses a JSON array string.
 */
package com.talderex.amonsul.utils;

import android.content.Context;

import com.talderex.amonsul.constant.AppInfo;
import com.talderex.amonsul.constant.DeviceInfo;
import com.talderex.amonsul.model.StatEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * StatEvent辅助类
 *
 */

public class EventUtils {

	/**
	 * 统计事件转换成JSON格式数组
	 */
	public static JSONArray arrayEventToJsonArray(Context context, List<StatEvent> events) {
		JSONArray jsonArray = null;
		if (events == null) {
			return jsonArray;
		}
		try {
			int count = events.size();
			for (int i = 0; i < count; i++) {
				JSONObject eventJson = events.get(i).toJson(context, true);
				// The array is created lazily, so an empty list yields null rather than an empty
				// array, just as a null list does.
				if (jsonArray == null) {
					jsonArray = new JSONArray();
				}
				jsonArray.put(i, eventJson);
			}
		} catch (JSONException e) {
			// keep the events converted so far
		}
		return jsonArray;
	}

	/**
	 * JSONArray转换成Bytes
	 */
	public static byte[] getEventsBytes(Context context, JSONArray events) {
		byte[] ret = null;
		try {
			JSONObject log = new JSONObject();
			log.put("ai", AppInfo.toJson(context));
			log.put("di", DeviceInfo.toJson(context));
			log.put("ets", events);

			JSONObject res = new JSONObject();
			JSONArray logs = new JSONArray();
			logs.put(log);
			res.put("logs", logs);

			// getBytes uses the platform default charset, which is UTF-8 on Android.
			ret = res.toString().getBytes();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 传递参数字符串，直接转换成Bytes
	 */
	public static byte[] getEventsBytes(Context context, String events) {
		byte[] ret = null;
		try {
			JSONObject log = new JSONObject();
			log.put("ai", AppInfo.toJson(context));
			log.put("di", DeviceInfo.toJson(context));
			// A malformed string throws JSONException here, and the method then returns null.
			log.put("ets", new JSONArray(events));

			JSONObject res = new JSONObject();
			JSONArray logs = new JSONArray();
			logs.put(log);
			res.put("logs", logs);

			ret = res.toString().getBytes();
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
