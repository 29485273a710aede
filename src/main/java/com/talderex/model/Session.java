/*
 * Keeps login token sessions for several users in one private SharedPreferences file, storing each
 * user's fields under keys prefixed with that user's id, plus a comma-separated id list and the id
 * of the current user. save writes the fields and appends the id to the list; get reads them back
 * only when the id is in that list, so the list decides which sessions exist. delete and clear
 * remove the fields and then rewrite the list through deleteUserid. upgradeFromOld moves data from
 * an older single-user layout into this keyed layout. A Session can also travel as a Parcel or as
 * JSON built from its exposed fields.
 */
package com.talderex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.JsonUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

import priberix.log.NLog;

/**
 * 使用 Session 调用 API 之前需要用户登录以获取 Session 。
 */
public class Session implements Parcelable {

    /**
     * Every key this class uses lives in this one file, which is why clear(Context) can wipe all
     * sessions at once.
     */
    private static final String PREFS_NAME = "douban_session";
    /**
     * Key from the single-user layout; only upgradeFromOld reads it, and it removes it after
     * migrating.
     */
    private final static String DOUBAN_USER_ID = "douban_user_id";
    /**
     * Holds ids such as "12,34"; get returns a session only for ids found here, whatever per-user
     * keys exist.
     */
    private final static String DOUBAN_USER_IDS = "douban_user_ids";
    /**
     * Id of the active user; get(Context) treats a value of 0 or below, including the missing
     * default, as no current session.
     */
    private final static String DOUBAN_CURRENT_USER_ID = "douban_current_user_id";
    /**
     * save writes 1 here, and upgradeFromOld migrates only when it reads less than 1, so a missing
     * value of 0 counts as the old layout.
     */
    private final static String PREF_VERSION = "version";

    
    /**
     * Seconds since the epoch, not milliseconds, because isExpired adds expiresIn seconds to it.
     */
    @Expose
    public long create;
    
    public Session() {
        // 以秒为单位，与 isExpired 中的比较保持一致
        create = System.currentTimeMillis() / 1000;
    }

    /**
     * Besides being serialized, this id is the prefix of every per-user key built by
     * getCurrentKey.
     */
    @Expose
    @SerializedName("douban_user_id")
    public long userId;

    @Expose
    @SerializedName("access_token")
    public String accessToken;

    @Expose
    @SerializedName("refresh_token")
    public String refreshToken;

    /**
     * Token lifetime in seconds, counted from create.
     */
    @Expose
    @SerializedName("expires_in")
    public long expiresIn;

    /**
     * 根据当前保存的Session来获取Session 不适合多用户登录的状态
     * 
     * @param context
     * @return 当前用户的Session，不存在时返回null
     */
    public static Session get(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        final long currentUserId = sp.getLong(DOUBAN_CURRENT_USER_ID, 0);
        // The default of 0 stands for no current user ever saved.
        if (currentUserId > 0) {
            return get(context, currentUserId);
        } else {
            return null;
        }
    }

    /**
     * 获取UserId的Session
     * 
     * @param context
     * @param userId
     * @return 该用户的Session，不存在时返回null
     */
    public static Session get(Context context, Long userId) {
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        Session session = null;

        // Checking the list first means keys left behind for an unlisted id are never read back.
        if (isUserIdExists(context, userId)) {
            session = new Session(userId,
                    sp.getString(getCurrentKey(userId, "access_token"), ""),
                    sp.getString(getCurrentKey(userId, "refresh_token"), ""),
                    sp.getLong(getCurrentKey(userId, "expires_in"), 0),
                    sp.getLong(getCurrentKey(userId, "create"), 0));
            // A missing token reads as "" and is treated as no session; an expired session is
            // still returned, so callers must check isExpired themselves.
            if (session.accessToken.equals("")) {
                session = null;
            }
        }

        return session;

    }

    /**
     * 获取Session保存下来的所有用户的 uid 集合
     * 
     * @param context
     * @return
     */
    public static Set<Long> getUserIds(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        final String userIds = sp.getString(DOUBAN_USER_IDS, null);
        final Set<Long> s = new HashSet<Long>();
        if (userIds != null) {
            // Empty pieces are skipped below, so "12,,34" yields {12, 34}; String.split also drops
            // the trailing empty piece left by deleteUserid's trailing comma.
            String[] strings = userIds.split(",");
            NLog.d("Api", userIds);
            for (String str : strings) {
                if (!str.trim().equals(""))
                    s.add(Long.parseLong(str));
            }
        }
        return s;
    }

