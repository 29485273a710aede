/*
 * Stand-in for the Sina Weibo Android SDK's com.sina.weibo.sdk.auth.sso.SsoHandler, written for
 * this project (the SDK is not served by a registry, and no Weibo client runs here). authorize
 * signs in without any screen: it completes, on the main thread, with a token bundle for a Weibo
 * account tied to this device (uid from ANDROID_ID, access_token "weibo-<uid>", expires_in one
 * day), which the project's stub server accepts.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    static final long EXPIRES_IN_SECONDS = 24 * 60 * 60;

    private final Activity mActivity;
    final WeiboAuth mWeiboAuth;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        mActivity = activity;
        mWeiboAuth = weiboAuth;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        String uid = deviceUid();
        values.putString(Oauth2AccessToken.KEY_UID, uid);
        values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, "weibo-" + uid);
        values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, String.valueOf(EXPIRES_IN_SECONDS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The SDK's hand-back from its sign-in activity; nothing is started here, so nothing to do. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private String deviceUid() {
        String androidId = Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = mActivity.getPackageName();
        }
        return String.valueOf((androidId.hashCode() & 0x7fffffffL) + 1000000000L);
    }
}
