/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent, written for this project
 * (the SDK is not served by a registry). There is no Umeng update service here, so a check never
 * finds an update and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
