package com.pritatix.api;

public enum HttpMethod {
    GET, POST
}
