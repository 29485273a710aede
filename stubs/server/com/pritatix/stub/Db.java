/*
 * Keeps the stub server's data in memory as maps and lists of users, subjects, channels, contents,
 * comments, images, messages, notices and sessions, and hands out ids from one shared counter,
 * next(), so the records that take their id from it never collide. Lookups throw Http.Err with 404
 * and code 1006 for an unknown id, and the change methods keep linked records in step: deleting a
 * channel removes its contents, their comments and every notice pointing at them, and endSessions
 * marks other tokens of a user dead with code 123. The ...Json methods turn records into the JSON
 * the app reads, resolving user, channel and image ids against a base url, and noticeJson gives
 * null once something a notice refers to is gone. seed fills six subjects, two users and six
 * channels of three contents each, with a follow, a like and a comment on every other channel.
 */
package com.pritatix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/** In-memory data of the stub server and its JSON shapes (those of com.pritatix.data). */
final class Db {

    /** Date format of every create_time (the app's Gson reads it with the same pattern). */
    static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    static final class User {
        int id;
        String email;
        String name;
        String password;
        String intro = "";
        String gender = "U";
        Integer avatar;
        boolean normal = true;
        boolean updatedProfile;
        String weiboUid;
        Date created = new Date();
    }

    static final class Subject {
        int id;
        String name;
    }

    static final class Channel {
        int id;
        String name;
        int creator;
        int subject;
        Double lat;
        Double lng;
        Date created = new Date();
        /** follower id -> follow time, in follow order */
        final LinkedHashMap<Integer, Date> followers = new LinkedHashMap<>();
        /** user id -> newest content id that user has seen in this channel */
        final Map<Integer, Integer> seen = new HashMap<>();
    }

    static final class Content {
        int id;
        String type; // TEXT or IMAGE
        int channel;
        int user;
        String text;
        final List<Integer> images = new ArrayList<>();
        Double lat;
        Double lng;
        Date created = new Date();
        final LinkedHashSet<Integer> likers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        int id;
        int content;
        int user;
        String text;
        Integer ref;
        Date created = new Date();
    }

    static final class Image {
        int id;
        byte[] data;
        String mime;
        int width;
        int height;
    }

    static final class Message {
        int id;
        int author;
        int target;
        String content;
        Date created = new Date();
    }

    static final class Notice {
        int id;
        int to;
        String type; // FOLLOW LIKE COMMENT REPLY
        int sender;
        final LinkedHashSet<Integer> senders = new LinkedHashSet<>();
        int channel;
        Integer content;
        Integer comment;
        Integer target;
        Date created = new Date();
    }

    static final class Session {
        String token;
        String refresh;
        int uid;
        long expiresAt;
    }

    int seq = 0;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Subject> subjects = new LinkedHashMap<>();
    final Map<Integer, Channel> channels = new LinkedHashMap<>();
    final Map<Integer, Content> contents = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Image> images = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    /** "a:b" (a = reader, b = other user) -> last read message id */
    final Map<String, Integer> lastRead = new HashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Session> refreshTokens = new HashMap<>();
    /** ended access tokens -> the error code they answer */
    final Map<String, Integer> deadTokens = new HashMap<>();
    /** change-password form keys -> the session that opened the page */
    final Map<String, Session> formKeys = new HashMap<>();
    /** one-time login codes (account pages) -> user id */
    final Map<String, Integer> codes = new HashMap<>();
    /** password reset keys -> user id */
    final Map<String, Integer> resetKeys = new HashMap<>();
    /** Weibo access token -> Weibo uid */
    final Map<String, String> weiboTokens = new HashMap<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final List<JsonObject> statuses = new ArrayList<>();

    int next() {
        return ++seq;
    }

    // ---- lookups -----------------------------------------------------------------------------

    User user(int id) {
        User u = users.get(id);
        if (u == null) {
            throw new Http.Err(404, 1006, "user not found");
        }
        return u;
    }

