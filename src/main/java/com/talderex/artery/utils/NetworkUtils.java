package com.talderex.artery.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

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
        if (server == null || url == null || !url.matches("(?i)^https?://.*")) {
            return url;
        }
        return server.replaceAll("/+$", "") + "/" + url.replaceFirst("(?i)^https?://", "");
    }
}
