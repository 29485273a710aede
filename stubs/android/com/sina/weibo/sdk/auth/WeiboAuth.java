/*
 * Stand-in for the Sina Weibo Android SDK's com.sina.weibo.sdk.auth.WeiboAuth, written for this
 * project (the SDK is not served by a registry): it only holds the app's key, redirect url and
 * scope for SsoHandler.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    final Context mContext;
    final String mAppKey;
    final String mRedirectUrl;
    final String mScope;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        mContext = context;
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }
}
