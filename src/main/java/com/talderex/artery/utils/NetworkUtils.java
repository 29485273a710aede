/*
 * Reads connectivity and carrier information from Android system services, and rewrites server
 * urls through an optional manifest setting. Each method queries the system again on every call.
 * The network methods share getActiveNetworkInfo, which turns a missing service or permission into
 * null, and each caller reads that null as no network.
 */
package com.talderex.artery.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * The servers named in the code are reached through one setting, the "server" meta-data of the
     * application in the manifest: http(s)://host/path becomes {server}/host/path.
     */
    public static String serverUrl(Context context, String url) {
        String server = null;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            server = meta == null ? null : meta.getString("server");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A null url, a url that is not http or https, or an app without the meta-data gets the
        // url back unchanged.
        if (server == null || url == null || !url.matches("(?i)^https?://.*")) {
            return url;
        }
        return server.replaceAll("/+$", "") + "/" + url.replaceFirst("(?i)^https?://", "");
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean isActiveNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isUsingWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 0: 无网络, 1: wifi, 2: 2G 移动网络, 3: 其他(3G/4G 移动网络, 有线等)
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Unlike getNetworkTypeName, this treats a network that is present but not connected as
        // none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only these five subtypes count as 2G. Any other mobile subtype, including an unknown
            // one, gives 3.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                default:
                    return 3;
            }
        }
        // Connections that are neither wifi nor mobile, such as ethernet, also return 3.
        return 3;
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is present but not connected still gets a name; only a missing one gives
        // "none".
        if (info == null) {
            return "none";
        }
        String name = info.getSubtypeName();
        // An empty or missing subtype name falls back to the type name.
        if (name == null || name.length() == 0) {
            name = info.getTypeName();
        }
        return name == null ? "unknown" : name;
    }

    /**
     * 运营商名称
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperatorName();
        // An absent telephony service or a null operator name gives an empty string, never null.
        return operator == null ? "" : operator;
    }
}
