/*
 * Hook handed a request together with its HttpURLConnection; it may throw IOException.
 */
package com.talderex.artery.scope.api.http;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface RequestInterceptor {

    void process(HttpURLConnection connection, HttpRequest request) throws IOException;
}
