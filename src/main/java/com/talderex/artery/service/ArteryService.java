/*
 * Background Android service that keeps one MQTT connection alive and relays its messages. Each
 * start intent saves the caller's app record, arms an optional periodic rude-reconnect alarm and
 * runs the connect on a single-thread executor. That executor also runs later subscribe and
 * unsubscribe calls in submission order, so they never run ahead of a queued connect.
 * ArteryMqttCallback reacts to the outcome: success resubscribes all saved topics, and failure
 * sets a backoff alarm or waits for network. A lost connection reconnects unless too many
 * short-lived connections in a row make the service stop itself, and each status change is saved
 * to preferences and broadcast.
 */
package com.talderex.artery.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.talderex.amonsul.MobileStat;
import com.talderex.artery.dispatcher.Dispatcher;
import com.talderex.artery.model.MqttPayLoad;
import com.talderex.artery.scope.api.ApiError;
import com.talderex.artery.utils.LocationUtils;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.NetworkUtils;
import com.talderex.artery.utils.PreferenceUtils;
import com.talderex.artery.utils.TimeUtils;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ArteryService extends Service {

    /**
     * Static, so the count of consecutive short-lived connections outlives a single service
     * instance within the process; it is changed only in isPushServiceStuck.
     */
    private static AtomicInteger shortLiveConnectCount = new AtomicInteger(0);

    /**
     * Created in onCreate; every connect, subscribe and status query goes through it.
     */
    private MqttProtocol mqttProtocol;

    private ExecutorService mExecutorService;

    /**
     * Written on the executor thread and by MQTT callbacks, and read on the main thread in
     * connectMQTT, hence volatile. While it is true, further start intents do not queue another
     * connect.
     */
    private volatile boolean mIsConnectingServer = false;

    /**
     * These flags let register and unregister be called repeatedly without registering a receiver
     * twice or unregistering one that is not registered.
     */
    private boolean isRegisteredReceiver = false;
    private boolean isRegisteredControlReceiver = false;
    /**
     * Wall-clock time of the first success since the last loss, or 0 when none is recorded; set in
     * cancelReconnect and cleared in connectionLost.
     */
    private long lastTimeConnect = 0;

    /**
     * Number of reconnect alarms scheduled in a row; it drives the backoff in getReconnectInterval
     * and is reset to 0 on success.
     */
    private int tryTime = 0;

    /**
     * Loaded lazily from preferences by getTopics and written back after each subscribe or
     * unsubscribe intent.
     */
    private Set<String> mTopics;

    private PowerManager.WakeLock mWakeLock;
    /**
     * Guards the wake lock's held check and its acquire or release, which run on both the main
     * thread and the executor thread.
     */
    private final Object mLock = new Object();

    /**
     * True between onCreate and onDestroy.
     */
    public static boolean sIsRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.FILE_DEBUG = true;
        LogUtils.d("onCreate");
        mqttProtocol = new MqttProtocol(this);
        mqttProtocol.setCallback(new ArteryMqttCallback());
        // One worker thread runs tasks in submission order, so topic changes queued after a
        // connect run only after it.
        mExecutorService = Executors.newSingleThreadExecutor();
        MobileStat.init(this);
        sIsRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A start from a caller targeting a version above 5 stops the service instead of
            // connecting.
            if (intent != null
                    && intent.getIntExtra("targetVersion", 0) > 5) {
                stopSelf();
            } else {
                // Runs on every start, including alarm starts that carry no package name, so each
                // alarm both re-arms the rude reconnect and retries the connect.
                handleStartService(intent);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.talderex.artery.action.UNREGISTER_APP");
                intentFilter.addAction("com.talderex.artery.action.QUERY_STATUS");
                intentFilter.addAction("com.talderex.artery.action.RUDE_RECONNECT");
                intentFilter.addAction("com.talderex.artery.action.SUBSCRIBE_TOPIC");
                intentFilter.addAction("com.talderex.artery.action.UNSUBSCRIBE_TOPIC");
                // The filter is rebuilt on every start but registered only once; the permission
                // argument means only senders holding it reach mReceiver.
                if (!isRegisteredControlReceiver) {
                    LogUtils.d("register receiver");
                    registerReceiver(mReceiver, intentFilter,
                            "com.talderex.artery.CONTROL_SERVICE", null);
                    isRegisteredControlReceiver = true;
                }
                // START_STICKY lets the system recreate the service after it is killed and deliver
                // a null intent, which handleStartService accepts.
                return START_STICKY;
            }
        } catch (Throwable e) {
            // Any failure while starting, including in receiver registration, ends the service.
            stopSelf();
        }
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
        sIsRunning = false;
        // shutdownNow interrupts a running connect task and drops any queued topic tasks; later
        // execute calls are rejected, and connectMQTT catches that rejection.
        mExecutorService.shutdownNow();
        unregisterNetworkListener();
        LogUtils.d("unregister receiver");
        if (isRegisteredControlReceiver) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Saves the caller's API key, package name and version only when a package name is present,
     * then arms the rude-reconnect alarm before trying to connect.
     */
    private void handleStartService(Intent intent) {
        if (intent != null) {
            String packageName = intent.getStringExtra("extra_package_name");
            if (!TextUtils.isEmpty(packageName)) {
                String apiKey = intent.getStringExtra("extra_apikey");
                int versionCode = intent.getIntExtra("extra_version_code", 0);
                PreferenceUtils.saveAppInfo(this, apiKey, packageName, versionCode);
            }
        }
        checkToStartRudeReconnect(); // 为了傻瓜断线

        connectMQTT();
    }

    /**
     * Handles the UNREGISTER broadcast: for a targetVersion above 5 it saves status 1025, stops
     * the service and then fires the caller's will_intent, ignoring a cancelled one. Any lower
     * version leaves the service running.
     */
    private void handleStopService(Intent intent) {
        int versionCode = intent.getIntExtra("targetVersion", 0);

        PendingIntent willIntent = intent
                .getParcelableExtra("will_intent");
        if (versionCode > 5) {
            LogUtils.d(" stop service");
            PreferenceUtils.saveMqttStatus(this, 1025);
            stopSelf();
            if (willIntent != null) {
                try {
                    willIntent.send();
                } catch (PendingIntent.CanceledException e) {
                }
            }
        }
    }

    private void connectMQTT() {
        // A ten-second timed wake lock keeps the CPU awake for the connect. It is released in the
        // task's finally block, or by its timeout when this call returns early without queuing a
        // task.
        acquireWakeLock(10 * 1000L);
        LogUtils.d2f(this, "connectMQTT,  mIsConnectingServer = " + mIsConnectingServer + " isConnectied = " + mqttProtocol.isConnected());
        LogUtils.d("is connecting server " + mIsConnectingServer);
        if (mqttProtocol.isConnected()) { // 如果已经处于联接状态, 则取消重连
            cancelReconnect();
            LogUtils.d("Service is connected, cancel connect this time!");
        } else if (mIsConnectingServer) {
            LogUtils.d("Server is connecting, cancel connect this time!");
        } else {
            // Read on the calling thread and captured by the task; an empty id makes the task
            // register with the server first.
            final String clientID = PreferenceUtils.getClientID(this);

            FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
                public String call() throws Exception {
                    String myClientID = clientID;
                    try {
                        // If connect returns normally, the flag stays true until onConnectSuccess
                        // or onConnectFail clears it; each caught exception below clears it
                        // directly.
                        mIsConnectingServer = true;
                        if (TextUtils.isEmpty(myClientID)) {
                            PreferenceUtils.saveMqttStatus(ArteryService.this, 769);
                            myClientID = mqttProtocol.registerMqtt(ArteryService.this);
                            LogUtils.d("get client id from server " + myClientID);
                        }

                        // Saved even when it came from preferences, so an id newly obtained from
                        // the server is reused by later connects.
                        PreferenceUtils.saveClientID(ArteryService.this, myClientID);
                        LogUtils.d("before mqtt connect");
                        PreferenceUtils.saveMqttStatus(ArteryService.this, 770);
                        mqttProtocol.connect(myClientID);
                        LogUtils.d("after mqtt connect");
                    } catch (MqttException ex) {
                        LogUtils.e(ex, "connect failed ");
                        mIsConnectingServer = false;
                    } catch (ApiError ex) {
                        LogUtils.e(ex, "register failed ");
                        mIsConnectingServer = false;
                    } catch (IOException ex) {
                        LogUtils.e(ex, "register failed ");
                        mIsConnectingServer = false;
                    } catch (JsonSyntaxException ex) {
                        LogUtils.e(ex, "register failed ");
                        mIsConnectingServer = false;
                    } finally {
                        // Released whatever the outcome, so the wake lock covers only the
                        // registration and the connect call.
                        releaseWakeLock();
                    }
                    return myClientID;
                }
            });
            try {
                mExecutorService.execute(task);
            } catch (RejectedExecutionException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Registered only while no usable network exists. On the first connectivity broadcast that
     * reports an active network, it unregisters itself and reconnects through delayConnect.
     */
    BroadcastReceiver mNetworkConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if(NetworkUtils.isActiveNetworkAvailable(context)) {
                    unregisterNetworkListener();
                    delayConnect(context);
                }
            }
        }
    };

    /**
     * Control receiver for the five actions registered in onStartCommand; it hands MQTT subscribe
     * work to the executor instead of calling the client directly.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talderex.artery.action.UNREGISTER_APP".equals(intent.getAction())) {
                handleStopService(intent);
            } else if ("com.talderex.artery.action.QUERY_STATUS".equals(intent.getAction())) {
                broadcastStatusChange();
            } else if ("com.talderex.artery.action.RUDE_RECONNECT".equals(intent.getAction())) {
                // Missing extras default to 0, and checkToStartRudeReconnect arms an alarm only
                // when the stored interval is positive.
                long interval = intent.getLongExtra("interval", 0);
                long timeout = intent.getLongExtra("timeout", 0);
                PreferenceUtils.setRudeReconnect(ArteryService.this, interval, timeout);
                checkToStartRudeReconnect();
            } else if ("com.talderex.artery.action.SUBSCRIBE_TOPIC".equals(intent.getAction())) {
                String tmp = intent.getStringExtra("topics");
                LogUtils.d2f(ArteryService.this, "receive subscribe topic intent, " + tmp);
                // Topics arrive as one comma-separated string, so "a,b" gives two topics. A
                // missing or empty extra does nothing, and empty pieces such as the middle of
                // "a,,b" are skipped in subscribe(String).
                final String[] topics = TextUtils.isEmpty(tmp) ? null : tmp.split(",");
                if (topics != null) {
                    for (String topic : topics) {
                        // The set and preferences are updated before subscribing, so subscribeAll
                        // after any later reconnect includes these topics.
                        getTopics().add(topic);
                    }
                    PreferenceUtils.setTopics(ArteryService.this, getTopics());
                    mExecutorService.execute(new Runnable() {

                        @Override
                        public void run() {
                            subscribe(topics);
                        }
                    });
                }
            } else if ("com.talderex.artery.action.UNSUBSCRIBE_TOPIC".equals(intent.getAction())) {
                String tmp = intent.getStringExtra("topics");
                LogUtils.d2f(ArteryService.this, "receive unsubscribe topic intent, " + tmp);
                final String[] topics = TextUtils.isEmpty(tmp) ? null : tmp.split(",");
                if (topics != null) {
                    for (String topic : topics) {
                        // Removed and persisted before the unsubscribe runs, so a reconnect will
                        // not resubscribe these topics.
                        getTopics().remove(topic);
                    }
                    PreferenceUtils.setTopics(ArteryService.this, getTopics());
                    mExecutorService.execute(new Runnable() {

                        @Override
                        public void run() {
                            unsubscribe(topics);
                        }
                    });
                }
            }
        }
    };

    /**
     * Both connect outcomes record a status, broadcast it and clear mIsConnectingServer.
     * connectionLost chooses between reconnecting and stopping, and messageArrived forwards
     * payloads to Dispatcher.
     */
    class ArteryMqttCallback implements MqttCallback {

        @Override
        public void onConnectSuccess() {
            PreferenceUtils.saveMqttStatus(ArteryService.this, 512);
            broadcastStatusChange();
            // Resets the backoff, removes the network listener and records the connection start
            // time that connectionLost measures against.
            cancelReconnect();
            // delayed subscribe all.
            mExecutorService.execute(new Runnable() {

                @Override
                public void run() {
                    subscribeAll();
                }
            });
            mIsConnectingServer = false;
        }

        @Override
        public void onConnectFail(Throwable throwable) {
            PreferenceUtils.saveMqttStatus(ArteryService.this, 1027);
            broadcastStatusChange();
            // Either waits for network through the listener or sets a backoff alarm.
            scheduleReconnect();
            mIsConnectingServer = false;
        }

        @Override
        public void connectionLost(Throwable throwable) {
            PreferenceUtils.saveMqttStatus(ArteryService.this, 1026);
            // If no success was recorded, lastTimeConnect is 0 and this equals the current epoch
            // time, far above any keepalive window, so the short-connection count is reset.
            long connectionAlive = System.currentTimeMillis() - lastTimeConnect;
            lastTimeConnect = 0; // 重置连接时间，下次连接成功时重新记录
            StringBuilder builder = new StringBuilder();
            builder.append("connectionlost, connection alive : " + connectionAlive / 1000 + "s\n");
            builder.append("lost reason :" + throwable.getMessage() + "\n");
            Location currPos = LocationUtils.getLocation(ArteryService.this);
            if (currPos != null) {
                MobileStat.onBindLocation(currPos.getLatitude(), currPos.getLongitude());
            }
            builder.append("connectionlost");
            LogUtils.d2f(ArteryService.this, builder.toString());
            LogUtils.d("connectionlost");
            MobileStat.onEvent(ArteryService.this, "Push Connection Lost", builder.toString());
            broadcastStatusChange();
            // A connection that lived long enough, or a short one with no network, reconnects.
            // More than five short ones in a row with network stop the service.
            if (!isPushServiceStuck(connectionAlive)) {
                delayConnect(ArteryService.this);
            } else {
                String stopLog = "Too many times of short live connect! stop service to avoid more custom wast!!! \nXXXXXXX Stop my self XXXXXXX \n";
                LogUtils.d2f(ArteryService.this, stopLog);
                LogUtils.d(stopLog);

                MobileStat.onEvent(ArteryService.this, "Push Service suicide!", stopLog);

                PreferenceUtils.saveMqttStatus(ArteryService.this, 1025);

                // The suicide broadcast and status 1025 go out before stopSelf, whose onDestroy
                // then disconnects and unregisters the receivers.
                broadcastServiceSuicide();
                stopSelf();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken mqttDeliveryToken) {
        }

        @Override
        public void messageArrived(String mqttTopic, MqttMessage mqttMessage) {
            try {
                LogUtils.d("messageArrived:" + new String(mqttMessage.getPayload()));
                MqttPayLoad payLoad = mqttProtocol.parseMessage(mqttMessage);
                // Messages missing a target or body, or that fail to parse, are dropped; parse
                // errors are only printed.
                if (payLoad != null && payLoad.target != null && payLoad.message != null) {
                    Dispatcher.sendMessageReceived(ArteryService.this, payLoad, mqttTopic);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void disconnect() {
        try {
            if (mqttProtocol != null) {
                mqttProtocol.disconnect();
            }
        } catch (MqttException ex) {
            LogUtils.e(ex, "disconnect failed");
        }
    }

    /**
     * Backoff doubles per attempt and caps at 8 minutes: tryTime 0 gives 1 << 0 = 1 minute (60000
     * ms), 1 gives 2 minutes, 2 gives 4 minutes, and 3 or more gives 8 minutes.
     */
    private int getReconnectInterval() {
        int reconnectInterval = 1 << Math.min(tryTime, 3);
        return reconnectInterval * 60 * 1000;
    }

    /**
     * 如果没有网络的话，注册网络状态监听器，当网络正常的时候，再重连
     */
    private void scheduleReconnect() {
        if (!NetworkUtils.isActiveNetworkAvailable(this)) {
            registerNetworkListener();
        } else {
            // tryTime grows only after the alarm is set, so the first retry waits one minute; it
            // does not grow while the service waits for network.
            scheduleReconnect(getReconnectInterval());
            tryTime++;
        }
    }

    /**
     * Subscribes one topic at a time through subscribe(String), which skips empty entries.
     */
    private void subscribe(String[] topics) {
        if (mqttProtocol != null && topics != null && topics.length > 0) {
            for (String topic : topics) {
                subscribe(topic);
            }
        }
    }

    private void subscribe(String topic) {
        if (mqttProtocol != null && !TextUtils.isEmpty(topic)) {
            mqttProtocol.subscribe(topic);
        }
    }

    private void subscribeAll() {
        // Sends every saved topic in one call after each successful connect; getTopics never
        // returns null.
        if (mqttProtocol != null && getTopics() != null && getTopics().size() > 0) {
            mqttProtocol.subscribe(getTopics().toArray(new String[] {}));
        }
    }

    private void unsubscribe(String[] topics) {
        if (mqttProtocol != null && topics != null && topics.length > 0) {
            mqttProtocol.unsubscribe(topics);
        }
    }

    /**
     * Loads the set from preferences once and falls back to an empty set, so callers can add and
     * remove without null checks.
     */
    private Set<String> getTopics() {
        if (mTopics == null) {
            mTopics = PreferenceUtils.getTopics(this);
        }
        if (mTopics == null) {
            mTopics = new HashSet<String>();
        }
        return mTopics;
    }

    /**
     * Saves status 771 and arms a wakeup alarm that restarts this service with REGISTER_APP, which
     * re-enters handleStartService and connectMQTT. The PendingIntent matches the one in
     * checkToStartRudeReconnect, and FLAG_CANCEL_CURRENT cancels the previous one, so only the
     * most recently armed alarm fires.
     */
    private void scheduleReconnect(long time) {
        PreferenceUtils.saveMqttStatus(this, 771);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent register = new Intent(this, getClass());
        register.setAction("com.talderex.artery.action.REGISTER_APP");

        PendingIntent pi = PendingIntent.getService(this, 0, register,
                PendingIntent.FLAG_CANCEL_CURRENT);
        long when = System.currentTimeMillis() + time;
        am.set(AlarmManager.RTC_WAKEUP, when, pi);
        LogUtils.d2f(this, "scheduleReconnect at " + TimeUtils.fromTimestampToString(when));
    }

    /**
     * Branches on the network type from NetworkUtils: 0 waits for connectivity through the
     * listener, 1 to 3 connect at once, and any other value does nothing.
     */
    private void delayConnect(Context context) {
        switch (NetworkUtils.getNetworkType(context)) {
            case 0:
                registerNetworkListener();
                break;
            case 1:
                connectMQTT();
                break;
            case 2:
                connectMQTT();
                break;
            case 3:
                connectMQTT();
                break;
            default:
                break;
        }
    }

    /**
     * While the stored interval is positive, each service start re-arms this alarm, so the service
     * restarts and reconnects once per interval. A later scheduleReconnect replaces the alarm,
     * since both share one PendingIntent.
     */
    private void checkToStartRudeReconnect() {
        long interval = PreferenceUtils.getRudeReconnect(this);
        if (interval > 0) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent register = new Intent(this, getClass());
            register.setAction("com.talderex.artery.action.REGISTER_APP");

            PendingIntent pi = PendingIntent.getService(this, 0, register,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            long when = System.currentTimeMillis() + interval;
            am.set(AlarmManager.RTC_WAKEUP, when, pi);
        }
    }

    /**
     * Reports whether MQTT is connected, plus the last saved status code, to any receiver of
     * MQTT_STATUS_CHANGE.
     */
    private void broadcastStatusChange() {
        // 广播服务状态
        Intent intent = new Intent("com.talderex.artery.action.MQTT_STATUS_CHANGE");
        intent.putExtra("connected", mqttProtocol.isConnected());
        intent.putExtra("status", PreferenceUtils.getMqttStatus(this));
        sendBroadcast(intent);
    }

    /**
     * 即将自杀的通知
     */
    private void broadcastServiceSuicide() {
        Intent intent = new Intent("com.talderex.artery.action.SERVICE_SUICIDE");
        sendBroadcast(intent);
    }

    /**
     * Called on connect success and when connectMQTT finds the client already connected. Besides
     * resetting the reconnect state, it logs the connection details and reports them to
     * MobileStat.
     */
    private void cancelReconnect() {
        unregisterNetworkListener(); // 获取连接，取消所有重连
        tryTime = 0; // 连接成功之后，重置tryTime

        // 每次连接后，上一次保存时间为0，则覆盖最近的一次时间
        if (lastTimeConnect <= 0) {
            lastTimeConnect = System.currentTimeMillis();
        }

        String clientID = PreferenceUtils.getClientID(this);
        StringBuilder builder = new StringBuilder();
        builder.append("Connection setup successful!! using wifi :" + NetworkUtils.isUsingWifi(this) + "\n");
        if (!NetworkUtils.isUsingWifi(this)) {
            builder.append("Current network type : " + NetworkUtils.getOperator(this) + " " + NetworkUtils.getNetworkTypeName(this) + "\n");
        }
        Location currPos = LocationUtils.getLocation(this);
        if (currPos != null) {
            MobileStat.onBindLocation(currPos.getLatitude(), currPos.getLongitude());
        }
        builder.append("Connection client id :" + clientID + "\n");
        builder.append("Connection heart beat interval: " + mqttProtocol.getKeepAliveInterval() + "s");
        LogUtils.d2f(this, builder.toString());
        MobileStat.onEvent(this, "Push Connection Setup", builder.toString());
    }

    /**
     * Status 772 is saved only when the listener is newly registered, not on repeated calls.
     */
    private void registerNetworkListener() {
        if (!isRegisteredReceiver) {
            PreferenceUtils.saveMqttStatus(this, 772);
            LogUtils.d("register network listener");
            LogUtils.d2f(this, "register network listener ");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkConnectivityReceiver, filter);
            isRegisteredReceiver = true;
        }
    }

    private void unregisterNetworkListener() {
        if (isRegisteredReceiver) {
            LogUtils.d("unregister network listener");
            LogUtils.d2f(this, "unregister network listener ");
            unregisterReceiver(mNetworkConnectivityReceiver);
            isRegisteredReceiver = false;
        }
    }

    /**
     * 监测Push Service 是否假死的状态了。 连接存活时间小于两倍心跳间隔且网络可用时，短链接计数增加1次，
     * 否则清零。计数大于5次视为假死。
     * 
     * @param aliveTime
     */
    private boolean isPushServiceStuck(long aliveTime) {
        // Example with a 60 s keepalive: a connection that lived 100 s is under 120 s and counts
        // as short if a network is up, while one that lived 200 s resets the count. The sixth
        // short connection in a row makes this return true.
        if (aliveTime / 1000 < mqttProtocol.getKeepAliveInterval() * 2) {
            if (NetworkUtils.isActiveNetworkAvailable(this)) {
                shortLiveConnectCount.incrementAndGet();  // 是则短链接计数加1
            }
        } else {
            shortLiveConnectCount.set(0); // 否则短链接清零
        }

        return shortLiveConnectCount.get() > 5;
    }

    private void acquireWakeLock(long durationMillis) {
        synchronized (mLock) {
            // Acquire is skipped while the lock is held, so overlapping connect calls do not stack
            // holds and a single release frees it.
            if (!getWakelock().isHeld()) {
                getWakelock().acquire(durationMillis);
            }
        }
    }

    private void releaseWakeLock() {
        synchronized (mLock) {
            if (getWakelock().isHeld()) {
                getWakelock().release();
            }
        }
    }

    /**
     * Created lazily once, so every acquire, release and held check works on the same lock object.
     */
    private PowerManager.WakeLock getWakelock() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ArteryService");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mWakeLock.setReferenceCounted(false);
            }
        }
        return mWakeLock;
    }
}
