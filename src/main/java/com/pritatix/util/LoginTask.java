/*
 * Runs one of three login flows off the main thread, then routes the activity by profile state.
 * onPreExecute shows a progress dialog. doInBackground obtains a session, fetches the user and
 * stores user, token and user id in the app store. onPostExecute dismisses the dialog and, on
 * success, finishes the activity, opens the main screen or starts a profile update. Any exception
 * during login yields a null result, which only dismisses the dialog.
 */
package com.pritatix.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.api.ChannelApiProxy;
import com.pritatix.app.ExploreActivity;
import com.pritatix.app.LoginActivity;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.User;
import com.talderex.amonsul.MobileStat;
import com.talderex.model.Session;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class LoginTask extends AsyncTask<Object, Void, User> {

    public enum Type {
        NORMAL, WEIBO, CODE
    }

    final BaseActivity mActivity;

    /**
     * Selects how doInBackground reads its params: NORMAL takes two Strings, WEIBO an
     * Oauth2AccessToken, CODE one String.
     */
    final Type mType;

    public LoginTask(BaseActivity activity, Type type) {
        mActivity = activity;
        mType = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mActivity.showProgressDialog(R.string.loading_login);
    }

    @Override
    protected User doInBackground(Object... params) {
        ChannelApplication app = mActivity.getApp();
        try {
            Session session;
            switch (mType) {
                case NORMAL:
                    session = ChannelApiProxy.INSTANCE.login((String) params[0],
                            (String) params[1]);
                    break;
                case WEIBO:
                    session = ChannelApiProxy.INSTANCE.loginByWeibo((Oauth2AccessToken) params[0]);
                    break;
                case CODE:
                    session = ChannelApiProxy.INSTANCE.loginByCode((String) params[0]);
                    break;
                default:
                    return null;
            }

            // Reached only when the switch assigned a session. Because the user is fetched first,
            // a failure in getUser leaves the stored user and credentials untouched.
            User user = app.api.getUser(session.userId);
            app.store.setCurrentUser(user);
            app.store.credential.setOAuthToken(session);
            app.store.credential.setOAuthUser(session.userId, "");
            return user;
        } catch (Exception e) {
            mActivity.handleException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(User user) {
        super.onPostExecute(user);
        mActivity.dismissProgressDialog();

        if (user != null) {
            mActivity.onEvent("on_user_login");
            MobileStat.onBind(mActivity.getApp(), user.id);

            // With a completed profile, NORMAL finishes the activity, and WEIBO closes the login
            // dialog and, only from ExploreActivity, replaces it with the main screen. CODE takes
            // no further step.
            if (user.updatedProfile) {
                switch (mType) {
                    case NORMAL:
                        mActivity.finish();
                        break;
                    case WEIBO:
                        mActivity.dismissLoginDialog();
                        if (mActivity instanceof ExploreActivity) {
                            mActivity.finish();
                            BaseActivity.JUMPER.viewMain(mActivity);
                        }
                        break;
                }
            } else {
                // Incomplete profiles go to the update screen with the login type name and request
                // code 1024.
                BaseActivity.JUMPER.updateProfile(mType.name(), 1024, mActivity);
                if (mActivity instanceof LoginActivity) {
                    mActivity.finish();
                }
            }
        }
    }

    /**
     * Below Honeycomb the user-login broadcast is also sent after opening the main screen.
     */
    public static void startMainActivity(Activity activity) {
        BaseActivity.JUMPER.viewMain(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            BaseActivity.JUMPER.broadcastUserLogin();
        }
    }
}
