/*
 * Hook handed a response together with its request; it may throw IOException.
 */
package com.talderex.artery.scope.api.http;

import java.io.IOException;

public interface ResponseInterceptor {

    void process(HttpResponse response, HttpRequest request) throws IOException;
}
