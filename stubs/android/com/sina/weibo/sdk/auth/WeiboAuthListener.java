/*
 * Stand-in for the Sina Weibo Android SDK's com.sina.weibo.sdk.auth.WeiboAuthListener,
 * written for this project (the SDK is not served by a registry).
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    /** Called with the token bundle (uid, access_token, expires_in) once the user is signed in. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
