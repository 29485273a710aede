/*
 * Action strings and extra keys shared with the push service app. Both sides match these values as
 * strings, so changing one here breaks the link unless the service changes too. ArteryClient uses
 * them to build its register, unregister, topic, debug, reconnect and activation intents, and to
 * filter status broadcasts.
 */
package com.talderex.artery;

/**
 * WILL_INTENT carries the re-registration PendingIntent on the unregister broadcast.
 * TARGET_VERSION carries ArteryClient's target version code on register and unregister.
 */
public class Constants {

    // target service
    public static final String SERVICE_PACKAGE_NAME = "com.talderex.artery";

    // 打开push service的界面
    public static final String ACTIVATE_SERVIE_ACTIVITY = "com.talderex.artery.action.START_SERVICE_ACTIVITY";

    // 注册应用push的action
    public static final String ACTION_REGISTER_APP = "com.talderex.artery.action.REGISTER_APP";

    // 注销应用push的action
    public static final String ACTION_UNREGISTER_APP = "com.talderex.artery.action.UNREGISTER_APP";

    // 广播接收向服务器订阅消息
    public static final String ACTION_SUBSCRIBE_TOPIC = "com.talderex.artery.action.SUBSCRIBE_TOPIC";

    // 广播接收向服务器取消订阅消息
    public static final String ACTION_UNSUBSCRIBE_TOPIC = "com.talderex.artery.action.UNSUBSCRIBE_TOPIC";

    // 设置debug模式
    public static final String ACTION_DEBUG_STATE = "com.talderex.artery.action.DEBUG_STATE";

    // 打开debug界面
    public static final String ACTION_DEBUG = "com.talderex.artery.action.DEBUG";

    // 设置强行重连的间隔和超时
    public static final String ACTION_RUDE_RECONNECT = "com.talderex.artery.action.RUDE_RECONNECT";

    // 连接状态改变
    public static final String ACTION_MQTT_STATUS_CHANGE = "com.talderex.artery.action.MQTT_STATUS_CHANGE";

    // 保存pi的extra名称
    public static final String WILL_INTENT = "will_intent";

    // 包名的extra
    public static final String EXTRA_PACKAGENAME = "extra_package_name";

    // 版本号的名称
    public static final String EXTRA_VERSIONCODE = "extra_version_code";

    // apikey的extra名称
    public static final String EXTRA_APIKEY = "extra_apikey";

    // 订阅消息的extra
    public static final String EXTRA_TOPICS = "topics";

    // 是否进入debug模式的extra
    public static final String EXTRA_DEBUG_STATE = "extra_debug_state";

    // push服务的版本号
    public static final String TARGET_VERSION = "targetVersion";
}
