/*
 * Keeps the push connection alive. It registers the device over HTTP to get a client id and a
 * broker address, opens a paho MQTT client to that broker, subscribes and unsubscribes topics, and
 * decodes message payloads as json. The broker address lives in PreferenceUtils. A server-connect
 * error clears it, and the next connect then registers again before connecting. One MqttClient
 * sits in a volatile field and is reused while the broker and client id stay the same. Readers
 * copy that field to a local before use, because closeClient can null it.
 */
package com.talderex.artery.service;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.talderex.artery.model.AppInfo;
import com.talderex.artery.model.MqttPayLoad;
import com.talderex.artery.scope.api.ApiError;
import com.talderex.artery.scope.api.http.HttpRequest;
import com.talderex.artery.scope.api.http.HttpResponse;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.logging.AndroidOfflineLogger;
import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 与 push 服务器的协议: 向注册服务器取 client id 和 broker 地址, 用 MQTT 连接 broker, 订阅 topic,
 * 解析收到的消息.
 */
public class MqttProtocol {

    private static final String REGISTER_URL = "http://push.talderex.com/artery/register";

    /** 心跳间隔, 秒 */
    private static final int KEEP_ALIVE_INTERVAL = 120;

    /**
     * In seconds, as paho takes it, and used for the MQTT connect handshake. It is separate from
     * the 30 s HTTP timeout that register uses.
     */
    private static final int CONNECTION_TIMEOUT = 30;

    /**
     * QoS 1 asks for each message at least once, so the same message can arrive twice.
     */
    private static final int QOS = 1;

    private final Context mContext;

    private final Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private volatile MqttClient mClient;

    private MqttCallback mCallback;

    public MqttProtocol(Context context) {
        mContext = context;
        // paho 的日志写到文件里, 在 DebugActivity 中查看
        org.eclipse.paho.client.mqttv3.logging.utils.LogUtils.setLogFile(getPahoLogFile(context));
        // The paho logger is set for the whole process. Building a second instance points it at
        // the same file again.
        LoggerFactory.setLogger(AndroidOfflineLogger.class.getName());
    }

    public static File getPahoLogFile(Context context) {
        return new File(new File(context.getFilesDir(), "artery"), "paho.log");
    }

    public void setCallback(MqttCallback callback) {
        mCallback = callback;
        // Copied to a local so that closeClient nulling the field cannot cause a null dereference
        // between the check and the call.
        MqttClient client = mClient;
        if (client != null) {
            client.setCallback(callback);
        }
    }

    public boolean isConnected() {
        MqttClient client = mClient;
        return client != null && client.isConnected();
    }

    public int getKeepAliveInterval() {
        return KEEP_ALIVE_INTERVAL;
    }

    /**
     * 向服务器注册设备
     *
     * @return 服务器分配的 client id
     */
    public String registerMqtt(Context context) throws IOException, ApiError {
        // A first registration sends no client id, so the server assigns one. The caller must save
        // that id, because register stores only the broker.
        return register(context, null);
    }

