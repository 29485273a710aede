package com.pritatix.stub;

import java.util.Locale;

/**
 * The account web pages of accounts.talderex.com (Consts.REGISTER_URL, FORGET_PASSWORD_URL,
 * EDIT_PASSWORD_URL): plain HTML forms that really create the account, reset or change the password.
 */
final class Pages {

    private Pages() {
    }

    static final String REGISTER = "register";
    static final String REGISTER_DONE = "register/done";
    static final String RESET = "resetpassword";
    static final String RESET_CONFIRM = "resetpassword/confirm";
    static final String RESET_DONE = "resetpassword/done";
    static final String CHANGE = "changepassword";
    static final String CHANGE_DONE = "changepassword/done";

    static StubServer.Page route(Http.Req r) {
        if (!r.host.equalsIgnoreCase("accounts.talderex.com")) {
            return null;
        }
        String path = r.path.replaceAll("/+$", "");
        String self = "/" + r.host + "/";
        switch (path) {
            case REGISTER:
                return register(r, self);
            case REGISTER_DONE:
                return StubServer.Page.html("注册成功", "<p>账号已创建，请返回应用登录。</p>");
            case RESET:
                return reset(r, self);
            case RESET_CONFIRM:
                return resetConfirm(r, self);
            case RESET_DONE:
                return StubServer.Page.html("密码已重设", "<p>请返回应用用新密码登录。</p>");
            case CHANGE:
                return change(r, self);
            case CHANGE_DONE:
                return StubServer.Page.html("密码已修改", "<p>新密码已生效。</p>");
            default:
                return null;
        }
    }

    private static String field(String label, String type, String name, String value) {
        return "<p><label>" + label + "<br><input type=\"" + type + "\" name=\"" + name + "\" value=\""
                + Http.esc(value) + "\"></label></p>";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + Http.esc(value) + "\">";
    }

    private static String error(String msg) {
        return msg == null ? "" : "<p class=\"error\" style=\"color:#c00\">" + Http.esc(msg) + "</p>";
    }

