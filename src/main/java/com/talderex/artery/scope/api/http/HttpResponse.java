/*
 * Holds the outcome of one HTTP call (body text, status code, status message and headers) as a
 * value that exposes only getters and is handed to response interceptors along with the request.
 */
package com.talderex.artery.scope.api.http;

import java.util.List;
import java.util.Map;

public class HttpResponse {

    private String responseContent;
    private String message;
    private int responseCode;

    private Map<String, List<String>> responseHeaders;

    /**
     * Stores the header map by reference, so later changes made by the caller show through
     * getResponseHeaders.
     */
    public HttpResponse(String responseContent, int responseCode, String message, Map<String, List<String>> responseHeaders) {
        this.responseCode = responseCode;
        this.message = message;
        this.responseContent = responseContent;
        this.responseHeaders = responseHeaders;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Headers are left out, and the trailing super.toString adds the class name and identity
        // hash.
        sb.append("HttpResponse");
        sb.append("{responseContent='").append(responseContent).append('\'');
        sb.append(", message='").append(message).append('\'');
        sb.append(", responseCode=").append(responseCode);
        sb.append('}');
        sb.append(" ").append(super.toString());
        return sb.toString();
    }
}
