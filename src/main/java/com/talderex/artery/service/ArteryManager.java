/*
 * Static entry points that drive ArteryService through intents. start builds a register intent
 * carrying the caller's package name, API key and version code. It wraps that intent as an
 * immutable PendingIntent inside an UNREGISTER broadcast, then starts the service with the same
 * register intent. stop broadcasts UNREGISTER with only the package name, and getRegisterApps
 * reads back the app records the service saved to preferences.
 */
package com.talderex.artery.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talderex.artery.model.AppInfo;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.PreferenceUtils;

import java.util.List;

public class ArteryManager {

    public static void setDebugAble(boolean debugAble) {}

    public static boolean start(Context context, Intent intent) {
        LogUtils.d("start service");
        Intent register = new Intent();
        register.setAction("com.talderex.artery.action.REGISTER_APP");
        register.setPackage(context.getPackageName());
        register.putExtra("extra_package_name",
                intent.getStringExtra("extra_package_name"));
        register.putExtra("extra_apikey",
                intent.getStringExtra("extra_apikey"));
        register.putExtra("extra_version_code",
                intent.getIntExtra("extra_version_code", 0));
        // A targetVersion of 5 keeps the service running: onStartCommand stops the service for
        // values above 5, and its UNREGISTER handler acts only on values above 5.
        register.putExtra("targetVersion", 5);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for matching intents
        // and refreshes its extras on each call.
        PendingIntent willIntent = PendingIntent.getService(context, 0, register,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent stopArtery = new Intent();
        stopArtery.setAction("com.talderex.artery.action.UNREGISTER_APP");
        stopArtery.setPackage(context.getPackageName());
        stopArtery.putExtra("extra_package_name",
                intent.getStringExtra("extra_package_name"));
        stopArtery.putExtra("targetVersion", 5);
        stopArtery.putExtra("will_intent", willIntent);

        context.sendBroadcast(stopArtery);
        context.startService(register);
        return true;
    }

    public static boolean stop(Context context, Intent intent) {
        LogUtils.d("stop service");
        String packagename = intent.getStringExtra("extra_package_name");
        Intent unregister = new Intent();
        unregister.setAction("com.talderex.artery.action.UNREGISTER_APP");
        unregister.putExtra("extra_package_name", packagename);
        context.sendBroadcast(unregister);
        return true;
    }

    public static List<AppInfo> getRegisterApps(Context context) {
        return PreferenceUtils.getAppInfos(context);
    }

    public static boolean isServiceStarted() {
        return true;
    }
}
