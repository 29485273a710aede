package com.pritatix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pritatix.api.ChannelApiProxy;
import com.pritatix.base.ChannelAPI;
import com.pritatix.data.User;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.talderex.amonsul.MobileStat;
import com.talderex.artery.ArteryClient;
import com.talderex.artery.utils.PreferenceUtils;
import com.talderex.model.Session;

import java.util.Set;

public class ChannelApplication extends Application {

    public static ChannelApplication sApplication;

    public ChannelAPI api;

    public Store store;

    public Location lastKnownLocation;

    /** Unseen notifications and unread chat messages, shown on MainActivity's action bar. */
    public int notificationCount;

    public int countUnreadMessages;

    /** The user whose ChatActivity is in front, 0 when none. */
    public int chattingUserId;

    private LocationProvider mLocationProvider;

    public static ChannelApplication getApp() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        api = ChannelApiProxy.INSTANCE.getApi();
        store = new Store(this);
        mLocationProvider = new LocationProvider(this);

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());

        ArteryClient.start(this);
        MobileStat.onBind(this, uid());
    }

    /** Id of the signed-in user, 0 when signed out. */
    public int uid() {
        return (int) store.credential.getOAuthUserId();
    }

    public User getCurrentUser() {
        return store.getCurrentUser();
    }

    /** Forgets the signed-in user: session, user, Weibo binding and the counters. */
    public void logout() {
        store.credential.clear();
        store.setCurrentUser(null);
        MobileStat.onBind(this, 0);
        notificationCount = 0;
        countUnreadMessages = 0;
    }

    /** Asks for the current location; it becomes lastKnownLocation, then the callback (may be null) hears it. */
    public void fetchLocation(final LocationProvider.LocationCallback callback) {
        mLocationProvider.fetch(new LocationProvider.LocationCallback() {
            @Override
            public void onReceiveLocation(Location location) {
                lastKnownLocation = location;
                if (callback != null) {
                    callback.onReceiveLocation(location);
                }
            }

            @Override
            public void onCurrentInvalid() {
                if (callback != null) {
                    callback.onCurrentInvalid();
                }
            }
        });
    }

    /** The current user and first-use flag, kept in SharedPreferences (the user as gson json). */
    public static class Store {
        private static final String PREFS_NAME = "channel_store";
        private static final String KEY_CURRENT_USER = "current_user";
        private static final String KEY_FIRST_USE = "first_use";

        public final Credential credential;

        private final SharedPreferences mPrefs;
        private User mCurrentUser;

        Store(Context context) {
            mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            credential = new Credential(context, mPrefs);
        }

        public User getCurrentUser() {
            if (mCurrentUser == null) {
                String json = mPrefs.getString(KEY_CURRENT_USER, null);
                if (json != null) {
                    mCurrentUser = Credential.GSON.fromJson(json, User.class);
                }
            }
            return mCurrentUser;
        }

        public void setCurrentUser(User user) {
            mCurrentUser = user;
            mPrefs.edit().putString(KEY_CURRENT_USER, user == null ? null : Credential.GSON.toJson(user)).commit();
        }

        /** True only the first time it is asked. */
        public boolean checkFirstUse() {
            boolean first = mPrefs.getBoolean(KEY_FIRST_USE, true);
            if (first) {
                mPrefs.edit().putBoolean(KEY_FIRST_USE, false).commit();
            }
            return first;
        }
    }

    /**
     * The OAuth session (com.talderex.model.Session's own storage), the signed-in user's id and the
     * Weibo token. The signed-in user's push topic is kept subscribed (the push service subscribes
     * its saved topics on every connect).
     */
    public static class Credential {
        static final Gson GSON = new Gson();
        private static final String KEY_OAUTH_USER_ID = "oauth_user_id";
        private static final String KEY_OAUTH_USER_NAME = "oauth_user_name";
        private static final String KEY_WEIBO_TOKEN = "weibo_token";

        private final Context mContext;
        private final SharedPreferences mPrefs;

        Credential(Context context, SharedPreferences prefs) {
            mContext = context;
            mPrefs = prefs;
        }

        public void setOAuthToken(Session session) {
            session.save(mContext);
        }

        /** The signed-in user's session, null when signed out. */
        public Session getOAuthToken() {
            return Session.get(mContext);
        }

        public void setOAuthUser(long userId, String userName) {
            mPrefs.edit().putLong(KEY_OAUTH_USER_ID, userId).putString(KEY_OAUTH_USER_NAME, userName).commit();
            subscribePush(userId, true);
        }

        public long getOAuthUserId() {
            return mPrefs.getLong(KEY_OAUTH_USER_ID, 0);
        }

        public void setWeiboAcessToken(Oauth2AccessToken token) {
            mPrefs.edit().putString(KEY_WEIBO_TOKEN, GSON.toJson(token)).commit();
        }

        /** Never null: an empty (invalid) token when Weibo is not bound. */
        public Oauth2AccessToken getWeiboAccessToken() {
            String json = mPrefs.getString(KEY_WEIBO_TOKEN, null);
            return json == null ? new Oauth2AccessToken() : GSON.fromJson(json, Oauth2AccessToken.class);
        }

        void clear() {
            subscribePush(getOAuthUserId(), false);
            Session.clear(mContext);
            mPrefs.edit().remove(KEY_OAUTH_USER_ID).remove(KEY_OAUTH_USER_NAME).remove(KEY_WEIBO_TOKEN).commit();
        }

        /** The push topic of a user's chat messages and notifications. */
        private void subscribePush(long userId, boolean subscribe) {
            String topic = "pritatix/user/" + userId;
            Set<String> topics = PreferenceUtils.getTopics(mContext);
            if (subscribe) {
                topics.add(topic);
                ArteryClient.subscribeTopics(mContext, topic);
            } else {
                topics.remove(topic);
                ArteryClient.unsubscribeTopics(mContext, topic);
            }
            PreferenceUtils.setTopics(mContext, topics);
        }
    }
}
