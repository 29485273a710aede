package com.pritatix.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Plain HTTP plumbing for the stub server: one parsed request, error type, responses. */
final class Http {

    private Http() {
    }

    /** An uploaded file of a multipart body. */
    static final class Part {
        String fileName;
        String contentType;
        byte[] data;
    }

    /** An API error: answered as {code, msg, request} with a non-2xx status. */
    static final class Err extends RuntimeException {
        final int status;
        final int code;

        Err(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    /** A request: first path segment = host, rest = path; query, form and multipart fields merged. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String host;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = ex.getRequestURI().getRawPath();
            if (p.startsWith("/")) {
                p = p.substring(1);
            }
            int slash = p.indexOf('/');
            host = decode(slash < 0 ? p : p.substring(0, slash));
            path = slash < 0 ? "" : decode(p.substring(slash + 1));
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String ct = header("Content-Type");
            if (ct == null) {
                ct = "";
            }
            String lct = ct.toLowerCase(Locale.ROOT);
            if (lct.startsWith("multipart/")) {
                parseMultipart(body, ct);
            } else if (body.length > 0 && (lct.isEmpty() || lct.startsWith("application/x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String p(String k) {
            return params.get(k);
        }

        String need(String k) {
            String v = params.get(k);
            if (v == null || v.trim().isEmpty()) {
                throw new Err(400, 1002, "missing args: " + k);
            }
            return v.trim();
        }

        int i(String k, int def) {
            String v = params.get(k);
            if (v == null || v.trim().isEmpty()) {
                return def;
            }
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Err(400, 1002, "bad number: " + k);
            }
        }

        Double d(String k) {
            String v = params.get(k);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                return Double.valueOf(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** http://host:port of this server as the client reached it. */
        String base() {
            String h = header("Host");
            if (h == null) {
                h = "127.0.0.1:" + ex.getLocalAddress().getPort();
            }
            return "http://" + h;
        }

        String describe() {
            return method + " /" + host + "/" + path;
        }

        private void parseMultipart(byte[] body, String ct) {
            String boundary = null;
            for (String s : ct.split(";")) {
                s = s.trim();
                if (s.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = s.substring(9);
                    if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0) {
                    break;
                }
                int next = indexOf(body, delim, headEnd + 4);
                if (next < 0) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = null;
                String fileName = null;
                String type = null;
                for (String line : head.split("\r\n")) {
                    String l = line.toLowerCase(Locale.ROOT);
                    if (l.startsWith("content-disposition:")) {
                        name = attr(line, "name");
                        fileName = attr(line, "filename");
                    } else if (l.startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                if (name != null) {
                    if (fileName != null) {
                        Part part = new Part();
                        part.fileName = fileName;
                        part.contentType = type;
                        part.data = data;
                        files.put(name, part);
                    } else {
                        params.put(name, new String(data, charset(type)));
                    }
                }
                pos = next;
            }
        }
    }

    static java.nio.charset.Charset charset(String type) {
        String cs = type == null ? null : attr(type, "charset");
        try {
            return cs == null ? StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(cs);
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    static String attr(String line, String key) {
        for (String s : line.split(";")) {
            s = s.trim();
            if (s.startsWith(key + "=")) {
                String v = s.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int eq = kv.indexOf('=');
            String k = decode(eq < 0 ? kv : kv.substring(0, eq));
            String v = eq < 0 ? "" : decode(kv.substring(eq + 1));
            into.put(k, v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/html; charset=utf-8",
                ("<a href=\"" + esc(location) + "\">continue</a>").getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