    User userByLogin(String login) {
        for (User u : users.values()) {
            if (login.equalsIgnoreCase(u.email) || login.equals(u.name)) {
                return u;
            }
        }
        return null;
    }

    Channel channel(int id) {
        Channel c = channels.get(id);
        if (c == null) {
            throw new Http.Err(404, 1006, "channel not found");
        }
        return c;
    }

    Subject subject(int id) {
        Subject s = subjects.get(id);
        if (s == null) {
            throw new Http.Err(404, 1006, "subject not found");
        }
        return s;
    }

    Content content(int channelId, String type, int id) {
        Content c = contents.get(id);
        if (c == null || c.channel != channelId || !c.type.equalsIgnoreCase(type)) {
            throw new Http.Err(404, 1006, "content not found");
        }
        return c;
    }

    List<Content> contentsOf(Channel ch) {
        List<Content> l = new ArrayList<>();
        for (Content c : contents.values()) {
            if (c.channel == ch.id) {
                l.add(c);
            }
        }
        Collections.reverse(l); // newest first
        return l;
    }

    // ---- changes -----------------------------------------------------------------------------

    User addUser(String email, String name, String password) {
        User u = new User();
        u.id = next();
        u.email = email;
        u.name = name;
        u.password = password;
        u.avatar = addImage(picture(96, 96, u.id), "image/png").id;
        users.put(u.id, u);
        return u;
    }

    Session login(User u) {
        Session s = new Session();
        s.token = StubServer.randomToken();
        s.refresh = StubServer.randomToken();
        s.uid = u.id;
        s.expiresAt = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        sessions.put(s.token, s);
        refreshTokens.put(s.refresh, s);
        return s;
    }

    /** Ends the user's sessions but {@code keep}: their tokens then answer 123 (expired since password changed). */
    void endSessions(int uid, String keep) {
        for (Session s : new ArrayList<>(sessions.values())) {
            if (s.uid == uid && !s.token.equals(keep)) {
                sessions.remove(s.token);
                refreshTokens.remove(s.refresh);
                deadTokens.put(s.token, 123);
            }
        }
        formKeys.values().removeIf(s -> s.uid == uid && !s.token.equals(keep));
    }

