package com.pritatix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The push part of the stub server: the device registration of com.talderex.artery.service.MqttProtocol
 * (POST /push.talderex.com/artery/register) and an in-process Moquette MQTT broker on 127.0.0.1 that
 * the app's push service connects to.
 */
public final class PushStub {

    static final String REGISTER_PATH = "/push.talderex.com/artery/register";
    static final String APP_PACKAGE = "com.pritatix";
    static final String APP_RECEIVER = "com.pritatix.MessageReceiver";

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** device id (or package when the device gives none) -> client id */
    private static final Map<String, String> CLIENTS = new HashMap<>();
    private static final Set<String> CLIENT_IDS = new HashSet<>();

    private static Server broker;
    private static int brokerPort;

    private PushStub() {
    }

    /** The topic a user's messages and notifications are published on. */
    public static String userTopic(int userId) {
        return "pritatix/user/" + userId;
    }

    /** Registers the HTTP contexts on {@code http} and starts the MQTT broker on a free port. */
    public static synchronized void start(HttpServer http) {
        http.createContext(REGISTER_PATH, PushStub::register);
        if (broker != null) {
            return;
        }
        try {
            brokerPort = freePort();
            Properties props = new Properties();
            props.setProperty("host", "127.0.0.1");
            props.setProperty("port", String.valueOf(brokerPort));
            props.setProperty("allow_anonymous", "true");
            props.setProperty("persistence_enabled", "false");
            props.setProperty("telemetry_enabled", "false");
            props.setProperty("websocket_port", "disabled");
            Server server = new Server();
            server.startServer(new MemoryConfig(props));
            broker = server;
        } catch (IOException e) {
            throw new UncheckedIOException("MQTT broker did not start", e);
        }
    }

    /** The broker's address as the app gets it from the registration. */
    public static synchronized String brokerUrl() {
        return broker == null ? null : "tcp://127.0.0.1:" + brokerPort;
    }

    /**
     * Publishes an app message ({"type": ..., "data": ...}) on {@code topic}, wrapped in the push
     * service's payload: {"target": {app_package_name, app_class_name, app_class_type}, "message": json}.
     */
    public static synchronized void publish(String topic, String json) {
        if (broker == null) {
            return;
        }
        JsonObject target = new JsonObject();
        target.addProperty("app_package_name", APP_PACKAGE);
        target.addProperty("app_class_name", APP_RECEIVER);
        target.addProperty("app_class_type", "receiver");
        JsonObject payload = new JsonObject();
        payload.add("target", target);
        payload.addProperty("message", json);
        byte[] bytes = GSON.toJson(payload).getBytes(StandardCharsets.UTF_8);
        MqttPublishMessage message = MqttMessageBuilders.publish()
                .topicName(topic)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(bytes))
                .build();
        broker.internalPublish(message, "stub-server");
    }

    public static synchronized void stop() {
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
        CLIENTS.clear();
        CLIENT_IDS.clear();
    }

    /**
     * POST package_name, apikey, device_id, client_id (optional: a client asking again for the broker):
     * answers {"client_id": ..., "broker": "tcp://127.0.0.1:PORT"}.
     */
    private static void register(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                error(ex, 405, 101, "invalid request method");
                return;
            }
            Map<String, String> form = new HashMap<>();
            Http.parseForm(ex.getRequestURI().getRawQuery(), form);
            Http.parseForm(new String(Http.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);
            String packageName = form.get("package_name");
            if (packageName == null || packageName.isEmpty()) {
                error(ex, 400, 113, "required parameter is missing: package_name");
                return;
            }
            String clientId;
            synchronized (PushStub.class) {
                if (broker == null) {
                    error(ex, 503, 999, "push broker is not running");
                    return;
                }
                String asked = form.get("client_id");
                String device = form.get("device_id");
                String key = packageName + "/" + (device == null || device.isEmpty() ? "-" : device);
                if (asked != null && CLIENT_IDS.contains(asked)) {
                    clientId = asked;
                } else if (asked == null && device != null && !device.isEmpty() && CLIENTS.containsKey(key)) {
                    clientId = CLIENTS.get(key);
                } else {
                    clientId = newClientId();
                }
                CLIENTS.put(key, clientId);
                CLIENT_IDS.add(clientId);
            }
            JsonObject o = new JsonObject();
            o.addProperty("client_id", clientId);
            o.addProperty("broker", brokerUrl());
            Http.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void error(HttpExchange ex, int status, int code, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("request", ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        Http.send(ex, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** Short enough for MQTT 3.1 (at most 23 characters). */
    private static String newClientId() {
        byte[] b = new byte[8];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder("a");
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket()) {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress("127.0.0.1", 0));
            return socket.getLocalPort();
        }
    }
}
