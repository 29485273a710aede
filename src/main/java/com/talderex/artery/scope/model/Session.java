/*
 * Keeps login sessions for several users in one SharedPreferences file and tracks which of them is
 * current. Each user's access token, refresh token, lifetime and creation time live under keys
 * prefixed with the user id. A comma-separated string lists the known ids, and a separate long
 * holds the current id. Static methods read, list, switch and remove users, while save and delete
 * act on the instance's own user id. upgradeFromOld moves an earlier single-user layout of
 * unprefixed keys into this one, and sessions can also travel as Parcelables.
 */
package com.talderex.artery.scope.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * 用户会话实体类
 * </p>
 *
 */
public class Session extends JData implements Parcelable {

    public static boolean DEBUG = false;

    @SerializedName("douban_user_id")
    @Expose
    public long userId;

    @SerializedName("access_token")
    @Expose
    public String accessToken;

    @SerializedName("refresh_token")
    @Expose
    public String refreshToken;

    /**
     * Lifetime in seconds, added to create in isExpired.
     */
    @SerializedName("expires_in")
    @Expose
    public long expiresIn;

    @Expose
    public long create;

    public Session() {
        // 以秒为单位，与 isExpired 中的比较保持一致
        create = System.currentTimeMillis() / 1000;
    }

    /**
     * Reads the five fields in the order writeToParcel writes them, so both sides must change
     * together.
     */
    public Session(Parcel in) {
        this.userId = in.readLong();
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
        this.expiresIn = in.readLong();
        this.create = in.readLong();
    }

