/*
 * Builds and runs one blocking HTTP call over HttpURLConnection. Callers add params and headers
 * through chained setters. execute then builds the url or the form body, applies the headers and
 * lets the request interceptor adjust the open connection. It sends the request, reads the whole
 * answer as UTF-8 text and passes it to the response interceptor. It throws ApiError for any
 * status outside 2xx. Each execute call opens and closes its own connection, so the same request
 * can be executed again.
 */
package com.talderex.artery.scope.api.http;

import android.content.Context;

import com.talderex.artery.scope.api.ApiError;
import com.talderex.artery.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次 HTTP 请求 (HttpURLConnection)，参数在 GET 时作为 query，POST 时作为表单提交。
 * 地址经过 NetworkUtils.serverUrl。
 */
public class HttpRequest {

    public static final String GET = "GET";
    public static final String POST = "POST";

    /**
     * Used for both the connect and the read timeout, in milliseconds, so each is 30 s.
     */
    private static final int TIMEOUT = 30 * 1000;

    private final Context mContext;
    private final String mMethod;
    private final String mUrl;
    /**
     * Params appear in the query or body in the order first added; adding a name again replaces
     * its value.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private final RequestHeaders mHeaders = new RequestHeaders();
    private RequestInterceptor mRequestInterceptor;
    private ResponseInterceptor mResponseInterceptor;

    public HttpRequest(Context context, String method, String url) {
        mContext = context;
        mMethod = method;
        // The url is rewritten through NetworkUtils.serverUrl once, at construction. Without a
        // context it is used as given.
        mUrl = context != null ? NetworkUtils.serverUrl(context, url) : url;
    }

    public HttpRequest addParam(String name, String value) {
        if (name != null && value != null) {
            mParams.put(name, value);
        }
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public void setRequestInterceptor(RequestInterceptor interceptor) {
        mRequestInterceptor = interceptor;
    }

    public void setResponseInterceptor(ResponseInterceptor interceptor) {
        mResponseInterceptor = interceptor;
    }

    public Context getContext() {
        return mContext;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public RequestHeaders getHeaders() {
        return mHeaders;
    }

    /**
     * 执行请求
     *
     * @return 2xx 的应答
     * @throws ApiError 非 2xx 的应答
     */
    public HttpResponse execute() throws IOException, ApiError {
        String query = encodeParams();
        String url = mUrl;
        // Only GET puts params in the url, e.g. ".../p?a=1" plus b=2 becomes ".../p?a=1&b=2".
        // Methods other than GET and POST send no params at all.
        if (GET.equals(mMethod) && query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(mMethod);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The interceptor runs after the stored headers, so it can override them. It also runs
            // before the body is written, while the connection can still be changed.
            if (mRequestInterceptor != null) {
                mRequestInterceptor.process(connection, this);
            }
            if (POST.equals(mMethod)) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                // This is set after the interceptor, so it replaces any Content-Type from the
                // headers or the interceptor.
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends the exact byte count as Content-Length; the body is
                // not buffered or chunked.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int code = connection.getResponseCode();
            // For codes of 400 and above the body comes from the error stream. getErrorStream can
            // return null, and read turns that into an empty string.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String content = read(in);
            HttpResponse response = new HttpResponse(content, code, connection.getResponseMessage(),
                    connection.getHeaderFields());
            // The response interceptor sees every answer, including those about to be thrown as
            // ApiError.
            if (mResponseInterceptor != null) {
                mResponseInterceptor.process(response, this);
            }
            // Codes in the 3xx range that reach this point also fail, with their body read from
            // the normal input stream.
            if (code < 200 || code >= 300) {
                throw new ApiError(code, content);
            }
            return response;
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            connection.disconnect();
        }
    }

    private String encodeParams() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder uses form encoding, so a space becomes "+", e.g. "a b" encodes as "a+b".
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4 KB chunks until the end of the stream, then decodes the whole buffer as
            // UTF-8 in one step. A multibyte character split across two chunks therefore still
            // decodes correctly.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
