/*
 * Exception that carries an HTTP status together with the code, msg and request fields read from a
 * JSON error body. The first constructor parses those fields only when the status is below 500,
 * and it keeps the raw text for getJson. The second constructor takes the code and message
 * directly. The int constants name values the code field may hold, around 100–124 and 1000–1999,
 * plus UNKNOWN at 999.
 */
package com.talderex.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class ApiError extends Exception {

    public static final int UNKNOWN = 999;
    public int status;
    @Expose
    public int code;
    @Expose
    public String msg;
    @Expose
    public String request;
    /**
     * Raw response body, set only by the status/json constructor, so it stays null for the other
     * one.
     */
    private String json = null;
    public static final int UNKNOW_V2_ERROR = 1999;
    public static final int URI_NOT_FOUND = 1001;
    public static final int MISSING_ARGS = 1002;
    public static final int IMAGE_TOO_LARGE = 1003;
    public static final int HAS_BAN_WORD = 1004;
    public static final int INPUT_TOO_SHORT = 1005;
    public static final int TARGET_NOT_FOUND = 1006;
    public static final int NEED_CAPTCHA = 1007;
    public static final int IMAGE_UNKNOW = 1008;
    public static final int IMAGE_WRONG_FORMAT = 1009;

    public static final int INVALID_REQUEST_SCHEME = 100;
    public static final int INVALID_REQUEST_METHOD = 101;
    public static final int ACCESS_TOKEN_IS_MISSING = 102;
    public static final int INVALID_ACCESS_TOKEN = 103;
    public static final int INVALID_APIKEY = 104;
    public static final int APIKEY_IS_BLOCKED = 105;
    public static final int ACCESS_TOKEN_HAS_EXPIRED = 106;
    public static final int INVALID_REQUEST_URI = 107;
    public static final int INVALID_CREDENCIAL = 108;
    public static final int INVALID_CREDENCIAL2 = 109;
    public static final int NOT_TRIAL_USER = 110;
    public static final int RATE_LIMIT_EXCEEDED = 111;
    public static final int RATE_LIMIT_EXCEEDED2 = 112;
    public static final int REQUIRED_PARAMETER_IS_MISSING = 113;
    public static final int UNSUPPORTED_GRANT_TYPE = 114;
    public static final int UNSUPPORTED_RESPONSE_TYPE = 115;
    public static final int CLIENT_SECRET_MISMATCH = 116;
    public static final int REDIRECT_URI_MISMATCH = 117;
    public static final int INVALID_AUTHORIZATION_CODE = 118;
    public static final int INVALID_REFRESH_TOKEN = 119;
    public static final int USERNAME_PASSWORD_MISMATCH = 120;
    public static final int INVALID_USER = 121;
    public static final int USER_HAS_BLOCKED = 122;
    public static final int ACCESS_TOKEN_HAS_EXPIRED_SINCE_PASSWORD_CHANGED = 123;
    public static final int ACCESS_TOKEN_HAS_NOT_EXPIRED = 124;

    public static final int NEED_PERMISSION = 1000;

    public ApiError(int status, String json) {
        this.status = status;
        this.json = json;
        // A status of 500 or above, or a null body, skips parsing and leaves code 0 with msg and
        // request null. For example, status 502 gives code 0 even when the body holds a code.
        if (status < 500 && json != null) {
            // 如果返回了错误码，解析里面的json描述
            JsonParser parser = JsonUtils.getJsonParser();
            JsonObject jo = null;
            // Text that is not valid JSON, or is not a JSON object, throws here. The exception is
            // printed and swallowed, so jo stays null and the else branch below zeroes the fields.
            try {
                jo = parser.parse(new JsonReader(new StringReader(json))).getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jo != null) {
                JsonElement je = null;
                // Each field is read in its own try, so a wrongly typed field such as "code":"abc"
                // leaves only that field at its default while the others are still read. For
                // example, status 400 with {"code":103,"msg":"bad token"} gives code 103, msg "bad
                // token" and request null.
                je = jo.get("code");
                if (je != null) {
                    try {
                        this.code = je.getAsInt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                je = jo.get("msg");
                if (je != null) {
                    try {
                        this.msg = je.getAsString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                je = jo.get("request");
                if (je != null) {
                    try {
                        this.request = je.getAsString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                this.code = 0;
                this.msg = null;
                this.request = null;
            }
        }
        else {
            this.code = 0;
            this.msg = null;
            this.request = null;
        }
    }

    /**
     * Built without a body, so getJson returns null and request stays null.
     */
    public ApiError(int status, int code, String msg) {
        this.status = status;
        this.code = code;
        this.msg = msg;
        this.request = null;
    }

    public String getJson() {
        return json;
    }

    /**
     * Leaves out request and the raw JSON.
     */
    public String toString() {
        return "[ApiError status=" + status + ", code=" + code + ", msg=" + msg + "]";
    }

}
