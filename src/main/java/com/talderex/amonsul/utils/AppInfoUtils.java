/*
 * Static helpers that read this app's own package data from the PackageManager: a permission
 * check, a manifest meta-data string, the version name, and a label for the active network. Each
 * catches any exception, prints it and falls back, so callers get false, an empty string or null
 * instead of a throw. getAppNet calls hasPermission first and returns null without
 * ACCESS_NETWORK_STATE.
 */
package com.talderex.amonsul.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 *
 * App相关信息辅助
 *
 */

public class AppInfoUtils {

	/**
	 * 判断是否有权限
	 */
	public static boolean hasPermission(Context context, String permission) {
		boolean result = false;
		try {
	    	PackageManager packageManager = context.getPackageManager();
	    	// A null PackageManager counts as not granted, and the check is made against this
	    	// package's own name.
	    	if (packageManager != null && packageManager.checkPermission(permission,
	    			context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
	    		result = true;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取AppMetaData
	 */
	public static String getAppMetaData(Context context, String key) {
		String ret = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data; the resulting
			// NullPointerException is caught and the empty default is kept.
			ret = appInfo.metaData.getString(key);
			if (ret == null) {
				ret = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取app版本
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取联网信息
	 */
    public static String getAppNet(Context context) {
        String result = null;
        String netName = null;
        try {
        	if (!hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
        		return result;
        	}
        	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        	NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
        	if (netInfo == null) {
        		return result;
        	}
        	// Wi-Fi is reported as the fixed word wifi; any other type returns the network's extra
        	// info, which may be null.
        	if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        		netName = "wifi";
        	} else {
        		netName = netInfo.getExtraInfo();
        	}
        	result = netName;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }
}
