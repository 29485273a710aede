/*
 * Stand-in for the Sina Weibo Android SDK's com.sina.weibo.sdk.exception.WeiboException,
 * written for this project (the SDK is not served by a registry).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