    /**
     * Returns null when no id list has ever been stored, but an empty set when the list exists and
     * holds no ids. Blank entries are skipped, so a list such as "12,,34" yields two sessions.
     * Missing per-user values fall back to an empty string or 0.
     */
    public static Set<Session> getSessions(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);
        String userIds = pref.getString(KEY_USER_IDS, null);
        Set<Session> sessionSet = null;
        if (userIds != null) {

            sessionSet = new HashSet<Session>();
            String[] userids = userIds.split(",");
            for (String str : userids) {
                if (!str.trim().equals("")) {
                    // A non-numeric entry makes Long.parseLong throw NumberFormatException, which
                    // ends the whole call.
                    long userid = Long.parseLong(str);
                    sessionSet.add(new Session(userid,
                            pref.getString(getCurrentKey(userid, KEY_ACCESS_TOKEN), ""),
                            pref.getString(getCurrentKey(userid, KEY_REFRESH_TOKEN), ""),
                            pref.getLong(getCurrentKey(userid, KEY_EXPIRE_IN), 0),
                            pref.getLong(getCurrentKey(userid, KEY_CREATE), 0))
                    );
                }
            }
        }
        return sessionSet;
    }

    /**
     * 取当前登录用户的会话
     *
     * @param context
     * @return session 该用户的会话
     */
    public static Session get(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);

        // 0 is the default when no current user is stored, so any id of 0 or below counts as none.
        long currentUserId = pref.getLong(KEY_CURRENT_USER_ID, 0l);
        if (currentUserId > 0) {
            return get(context, currentUserId);
        } else {
            return null;
        }

    }

    /**
     * 取特定用户的会话
     *
     * @param context
     * @param userid  用户id
     * @return session 该用户的会话
     */
    public static Session get(Context context, Long userid) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);
        Session session = null;
        // userid is unboxed here, so a null Long throws NullPointerException.
        if (isUserIdExists(context, userid)) {
            session = new Session(userid,
                    pref.getString(getCurrentKey(userid, KEY_ACCESS_TOKEN), ""),
                    pref.getString(getCurrentKey(userid, KEY_REFRESH_TOKEN), ""),
                    pref.getLong(getCurrentKey(userid, KEY_EXPIRE_IN), 0),
                    pref.getLong(getCurrentKey(userid, KEY_CREATE), 0));
            // A listed user whose access token is missing or empty counts as logged out and yields
            // null.
            if (session.accessToken.equals("")) {
                session = null;
            }
        }
        return session;
    }

    /**
     * Never returns null: with no stored list the set is simply empty.
     */
    public static Set<Long> getUserIds(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);
        String userIds = pref.getString(KEY_USER_IDS, null);
        Set<Long> users = new HashSet<Long>();
        if (userIds != null) {
            String[] userIdArray = userIds.split(",");
            for (String str : userIdArray) {
                if (!str.trim().equals("")) {
                    users.add(Long.parseLong(str));
                }
            }

        }
        return users;
    }

    private static boolean isUserIdExists(Context context, long userid) {
        Set<Long> users = getUserIds(context);
        return users.contains(userid);
    }

    /**
     * Rewrites the stored list without userid and commits at once through its own editor. Each id
     * gets a trailing comma and the order follows the HashSet, so {12, 34} minus 34 stores "12,".
     * Readers skip the empty tail.
     */
    private static Set<Long> deleteUserid(Context context, long userid) {
        Set<Long> users = getUserIds(context);
        users.remove(userid);

        StringBuilder sBuilder = new StringBuilder();
        for (long user : users) {
            sBuilder.append(user);
            sBuilder.append(",");
        }
        String userids = sBuilder.toString();


        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_USER_IDS, userids);
        editor.commit();

        return users;
    }

    /**
     * 清除所有用户的登录信息
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        // Wipes the whole preference file: every user's keys, the id list, the current id and the
        // version marker.
        editor.clear().commit();
    }

    /**
     * 保存用户会话
     *
     * @param context 上下文对象，一般使用getApplicaionContext()防止内存泄漏
     */
    public void save(Context context) {
        this.save(context, true);
    }

    /**
     * 保存用户会话
     *
     * @param context     上下文对象，一般使用getApplicaionContext()防止内存泄漏
     * @param setDefaults 是否将当前用户设为此会话
     */
    public void save(Context context, boolean setDefaults) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(getCurrentKey(userId, KEY_ACCESS_TOKEN), accessToken);
        editor.putString(getCurrentKey(userId, KEY_REFRESH_TOKEN), refreshToken);
        editor.putLong(getCurrentKey(userId, KEY_EXPIRE_IN), expiresIn);
        editor.putLong(getCurrentKey(userId, KEY_CREATE), create);
        // The version marker lets upgradeFromOld see that the per-user layout is already in place.
        editor.putInt(KEY_VERSION, VERSION);

        // Membership is checked by exact string match against each comma-separated entry, and a
        // new id is appended, so "12" plus 34 becomes "12,34". After deleteUserid has left "12,",
        // the result is "12,,34", whose empty entry readers skip.
        String userIds = pref.getString(KEY_USER_IDS, "");
        boolean isExist = false;
        if (!userIds.equals("")) {
            String[] useridArray = userIds.split(",");
            for (String str : useridArray) {
                if (str.equalsIgnoreCase(String.valueOf(userId))) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist) {
            if (userIds.equals("")) {
                userIds = String.valueOf(userId);
            } else {
                userIds += "," + userId;
            }
            editor.putString(KEY_USER_IDS, userIds);
        }

        if (setDefaults) {
            editor.putLong(KEY_CURRENT_USER_ID, userId);
        }
        // All puts, including the per-user values and the current id, reach storage in this one
        // commit.
        editor.commit();

    }

    /**
     * 删除用户会话，将清空当前保存的有关该用户id的信息
     *
     * @param context 上下文对象，一般使用getApplicaionContext()防止内存泄漏
     */
    public void delete(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(getCurrentKey(userId, KEY_ACCESS_TOKEN));
        editor.remove(getCurrentKey(userId, KEY_REFRESH_TOKEN));
        editor.remove(getCurrentKey(userId, KEY_EXPIRE_IN));
        editor.remove(getCurrentKey(userId, KEY_CREATE));

        // The current-user pointer is dropped only when it names this session's user.
        if (pref.getLong(KEY_CURRENT_USER_ID, 0) == userId) {
            editor.remove(KEY_CURRENT_USER_ID);
        }

        // deleteUserid commits the shortened id list on its own, before the key removals above are
        // committed on the next line.
        deleteUserid(context, userId);
        editor.commit();
    }

    /**
     * 判断该会话是否已经过期
     *
     * @return true 已经过期
     * @return false 未过期
     */
    public boolean isExpired() {
        // Both sides are seconds since the epoch. With create 1000 and expiresIn 3600, the session
        // counts as expired only once the current second passes 4600; at exactly 4600 it does not.
        return create + expiresIn < System.currentTimeMillis() / 1000;
    }

    /**
     * Used when loading from storage; it keeps the stored create time instead of stamping the
     * current one as the public constructor does.
     */
    private Session(long userid, String access, String refresh, long expire, long create) {
        this.userId = userid;
        this.accessToken = access;
        this.refreshToken = refresh;
        this.expiresIn = expire;
        this.create = create;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Session{");
        sb.append("userId=").append(userId);
        sb.append(", accessToken='").append(accessToken).append('\'');
        sb.append(", refreshToken='").append(refreshToken).append('\'');
        sb.append(", expiresIn=").append(expiresIn);
        sb.append(", create=").append(create);
        sb.append('}');
        return sb.toString();
    }


    private static String getCurrentKey(long uid, String key) {
        // Builds per-user keys, so uid 42 and "create" give "42_create".
        return String.format("%d_%s", uid, key);
    }

    private static final String PREFERENCE_NAME = "douban_session";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRE_IN = "expires_in";
    private static final String KEY_CREATE = "create";

    private static final String KEY_VERSION = "version";
    private static final int VERSION = 1;

    private static final String KEY_USER_IDS = "douban_user_ids";
    private static final String KEY_CURRENT_USER_ID = "douban_current_user_id";

    public static void setCurrentUser(Context context, long uid) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        // An id that is not in the stored list is rejected with IllegalArgumentException, and
        // nothing is written.
        if (!getUserIds(context).contains(uid)) {
            throw new IllegalArgumentException("it's not contain use " + uid);
        }
        editor.putLong(KEY_CURRENT_USER_ID, uid);
        editor.commit();
    }

    /**
     * Does what delete does, for any id and without a Session instance, except that here the key
     * removals commit before the id list is rewritten.
     */
    public static void clear(Context context, long uid) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        long currentUser = pref.getLong(KEY_CURRENT_USER_ID, 0);
        if (currentUser == uid) {
            editor.remove(KEY_CURRENT_USER_ID);
        }

        editor.remove(getCurrentKey(uid, KEY_ACCESS_TOKEN));
        editor.remove(getCurrentKey(uid, KEY_REFRESH_TOKEN));
        editor.remove(getCurrentKey(uid, KEY_EXPIRE_IN));
        editor.remove(getCurrentKey(uid, KEY_CREATE));

        editor.commit();
        deleteUserid(context, uid);

    }


    public static void upgradeFromOld(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, 0);
        int oldVersion = pref.getInt(KEY_VERSION, 0);
        // An absent version reads as 0, so a store never written by save counts as old. Once save
        // has run, the version is 1 and nothing happens here.
        if (oldVersion < VERSION) {
            // Migration runs only when the old unprefixed user id is positive; otherwise the store
            // is left untouched.
            long oldUserId = pref.getLong(KEY_USER_ID, 0l);
            if (oldUserId > 0) {
                SharedPreferences.Editor editor = pref.edit();
                // The id list is replaced outright by the single old id.
                editor.putString(KEY_USER_IDS, String.valueOf(oldUserId));
                // Old values are read from pref while the edit is built, and the removals below
                // take effect only at commit, so each value is copied before its key is dropped.
                editor.putString(getCurrentKey(oldUserId, KEY_ACCESS_TOKEN), pref.getString(KEY_ACCESS_TOKEN, ""));
                editor.putString(getCurrentKey(oldUserId, KEY_REFRESH_TOKEN), pref.getString(KEY_REFRESH_TOKEN, ""));
                editor.putLong(getCurrentKey(oldUserId, KEY_EXPIRE_IN), pref.getLong(KEY_EXPIRE_IN, 0l));
                editor.putLong(getCurrentKey(oldUserId, KEY_CREATE), pref.getLong(KEY_CREATE, 0l));
                editor.putLong(KEY_CURRENT_USER_ID, oldUserId);

                editor.remove(KEY_USER_ID);
                editor.remove(KEY_ACCESS_TOKEN);
                editor.remove(KEY_REFRESH_TOKEN);
                editor.remove(KEY_EXPIRE_IN);
                editor.remove(KEY_CREATE);
                editor.commit();
            }
        }
    }

    /**
     * Key of the single user id in the old layout, read and removed only by upgradeFromOld.
     */
    private static final String KEY_USER_ID = "douban_user_id";

    //<<<<<<<<<<<<<<< Parcellable >>>>>>>>>>>>>>>>>>>>>>>>//
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.userId);
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
        dest.writeLong(this.expiresIn);
        dest.writeLong(this.create);

    }

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
