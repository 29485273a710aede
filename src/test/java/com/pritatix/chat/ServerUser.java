/*
 * Lets tests act on the stub server over HTTP as a second user. Constructing a user logs in and
 * keeps the returned user id and bearer token, and post and get send that token to paths under the
 * API root. call does the work for all of them: it form-encodes POST bodies from name/value pairs
 * and parses the reply as JSON. An error status becomes an AssertionError naming the request and
 * the server's reply.
 */
package com.pritatix.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.StubServerProcess;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The other user of a test, acting on the stub server over HTTP as another phone would. */
final class ServerUser {
    static final String BASE = "http://127.0.0.1:" + StubServerProcess.PORT;
    final String name;
    final int id;
    final String token;

    /**
     * Login sends no token; the reply carries the user id under douban_user_id and the bearer
     * token under access_token.
     */
    private ServerUser(String name, String password) throws Exception {
        this.name = name;
        JsonObject s = call("POST", "/channel.talderex.com/api/auth/login", null, "username", name, "password", password).getAsJsonObject();
        id = s.get("douban_user_id").getAsInt();
        token = s.get("access_token").getAsString();
    }

    /**
     * Registers a new name with the fixed password, then logs it in.
     */
    static ServerUser create() throws Exception {
        String name = Accounts.newName();
        Accounts.register(name, "secret1");
        return new ServerUser(name, "secret1");
    }

    /** An API session of a user the app signed in (its password is "secret1"). */
    static ServerUser of(String name) throws Exception {
        return new ServerUser(name, "secret1");
    }

    JsonObject post(String path, String... form) throws Exception {
        return call("POST", "/channel.talderex.com/api/" + path, token, form).getAsJsonObject();
    }

    JsonObject get(String path) throws Exception {
        return call("GET", "/channel.talderex.com/api/" + path, token).getAsJsonObject();
    }

    /**
     * form lists names and values in turn, so its length must be even: "a","1","b","x y" gives the
     * body a=1&b=x+y. Only values are URL-encoded; names go in as they are. A null token sends no
     * Authorization header.
     */
    static JsonElement call(String method, String path, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (method.equals("POST")) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        // A status below 400 reads the body, otherwise the error stream, so a failure can quote
        // what the server answered.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code >= 400) throw new AssertionError(method + " " + path + " -> " + code + " " + text);
            return JsonParser.parseString(text);
        }
    }
}
