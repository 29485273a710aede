/*
 * Keeps the push service's state in one private SharedPreferences file: client ID, broker URL,
 * subscribed topics, the apps registered for push, an MQTT status number and a forced-reconnect
 * interval that can expire. Each getter falls back to null, an empty collection or 0 when its key
 * was never written. Each writer saves with commit(), which writes synchronously, so the value is
 * on disk when the method returns. saveAppInfo reads the stored list through getAppInfos, changes
 * it and writes the whole JSON array back, so both methods must use the same field names.
 */
package com.talderex.artery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talderex.artery.model.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * push 服务保存在 SharedPreferences 里的状态
 */
public class PreferenceUtils {

    private static final String PREF_NAME = "artery";

    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_BROKER_URL = "broker_url";
    private static final String KEY_TOPICS = "topics";
    private static final String KEY_APP_INFOS = "app_infos";
    private static final String KEY_MQTT_STATUS = "mqtt_status";
    private static final String KEY_RUDE_INTERVAL = "rude_reconnect_interval";
    private static final String KEY_RUDE_EXPIRE = "rude_reconnect_expire";

    /**
     * All keys live in this one file, opened again on each call; MODE_PRIVATE keeps it to this
     * app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getClientID(Context context) {
        return getPreferences(context).getString(KEY_CLIENT_ID, null);
    }

    public static void saveClientID(Context context, String clientID) {
        getPreferences(context).edit().putString(KEY_CLIENT_ID, clientID).commit();
    }

    /**
     * 注册时服务器给出的 MQTT broker 地址, 如 tcp://host:port
     */
    public static String getBrokerUrl(Context context) {
        return getPreferences(context).getString(KEY_BROKER_URL, null);
    }

    public static void saveBrokerUrl(Context context, String brokerUrl) {
        getPreferences(context).edit().putString(KEY_BROKER_URL, brokerUrl).commit();
    }

    public static Set<String> getTopics(Context context) {
        Set<String> saved = getPreferences(context).getStringSet(KEY_TOPICS, null);
        // 返回一个拷贝: SharedPreferences 返回的集合不能修改
        return saved == null ? new HashSet<String>() : new HashSet<String>(saved);
    }

    public static void setTopics(Context context, Set<String> topics) {
        // A fresh copy is stored, so later changes to the caller's set don't alter what was
        // written; null is saved as an empty set.
        getPreferences(context).edit()
                .putStringSet(KEY_TOPICS, topics == null ? new HashSet<String>() : new HashSet<String>(topics))
                .commit();
    }

    public static List<AppInfo> getAppInfos(Context context) {
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        // The apps are one JSON array string; a missing or empty string gives an empty list.
        String json = getPreferences(context).getString(KEY_APP_INFOS, null);
        if (TextUtils.isEmpty(json)) {
            return appInfos;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AppInfo appInfo = new AppInfo();
                // JSONObject.put with a null value stores no key, so a null written by saveAppInfo
                // comes back through these null fallbacks; a missing version_code reads as 0.
                appInfo.packageName = object.optString("package_name", null);
                appInfo.apiKey = object.optString("apikey", null);
                appInfo.versionCode = object.optInt("version_code");
                appInfos.add(appInfo);
            }
        } catch (JSONException e) {
            // Parsing stops at the entry that failed; entries read before it are still returned.
            LogUtils.e(e, "read app infos failed");
        }
        return appInfos;
    }

    /**
     * 保存注册了 push 的应用, 同一个包名只保存一份
     */
    public static void saveAppInfo(Context context, String apiKey, String packageName, int versionCode) {
        // Starts from the stored list so apps registered earlier are kept.
        List<AppInfo> appInfos = getAppInfos(context);
        AppInfo appInfo = null;
        for (AppInfo info : appInfos) {
            // TextUtils.equals counts two nulls as equal, so a null package name updates an
            // existing null entry instead of adding one.
            if (TextUtils.equals(info.packageName, packageName)) {
                appInfo = info;
                break;
            }
        }
        // A new package goes at the end; a known one keeps its place and only gets a new key and
        // version.
        if (appInfo == null) {
            appInfo = new AppInfo();
            appInfo.packageName = packageName;
            appInfos.add(appInfo);
        }
        appInfo.apiKey = apiKey;
        appInfo.versionCode = versionCode;

        JSONArray array = new JSONArray();
        try {
            for (AppInfo info : appInfos) {
                JSONObject object = new JSONObject();
                object.put("package_name", info.packageName);
                object.put("apikey", info.apiKey);
                object.put("version_code", info.versionCode);
                array.put(object);
            }
        } catch (JSONException e) {
            LogUtils.e(e, "save app info failed");
            // On a JSON error nothing is written and the stored list stays as it was.
            return;
        }
        getPreferences(context).edit().putString(KEY_APP_INFOS, array.toString()).commit();
    }

    public static int getMqttStatus(Context context) {
        return getPreferences(context).getInt(KEY_MQTT_STATUS, 0);
    }

    public static void saveMqttStatus(Context context, int status) {
        getPreferences(context).edit().putInt(KEY_MQTT_STATUS, status).commit();
    }

    /**
     * 强行重连: 每隔 interval 毫秒重启一次连接, timeout 毫秒后失效(0 为一直有效)
     */
    public static void setRudeReconnect(Context context, long interval, long timeout) {
        // With timeout 60000 and the clock at T, expire is T + 60000; a timeout of 0 or less
        // stores expire 0, which getRudeReconnect treats as never expiring.
        long expire = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
        getPreferences(context).edit()
                .putLong(KEY_RUDE_INTERVAL, interval)
                .putLong(KEY_RUDE_EXPIRE, expire)
                .commit();
    }

    /**
     * @return 强行重连的间隔, 没有设置或已过期时为 0
     */
    public static long getRudeReconnect(Context context) {
        SharedPreferences preferences = getPreferences(context);
        long expire = preferences.getLong(KEY_RUDE_EXPIRE, 0);
        // Past the deadline the stored values are left in place and only reported as 0; expire 0
        // skips this check.
        if (expire > 0 && System.currentTimeMillis() > expire) {
            return 0;
        }
        return preferences.getLong(KEY_RUDE_INTERVAL, 0);
    }
}
