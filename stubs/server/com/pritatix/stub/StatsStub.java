package com.pritatix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The stats part of the stub server: com.talderex.amonsul.MobileStat uploads its events to
 * /stats.talderex.com/amonsul/upload as {"logs": [{"ai": {app info}, "di": {device info}, "ets": [events]}]}.
 * The events are kept in memory; a GET on the same url answers them as a JSON array, each event
 * with the "ai" and "di" of its upload.
 */
public final class StatsStub {

    static final String UPLOAD_PATH = "/stats.talderex.com/amonsul/upload";

    private static final Gson GSON = new Gson();

    private static final JsonArray EVENTS = new JsonArray();

    private StatsStub() {
    }

    public static void start(HttpServer http) {
        synchronized (EVENTS) {
            EVENTS.asList().clear();
        }
        http.createContext(UPLOAD_PATH, StatsStub::handle);
    }

    /** The events received so far. */
    public static JsonArray events() {
        synchronized (EVENTS) {
            return EVENTS.deepCopy();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            if (method.equals("GET")) {
                send(ex, 200, events());
            } else if (method.equals("POST")) {
                String body = new String(Http.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                int count = store(body);
                JsonObject o = new JsonObject();
                o.addProperty("received", count);
                send(ex, 200, o);
            } else {
                send(ex, 405, error(101, "invalid request method", ex));
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            send(ex, 400, error(1002, "bad stats body: " + e.getMessage(), ex));
        } finally {
            ex.close();
        }
    }

    private static int store(String body) {
        JsonArray logs = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("logs");
        if (logs == null) {
            throw new IllegalStateException("no logs");
        }
        JsonArray received = new JsonArray();
        for (JsonElement log : logs) {
            JsonObject l = log.getAsJsonObject();
            JsonArray ets = l.has("ets") && l.get("ets").isJsonArray() ? l.getAsJsonArray("ets") : new JsonArray();
            for (JsonElement et : ets) {
                JsonObject event = et.getAsJsonObject().deepCopy();
                event.add("ai", l.get("ai"));
                event.add("di", l.get("di"));
                received.add(event);
            }
        }
        synchronized (EVENTS) {
            EVENTS.addAll(received);
        }
        return received.size();
    }

    private static JsonObject error(int code, String msg, HttpExchange ex) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("request", ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        Http.send(ex, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }
}