    Image addImage(byte[] data, String mime) {
        Image img = new Image();
        img.id = next();
        img.data = data;
        img.mime = mime;
        try (javax.imageio.stream.ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            java.util.Iterator<javax.imageio.ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                throw new Http.Err(400, 1009, "image wrong format");
            }
            javax.imageio.ImageReader reader = readers.next();
            reader.setInput(in);
            img.width = reader.getWidth(0);
            img.height = reader.getHeight(0);
            String[] types = reader.getOriginatingProvider().getMIMETypes();
            if (types != null && types.length > 0) {
                img.mime = types[0];
            }
            reader.dispose();
        } catch (java.io.IOException e) {
            throw new Http.Err(400, 1008, "image unknown");
        }
        images.put(img.id, img);
        return img;
    }

    Channel addChannel(User u, String name, Subject s, Double lat, Double lng) {
        Channel c = new Channel();
        c.id = next();
        c.name = name;
        c.creator = u.id;
        c.subject = s == null ? 0 : s.id;
        c.lat = lat;
        c.lng = lng;
        channels.put(c.id, c);
        return c;
    }

    Content addContent(Channel ch, User u, String type, String text, Image img, Double lat, Double lng) {
        Content c = new Content();
        c.id = next();
        c.type = type;
        c.channel = ch.id;
        c.user = u.id;
        c.text = text == null ? "" : text;
        if (img != null) {
            c.images.add(img.id);
        }
        c.lat = lat;
        c.lng = lng;
        if (ch.lat == null && lat != null && lng != null) {
            ch.lat = lat;
            ch.lng = lng;
        }
        contents.put(c.id, c);
        ch.seen.put(u.id, c.id);
        return c;
    }

    void deleteContent(Content c) {
        contents.remove(c.id);
        for (Comment cm : c.comments) {
            comments.remove(cm.id);
        }
        notices.removeIf(n -> n.content != null && n.content == c.id);
    }

    void deleteChannel(Channel ch) {
        for (Content c : contentsOf(ch)) {
            deleteContent(c);
        }
        channels.remove(ch.id);
        notices.removeIf(n -> n.channel == ch.id);
    }

    /**
     * Adds a notification for {@code to}. FOLLOW and LIKE notifications on the same target are merged:
     * the newest sender shows, sender_count counts all senders. Returns null when nothing is told
     * (the user acted on their own thing).
     */
    Notice notify(int to, String type, int sender, int channel, Integer content, Integer comment, Integer target) {
        if (to == sender) {
            return null;
        }
        Notice n = null;
        if (type.equals("FOLLOW") || type.equals("LIKE")) {
            for (Notice o : notices) {
                if (o.to == to && o.type.equals(type) && o.channel == channel
                        && java.util.Objects.equals(o.content, content)) {
                    n = o;
                    break;
                }
            }
            if (n != null) {
                notices.remove(n);
            }
        }
        if (n == null) {
            n = new Notice();
            n.to = to;
            n.type = type;
            n.channel = channel;
            n.content = content;
            n.comment = comment;
            n.target = target;
        }
        n.id = next();
        n.created = new Date();
        n.sender = sender;
        n.senders.remove(sender);
        n.senders.add(sender);
        notices.add(n);
        return n;
    }

    // ---- JSON --------------------------------------------------------------------------------

    static String date(Date d) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(d);
    }

    static String imageUrl(String base, int id) {
        return base + "/channel.talderex.com/images/" + id;
    }

    JsonObject userJson(User u, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("is_normal_account", u.normal);
        String avatar = u.avatar == null ? null : imageUrl(base, u.avatar);
        o.addProperty("avatar", avatar);
        o.addProperty("large_avatar", avatar);
        o.addProperty("gender", u.gender);
        o.addProperty("birthday", (String) null);
        o.addProperty("show_birthday", (String) null);
        o.addProperty("intro", u.intro);
        o.addProperty("updated_profile", u.updatedProfile);
        return o;
    }

    JsonElement userJson(int id, String base) {
        User u = users.get(id);
        return u == null ? JsonNull.INSTANCE : userJson(u, base);
    }

    int unread(Channel ch, int me) {
        if (me == 0 || !ch.followers.containsKey(me) && ch.creator != me) {
            return 0;
        }
        int seen = ch.seen.getOrDefault(me, 0);
        int n = 0;
        for (Content c : contents.values()) {
            if (c.channel == ch.id && c.id > seen) {
                n++;
            }
        }
        return n;
    }

    /** A channel; with {@code last} its three newest contents (without their channel). */
    JsonObject channelJson(Channel ch, int me, String base, boolean last, String distance) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ch.id);
        o.addProperty("name", ch.name);
        o.addProperty("distance_desc", distance);
        o.add("creator", userJson(ch.creator, base));
        o.addProperty("followed", ch.followers.containsKey(me));
        o.addProperty("count_followers", ch.followers.size());
        List<Content> l = contentsOf(ch);
        int texts = 0;
        for (Content c : l) {
            if (c.type.equals("TEXT")) {
                texts++;
            }
        }
        o.addProperty("count_contents", l.size());
        o.addProperty("count_of_text", texts);
        o.addProperty("count_unread_contents", unread(ch, me));
        Subject s = subjects.get(ch.subject);
        o.addProperty("subject_id", ch.subject);
        o.addProperty("subject_name", s == null ? null : s.name);
        o.addProperty("lat", ch.lat);
        o.addProperty("lng", ch.lng);
        JsonArray a = new JsonArray();
        if (last) {
            for (Content c : l.subList(0, Math.min(3, l.size()))) {
                a.add(contentJson(c, me, base, false));
            }
        }
        o.add("last_contents", a);
        return o;
    }

    JsonObject imageBlock(Image img, String base, String caption) {
        JsonObject size = new JsonObject();
        size.addProperty("url", imageUrl(base, img.id));
        size.addProperty("width", img.width);
        size.addProperty("height", img.height);
        JsonObject b = new JsonObject();
        b.add("medium", size);
        b.add("small", size);
        b.add("links", new JsonArray());
        b.addProperty("caption", caption);
        b.addProperty("content", (String) null);
        return b;
    }

    JsonObject contentJson(Content c, int me, String base, boolean withChannel) {
        Channel ch = channels.get(c.channel);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("index_id", c.id);
        o.addProperty("user_id", c.user);
        o.addProperty("text", c.text);
        o.addProperty("title", (String) null);
        JsonArray imgs = new JsonArray();
        for (int id : c.images) {
            Image img = images.get(id);
            if (img != null) {
                imgs.add(imageBlock(img, base, null));
            }
        }
        o.add("images", imgs);
        JsonArray blocks = new JsonArray();
        if (c.type.equals("TEXT")) {
            JsonObject b = new JsonObject();
            b.addProperty("content", c.text);
            b.add("links", new JsonArray());
            blocks.add(b);
        }
        o.add("blocks", blocks);
        o.addProperty("channel_id", c.channel);
        o.addProperty("channel_name", ch == null ? null : ch.name);
        if (withChannel && ch != null) {
            o.add("channel", channelJson(ch, me, base, false, null));
        }
        o.add("content_type", new JsonPrimitive(StubServer.enumName(c.type)));
        JsonArray cms = new JsonArray();
        List<Comment> l = c.comments;
        for (Comment cm : l.subList(Math.max(0, l.size() - 3), l.size())) {
            cms.add(commentJson(cm, base, true));
        }
        o.add("comments", cms);
        o.addProperty("create_time", date(c.created));
        o.add("creator", userJson(c.user, base));
        o.addProperty("liked", c.likers.contains(me));
        o.addProperty("count_likers", c.likers.size());
        o.addProperty("count_comments", c.comments.size());
        return o;
    }

    JsonObject commentJson(Comment cm, String base, boolean withRef) {
        JsonObject o = new JsonObject();
        o.addProperty("id", cm.id);
        o.add("creator", userJson(cm.user, base));
        o.addProperty("text", cm.text);
        o.addProperty("create_time", date(cm.created));
        Comment ref = cm.ref == null ? null : comments.get(cm.ref);
        if (withRef && ref != null) {
            o.add("ref_comment", commentJson(ref, base, false));
        }
        return o;
    }

    static JsonObject messageJson(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("content", m.content);
        o.addProperty("author_id", m.author);
        o.addProperty("target_user_id", m.target);
        o.addProperty("create_time", date(m.created));
        return o;
    }

    /** A notification list item, or null when its things are gone. */
    JsonObject noticeJson(Notice n, String base) {
        Channel ch = channels.get(n.channel);
        if (ch == null || !users.containsKey(n.sender)) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.add("action_type", new JsonPrimitive(StubServer.enumName(n.type)));
        o.addProperty("sender_count", n.senders.size());
        o.add("sender", userJson(n.sender, base));
        o.add("channel", channelJson(ch, n.to, base, false, null));
        Content c = n.content == null ? null : contents.get(n.content);
        if (n.content != null) {
            if (c == null) {
                return null;
            }
            o.add("content", contentJson(c, n.to, base, true));
        }
        Comment cm = n.comment == null ? null : comments.get(n.comment);
        if (n.comment != null) {
            if (cm == null) {
                return null;
            }
            o.add("comment", commentJson(cm, base, true));
        }
        switch (n.type) {
            case "FOLLOW":
                o.add("target", channelJson(ch, n.to, base, true, null));
                break;
            case "REPLY":
                Comment ref = n.target == null ? null : comments.get(n.target);
                if (ref == null) {
                    return null;
                }
                o.add("target", commentJson(ref, base, true));
                break;
            default:
                o.add("target", o.get("content"));
                break;
        }
        o.addProperty("create_time", date(n.created));
        return o;
    }

    // ---- seed --------------------------------------------------------------------------------

    /** A PNG picture (gradient with a few shapes), coloured by {@code k}. */
    static byte[] picture(int w, int h, int k) {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        Color a = Color.getHSBColor((k * 0.137f) % 1f, 0.55f, 0.95f);
        Color b = Color.getHSBColor((k * 0.137f + 0.3f) % 1f, 0.7f, 0.6f);
        g.setPaint(new GradientPaint(0, 0, a, w, h, b));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(255, 255, 255, 120));
        for (int i = 0; i < 3; i++) {
            int r = Math.max(8, Math.min(w, h) / (3 + i));
            g.fillOval((w / 4) * (i + 1) - r / 2, h / 2 - r / 2 + (i - 1) * h / 6, r, r);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(bi, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Subjects, and a few channels with contents by a seed user, so explore shows something. */
    void seed() {
        String[] names = {"摄影", "美食", "旅行", "读书", "音乐", "宠物"};
        for (String n : names) {
            Subject s = new Subject();
            s.id = next();
            s.name = n;
            subjects.put(s.id, s);
        }
        User seed = addUser("seed@talderex.com", "频道小编", "seed123");
        seed.intro = "在这里分享每天看到的好东西";
        seed.updatedProfile = true;
        User friend = addUser("friend@talderex.com", "路人甲", "friend123");
        friend.updatedProfile = true;
        String[][] chs = {
                {"街角的光", "摄影"}, {"胡同里的早餐", "美食"}, {"周末去哪儿", "旅行"},
                {"睡前读一页", "读书"}, {"耳机里的歌", "音乐"}, {"猫的日常", "宠物"}};
        double[][] where = {{39.9087, 116.3975}, {39.9289, 116.3883}, {39.9990, 116.2755},
                {39.9590, 116.3210}, {31.2304, 121.4737}, {39.9150, 116.4040}};
        List<Subject> subs = new ArrayList<>(subjects.values());
        long t = System.currentTimeMillis() - 6L * 24 * 3600 * 1000;
        int k = 0;
        for (int i = 0; i < chs.length; i++) {
            Subject s = subs.get(i);
            Channel ch = addChannel(seed, chs[i][0], s, where[i][0], where[i][1]);
            ch.created = new Date(t + i * 3600_000L);
            for (int j = 0; j < 3; j++) {
                k++;
                Content c;
                if (j == 1) {
                    c = addContent(ch, seed, "TEXT", chs[i][0] + "：第" + (j + 1) + "篇，写给同样喜欢" + s.name + "的你。", null,
                            where[i][0], where[i][1]);
                } else {
                    Image img = addImage(picture(640, 400 + 40 * j, k), "image/png");
                    c = addContent(ch, seed, "IMAGE", s.name + "·" + (j + 1), img, where[i][0], where[i][1]);
                }
                c.created = new Date(t + (i * 3 + j + 1) * 7200_000L);
            }
            if (i % 2 == 0) {
                ch.followers.put(friend.id, new Date());
                Content first = contentsOf(ch).get(0);
                first.likers.add(friend.id);
                notify(seed.id, "LIKE", friend.id, ch.id, first.id, null, null);
                Comment cm = new Comment();
                cm.id = next();
                cm.content = first.id;
                cm.user = friend.id;
                cm.text = "喜欢这张";
                first.comments.add(cm);
                comments.put(cm.id, cm);
                notify(seed.id, "COMMENT", friend.id, ch.id, first.id, cm.id, first.id);
            }
        }
    }

    // ---- small helpers -----------------------------------------------------------------------

    static <T> List<T> page(List<T> l, int start, int count) {
        if (start < 0) {
            start = 0;
        }
        if (count <= 0) {
            count = 20;
        }
        if (start >= l.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(l.subList(start, Math.min(l.size(), start + count)));
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distanceDesc(double km) {
        if (km < 1) {
            return Math.max(10, Math.round(km * 100) * 10) + "m";
        }
        if (km < 100) {
            return String.format(Locale.US, "%.1fkm", km);
        }
        return Math.round(km) + "km";
    }

}
