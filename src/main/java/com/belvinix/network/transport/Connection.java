/*
 * Wraps a native publish/subscribe client. Connect, disconnect, reconnect, publish and subscribe
 * call native methods, while the public on... methods report outcomes, move a small state machine
 * and forward events to one IActionListener. Outgoing payloads are encrypted with a key from the
 * native side and then encoded, and incoming payloads are decoded and then decrypted. Topic
 * listeners sit in a map keyed by subscription pattern, and each arriving topic is matched against
 * these patterns, including the "+" and "#" wildcards, to choose one listener list. After the
 * first successful connect, later connect() calls use the native reconnect instead.
 */
package com.belvinix.network.transport;

import com.belvinix.Utilities;
import com.belvinix.logging.FileLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Connection {
    /**
     * These codes reach IActionListener.onConnectionStateChange as they are, so changing them
     * changes what listeners receive.
     */
    private static final int CONNECTION_STATE_CONNECTED = 2;
    private static final int CONNECTION_STATE_CONNECTING = 1;
    private static final int CONNECTION_STATE_DISCONNECTED = 4;
    private static final int CONNECTION_STATE_DISCONNECTING = 3;

    /**
     * Used by publish, by refresh and by the two-argument subscribe.
     */
    private static final int QOS = 0;

    private final String address;
    private final String id;
    private final int connectionType;

    private int connectionState = CONNECTION_STATE_DISCONNECTED;
    /**
     * Holds the state from just before disconnect(), so that onDisconnectFailure can go back to
     * it.
     */
    private int previousConnectionState = CONNECTION_STATE_DISCONNECTED;
    /**
     * Set by the first onConnectSuccess and never cleared here. It decides whether a connect is a
     * first connect or a reconnect.
     */
    private boolean wasConnected;

    private IActionListener actionListener;

    /**
     * Maps a subscription pattern, which may contain wildcards, to its listeners in the order they
     * were registered.
     */
    private Map<String, ArrayList<SubscribeListener<byte[]>>> subscriptions = new ConcurrentHashMap<>();

    public Connection(String address, String id, int connectionType) {
        this.address = address;
        this.id = id;
        this.connectionType = connectionType;
    }

    /**
     * Throws IOException when Utilities.decrypt yields null, so onMessageArrived drops the message
     * instead of passing null on. The key is fetched from native code on every call.
     */
    private byte[] decryption(byte[] data) throws IOException {
        byte[] decryptData = Utilities.decrypt(data, nativeEncryptionKey());

        if (decryptData == null) {
            throw new IOException();
        }

        return decryptData;
    }

    /**
     * Same null check as in decryption, so a failed encryption makes publish log the error and
     * send nothing.
     */
    private byte[] encryption(byte[] data) throws IOException {
        byte[] encryptData = Utilities.encrypt(data, nativeEncryptionKey());

        if (encryptData == null) {
            throw new IOException();
        }

        return encryptData;
    }

    private native void nativeConnect(String host, String id);

    private native void nativeDisconnect();

    private native String nativeEncryptionKey();

    private native void nativePublish(String topic, byte[] payload, int qos);

    private native void nativeReconnect();

    private native void nativeSubscribe(String topic, int qos);

    private native void nativeUnsubscribe(String topic);

    public static String normalizeTopic(String topic) {
        if (topic != null && topic.length() != 0) {
            topic.startsWith("/api/");
            topic.startsWith("/api/response/");
        }

        return topic;
    }

    /**
     * An exact key match comes first. Otherwise the first wildcard pattern that matches is used,
     * in the map's iteration order, which is not fixed when several match. "+" matches one level and
     * "#" matches the rest. If nothing matches, no listener runs.
     */
    private void notifySubscribeListeners(String topic, byte[] data) {

        boolean exist = false;

        if (!subscriptions.containsKey(topic)) {
            String[] topicParts = topic.split("/");

            for (Map.Entry<String, ArrayList<SubscribeListener<byte[]>>> entry : subscriptions.entrySet()) { // иду по всем подпискам
                String subscr = entry.getKey(); // получю какая подписка в параметре
                // Because && binds tighter than ||, a bare "#" pattern matches any topic, while a
                // bare "+" matches only a topic that splits into one part.
                if (topicParts.length == 1 && subscr.equals("+")|| subscr.equals("#")) { // если topic из одной части и подписка +, или подписка #, то подписка подходит
                    topic = subscr;
                    exist = true;
                    break;
                }
                String[] subscrParts = subscr.split("/"); // разбиваю подписку на части
                for (int i = 0; i < subscrParts.length; i++) { // сравниваю части подписки с частями топика по порядку, # подходит ко всему остатку топика, + к любой одной части
                    if (subscrParts[i].equals("#")) {
                        topic = subscr;
                        exist = true;
                        break;
                    } else {
                        // Stops this pattern when it is longer than the topic or when a part that
                        // is not a wildcard differs. For example, "a/x" against the topic "a/b"
                        // stops at index 1.
                        if ((i > topicParts.length - 1 || !(subscrParts[i].equals("+") || subscrParts[i].equals(topicParts[i])))) {  // не подписка, если выходят за пределы или части не равны
                            break;
                        } else {
                            // A match needs both to end at the same index. So "a/+/c" matches
                            // "a/b/c", but "a/b" does not, because the loop ends before the topic
                            // is used up.
                            if (i == subscrParts.length - 1 && i == topicParts.length - 1) { // если последняя итерация, мы добрались до конца. Если в этой итерации была проверка на равенство, то эти части совпадают -> топик подписка
                                topic = subscr;
                                exist=true;
                                break;
                            }
                        }
                    }
                }
                if(exist){ // нашли первый попавшийся вариант
                    break;
                }
            }

            if (!exist) {
                return;
            }
        }

        ArrayList<SubscribeListener<byte[]>> listeners = subscriptions.get(topic); // подписка

        // Listeners run in order on the calling thread, and one that throws stops the rest.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).run(data);
        }
    }

    private void setConnectionState(int connectionState) {
        // A repeated state is not reported, so onConnectionStateChange fires only on a real
        // change.
        if (this.connectionState == connectionState) {
            return;
        }

        this.connectionState = connectionState;

        if (actionListener != null) {
            actionListener.onConnectionStateChange(connectionState);
        }
    }

    public void connect() {
        if (connectionState == CONNECTION_STATE_CONNECTED || connectionState == CONNECTION_STATE_CONNECTING) {
            return;
        }

        // After any earlier success, the native reconnect is used instead of a fresh connect.
        if (wasConnected) {
            reconnect();
            return;
        }

        FileLog.debug("Network: Connecting... Previous state: " + connectionState + " (" + connectionType + ")");

        setConnectionState(CONNECTION_STATE_CONNECTING);

        // The native client id is the id plus the connection type: id "abc" with type 1 gives
        // "abc-1", while getClientId returns only "abc".
        nativeConnect(this.address, this.id + "-" + this.connectionType);
    }

    public void disconnect() {
        if (connectionState == CONNECTION_STATE_DISCONNECTED || connectionState == CONNECTION_STATE_DISCONNECTING) {
            return;
        }

        FileLog.debug("Network: Disconnecting... (" + connectionType + ")");

        // Saved so that onDisconnectFailure can restore CONNECTED or CONNECTING if the native
        // disconnect fails.
        previousConnectionState = connectionState;

        setConnectionState(CONNECTION_STATE_DISCONNECTING);

        nativeDisconnect();
    }

    public String getClientId() {
        return this.id;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public boolean isConnected() {
        return connectionState == CONNECTION_STATE_CONNECTED;
    }

    public void onConnectFailure() {
        FileLog.debug("Network: Connect failure (" + connectionType + ")");

        setConnectionState(CONNECTION_STATE_DISCONNECTED);

        if (actionListener != null) {
            actionListener.onConnectionFailure(new Throwable("Connect failure"));
        }
    }

    public void onConnectSuccess() {
        FileLog.debug("Network: Connected (" + connectionType + ")");

        // Read before wasConnected is set, so the listener learns whether this success followed an
        // earlier one.
        boolean reconnection = wasConnected;
        wasConnected = true;
        setConnectionState(CONNECTION_STATE_CONNECTED);

        if (actionListener != null) {
            actionListener.onConnected(reconnection);
        }
    }

    public void onConnectionLost() {
        FileLog.debug("Network: Connection was lost! (" + connectionType + ")");

        setConnectionState(CONNECTION_STATE_DISCONNECTED);

        if (actionListener != null) {
            actionListener.onConnectionLost(new Throwable("Connection was lost"));
        }
    }

    public void onDisconnectFailure() {
        FileLog.debug("Network: Disconnected failure (" + connectionType + ")");

        // Goes back to the state saved by disconnect(); if disconnect() never ran, that saved
        // state is the initial DISCONNECTED.
        if (previousConnectionState != connectionState) {
            setConnectionState(previousConnectionState);
        }
    }

    public void onDisconnectSuccess() {
        FileLog.debug("Network: Disconnected (" + connectionType + ")");

        setConnectionState(CONNECTION_STATE_DISCONNECTED);

        if (actionListener != null) {
            actionListener.onDisconnected();
        }
    }

    public void onMessageArrived(String topic, byte[] data) {

        try {
            // Decoding comes first and decryption second, which reverses publish. If either step
            // throws IOException, the error is logged and neither the subscribers nor the action
            // listener see the message.
            byte[] xxx = Utilities.decode(data);
            data = decryption(xxx);

            // Matching subscribers run before the action listener, and both receive the decrypted
            // bytes.
            notifySubscribeListeners(topic, data);

            if (actionListener != null) {
                actionListener.onMessageArrived(topic, data);
            }
        } catch (IOException e) {
            FileLog.error(e);
        }
    }

    public void publish(String topic, String data) {
        // Converts the string with the platform default charset.
        publish(topic, data.getBytes());
    }

    public void publish(String topic, byte[] data) {
        // Messages published while not connected are dropped, not queued.
        if (!isConnected()) {
            return;
        }

        try {

            data = encryption(data);

            nativePublish(topic, Utilities.encode(data), QOS);
        } catch (IOException e) {
            FileLog.error(e);
        }
    }

    public void reconnect() {
        if (!wasConnected) {
            connect();
            return;
        }

        FileLog.debug("Network: Reconnecting... (" + connectionType + ")");

        setConnectionState(CONNECTION_STATE_CONNECTING);

        nativeReconnect();
    }

    /**
     * Only topics that have registered listeners are refreshed. The resubscribe always uses QOS,
     * whatever level the original subscribe used.
     */
    public void refresh(String topic) {
        if (!subscriptions.containsKey(topic)) {
            return;
        }

        nativeUnsubscribe(topic);
        nativeSubscribe(topic, QOS);
    }

    public void registerSubscribeListener(String topic, SubscribeListener<byte[]> listener) {
        // A new list is used only when the topic has none; otherwise the listener is appended.
        // Adding the same listener twice makes it run twice.
        ArrayList<SubscribeListener<byte[]>> listeners = new ArrayList<>();

        if (subscriptions.containsKey(topic)) {
            listeners = subscriptions.get(topic);
        }

        listeners.add(listener);

        subscriptions.put(topic, listeners);
    }

    public void removeSubscribeListener(String topic) {
        removeSubscribeListener(topic, null);
    }

    public void removeSubscribeListener(String topic, SubscribeListener listener) {
        if (!subscriptions.containsKey(topic)) {
            return;
        }

        // A null listener removes the topic's whole list.
        if (listener == null) {
            subscriptions.remove(topic);

            return;
        }

        ArrayList<SubscribeListener<byte[]>> listeners = subscriptions.get(topic);
        // indexOf compares with equals, so only the first equal entry is removed.
        int index = listeners.indexOf(listener);

        if (index < 0) {
            return;
        }

        listeners.remove(index);

        // An emptied list is removed, so the topic stops counting for refresh and for matching.
        if (listeners.size() > 0) {
            subscriptions.put(topic, listeners);
        } else {
            subscriptions.remove(topic);
        }
    }

    public void setActionListener(IActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void subscribe(String topic, SubscribeListener<byte[]> listener) {
        subscribe(topic, QOS, listener);
    }

    public void subscribe(String topic, int qos, SubscribeListener<byte[]> listener) {
        // Nothing is subscribed or registered while disconnected. A null listener subscribes
        // natively without registering anything.
        if (!isConnected()) {
            return;
        }

        nativeSubscribe(topic, qos);

        if (listener != null) {
            registerSubscribeListener(topic, listener);
        }
    }

    public void unsubscribe(String topic) {
        // The native unsubscribe runs whether or not the topic has listeners, and then all of the
        // topic's listeners are dropped.
        nativeUnsubscribe(topic);

        removeSubscribeListener(topic);
    }

    public void unsubscribe(String[] topics) {
        for (String topic : topics) {
            unsubscribe(topic);
        }
    }

    /**
     * Receives events from the on... methods; onConnectionStateChange gets the raw state codes
     * above.
     */
    public static interface IActionListener {
        void onConnected(boolean reconnection);

        void onConnectionFailure(Throwable throwable);

        void onConnectionLost(Throwable throwable);

        void onConnectionStateChange(int connectionState);

        void onDisconnected();

        void onMessageArrived(String topic, byte[] data);
    }
}
