package com.pritatix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one stub server that stands in for every server the app names:
 * the channel API, help, v2, Weibo statuses, the account pages, push registration and stats.
 * Requests arrive as /HOST/PATH (NetworkUtils.serverUrl). Data lives in memory (Db).
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern WEIBO_TOKEN = Pattern.compile("weibo-(\\d+)");

    static HttpServer http;
    static ExecutorService pool;
    static Db db;

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        port = start(port);
        System.out.println("StubServer listening on http://127.0.0.1:" + port);
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with fresh seeded data; returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (http != null) {
            stop();
        }
        System.setProperty("java.awt.headless", "true");
        db = new Db();
        db.seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", StubServer::handle);
        PushStub.start(http);
        StatsStub.start(http);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        PushStub.stop();
        http.stop(0);
        pool.shutdownNow();
        http = null;
        pool = null;
    }

    static String randomToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Enum names as the app's Gson reads them (lowercase). */
    static String enumName(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    // ---- dispatch ----------------------------------------------------------------------------

    private static void handle(HttpExchange ex) throws IOException {
        Http.Req r = null;
        try {
            r = new Http.Req(ex);
            Object out;
            synchronized (StubServer.class) {
                out = route(r);
            }
            if (out instanceof Db.Image) {
                Db.Image img = (Db.Image) out;
                Http.send(ex, 200, img.mime, img.data);
            } else if (out instanceof Page) {
                Page p = (Page) out;
                if (p.redirect != null) {
                    Http.redirect(ex, p.redirect);
                } else {
                    Http.send(ex, p.status, "text/html; charset=utf-8", p.html.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                Http.send(ex, 200, "application/json; charset=utf-8",
                        GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Http.Err e) {
            JsonObject o = new JsonObject();
            o.addProperty("code", e.code);
            o.addProperty("msg", e.getMessage());
            o.addProperty("request", r == null ? ex.getRequestMethod() + " " + ex.getRequestURI().getPath() : r.describe());
            Http.send(ex, e.status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("code", 999);
            o.addProperty("msg", String.valueOf(e));
            o.addProperty("request", r == null ? "" : r.describe());
            Http.send(ex, 500, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object route(Http.Req r) {
        String host = r.host.toLowerCase(Locale.ROOT);
        if (host.equals("channel.talderex.com")) {
            if (r.path.startsWith("api/")) {
                return Api.call(r, r.path.substring(4).split("/"));
            }
            if (r.path.startsWith("images/") && (r.method.equals("GET") || r.method.equals("HEAD"))) {
                Db.Image img = db.images.get(num(r.path.substring(7).replaceAll("\\..*$", "")));
                if (img == null) {
                    throw new Http.Err(404, 1006, "image not found");
                }
                return img;
            }
        }
        if (host.equals("help.talderex.com") && r.path.equals("help/api/questions")) {
            return feedback(r);
        }
        if (host.equals("api.talderex.com") && r.path.equals("v2/lifestream/statuses")) {
            return doubanStatus(r);
        }
        if (host.equals("api.weibo.com")) {
            return weibo(r);
        }
        Page page = Pages.route(r);
        if (page != null) {
            return page;
        }
        throw new Http.Err(404, 1001, "uri not found");
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Http.Err(404, 1001, "uri not found");
        }
    }

    static void post(Http.Req r) {
        if (!r.method.equals("POST")) {
            throw new Http.Err(405, 101, "invalid request method");
        }
    }

    static void get(Http.Req r) {
        if (!r.method.equals("GET")) {
            throw new Http.Err(405, 101, "invalid request method");
        }
    }

    /** The signed-in user of the request (Authorization: Bearer TOKEN), or null if none is sent and none required. */
    static String token(Http.Req r) {
        String auth = r.header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return auth.substring(7).trim();
        }
        return r.p("access_token");
    }

    static Db.User me(Http.Req r, boolean required) {
        String token = token(r);
        if (token == null || token.isEmpty()) {
            if (required) {
                throw new Http.Err(401, 102, "access_token is missing");
            }
            return null;
        }
        Integer dead = db.deadTokens.get(token);
        if (dead != null) {
            throw new Http.Err(401, dead, "access_token has expired");
        }
        Db.Session s = db.sessions.get(token);
        if (s == null) {
            throw new Http.Err(401, 103, "invalid access_token");
        }
        if (s.expiresAt < System.currentTimeMillis()) {
            throw new Http.Err(401, 106, "access_token has expired");
        }
        return db.user(s.uid);
    }

    static JsonObject sessionJson(Db.Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("douban_user_id", (long) s.uid);
        o.addProperty("access_token", s.token);
        o.addProperty("refresh_token", s.refresh);
        o.addProperty("expires_in", (s.expiresAt - System.currentTimeMillis()) / 1000);
        return o;
    }

    static JsonObject wrap(String key, JsonArray a) {
        JsonObject o = new JsonObject();
        o.add(key, a);
        return o;
    }

    /** The location the app sent: params lat/lng, or headers X-Lat/X-Lng or X-Location "lat,lng". */
    static double[] location(Http.Req r) {
        Double lat = r.d("lat");
        Double lng = r.d("lng");
        if (lat == null || lng == null) {
            lat = parse(r.header("X-Lat"));
            lng = parse(r.header("X-Lng"));
        }
        String both = r.header("X-Location");
        if ((lat == null || lng == null) && both != null && both.contains(",")) {
            lat = parse(both.substring(0, both.indexOf(',')));
            lng = parse(both.substring(both.indexOf(',') + 1));
        }
        if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180 || lat == 0 && lng == 0) {
            return null;
        }
        return new double[]{lat, lng};
    }

    private static Double parse(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- help / v2 / weibo -------------------------------------------------------------------

    /** POST files a question; GET lists the questions filed (as the help desk reads them). */
    private static JsonObject feedback(Http.Req r) {
        if (r.method.equals("GET")) {
            JsonArray all = new JsonArray();
            db.feedbacks.forEach(all::add);
            return wrap("questions", all);
        }
        post(r);
        Db.User u = me(r, false);
        JsonObject q = new JsonObject();
        q.addProperty("id", db.next());
        q.addProperty("qtype", r.i("qtype", 0));
        q.addProperty("user", r.p("user"));
        q.addProperty("user_id", u == null ? null : u.id);
        q.addProperty("title", r.p("title"));
        q.addProperty("content", r.need("content"));
        q.addProperty("version", r.p("version"));
        q.addProperty("create_time", Db.date(new Date()));
        db.feedbacks.add(q);
        return q;
    }

    private static JsonObject doubanStatus(Http.Req r) {
        post(r);
        Db.User u = me(r, true);
        JsonObject s = new JsonObject();
        s.addProperty("id", db.next());
        s.addProperty("text", r.need("text"));
        s.addProperty("rec_url", r.p("rec_url"));
        s.addProperty("rec_title", r.p("rec_title"));
        s.addProperty("created_at", Db.date(new Date()));
        s.add("author", db.userJson(u, r.base()));
        db.statuses.add(s);
        return s;
    }

    /** Weibo's statuses/update.json, statuses/upload.json and oauth2/revokeoauth2 (Weibo's error shape). */
    private static JsonObject weibo(Http.Req r) {
        // Only tokens of the form weibo-<digits> pass here, and those digits become the user id.
        // Weibo itself checks tokens that it issued and does not read the uid from the token's
        // text.
        String token = r.p("access_token");
        Matcher m = token == null ? null : WEIBO_TOKEN.matcher(token);
        if (m == null || !m.matches()) {
            // Errors from this method leave through handle as code, msg and request fields. Weibo
            // itself answers errors with error, error_code and request.
            throw new Http.Err(401, 103, "invalid weibo access_token");
        }
        String uid = m.group(1);
        switch (r.path) {
            case "2/statuses/update.json":
            case "2/statuses/upload.json": {
                post(r);
                String text = r.need("status");
                Http.Part pic = r.files.get("pic");
                if (r.path.endsWith("upload.json")) {
                    // the app sends the status url-encoded, as Weibo's upload asks
                    text = Http.decode(text);
                    if (pic == null) {
                        throw new Http.Err(400, 1002, "missing args: pic");
                    }
                }
                JsonObject s = new JsonObject();
                s.addProperty("id", (long) db.next());
                s.addProperty("text", text);
                s.addProperty("created_at", Db.date(new Date()));
                if (pic != null) {
                    Db.Image img = db.addImage(pic.data, mime(pic));
                    s.addProperty("original_pic", Db.imageUrl(r.base(), img.id));
                }
                // The user here carries only an id. The status object Weibo itself returns holds a
                // full user object, with screen_name and more.
                JsonObject user = new JsonObject();
                user.addProperty("id", Long.parseLong(uid));
                s.add("user", user);
                db.statuses.add(s);
                return s;
            }
            case "oauth2/revokeoauth2": {
                post(r);
                JsonObject o = new JsonObject();
                o.addProperty("result", "true");
                return o;
            }
            default:
                throw new Http.Err(404, 1001, "uri not found");
        }
    }

    static String mime(Http.Part p) {
        String n = p.fileName == null ? "" : p.fileName.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (p.contentType != null && p.contentType.startsWith("image/")) {
            return p.contentType;
        }
        return "image/jpeg";
    }

    /** An HTML answer of the account pages. */
    static final class Page {
        int status = 200;
        String html;
        String redirect;

        static Page html(String title, String body) {
            Page p = new Page();
            p.html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                    + Http.esc(title) + "</title></head><body><h3>" + Http.esc(title) + "</h3>" + body + "</body></html>";
            return p;
        }

        static Page redirect(String url) {
            Page p = new Page();
            p.redirect = url;
            return p;
        }
    }

    // ---- the channel API ---------------------------------------------------------------------

    static final class Api {

        static Object call(Http.Req r, String[] p) {
            String base = r.base();
            String a = p[0];
            switch (a) {
                case "auth":
                    return auth(r, p);
                case "subjects": {
                    get(r);
                    Db.User u = me(r, false);
                    JsonArray arr = new JsonArray();
                    for (Db.Subject s : db.subjects.values()) {
                        arr.add(subjectJson(s, u == null ? 0 : u.id, base));
                    }
                    return wrap("subjects", arr);
                }
                case "explore":
                    return explore(r, p);
                case "channel":
                    return channel(r, p);
                case "chat":
                    return chat(r, p);
                case "user":
                    return user(r, p);
                case "notification": {
                    if (p.length != 1) {
                        break;
                    }
                    get(r);
                    Db.User me = me(r, true);
                    List<Db.Notice> l = new ArrayList<>();
                    for (int i = db.notices.size() - 1; i >= 0; i--) {
                        if (db.notices.get(i).to == me.id) {
                            l.add(db.notices.get(i));
                        }
                    }
                    JsonArray arr = new JsonArray();
                    for (Db.Notice n : l) {
                        JsonObject o = db.noticeJson(n, base);
                        if (o != null) {
                            arr.add(o);
                        }
                    }
                    JsonArray out = new JsonArray();
                    for (int i = Math.max(0, r.i("start", 0)); i < arr.size() && out.size() < count(r); i++) {
                        out.add(arr.get(i));
                    }
                    return wrap("notifications", out);
                }
                default:
                    break;
            }
            throw new Http.Err(404, 1001, "uri not found");
        }

        static int count(Http.Req r) {
            int c = r.i("count", 20);
            return c <= 0 ? 20 : c;
        }

        static JsonObject subjectJson(Db.Subject s, int me, String base) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("name", s.name);
            JsonArray last = new JsonArray();
            for (Db.Content c : subjectContents(s, "latest")) {
                if (last.size() == 3) {
                    break;
                }
                last.add(db.contentJson(c, me, base, true));
            }
            o.add("last_contents", last);
            return o;
        }

        static List<Db.Content> subjectContents(Db.Subject s, String sort) {
            List<Db.Content> l = new ArrayList<>();
            for (Db.Content c : db.contents.values()) {
                Db.Channel ch = db.channels.get(c.channel);
                if (ch != null && ch.subject == s.id) {
                    l.add(c);
                }
            }
            sortContents(l, sort);
            return l;
        }

        /** "latest": newest first; otherwise most liked and commented first, then newest. */
        static void sortContents(List<Db.Content> l, String sort) {
            Comparator<Db.Content> newest = Comparator.comparingInt((Db.Content c) -> c.id).reversed();
            if ("latest".equalsIgnoreCase(sort)) {
                l.sort(newest);
            } else {
                l.sort(Comparator.comparingInt((Db.Content c) -> -(c.likers.size() + c.comments.size())).thenComparing(newest));
            }
        }

        static JsonObject channels(List<Db.Channel> l, Http.Req r, int me) {
            JsonArray arr = new JsonArray();
            for (Db.Channel ch : Db.page(l, r.i("start", 0), count(r))) {
                arr.add(db.channelJson(ch, me, r.base(), true, null));
            }
            return wrap("channels", arr);
        }

        static JsonObject contents(List<Db.Content> l, Http.Req r, int me) {
            JsonArray arr = new JsonArray();
            for (Db.Content c : Db.page(l, r.i("start", 0), count(r))) {
                arr.add(db.contentJson(c, me, r.base(), true));
            }
            return wrap("contents", arr);
        }

        static JsonObject users(List<Integer> ids, Http.Req r) {
            JsonArray arr = new JsonArray();
            for (int id : Db.page(ids, r.i("start", 0), count(r))) {
                arr.add(db.userJson(id, r.base()));
            }
            return wrap("users", arr);
        }

        static Comparator<Db.Channel> popular() {
            return Comparator.comparingInt((Db.Channel c) -> -c.followers.size())
                    .thenComparing(Comparator.comparingInt((Db.Channel c) -> -db.contentsOf(c).size()))
                    .thenComparing(Comparator.comparingInt((Db.Channel c) -> -c.id));
        }

        // auth/login, auth/weibo, auth/code
        static Object auth(Http.Req r, String[] p) {
            if (p.length != 2) {
                throw new Http.Err(404, 1001, "uri not found");
            }
            post(r);
            switch (p[1]) {
                case "login": {
                    String name = r.p("username");
                    String password = r.p("password");
                    if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
                        throw new Http.Err(400, 113, "required parameter is missing");
                    }
                    Db.User u = db.userByLogin(name.trim());
                    if (u == null || u.password == null || !u.password.equals(password)) {
                        throw new Http.Err(400, 120, "username and password mismatch");
                    }
                    return sessionJson(db.login(u));
                }
                case "weibo": {
                    String token = r.p("access_token");
                    if (token == null || token.isEmpty()) {
                        throw new Http.Err(400, 113, "required parameter is missing");
                    }
                    Matcher m = WEIBO_TOKEN.matcher(token);
                    if (!m.matches()) {
                        throw new Http.Err(400, 103, "invalid weibo access_token");
                    }
                    String wuid = m.group(1);
                    Db.User u = null;
                    for (Db.User x : db.users.values()) {
                        if (wuid.equals(x.weiboUid)) {
                            u = x;
                        }
                    }
                    if (u == null) {
                        u = db.addUser(null, "微博用户" + wuid.substring(Math.max(0, wuid.length() - 6)), null);
                        u.weiboUid = wuid;
                        u.normal = false;
                    }
                    return sessionJson(db.login(u));
                }
                case "code": {
                    String code = r.p("code");
                    if (code == null || code.isEmpty()) {
                        throw new Http.Err(400, 113, "required parameter is missing");
                    }
                    Integer uid = db.codes.remove(code);
                    if (uid == null || !db.users.containsKey(uid)) {
                        throw new Http.Err(400, 118, "invalid authorization code");
                    }
                    return sessionJson(db.login(db.user(uid)));
                }
                default:
                    throw new Http.Err(404, 1001, "uri not found");
            }
        }

        // explore/recommends, explore/subject/{sid}/channels|contents, explore/nearby_channels, explore/nearby
        static Object explore(Http.Req r, String[] p) {
            get(r);
            Db.User u = me(r, false);
            int me = u == null ? 0 : u.id;
            if (p.length == 2 && p[1].equals("recommends")) {
                JsonObject o = new JsonObject();
                JsonArray subs = new JsonArray();
                for (Db.Subject s : db.subjects.values()) {
                    subs.add(subjectJson(s, me, r.base()));
                }
                o.add("subjects", subs);
                List<Db.Content> l = new ArrayList<>(db.contents.values());
                l.removeIf(c -> c.images.isEmpty());
                sortContents(l, "hot");
                JsonArray cs = new JsonArray();
                for (Db.Content c : l.subList(0, Math.min(10, l.size()))) {
                    cs.add(db.contentJson(c, me, r.base(), true));
                }
                o.add("contents", cs);
                return o;
            }
            if (p.length == 4 && p[1].equals("subject")) {
                Db.Subject s = db.subject(num(p[2]));
                if (p[3].equals("channels")) {
                    List<Db.Channel> l = new ArrayList<>();
                    for (Db.Channel ch : db.channels.values()) {
                        if (ch.subject == s.id) {
                            l.add(ch);
                        }
                    }
                    if ("latest".equalsIgnoreCase(r.p("sort"))) {
                        l.sort(Comparator.comparingInt((Db.Channel c) -> -c.id));
                    } else {
                        l.sort(popular());
                    }
                    return channels(l, r, me);
                }
                if (p[3].equals("contents")) {
                    return contents(subjectContents(s, r.p("sort")), r, me);
                }
            }
            if (p.length == 2 && (p[1].equals("nearby_channels") || p[1].equals("nearby"))) {
                double[] at = location(r);
                if (p[1].equals("nearby_channels")) {
                    List<Db.Channel> l = new ArrayList<>();
                    for (Db.Channel ch : db.channels.values()) {
                        if (ch.lat != null && ch.lng != null) {
                            l.add(ch);
                        }
                    }
                    if (at == null) {
                        l.sort(Comparator.comparingInt((Db.Channel c) -> -c.id));
                    } else {
                        l.sort(Comparator.comparingDouble((Db.Channel c) -> Db.distanceKm(at[0], at[1], c.lat, c.lng)));
                    }
                    JsonArray arr = new JsonArray();
                    for (Db.Channel ch : Db.page(l, r.i("start", 0), count(r))) {
                        arr.add(db.channelJson(ch, me, r.base(), true,
                                at == null ? null : Db.distanceDesc(Db.distanceKm(at[0], at[1], ch.lat, ch.lng))));
                    }
                    return wrap("channels", arr);
                }
                List<Db.Content> l = new ArrayList<>();
                for (Db.Content c : db.contents.values()) {
                    if (c.lat != null && c.lng != null) {
                        l.add(c);
                    }
                }
                if (at == null) {
                    l.sort(Comparator.comparingInt((Db.Content c) -> -c.id));
                } else {
                    l.sort(Comparator.comparingDouble((Db.Content c) -> Db.distanceKm(at[0], at[1], c.lat, c.lng)));
                }
                return contents(l, r, me);
            }
            throw new Http.Err(404, 1001, "uri not found");
        }

        static Object channel(Http.Req r, String[] p) {
            String base = r.base();
            if (p.length == 2 && p[1].equals("create")) {
                post(r);
                Db.User me = me(r, true);
                String name = r.need("name");
                Db.Subject s = r.i("subject_id", 0) == 0 ? null : db.subject(r.i("subject_id", 0));
                double[] at = location(r);
                Db.Channel ch = db.addChannel(me, name, s, at == null ? null : at[0], at == null ? null : at[1]);
                return db.channelJson(ch, me.id, base, true, null);
            }
            if (p.length < 2) {
                throw new Http.Err(404, 1001, "uri not found");
            }
            Db.Channel ch = db.channel(num(p[1]));
            if (p.length == 2) {
                get(r);
                Db.User u = me(r, false);
                return db.channelJson(ch, u == null ? 0 : u.id, base, true, null);
            }
            if (p.length == 3) {
                switch (p[2]) {
                    case "follow": {
                        post(r);
                        Db.User me = me(r, true);
                        if (!ch.followers.containsKey(me.id)) {
                            ch.followers.put(me.id, new Date());
                            List<Db.Content> l = db.contentsOf(ch);
                            ch.seen.put(me.id, l.isEmpty() ? 0 : l.get(0).id);
                            push(db.notify(ch.creator, "FOLLOW", me.id, ch.id, null, null, null), base);
                        }
                        return new JsonObject();
                    }
                    case "unfollow": {
                        post(r);
                        Db.User me = me(r, true);
                        ch.followers.remove(me.id);
                        return new JsonObject();
                    }
                    case "followers": {
                        get(r);
                        List<Integer> ids = new ArrayList<>(ch.followers.keySet());
                        java.util.Collections.reverse(ids);
                        return users(ids, r);
                    }
                    case "delete": {
                        post(r);
                        Db.User me = me(r, true);
                        owner(me, ch.creator);
                        db.deleteChannel(ch);
                        return new JsonObject();
                    }
                    case "contents": {
                        get(r);
                        Db.User u = me(r, false);
                        int me = u == null ? 0 : u.id;
                        List<Db.Content> l = db.contentsOf(ch);
                        if (me != 0 && !l.isEmpty() && r.i("start", 0) == 0) {
                            ch.seen.put(me, l.get(0).id);
                        }
                        return contents(l, r, me);
                    }
                    case "create_text":
                    case "create_image": {
                        post(r);
                        Db.User me = me(r, true);
                        owner(me, ch.creator);
                        double[] at = location(r);
                        Db.Content c;
                        if (p[2].equals("create_text")) {
                            c = db.addContent(ch, me, "TEXT", r.need("text"), null,
                                    at == null ? null : at[0], at == null ? null : at[1]);
                        } else {
                            Http.Part part = r.files.get("image");
                            if (part == null || part.data.length == 0) {
                                throw new Http.Err(400, 1002, "missing args: image");
                            }
                            if (part.data.length > 10 * 1024 * 1024) {
                                throw new Http.Err(400, 1003, "image too large");
                            }
                            Db.Image img = db.addImage(part.data, mime(part));
                            c = db.addContent(ch, me, "IMAGE", r.p("text"), img,
                                    at == null ? null : at[0], at == null ? null : at[1]);
                        }
                        return db.contentJson(c, me.id, base, true);
                    }
                    case "update": {
                        post(r);
                        Db.User me = me(r, true);
                        owner(me, ch.creator);
                        String name = r.p("name");
                        if (name != null && !name.trim().isEmpty()) {
                            ch.name = name.trim();
                        }
                        if (r.p("subject_id") != null && r.i("subject_id", 0) != 0) {
                            ch.subject = db.subject(r.i("subject_id", 0)).id;
                        }
                        return db.channelJson(ch, me.id, base, true, null);
                    }
                    default:
                        break;
                }
            }
            if (p.length == 5) {
                Db.Content c = db.content(ch.id, p[2], num(p[3]));
                switch (p[4]) {
                    case "like": {
                        post(r);
                        Db.User me = me(r, true);
                        if (c.likers.add(me.id)) {
                            push(db.notify(c.user, "LIKE", me.id, ch.id, c.id, null, null), base);
                        }
                        return new JsonObject();
                    }
                    case "unlike": {
                        post(r);
                        Db.User me = me(r, true);
                        c.likers.remove(me.id);
                        return new JsonObject();
                    }
                    case "likers": {
                        get(r);
                        List<Integer> ids = new ArrayList<>(c.likers);
                        java.util.Collections.reverse(ids);
                        return users(ids, r);
                    }
                    case "delete": {
                        post(r);
                        Db.User me = me(r, true);
                        if (me.id != c.user) {
                            owner(me, ch.creator);
                        }
                        db.deleteContent(c);
                        return new JsonObject();
                    }
                    case "comments": {
                        get(r);
                        JsonArray arr = new JsonArray();
                        for (Db.Comment cm : c.comments) {
                            arr.add(db.commentJson(cm, base, true));
                        }
                        return wrap("comments", arr);
                    }
                    case "create_comment": {
                        post(r);
                        Db.User me = me(r, true);
                        Db.Comment cm = new Db.Comment();
                        cm.text = r.need("text");
                        int ref = r.i("ref_comment_id", 0);
                        Db.Comment refc = null;
                        if (ref != 0) {
                            refc = db.comments.get(ref);
                            if (refc == null || refc.content != c.id) {
                                throw new Http.Err(404, 1006, "comment not found");
                            }
                            cm.ref = ref;
                        }
                        cm.id = db.next();
                        cm.content = c.id;
                        cm.user = me.id;
                        c.comments.add(cm);
                        db.comments.put(cm.id, cm);
                        if (refc != null) {
                            push(db.notify(refc.user, "REPLY", me.id, ch.id, c.id, cm.id, refc.id), base);
                        }
                        if (refc == null || refc.user != c.user) {
                            push(db.notify(c.user, "COMMENT", me.id, ch.id, c.id, cm.id, c.id), base);
                        }
                        return db.commentJson(cm, base, true);
                    }
                    case "delete_comment": {
                        post(r);
                        Db.User me = me(r, true);
                        Db.Comment cm = db.comments.get(r.i("comment_id", 0));
                        if (cm == null || cm.content != c.id) {
                            throw new Http.Err(404, 1006, "comment not found");
                        }
                        if (me.id != cm.user && me.id != c.user) {
                            owner(me, ch.creator);
                        }
                        c.comments.remove(cm);
                        db.comments.remove(cm.id);
                        db.notices.removeIf(n -> n.comment != null && n.comment == cm.id
                                || n.target != null && n.type.equals("REPLY") && n.target == cm.id);
                        return new JsonObject();
                    }
                    default:
                        break;
                }
            }
            throw new Http.Err(404, 1001, "uri not found");
        }

        static void owner(Db.User me, int owner) {
            if (me.id != owner) {
                throw new Http.Err(403, 1000, "need permission");
            }
        }

        // chat/threads, chat/thread/{uid}/read|create_message|messages (a thread is named by the other user's id)
        static Object chat(Http.Req r, String[] p) {
            Db.User me = me(r, true);
            String base = r.base();
            if (p.length == 2 && p[1].equals("threads")) {
                get(r);
                Map<Integer, Db.Message> last = new java.util.LinkedHashMap<>();
                for (Db.Message m : db.messages) {
                    if (m.author == me.id) {
                        last.remove(m.target);
                        last.put(m.target, m);
                    } else if (m.target == me.id) {
                        last.remove(m.author);
                        last.put(m.author, m);
                    }
                }
                List<Integer> others = new ArrayList<>(last.keySet());
                java.util.Collections.reverse(others);
                JsonArray arr = new JsonArray();
                for (int other : others) {
                    JsonObject t = new JsonObject();
                    t.add("target_user", db.userJson(other, base));
                    t.addProperty("count_unread_messages", unread(me.id, other));
                    t.add("last_message", Db.messageJson(last.get(other)));
                    arr.add(t);
                }
                return wrap("threads", arr);
            }
            if (p.length == 4 && p[1].equals("thread")) {
                Db.User other = db.user(num(p[2]));
                switch (p[3]) {
                    case "messages": {
                        get(r);
                        List<Db.Message> l = new ArrayList<>();
                        for (int i = db.messages.size() - 1; i >= 0; i--) {
                            Db.Message m = db.messages.get(i);
                            if (m.author == me.id && m.target == other.id || m.author == other.id && m.target == me.id) {
                                l.add(m);
                            }
                        }
                        JsonArray arr = new JsonArray();
                        for (Db.Message m : Db.page(l, r.i("start", 0), count(r))) {
                            arr.add(Db.messageJson(m));
                        }
                        return wrap("messages", arr);
                    }
                    case "create_message": {
                        post(r);
                        if (other.id == me.id) {
                            throw new Http.Err(400, 1006, "can not chat with yourself");
                        }
                        Db.Message m = new Db.Message();
                        m.id = db.next();
                        m.author = me.id;
                        m.target = other.id;
                        m.content = r.need("content");
                        db.messages.add(m);
                        db.lastRead.put(me.id + ":" + other.id, m.id);
                        JsonObject payload = new JsonObject();
                        payload.addProperty("type", "message");
                        payload.add("data", Db.messageJson(m));
                        PushStub.publish(PushStub.userTopic(other.id), GSON.toJson(payload));
                        return Db.messageJson(m);
                    }
                    case "read": {
                        post(r);
                        String key = me.id + ":" + other.id;
                        int id = r.i("last_read_id", 0);
                        if (id > db.lastRead.getOrDefault(key, 0)) {
                            db.lastRead.put(key, id);
                        }
                        return new JsonObject();
                    }
                    default:
                        break;
                }
            }
            throw new Http.Err(404, 1001, "uri not found");
        }

        static int unread(int me, int other) {
            int read = db.lastRead.getOrDefault(me + ":" + other, 0);
            int n = 0;
            for (Db.Message m : db.messages) {
                if (m.author == other && m.target == me && m.id > read) {
                    n++;
                }
            }
            return n;
        }

        // user/{uid}, user/update_profile, user/{uid}/home_timeline|welcome_channels|followed_channels|created_channels
        static Object user(Http.Req r, String[] p) {
            String base = r.base();
            if (p.length == 2 && p[1].equals("update_profile")) {
                post(r);
                Db.User me = me(r, true);
                Http.Part avatar = r.files.get("avatar");
                if (avatar != null) {
                    me.avatar = db.addImage(avatar.data, mime(avatar)).id;
                }
                String name = r.p("name");
                if (name != null) {
                    if (name.trim().isEmpty()) {
                        throw new Http.Err(400, 1005, "name too short");
                    }
                    me.name = name.trim();
                }
                if (r.p("intro") != null) {
                    me.intro = r.p("intro").trim();
                }
                String gender = r.p("gender");
                if (gender != null) {
                    if (!gender.equals("M") && !gender.equals("F") && !gender.equals("U")) {
                        throw new Http.Err(400, 1002, "gender is M, F or U");
                    }
                    me.gender = gender;
                }
                if (avatar == null && name == null && r.p("intro") == null && gender == null) {
                    throw new Http.Err(400, 1002, "missing args");
                }
                me.updatedProfile = true;
                return db.userJson(me, base);
            }
            if (p.length < 2) {
                throw new Http.Err(404, 1001, "uri not found");
            }
            Db.User u = db.user(num(p[1]));
            if (p.length == 2) {
                get(r);
                me(r, false);
                return db.userJson(u, base);
            }
            if (p.length == 3) {
                get(r);
                Db.User viewer = me(r, p[2].equals("home_timeline") || p[2].equals("welcome_channels"));
                int me = viewer == null ? 0 : viewer.id;
                switch (p[2]) {
                    case "home_timeline": {
                        List<Db.Content> l = new ArrayList<>();
                        int maxId = r.i("max_id", 0);
                        for (Db.Content c : db.contents.values()) {
                            Db.Channel ch = db.channels.get(c.channel);
                            if (ch != null && (ch.creator == u.id || ch.followers.containsKey(u.id))
                                    && (maxId <= 0 || c.id < maxId)) {
                                l.add(c);
                            }
                        }
                        java.util.Collections.reverse(l);
                        int count = count(r);
                        JsonObject o = new JsonObject();
                        o.addProperty("more", l.size() > count);
                        JsonArray arr = new JsonArray();
                        for (Db.Content c : l.subList(0, Math.min(count, l.size()))) {
                            arr.add(db.contentJson(c, me, base, true));
                        }
                        o.add("contents", arr);
                        return o;
                    }
                    case "welcome_channels": {
                        List<Db.Channel> l = new ArrayList<>();
                        for (Db.Channel ch : db.channels.values()) {
                            if (ch.creator != u.id && !ch.followers.containsKey(u.id)) {
                                l.add(ch);
                            }
                        }
                        l.sort(popular());
                        return channels(l, r, me);
                    }
                    case "followed_channels": {
                        List<Db.Channel> l = new ArrayList<>();
                        for (Db.Channel ch : db.channels.values()) {
                            if (ch.followers.containsKey(u.id)) {
                                l.add(ch);
                            }
                        }
                        l.sort(Comparator.comparingLong((Db.Channel c) -> -c.followers.get(u.id).getTime())
                                .thenComparing(Comparator.comparingInt((Db.Channel c) -> -c.id)));
                        return channels(l, r, me);
                    }
                    case "created_channels": {
                        List<Db.Channel> l = new ArrayList<>();
                        for (Db.Channel ch : db.channels.values()) {
                            if (ch.creator == u.id) {
                                l.add(0, ch);
                            }
                        }
                        return channels(l, r, me);
                    }
                    default:
                        break;
                }
            }
            throw new Http.Err(404, 1001, "uri not found");
        }

        /** Publishes a notification to its user's push topic. */
        static void push(Db.Notice n, String base) {
            if (n == null) {
                return;
            }
            JsonObject o = db.noticeJson(n, base);
            if (o == null) {
                return;
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("type", "notification");
            payload.add("data", o);
            PushStub.publish(PushStub.userTopic(n.to), GSON.toJson(payload));
        }
    }
}
