/*
 * Returns the device's last known location, preferring GPS over network, without asking for a new
 * fix.
 */
package com.talderex.artery.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

    /**
     * 最近一次已知的位置: 先 GPS, 再网络定位; 没有权限或没有位置时返回 null
     */
    public static Location getLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location location;
            // GPS is read only with the fine permission. Network is tried with either the coarse
            // or the fine permission, so a GPS fix wins when both are available.
            if (hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    return location;
                }
            }
            if (hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                    || hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    return location;
                }
            }
        } catch (Exception e) {
            // Any exception, for example from a provider the device lacks, is logged and ends in
            // null.
            LogUtils.e(e, "get location failed");
        }
        return null;
    }

    private static boolean hasPermission(Context context, String permission) {
        // The check passes when this app, or the app calling in over IPC, holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