    private static String form(String action, String fields, String button) {
        return "<form method=\"post\" action=\"" + Http.esc(action) + "\">" + fields
                + "<p><button type=\"submit\">" + button + "</button></p></form>";
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    // GET: the form; POST email, name, password, password2: creates the account and goes to
    // register/done?code=<one-time login code for /api/auth/code>&page=<page>
    private static StubServer.Page register(Http.Req r, String self) {
        Db db = StubServer.db;
        String page = r.p("page") == null ? "" : r.p("page");
        String email = r.p("email") == null ? "" : r.p("email").trim();
        String name = r.p("name") == null ? "" : r.p("name").trim();
        String msg = null;
        if (r.method.equals("POST")) {
            String password = r.p("password") == null ? "" : r.p("password");
            if (!validEmail(email)) {
                msg = "请填写正确的邮箱";
            } else if (name.isEmpty()) {
                msg = "请填写名号";
            } else if (password.length() < 6) {
                msg = "密码至少 6 位";
            } else if (!password.equals(r.p("password2"))) {
                msg = "两次输入的密码不一致";
            } else if (db.userByLogin(email) != null) {
                msg = "该邮箱已注册";
            } else if (db.userByLogin(name) != null) {
                msg = "该名号已被使用";
            } else {
                Db.User u = db.addUser(email.toLowerCase(Locale.ROOT), name, password);
                String code = StubServer.randomToken();
                db.codes.put(code, u.id);
                return StubServer.Page.redirect(self + REGISTER_DONE + "?code=" + code + "&page=" + enc(page));
            }
        }
        StubServer.Page p = StubServer.Page.html("注册", error(msg) + form(self + REGISTER,
                hidden("page", page) + field("邮箱", "email", "email", email) + field("名号", "text", "name", name)
                        + field("密码", "password", "password", "") + field("确认密码", "password", "password2", ""),
                "注册"));
        if (msg != null) {
            p.status = 400;
        }
        return p;
    }

    // GET: the form; POST email: makes a reset key; as no mail leaves this machine, the page shows
    // the link the mail would hold.
    private static StubServer.Page reset(Http.Req r, String self) {
        Db db = StubServer.db;
        String email = r.p("email") == null ? "" : r.p("email").trim();
        String msg = null;
        if (r.method.equals("POST")) {
            Db.User u = email.isEmpty() ? null : db.userByLogin(email);
            if (u == null || u.email == null) {
                msg = "没有找到使用该邮箱的账号";
            } else {
                String key = StubServer.randomToken();
                db.resetKeys.put(key, u.id);
                String link = self + RESET_CONFIRM + "?key=" + key;
                return StubServer.Page.html("重设密码", "<p>重设密码的链接已发往 " + Http.esc(u.email)
                        + "：</p><p><a id=\"reset-link\" href=\"" + Http.esc(link) + "\">" + Http.esc(link) + "</a></p>");
            }
        }
        StubServer.Page p = StubServer.Page.html("忘记密码", error(msg)
                + form(self + RESET, field("注册邮箱", "email", "email", email), "发送重设链接"));
        if (msg != null) {
            p.status = 400;
        }
        return p;
    }

    // GET ?key: the form; POST key, password, password2: sets the password, ends the user's sessions.
    private static StubServer.Page resetConfirm(Http.Req r, String self) {
        Db db = StubServer.db;
        String key = r.p("key") == null ? "" : r.p("key");
        Integer uid = db.resetKeys.get(key);
        if (uid == null || !db.users.containsKey(uid)) {
            StubServer.Page p = StubServer.Page.html("重设密码", error("链接无效或已使用"));
            p.status = 404;
            return p;
        }
        String msg = null;
        if (r.method.equals("POST")) {
            String password = r.p("password") == null ? "" : r.p("password");
            if (password.length() < 6) {
                msg = "密码至少 6 位";
            } else if (!password.equals(r.p("password2"))) {
                msg = "两次输入的密码不一致";
            } else {
                db.resetKeys.remove(key);
                db.user(uid).password = password;
                db.endSessions(uid, null);
                return StubServer.Page.redirect(self + RESET_DONE);
            }
        }
        StubServer.Page p = StubServer.Page.html("重设密码", error(msg) + form(self + RESET_CONFIRM + "?key=" + enc(key),
                field("新密码", "password", "password", "") + field("确认新密码", "password", "password2", ""), "重设密码"));
        if (msg != null) {
            p.status = 400;
        }
        return p;
    }

    // GET with Authorization: Bearer TOKEN: the form (a one-time form key stands for the user, as the
    // web view sends the header only with the first load); POST form_key, old_password, password,
    // password2: changes the password; the user's other sessions end.
    private static StubServer.Page change(Http.Req r, String self) {
        Db db = StubServer.db;
        String msg = null;
        String formKey;
        boolean old = true;
        if (r.method.equals("POST")) {
            formKey = r.p("form_key") == null ? "" : r.p("form_key");
            Db.Session s = db.formKeys.get(formKey);
            if (s == null || !db.users.containsKey(s.uid)) {
                StubServer.Page p = StubServer.Page.html("修改密码", error("页面已过期，请重新打开"));
                p.status = 403;
                return p;
            }
            Db.User u = db.user(s.uid);
            old = u.password != null;
            String password = r.p("password") == null ? "" : r.p("password");
            if (u.password != null && !u.password.equals(r.p("old_password"))) {
                msg = "原密码错误";
            } else if (password.length() < 6) {
                msg = "新密码至少 6 位";
            } else if (!password.equals(r.p("password2"))) {
                msg = "两次输入的新密码不一致";
            } else {
                db.formKeys.remove(formKey);
                u.password = password;
                db.endSessions(u.id, s.token);
                return StubServer.Page.redirect(self + CHANGE_DONE);
            }
        } else {
            Db.User u;
            try {
                u = StubServer.me(r, true);
            } catch (Http.Err e) {
                StubServer.Page p = StubServer.Page.html("修改密码", error("请先登录（" + e.getMessage() + "）"));
                p.status = e.status;
                return p;
            }
            formKey = StubServer.randomToken();
            db.formKeys.put(formKey, db.sessions.get(StubServer.token(r)));
            // a Weibo account has no password yet: it sets its first one here
            old = u.password != null;
        }
        StubServer.Page p = page(self, formKey, msg, old);
        if (msg != null) {
            p.status = 400;
        }
        return p;
    }

    private static StubServer.Page page(String self, String formKey, String msg, boolean old) {
        return StubServer.Page.html("修改密码", error(msg) + form(self + CHANGE, hidden("form_key", formKey)
                + (old ? field("原密码", "password", "old_password", "") : "")
                + field("新密码", "password", "password", "") + field("确认新密码", "password", "password2", ""), "修改密码"));
    }
}
