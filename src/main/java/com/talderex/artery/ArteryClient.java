/*
 * Static client that drives a separate push service app entirely through intents. It registers and
 * unregisters the calling package, forwards topic, debug and reconnect settings as broadcasts, and
 * opens the service's screens. start first sends an unregister broadcast that carries a
 * PendingIntent for re-registration, then starts the register service itself and hooks up a
 * receiver. That receiver, kept to one registration at a time by the hadRegisted flag, copies each
 * connection-status broadcast into mMqttStatus, which getServiceStatus reports.
 */
package com.talderex.artery;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

public class ArteryClient {
    /**
     * Sent as the TARGET_VERSION extra on register and unregister, and also the lowest installed
     * service versionCode that isServiceInstalled accepts.
     */
    private static final int TARGET_PUSH_SERVICE_VERSION_CODE = 5;
    private static final String TAG = "ArteryClient";

    @Deprecated
    public static void init(Context context) {
        init(context, false);
    }

    @Deprecated
    public static void init(Context context, boolean start) {

        Log.d(TAG, "init push service");
        // With start true, the service app's activation screen is opened with the caller's package
        // name instead of starting the register service directly. NEW_TASK lets that activity
        // start from a non-Activity context. In the else branch start has already registered the
        // receiver, so the flag turns the call below into a no-op.
        if (start) {
            Intent intent = new Intent();
            intent.setAction(Constants.ACTIVATE_SERVIE_ACTIVITY);
            intent.putExtra(Constants.EXTRA_PACKAGENAME, context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            start(context);
        }
        registerReceiver(context);
    }

    public static void stop(Context context) {
        stop(context, null);
    }

    private static void stop(Context context, PendingIntent intent) {
        Log.d(TAG, "unregisterPushService");
        Intent i = new Intent();
        i.setAction(Constants.ACTION_UNREGISTER_APP);
        i.putExtra(Constants.EXTRA_PACKAGENAME, context.getPackageName());
        i.putExtra(Constants.TARGET_VERSION, TARGET_PUSH_SERVICE_VERSION_CODE);
        // With a PendingIntent, the broadcast goes only to receivers holding CONTROL_SERVICE. The
        // public stop sends it to any receiver, without a PendingIntent.
        if (intent != null) {
            i.putExtra(Constants.WILL_INTENT, intent);
            context.sendBroadcast(i, Manifest.permission.CONTROL_SERVICE);
        } else {
            context.sendBroadcast(i);
        }
        // Also drops the status receiver, so mMqttStatus stops changing after a stop.
        unregisterReceiver(context);
    }

    /**
     * Start push service, and can used restart push service
     */
    public static void start(Context context) {
        Log.d(TAG, "start PushService add permission");
        Intent i = new Intent();
        i.setAction(Constants.ACTION_REGISTER_APP);
        // setPackage pins the register intent to the caller's own package. FLAG_UPDATE_CURRENT
        // with request code 0 makes repeated starts reuse one PendingIntent and replace its
        // extras.
        i.setPackage(context.getPackageName());
        i.putExtra(Constants.TARGET_VERSION, TARGET_PUSH_SERVICE_VERSION_CODE);
        i.putExtra(Constants.EXTRA_PACKAGENAME, context.getPackageName());
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d(TAG, "stop low version push Service");
        // 先停止旧的service，并带上重新注册用的pi
        stop(context, pi);
        context.startService(i);
        registerReceiver(context);

    }

    public static void subscribeTopics(Context context, String topics) {
        Log.d(TAG, "setTopics");
        Intent i = new Intent();
        i.setAction(Constants.ACTION_SUBSCRIBE_TOPIC);
        // The topics string is passed on unchanged as one extra, and the receiving service decides
        // how to split it.
        i.putExtra(Constants.EXTRA_TOPICS, topics);
        context.sendBroadcast(i);
    }

    public static void unsubscribeTopics(Context context, String topics) {
        Log.d(TAG, "setTopics");
        Intent i = new Intent();
        i.setAction(Constants.ACTION_UNSUBSCRIBE_TOPIC);
        i.putExtra(Constants.EXTRA_TOPICS, topics);
        context.sendBroadcast(i);
    }

    public static void setDebug(Context context, boolean enable) {
        Log.d(TAG, "setDebug");
        Intent i = new Intent();
        i.setAction(Constants.ACTION_DEBUG_STATE);
        i.putExtra(Constants.EXTRA_DEBUG_STATE, enable);
        context.sendBroadcast(i);
    }

    public static void showDebug(Context context) {
        Log.d(TAG, "showDebug add permission");
        Intent i = new Intent();
        i.setAction(Constants.ACTION_DEBUG);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void setRudeReconnect(Context context, long interval, long timeout) {
        Log.d(TAG, "setRudeReconnect set interval " + interval);
        Intent i = new Intent();
        i.setAction(Constants.ACTION_RUDE_RECONNECT);
        // Both values go as long extras under literal keys that are not in Constants, and their
        // units are set by the receiver.
        i.putExtra("interval", interval);
        i.putExtra("timeout", timeout);
        context.sendBroadcast(i);
    }

    public final static int STATE_STOPPED = 0;
    public final static int STATE_CONNECTED = 1;

    /**
     * Written only by sMqttStatusReceiver. It starts as STATE_STOPPED and then holds whatever int
     * the last status broadcast carried, or 0 when that extra is missing.
     */
    private static int mMqttStatus = STATE_STOPPED;

    public static int getServiceStatus() {
        return mMqttStatus;
    }

    @Deprecated
    public static boolean isServiceInstalled(Context context) {
        boolean running = false;
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(Constants.SERVICE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // True only when the package exists at versionCode 5 or higher. An installed versionCode 4
        // gives false, and so does a missing package, whose exception is ignored.
        if (pi != null && pi.versionCode >= TARGET_PUSH_SERVICE_VERSION_CODE) {
            running = true;
        }
        return running;
    }

    @Deprecated
    public static PackageInfo getServicePackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(Constants.SERVICE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the service package is not installed.
        return pi;
    }

    private static boolean isServiceRunning(Context context) {
        boolean running = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 60 running services for one from the service package.
        List<ActivityManager.RunningServiceInfo> runningList = manager.getRunningServices(60);
        if (runningList != null) {
            for (ActivityManager.RunningServiceInfo service : runningList) {
                if (Constants.SERVICE_PACKAGE_NAME.equals(service.service.getPackageName())) {
                    running = true;
                    break;
                }
            }
        }
        return running;
    }

    static BroadcastReceiver sMqttStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ACTION_MQTT_STATUS_CHANGE.equals(intent.getAction())) {
                mMqttStatus = intent.getIntExtra("status", 0);
            }
        }
    };

    private static boolean hadRegisted = false;

    /**
     * Synchronized on the class so the flag check and the registration happen together. The flag
     * stops repeated init and start calls from registering the same receiver twice.
     */
    private static synchronized void registerReceiver(Context context) {
        if (!hadRegisted) {
            hadRegisted = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.ACTION_MQTT_STATUS_CHANGE);
            context.registerReceiver(sMqttStatusReceiver, intentFilter);
        }
    }

    private static synchronized void unregisterReceiver(Context context) {
        if (hadRegisted) {
            // The flag is cleared first, so a later registerReceiver call registers again.
            hadRegisted = false;
            if (sMqttStatusReceiver != null) {
                context.unregisterReceiver(sMqttStatusReceiver);
            }
        }
    }
}
