/*
 * Keeps events in a static in-memory queue and sends them to a stats server from one background
 * daemon thread. Each onEvent builds a StatEvent, and record appends it, trims the queue to
 * MAX_PENDING and schedules an upload. An upload takes and clears the whole queue under its lock,
 * turns it into bytes through EventUtils and POSTs it; on any failure the batch goes back to the
 * front of the queue. Nothing is sent until some call has supplied a Context, which record does
 * itself.
 */
package com.talderex.amonsul;

import android.content.Context;
import android.util.Log;

import com.talderex.amonsul.constant.AppInfo;
import com.talderex.amonsul.model.StatEvent;
import com.talderex.amonsul.utils.EventUtils;
import com.talderex.artery.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;

/**
 * 统计: 记录事件, 在后台把还没有上传的事件发给统计服务器
 */
public class MobileStat {

    private static final String TAG = "MobileStat";

    private static final String UPLOAD_URL = "http://stats.talderex.com/amonsul/upload";

    /** 上传失败时最多保留的事件数 */
    private static final int MAX_PENDING = 500;

    /**
     * Thirty seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 30 * 1000;

    private static Context sContext;

    /**
     * Guarded by synchronizing on the list itself; the oldest event sits at index 0.
     */
    private static final List<StatEvent> sPending = new ArrayList<StatEvent>();

    /**
     * One worker, so uploads never overlap and run in the order scheduled; as a daemon thread it
     * does not keep the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MobileStat");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void init(Context context) {
        if (context != null) {
            // Holds the application context so that a passed Activity is not kept alive; a null
            // context leaves the earlier one in place.
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * 绑定登录的用户
     */
    public static void onBind(Context context, long userId) {
        init(context);
        AppInfo.setUserId(userId);
    }

    public static void onBindLocation(double lat, double lng) {
        AppInfo.bindLocation(lat, lng);
    }

    public static void onEvent(Context context, String eventName) {
        record(context, new StatEvent(context, eventName, null, null));
    }

    public static void onEvent(Context context, String eventName, String label) {
        record(context, new StatEvent(context, eventName, label, null));
    }

    public static void onEvent(Context context, String eventName, String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        record(context, new StatEvent(context, eventName, null, params));
    }

    private static void record(Context context, StatEvent event) {
        init(context);
        synchronized (sPending) {
            sPending.add(event);
            // Drops the oldest first: adding the 501st event removes the one at index 0.
            while (sPending.size() > MAX_PENDING) {
                sPending.remove(0);
            }
        }
        // Each event schedules its own upload; a task that finds the queue already sent just
        // returns.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    /**
     * 上传全部待上传的事件, 失败时放回去等下次
     */
    private static void upload() {
        Context context = sContext;
        List<StatEvent> events;
        synchronized (sPending) {
            // Without a context the events stay queued for a later upload.
            if (sPending.isEmpty() || context == null) {
                return;
            }
            // Copying and clearing under the lock lets events recorded during the network call go
            // to the live queue without waiting.
            events = new ArrayList<StatEvent>(sPending);
            sPending.clear();
        }
        boolean done = false;
        try {
            JSONArray array = EventUtils.arrayEventToJsonArray(context, events);
            byte[] body = EventUtils.getEventsBytes(context, array);
            if (body != null) {
                done = post(NetworkUtils.serverUrl(context, UPLOAD_URL), body);
            }
        } catch (Exception e) {
            Log.e(TAG, "upload events failed", e);
        }
        if (!done) {
            synchronized (sPending) {
                // Failed events go back ahead of newer ones to keep time order, and the trim then
                // drops the oldest: 450 returned plus 100 new makes 550, so 50 are dropped. A
                // failed batch is sent again only when the next event schedules an upload.
                sPending.addAll(0, events);
                while (sPending.size() > MAX_PENDING) {
                    sPending.remove(0);
                }
            }
        }
    }

    private static boolean post(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Sends a Content-Length header and streams the body without buffering it.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                in.close();
            }
            // Any answer outside 2xx counts as a failure, so the batch is kept.
            if (code < 200 || code >= 300) {
                Log.w(TAG, "upload events answered " + code);
                return false;
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