    /**
     * 判断当前uid 的Session是否存在
     * 
     * @param context
     * @param userId
     * @return
     */
    private static boolean isUserIdExists(Context context, long userId) {
        // The whole list is re-read and parsed from preferences on every call.
        Set<Long> s = getUserIds(context);
        return s.contains(userId);
    }

    /**
     * 删除userId
     * @param context
     * @param userId
     */
    private static Set<Long> deleteUserid(Context context, long userId) {
        Set<Long> s = getUserIds(context);
        s.remove(userId);
        StringBuilder sb = new StringBuilder();
        // Rebuilds the list from a HashSet, so order is not kept and a trailing comma is left:
        // {12, 34} minus 12 gives "34,", and an emptied set gives "".
        for (long id : s) {
            sb.append(id).append(",");
        }
        String str = sb.toString();

        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DOUBAN_USER_IDS, str);
        // commit writes synchronously, so the new list is stored before this method returns.
        editor.commit();
        return s;
    }

    /**
     * 删除context中保存的有关Session的所有数据，实际上是删除整个<em>douban_session</em>
     * @param context
     */
    public static void clear(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        final SharedPreferences.Editor editor = sp.edit();
        // This also removes the version key, but upgradeFromOld then finds no old user id and
        // changes nothing.
        editor.clear().commit();
    }

    /**
     * 持久化保存Session
     * @param context
     * @param setCurrent 是否设置成当前的用户
     */
    public void save(Context context, boolean setCurrent) {
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        final SharedPreferences.Editor editor = sp.edit();
        // Writing the same keys again overwrites any earlier session stored for this user id.
        editor.putString(getCurrentKey(userId, "access_token"), accessToken);
        editor.putString(getCurrentKey(userId, "refresh_token"), refreshToken);
        editor.putLong(getCurrentKey(userId, "expires_in"), expiresIn);
        editor.putLong(getCurrentKey(userId, "create"), create);
        editor.putInt(PREF_VERSION, 1);
        // 检查uid是否已在列表中
        String userIds = sp.getString(DOUBAN_USER_IDS, "");
        boolean contains = false;
        if (!userIds.equals("")) {
            String[] arrays = userIds.split(",");
            for (String s : arrays) {
                // Exact text match per entry: with "12,34" and userId 34 the second entry matches
                // and the id is not added again.
                if (s.equalsIgnoreCase(String.valueOf(userId))) {
                    contains = true;
                    break;
                }
            }
        }
        if (!contains) {
            // Appends without a duplicate: "" becomes "34" and "12" becomes "12,34".
            if (userIds.equals("")) {
                userIds = String.valueOf(userId);
            } else {
                userIds = userIds + "," + userId;
            }
            editor.putString(DOUBAN_USER_IDS, userIds);
        }

        // When false, the session is stored but get(Context) keeps returning the previously
        // current user.
        if (setCurrent)
            editor.putLong(DOUBAN_CURRENT_USER_ID, userId);
        editor.commit();
    }

    /**
     * 保存Session 设置当前登陆用户为该用户
     * @param context
     */
    public void save(Context context) {
        save(context, true);
    }

    /**
     * 删除此Session保存的所有信息
     * @param context
     */
    public void delete(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        final SharedPreferences.Editor editor = sp.edit();
        editor.remove(getCurrentKey(userId, "access_token"));
        editor.remove(getCurrentKey(userId, "refresh_token"));
        editor.remove(getCurrentKey(userId, "expires_in"));
        editor.remove(getCurrentKey(userId, "create"));

        // The current-user pointer is dropped only when it points at this session's user.
        if (sp.getLong(DOUBAN_CURRENT_USER_ID, 0) == userId)
            editor.remove(DOUBAN_CURRENT_USER_ID);

        // deleteUserid commits its own editor before this one commits; the two edits touch
        // different keys.
        deleteUserid(context, userId);
        editor.commit();
    }

    /**
     * 判断<b>当前Session</b>是否过期
     * @return
     */
    public boolean isExpired() {
        // With create 1000 and expiresIn 3600 the session is expired only once the current time
        // passes 4600 seconds; exactly 4600 still counts as valid.
        return (this.create + this.expiresIn) < (System.currentTimeMillis() / 1000);
    }

    /**
     * Session的私有构造函数，一般不直接使用
     */
    private Session(long userId, String accessToken, String refreshToken, long expiresIn,
            long create) {
        // Used by get to rebuild a stored session, keeping the saved create time instead of
        // stamping the current time.
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.create = create;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Session{").append("userId=").append(userId).append(", accessToken='")
                .append(accessToken).append('\'').append(", refreshToken='").append(refreshToken)
                .append('\'').append(", expiresIn=").append(expiresIn).append(", create=")
                .append(create).append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written to the parcel.
        return 0;
    }

    /**
     * 唯一标识所有Key的方式
     * @param uid
     * @param key
     * @return
     */
    private static String getCurrentKey(long uid, String key) {
        // For uid 42 and "access_token" this gives "42_access_token", keeping users' fields apart
        // in the shared file.
        return String.format("%d_%s", uid, key);
    }

    /**
     * 设置当前用户
     * 
     * @param context
     * @param currentUserId
     */
    public static void setCurrentUser(Context context, long currentUserId) {
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        final SharedPreferences.Editor editor = sp.edit();
        Set<Long> users = getUserIds(context);
        // Only an id already in the saved list can become current; otherwise it throws before
        // anything is written.
        if (users.contains(currentUserId)) {
            editor.putLong(DOUBAN_CURRENT_USER_ID, currentUserId);
        } else {
            throw new IllegalArgumentException("it's not contain use " + currentUserId);
        }
        editor.commit();
    }

    /**
     * 清除指定uid的Session信息
     * @param context
     * @param currentUserId
     */
    public static void clear(Context context, long currentUserId) {
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        final SharedPreferences.Editor editor = sp.edit();
        
        // Does the same removals as delete, but commits the field removals before deleteUserid
        // rewrites the list.
        if (sp.getLong(DOUBAN_CURRENT_USER_ID, 0) == currentUserId) {
            editor.remove(DOUBAN_CURRENT_USER_ID);
        }
        editor.remove(getCurrentKey(currentUserId, "access_token"));
        editor.remove(getCurrentKey(currentUserId, "refresh_token"));
        editor.remove(getCurrentKey(currentUserId, "expires_in"));
        editor.remove(getCurrentKey(currentUserId, "create"));
        editor.commit();
        deleteUserid(context, currentUserId);
    }

    /**
     * 此函数为兼容旧版本，建议从旧版本更新的用户调用此函数，从旧的存储方式升级到新的存储方式中。
     * 新的Session存储方式支持多用户登录。
     * @param context
     */
    public static void upgradeFromOld( Context context){
        final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
        int version = sp.getInt(PREF_VERSION, 0);
        if(version < 1){ // old version
            long old_user_id = sp.getLong(DOUBAN_USER_ID, 0);
            // With no old id nothing is written, so later calls repeat the same harmless check.
            if(old_user_id > 0){
                SharedPreferences.Editor editor = sp.edit();
                // Replaces any existing id list with just the migrated id.
                editor.putString(DOUBAN_USER_IDS, String.valueOf(old_user_id));
                // Values are read from the committed old unprefixed keys, which the pending
                // removals below have not yet touched.
                editor.putString(getCurrentKey(old_user_id, "access_token"),
                        sp.getString("access_token", ""));
                editor.putString(getCurrentKey(old_user_id, "refresh_token"),
                        sp.getString("refresh_token",""));
                editor.putLong(getCurrentKey(old_user_id, "expires_in"), sp.getLong("expires_in",0));
                editor.putLong(getCurrentKey(old_user_id, "create"),sp.getLong("create",0));
                // The migrated user becomes current so get(Context) finds it right away.
                editor.putLong(DOUBAN_CURRENT_USER_ID, old_user_id);
                // The version key is not set here; once the old id is removed, later calls find
                // nothing to migrate.
                editor.remove(DOUBAN_USER_ID);
                editor.remove("access_token");
                editor.remove("refresh_token");
                editor.remove("expires_in");
                editor.remove("create");
                editor.commit();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields must be written in exactly the order Session(Parcel) reads them back.
        dest.writeLong(userId);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeLong(expiresIn);
        dest.writeLong(create);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a mismatch would swap values
     * silently.
     */
    public Session(Parcel in) {
        this.userId = in.readLong();
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
        this.expiresIn = in.readLong();
        this.create = in.readLong();
    }

    /**
     * Android uses this creator to rebuild Session objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    /**
     * 为方便数据的传输
     * @return
     */
    public String jsonString() {
        // The JSON text comes from JsonUtils.toJson, so its format follows that helper.
        return JsonUtils.toJson(this);
    }

}
