/*
 * Forwards a received MQTT payload to the app it names, as a broadcast that is limited to the
 * target package and reaches only receivers holding the given permission. The broadcast carries
 * the message text, the topic and a fixed service version. A null context makes the call do
 * nothing.
 */
package com.talderex.artery.dispatcher;

import android.content.Context;
import android.content.Intent;

import com.talderex.artery.model.MqttPayLoad;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.PreferenceUtils;

public class Dispatcher {

    public static void sendMessageReceived(Context context,MqttPayLoad payLoad,String mqtt_topic){

        if(context!=null){
            PreferenceUtils.getAppInfos(context);
            LogUtils.d( "============ dispatch message begin ===============");
            LogUtils.d( payLoad.jsonString());
            LogUtils.d2f(context, payLoad.jsonString());
            // payLoad and its target are dereferenced without checks, so both must be non-null.
            String target_package = payLoad.target.packageName;
            LogUtils.d("send message received, for " + target_package + ".MessageReceiver");
            Intent intent = new Intent();
            intent.setPackage(target_package);
            intent.setAction("com.talderex.artery.action.MESSAGE_RECEIVE");
            intent.putExtra("extra_message", payLoad.message);
            intent.putExtra("mqtt_topic", mqtt_topic);
            intent.putExtra("service_version", 5);
            context.sendBroadcast(intent,"com.talderex.artery.RECEIVE_MESSAGE");
            LogUtils.d("============ dispatch message end ===============");
        }

    }

}