    private String register(Context context, String clientID) throws IOException, ApiError {
        String packageName = context.getPackageName();
        String apiKey = null;
        List<AppInfo> appInfos = PreferenceUtils.getAppInfos(context);
        // The loop has no break, so when several entries share the package name, the last one's
        // api key wins. With no match, apiKey stays null.
        for (AppInfo appInfo : appInfos) {
            if (TextUtils.equals(appInfo.packageName, packageName)) {
                apiKey = appInfo.apiKey;
            }
        }
        HttpRequest request = new HttpRequest(context, HttpRequest.POST, REGISTER_URL);
        // addParam drops null values, so a missing api key or client id is simply left out of the
        // form.
        request.addParam("package_name", packageName)
                .addParam("apikey", apiKey)
                .addParam("device_id", Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID))
                .addParam("client_id", clientID);
        HttpResponse response = request.execute();
        RegisterResult result = mGson.fromJson(response.getResponseContent(), RegisterResult.class);
        // An answer that lacks either value becomes an ApiError with code 0 and the HTTP status,
        // so the caller sees one failure type.
        if (result == null || TextUtils.isEmpty(result.clientID) || TextUtils.isEmpty(result.broker)) {
            throw new ApiError(response.getResponseCode(), 0, "no client id or broker in the answer");
        }
        // Only the broker is saved here; the client id is returned for the caller to store.
        PreferenceUtils.saveBrokerUrl(context, result.broker);
        LogUtils.d2f(context, "registered, client id " + result.clientID + ", broker " + result.broker);
        return result.clientID;
    }

    /**
     * 连接 broker, 结果通过 callback 的 onConnectSuccess / onConnectFail 通知
     */
    public synchronized void connect(String clientID) throws MqttException {
        // Register failures and broker failures both arrive here as MqttException, so this one
        // catch reports onConnectFail and rethrows.
        try {
            doConnect(clientID);
        } catch (MqttException e) {
            if (mCallback != null) {
                mCallback.onConnectFail(e);
            }
            throw e;
        }
        // This is also called when doConnect returned early because the client was already
        // connected.
        if (mCallback != null) {
            mCallback.onConnectSuccess();
        }
    }

    private void doConnect(String clientID) throws MqttException {
        // A client that is already connected is left alone, even if the stored broker has changed
        // since it connected.
        if (isConnected()) {
            return;
        }
        String broker = PreferenceUtils.getBrokerUrl(mContext);
        // An empty broker means none has been stored yet or a connect error has cleared it.
        if (TextUtils.isEmpty(broker)) {
            // 没有 broker 地址时, 用已有的 client id 再向服务器要
            try {
                clientID = register(mContext, clientID);
                PreferenceUtils.saveClientID(mContext, clientID);
            } catch (IOException e) {
                // Register errors are wrapped with the server-connect reason, so connect handles
                // them the same way as a broker failure.
                throw new MqttException(MqttException.REASON_CODE_SERVER_CONNECT_ERROR, e);
            } catch (ApiError e) {
                throw new MqttException(MqttException.REASON_CODE_SERVER_CONNECT_ERROR, e);
            }
            broker = PreferenceUtils.getBrokerUrl(mContext);
        }

        MqttClient client = mClient;
        // clientID must be non-null here. broker is non-empty, because register throws unless the
        // answer contained one. A change in either value closes the old client and builds a fresh
        // one.
        if (client == null || !broker.equals(client.getServerURI()) || !clientID.equals(client.getClientId())) {
            closeClient();
            // MemoryPersistence keeps in-flight QoS 1 state only in memory, so that state is lost
            // if the process dies.
            client = new MqttClient(broker, clientID, new MemoryPersistence());
            mClient = client;
        }
        // The callback is set on every connect, so one given while no client existed still reaches
        // the new client.
        client.setCallback(mCallback);

        MqttConnectOptions options = new MqttConnectOptions();
        // 断线期间的消息由 broker 保存, 重连后送达
        options.setCleanSession(false);
        options.setKeepAliveInterval(KEEP_ALIVE_INTERVAL);
        options.setConnectionTimeout(CONNECTION_TIMEOUT);
        try {
            client.connect(options);
        } catch (MqttException e) {
            // Only the server-connect reason clears the broker. Other errors keep it, so the next
            // attempt connects to the same address without registering.
            if (e.getReasonCode() == MqttException.REASON_CODE_SERVER_CONNECT_ERROR) {
                // broker 地址可能已变, 下次连接前重新向服务器要
                PreferenceUtils.saveBrokerUrl(mContext, null);
            }
            throw e;
        }
        LogUtils.d2f(mContext, "connected to " + broker + " as " + clientID);
    }

    public void disconnect() throws MqttException {
        // Disconnects but keeps the client object, so a later connect with the same broker and
        // client id reuses it.
        MqttClient client = mClient;
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
    }

    private void closeClient() {
        MqttClient client = mClient;
        // The field is cleared before closing, so other threads see no client and never one that
        // is being closed.
        mClient = null;
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            } catch (MqttException e) {
                LogUtils.e(e, "close mqtt client failed");
            }
        }
    }

    public void subscribe(String topic) {
        subscribe(new String[] {topic});
    }

    /**
     * 订阅 topic; 未连接时不做, 连接成功后会订阅全部 topic
     */
    public void subscribe(String[] topics) {
        MqttClient client = mClient;
        // When the client is not connected, the topics are only logged and dropped; this method
        // stores nothing for later.
        if (client == null || !client.isConnected()) {
            LogUtils.d2f(mContext, "not connected, subscribe later: " + TextUtils.join(",", topics));
            return;
        }
        // paho needs one QoS value per topic, so three topics give {1,1,1}.
        int[] qos = new int[topics.length];
        for (int i = 0; i < qos.length; i++) {
            qos[i] = QOS;
        }
        try {
            client.subscribe(topics, qos);
            LogUtils.d2f(mContext, "subscribed: " + TextUtils.join(",", topics));
        } catch (MqttException e) {
            // Failures are logged and not thrown, so callers cannot tell a failed subscribe from a
            // successful one.
            LogUtils.e(e, "subscribe failed");
        }
    }

    public void unsubscribe(String[] topics) {
        MqttClient client = mClient;
        if (client == null || !client.isConnected()) {
            LogUtils.d2f(mContext, "not connected, unsubscribe skipped: " + TextUtils.join(",", topics));
            return;
        }
        try {
            client.unsubscribe(topics);
            LogUtils.d2f(mContext, "unsubscribed: " + TextUtils.join(",", topics));
        } catch (MqttException e) {
            LogUtils.e(e, "unsubscribe failed");
        }
    }

    public MqttPayLoad parseMessage(MqttMessage message) throws UnsupportedEncodingException {
        // The payload bytes are decoded as UTF-8 and mapped onto the @Expose fields of
        // MqttPayLoad. Malformed json makes gson throw JsonSyntaxException.
        return mGson.fromJson(new String(message.getPayload(), "UTF-8"), MqttPayLoad.class);
    }

    /**
     * Holds the register answer, read from the json keys "client_id" and "broker".
     */
    static class RegisterResult {
        @Expose
        @SerializedName("client_id")
        String clientID;

        @Expose
        @SerializedName("broker")
        String broker;
    }
}
