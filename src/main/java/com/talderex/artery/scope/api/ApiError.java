package com.talderex.artery.scope.api;

/**
 * The push service's API error: the same error as com.talderex.api.ApiError (built from the
 * error json {code, msg, request} of a non-2xx answer).
 */
public class ApiError extends com.talderex.api.ApiError {

    public ApiError(int status, String json) {
        super(status, json);
    }

    public ApiError(int status, int code, String msg) {
        super(status, code, msg);
    }
}
