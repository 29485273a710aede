package com.pritatix;

import android.os.AsyncTask;

import com.pritatix.base.BaseActivity;
import com.pritatix.util.PartnerUtils;
import com.pritatix.util.UIUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import priberix.log.NLog;

/**
 * Signs out: revokes the bound Weibo authorization in the background, then UIUtils.logout forgets
 * the session and user, goes back to the explore screen (a new task) and, where that flag does not
 * exist (before Honeycomb), broadcasts action_user_out so the open screens close.
 */
public class LogoutTask extends AsyncTask<Void, Void, Void> {

    final BaseActivity mActivity;

    public LogoutTask(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Oauth2AccessToken token = mActivity.getApp().store.credential.getWeiboAccessToken();
        if (token.isSessionValid()) {
            try {
                PartnerUtils.weiboRevokeOauth(token.getToken());
            } catch (Exception e) {
                // signing out goes on without the revocation
                NLog.d("CHANNEL", "weibo revoke failed: " + e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        UIUtils.logout(mActivity);
    }
}
