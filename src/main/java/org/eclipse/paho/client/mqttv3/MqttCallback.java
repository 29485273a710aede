package org.eclipse.paho.client.mqttv3;

/**
 * Enables an application to be notified when asynchronous events related to the client occur.
 * This is the project's own variant of Paho's interface (it takes the place of the one in the
 * Paho jar): besides Paho's three callbacks it is told whether a connect attempt succeeded.
 */
public interface MqttCallback {

    /**
     * This method is called when the connection to the server is lost.
     */
    void connectionLost(Throwable cause);

    /**
     * This method is called when a message arrives from the server.
     */
    void messageArrived(String topic, MqttMessage message) throws Exception;

    /**
     * Called when delivery for a message has been completed, and all acknowledgments have been received.
     */
    void deliveryComplete(IMqttDeliveryToken token);

    /**
     * Called when a connect attempt to the server succeeded.
     */
    void onConnectSuccess();

    /**
     * Called when a connect attempt to the server failed.
     */
    void onConnectFail(Throwable throwable);
}
