/*
 * Keeps process-wide app and user state in static fields and turns it into a single JSON object,
 * together with app metadata, network type and a device location. Callers set the user id, token
 * and an explicit location through the setters. Metadata-backed values are looked up on first
 * request and cached, while network type and device location are fetched again on every call.
 * toJson gathers these under short keys, and for each coordinate it prefers a bound value over the
 * device's own fix when validation accepts it.
 */
package com.talderex.amonsul.constant;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.talderex.amonsul.utils.AppInfoUtils;
import com.talderex.amonsul.utils.LocationHelper;
import com.talderex.amonsul.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

    /**
     * Stays zero until setUserId is called, and toJson sends it as-is under "ui".
     */
    private static long mUserId = 0;
    private static String mToken = "";
    private static double mLat = 0.0;
    private static double mLng = 0.0;
    /**
     * These caches count as unloaded while empty, so a lookup that yields an empty value is
     * repeated on the next call.
     */
    private static String mApiKey = "";
    private static String mAppVersionName = "";
    private static String mAppName = "";
    private static String mAppChannel = "";

    public static long getUserId() {
        return mUserId;
    }

    public static void setUserId(long userid) {
        mUserId = userid;
    }

    public static String getToken() {
        return mToken;
    }

    public static void setToken(String tk) {
        mToken = tk;
    }

    /**
     * The cached value is returned without the empty-to-"" normalising that getAppName does, so a
     * null lookup result comes back as null.
     */
    public static String getApikey(Context context) {
        if (TextUtils.isEmpty(mApiKey)) {
            mApiKey = AppInfoUtils.getAppMetaData(context, "Douban_Apikey");
        }
        return mApiKey;
    }

    public static String getAppName(Context context) {
        if (TextUtils.isEmpty(mAppName)) {
            mAppName = AppInfoUtils.getAppMetaData(context, "Douban_Appname");
        }
        return TextUtils.isEmpty(mAppName) ? "" : mAppName;
    }

    public static String getAppVersionName(Context context) {
        if (TextUtils.isEmpty(mAppVersionName)) {
            mAppVersionName = AppInfoUtils.getAppVersionName(context);
        }
        return mAppVersionName;
    }

    public static String getNet(Context context) {
        String net = AppInfoUtils.getAppNet(context);
        if (TextUtils.isEmpty(net)) {
            net = "";
        }
        return net;
    }

    public static String getAmonsulSDKVersion() {
        return "1.0.5";
    }

    /**
     * Each coordinate overrides the device fix in toJson on its own, but only if it passes
     * validation. Until something is bound, toJson sees the defaults of 0.0.
     */
    public static void bindLocation(double lat, double lng) {
        mLat = lat;
        mLng = lng;
    }

    public static String getAppChannel(Context context) {
        if (TextUtils.isEmpty(mAppChannel)) {
            mAppChannel = AppInfoUtils.getAppMetaData(context, "Douban_Channel");
        }
        return TextUtils.isEmpty(mAppChannel) ? "" : mAppChannel;
    }

    public static Location getAppLocation(Context context) {
        // A new helper is built on every call, so no device location is cached here.
        LocationHelper helper = new LocationHelper(context);
        return helper.getLocation();
    }

    public static JSONObject toJson(Context context) {
        JSONObject obj = null;
        // obj is assigned before any put, so on a JSONException the partly filled object is
        // returned rather than null.
        try {
            obj = new JSONObject();
            String net = getNet(context);
            obj.put("net", TextUtils.isEmpty(net)?"":net);
            String channel = getAppChannel(context);
            obj.put("ch", TextUtils.isEmpty(channel)?"":channel);
            String appName = getAppName(context);
            obj.put("apn", TextUtils.isEmpty(appName)?"":appName);
            Location loc = getAppLocation(context);

            // Both stay 0 when there is no device fix and no valid bound value.
            double finalLat = 0;
            double finalLng = 0;

            if(loc != null) {
                finalLat = Utils.latitudeFormat(loc.getLatitude());
                finalLng = Utils.longitudeFormat(loc.getLongitude());
            }
            // Latitude and longitude are checked separately. A valid bound latitude can therefore
            // be paired with the device's own longitude, and the other way round.
            if(Utils.validLatitude(mLat)) {
                finalLat = mLat;
            }
            if(Utils.validLongitude(mLng)) {
                finalLng = mLng;
            }

            obj.put("lng", finalLng);
            obj.put("lat", finalLat);
            obj.put("ui", getUserId());
            obj.put("sv", getAmonsulSDKVersion());
            obj.put("vc", getAppVersionName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
