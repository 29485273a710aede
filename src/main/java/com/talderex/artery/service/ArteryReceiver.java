/*
 * Switches the library's debug flag: on the DEBUG_STATE action it passes the extra_debug_state
 * boolean to DebugConfig, using false when the extra is absent. A null intent and any other action
 * are ignored.
 */
package com.talderex.artery.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talderex.artery.utils.DebugConfig;
import com.talderex.artery.utils.LogUtils;

public class ArteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        LogUtils.d("receive intent " + intent);
        if (TextUtils.equals(intent.getAction(), "com.talderex.artery.action.DEBUG_STATE")) {
            boolean debug = intent.getBooleanExtra("extra_debug_state", false);
            DebugConfig.setDebug(debug);
        }
    }
}
