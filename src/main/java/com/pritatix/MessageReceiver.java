package com.pritatix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.pritatix.api.ApiInvokeHandler;
import com.pritatix.app.ChatActivity;
import com.pritatix.app.NotificationsActivity;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Message;

import org.json.JSONException;
import org.json.JSONObject;

import priberix.log.NLog;

/**
 * Receives what the push service (ArteryService's Dispatcher) delivers to this app: the
 * "extra_message" json. {"type":"message","data":{a Message}} is a chat message: it goes to the
 * open ChatActivity with its author, else it counts as unread and posts notification 101.
 * Anything else, {"type":"notification","data":{a Notification}}, counts as a new notification
 * and posts notification 102. Both counts reach MainActivity through broadcastNotification.
 */
public class MessageReceiver extends BroadcastReceiver {

    public static final int NOTIFY_CHAT = 101;
    public static final int NOTIFY_OTHER = 102;
    static final String CHANNEL_ID = "channel";

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("extra_message");
        if (json == null) {
            return;
        }
        ChannelApplication app = ChannelApplication.getApp();
        try {
            JSONObject payload = new JSONObject(json);
            if ("message".equals(payload.optString("type"))) {
                Message message = ApiInvokeHandler.GSON.fromJson(payload.getJSONObject("data").toString(),
                        Message.class);
                if (message.authorId == app.chattingUserId) {
                    Intent answer = new Intent("android.intent.action.ANSWER");
                    answer.setPackage(context.getPackageName());
                    answer.putExtra("m", message);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(answer);
                    return;
                }
                app.countUnreadMessages++;
                Intent chat = new Intent(context, ChatActivity.class).putExtra("uid", message.authorId);
                notify(context, NOTIFY_CHAT, message.content, chat);
            } else {
                app.notificationCount++;
                notify(context, NOTIFY_OTHER, context.getString(R.string.base_notification_new),
                        new Intent(context, NotificationsActivity.class));
            }
            BaseActivity.JUMPER.broadcastNotification();
        } catch (JSONException e) {
            NLog.d("CHANNEL", "bad push message: " + json);
        }
    }

    private static void notify(Context context, int id, String text, Intent target) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, id, target,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build());
    }
}
