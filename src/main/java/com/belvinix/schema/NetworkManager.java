/*
 * Keeps a single shared instance that sends API requests over broker connections and turns topic
 * messages into updates. Each sendRequest variant takes a token and posts enqueueRequest to queue.
 * processPendingRequests then sends the queued PendingRequest entries up to a per-channel limit,
 * retries them or fails them, and sendRequestOn hands the serialized request and clientInfo to the
 * RequestRegistry session, with results delivered on Utilities.globalQueue. initialize must run
 * first, because it creates the type-1 connection and the session, and processing does nothing
 * while session is null. Topic names are recorded in subscribedTopics under the object's monitor,
 * while the broker calls themselves run on queue.
 */
package com.belvinix.schema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belvinix.AndroidUtilities;
import com.belvinix.ApplicationLoader;
import com.belvinix.ChatActivityLauncher;
import com.belvinix.DispatchQueue;
import com.belvinix.KeepAliveJob;
import com.belvinix.NotificationCenter;
import com.belvinix.SerializerFactory;
import com.belvinix.Session;
import com.belvinix.Utilities;
import com.belvinix.logging.FileLog;
import com.belvinix.network.transport.Connection;
import com.belvinix.network.transport.SubscribeListener;
import com.belvinix.schema.ch.RequestRegistry;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkManager {

    /**
     * volatile so getInstance's unlocked first read sees a fully constructed instance.
     */
    private static volatile NetworkManager instance = null;

    /**
     * Enqueueing, cancelling, retrying and loss handling of pendingRequests are all posted to this
     * queue.
     */
    private final DispatchQueue queue = new DispatchQueue("networkQueue");
    /**
     * Starts at 1, so no accepted request gets token 0. sendRequestFull returns 0 for a refused
     * request and cancelRequestById ignores 0.
     */
    private final AtomicInteger requestCounter = new AtomicInteger(1);
    /**
     * Connections keyed by the full connectionType value. getConnection fills it lazily.
     */
    private final SparseArray<Connection> connections = new SparseArray<>();
    private final ArrayList<PendingRequest> pendingRequests = new ArrayList<>();
    /**
     * Topics that should be subscribed. Guarded by the synchronized methods, and refreshed by
     * resubscribeAll after a type-1 reconnect.
     */
    private final ArrayList<String> subscribedTopics = new ArrayList<>();
    /**
     * Serialized and sent alongside every request by sendRequestOn, so setters and initialize
     * affect all later sends.
     */
    private final AppConfigInfo clientInfo = new AppConfigInfo();

    /**
     * Shared handler for the /users/ and /common topics; it parses each message as an update.
     */
    private final ByteCallback userTopicListener = new ByteCallback() {
        @Override
        public void onBytes(byte[] messageData) {
            onMessageReceived(messageData);
        }
    };

    /**
     * Started by the constructor and re-posted every 1000 ms. Each tick tells the listener that
     * requests were reset and posts a processing pass, so waiting requests are retried even
     * without a connection event.
     */
    private final Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            Utilities.globalQueue.cancel(this);
            if (listener != null) {
                listener.onRequestsReset();
            }
            queue.post(() -> processPendingRequests());
            Utilities.globalQueue.postDelayed(this, 1000);
        }
    };

    private boolean inForeground = false;
    /**
     * Time at which the app was paused. onAppPauseChanged sets it to 0 on resume and stamps it on
     * a pause if it is 0.
     */
    private long lastActivityTime = System.currentTimeMillis();
    private Connection connection;
    private RequestRegistry session;
    /**
     * Starts true, so a resume is ignored until a non-lazy onAppPauseChanged has cleared it.
     */
    private boolean appPaused = true;
    private NetworkListener listener;
    /**
     * 1, 2 or 3, set by the type-1 connection's state changes. getNetworkState reports 4 for 3
     * while in the foreground.
     */
    private int networkState = 2;

    private NetworkManager() {
        Utilities.globalQueue.postDelayed(keepAliveTask, 1000);
    }

    /**
     * Checks the active network (connected, connecting or just available) first, then the mobile
     * and wifi networks. If any check throws, it returns true, so callers still try to send.
     */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationLoader.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && (networkInfo.isConnectedOrConnecting() || networkInfo.isAvailable())) {
                return true;
            }
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            FileLog.exception(e);
            return true;
        }
    }

    /**
     * Returns false when there is no active network or the lookup throws.
     */
    public static boolean isRoaming() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationLoader.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isRoaming();
            }
        } catch (Exception e) {
            FileLog.exception(e);
        }
        return false;
    }

    /**
     * Marks only the first entry with the token and leaves it in the list. The next
     * processPendingRequests pass removes it without a callback, and onResponse ignores any reply
     * for it.
     */
    private void cancelPendingRequest(int token) {
        for (int i = 0; i < pendingRequests.size(); i++) {
            PendingRequest pending = pendingRequests.get(i);
            if (pending.token == token) {
                pending.cancelled = true;
                session.cancel(token);
                break;
            }
        }
    }

    private void reconnectAll() {
        for (int i = 0; i < connections.size(); i++) {
            int key = connections.keyAt(i);
            Connection conn = connections.get(key);
            // Network availability is checked again for each disconnected connection before
            // connecting it.
            if (conn != null && !conn.isConnected() && isNetworkAvailable()) {
                conn.connect();
            }
        }
    }

    private void reconnect(int type) {
        if (isNetworkAvailable()) {
            Connection conn = connections.get(type);
            if (conn != null && !conn.isConnected()) {
                conn.connect();
            }
        }
    }

    /**
     * After a connection of this type is lost, its sent requests go back to unsent so the next
     * pass resends them. attempts is kept, so the loss still counts against the limit of 3.
     */
    private void retryPendingRequest(int connectionType) {
        for (int i = 0; i < pendingRequests.size(); i++) {
            PendingRequest pending = pendingRequests.get(i);
            if (pending != null && pending.sent && pending.connectionType == connectionType) {
                pending.sent = false;
                session.cancel(pending.token);
            }
        }
    }

    /**
     * The first argument is stored as pending.flags and the second as pending.connectionType.
     * sendRequestFull passes its third and fourth arguments in that order. When the last argument
     * is false, the request waits for the next pass, started by a timer tick or a connection
     * event.
     */
    private void enqueueRequest(int connectionType, int type, int token, ApiMethod request, ResultCallback callback, boolean flag) {
        PendingRequest pending = new PendingRequest();
        pending.flags = connectionType;
        pending.connectionType = type;
        pending.token = token;
        pending.request = request;
        pending.callback = callback;
        pendingRequests.add(pending);
        if (flag) {
            processPendingRequests();
        }
    }

    /**
     * Runs on the UI thread through setForegroundState. It notifies only when networkState is 3,
     * because only then does getNetworkState switch between 3 and 4.
     */
    private void setInForeground(boolean foreground) {
        if (inForeground == foreground) {
            return;
        }
        inForeground = foreground;
        if (networkState == 3) {
            NotificationCenter.getInstance().postNotification(NotificationCenter.connectionStateChanged);
        }
    }

    private void subscribe(String topic, ByteCallback callback) {
        if (connection == null) {
            return;
        }
        // A null callback subscribes with a null listener. With no connection nothing is sent,
        // although subscribeTopicOptional has already recorded the topic.
        SubscribeListener<byte[]> listener = callback == null ? null : new SubscribeListener<byte[]>() {
            @Override
            public void run(byte[] mark) {
                callback.onBytes(mark);
            }
        };
        connection.subscribe(topic, listener);
    }

    private void unsubscribe(String topic) {
        if (connection == null) {
            return;
        }
        connection.unsubscribe(topic);
    }

    private void unsubscribeAll(String[] topic) {
        if (connection == null) {
            return;
        }
        connection.unsubscribe(topic);
    }

    private void resendAfterLoss(int type) {
        queue.post(() -> retryPendingRequest(type));
    }

    public static void scheduleKeepAlive() {
        KeepAliveJob.schedule();
    }

    private void onPauseTick() {

    }

    private void processPendingRequests() {
        // Does nothing until initialize has created the session.
        if (this.session == null || this.pendingRequests.isEmpty()) {
            return;
        }
        // Availability is sampled once per pass, so every entry in one pass sees the same answer.
        boolean online = isNetworkAvailable();
        // Requests in flight per channel type (1: at most 60, 4: at most 20, 2: at most 10)
        int pushySlots = 0;
        int domainSlots = 0;
        int chatSlots = 0;
        for (int i = 0; i < pendingRequests.size(); i++) {
            PendingRequest pending = pendingRequests.get(i);
            if (pending == null) {
                // remove(i--) keeps the loop index on the element that slid into position i.
                pendingRequests.remove(i--);
                continue;
            }
            // Only the low 16 bits pick the channel that is limited, while getConnection below is
            // keyed by the whole value. For example, 0x10001 counts as channel 1.
            int channel = pending.connectionType & 0xffff;
            // Entries that cannot be sent now. Sent entries are counted against their channel's
            // limit. Unsent entries with attempts under 3 wait while offline. Cancelled entries,
            // and unsent entries with 3 attempts, fall through to removal.
            if (!online || pending.sent || pending.cancelled || pending.attempts >= 3) {
                if (!pending.cancelled && (pending.attempts < 3 || pending.sent)) {
                    if (pending.sent) {
                        if (channel == 1) {
                            ++pushySlots;
                        } else if (channel == 2) {
                            ++chatSlots;
                        } else if (channel == 4) {
                            ++domainSlots;
                        }
                    }
                    continue;
                }
            } else {
                // Creates the connection if it is missing. It also posts a reconnect on every
                // call, so each pass nudges a disconnected channel.
                Connection channelOut = getConnection(pending.connectionType, true);
                if (channelOut.isConnected()) {
                    if (channel == 1) {
                        // At the limit, the entry is skipped for this pass and stays queued.
                        // Channels other than 1, 2 and 4 have no limit.
                        if (pushySlots >= 60) {
                            continue;
                        }
                        ++pushySlots;
                    } else if (channel == 4) {
                        if (domainSlots >= 20) {
                            continue;
                        }
                        ++domainSlots;
                    } else if (channel == 2) {
                        if (chatSlots >= 10) {
                            continue;
                        }
                        ++chatSlots;
                    }
                    // attempts is raised before sending; sendRequestOn captures this value to
                    // recognize replies from older attempts.
                    pending.attempts++;
                    pending.sent = true;
                    sendRequestOn(pending, channelOut);
                    continue;
                }
                // Without flag 2 the request waits for the connection; with it, it fails at once
                if ((pending.flags & 2) == 0) {
                    continue;
                }
            }
            // A request that is not cancelled, whether out of attempts or failing at once under
            // flag 2, fails with code 0 and "NO_CONNECTION" before it is removed.
            if (!pending.cancelled && pending.callback != null) {
                StatusNotice error = new StatusNotice();
                error.code = 0;
                error.text = "NO_CONNECTION";
                pending.callback.onResult(null, error);
            }
            // Cancelled entries reach this point too, but are dropped without a callback.
            pendingRequests.remove(i--);
        }
    }

    /**
     * Copies the topics under the lock so that the broker refresh calls run without holding the
     * monitor.
     */
    private void resubscribeAll() {
        String[] topics;
        synchronized (this) {
            topics = this.subscribedTopics.toArray(new String[0]);
        }
        if (connection == null || topics.length == 0) {
            return;
        }
        for (String topic : topics) {
            connection.refresh(topic);
        }
    }

    private void onAppResumed() {
        scheduleReconnectAll();
    }

    private void sendRequestOn(PendingRequest pending, Connection connection) {
        ApiMethod msg = pending.request;
        ResultCallback result = pending.callback;
        FileLog.debug("network", "Send request " + msg + " connType = " + pending.connectionType + " with attempt = " + pending.attempts + " with token = " + pending.token);
        // The request and clientInfo are each serialized into a buffer sized by their own
        // computeSize.
        Serializer bufOut = SerializerFactory.allocate(msg.computeSize());
        msg.serialize(bufOut);
        Serializer bufOut2 = SerializerFactory.allocate(clientInfo.computeSize());
        clientInfo.serialize(bufOut2);
        final int attemptApplied = pending.attempts;
        this.session.send(connection, pending.token, msg.methodName(), bufOut.toBytes(), bufOut2.toBytes(), new RequestRegistry.ResponseCallback() {
            @Override
            public void onResponse(byte[] payload, int error, String diagnostic) {
                boolean cancelled = pending.cancelled;
                // Ignores the reply if the entry was cancelled, has since been resent, or is no
                // longer in the list, for example after reset. A successful remove claims the
                // entry, so a second reply for it is skipped.
                if (cancelled || pending.attempts != attemptApplied || !pendingRequests.remove(pending)) {
                    FileLog.debug("network", "Response for " + pending.request.methodName() + " skipped with cancelled: " + cancelled + " with diff attempt: " + (pending.attempts != attemptApplied));
                    return;
                }
                TlObject resp = null;
                StatusNotice err = null;
                try {
                    if (payload != null) {
                        Serializer reader = SerializerFactory.wrap(payload);
                        // The leading type id is read off before parseResponse, which is called
                        // with exact matching set to true.
                        resp = msg.parseResponse(reader, reader.readInt(), true);
                    } else if (diagnostic != null) {
                        err = new StatusNotice();
                        err.code = error;
                        err.text = diagnostic;
                        FileLog.error("network", "RPC \"" + msg.getClass().getSimpleName() + "\" got error code: " + err.code + " text: " + err.text);
                        if (error == 500 && diagnostic.equals("TIMEOUT_RESPONSE")) {
                            // A timeout is put back for resending unless flag 2 is set. For
                            // example, attempts 1 leads to a resend as attempt 2, while attempts 3
                            // leads to the error reaching the callback.
                            if ((pending.flags & 2) == 0 && pending.attempts < 3) {
                                pending.sent = false;
                                pendingRequests.add(pending);
                                processPendingRequests();
                                return;
                            }
                        } else if (error == 403 && listener != null && listener.onServerError(diagnostic)) {
                            return;
                        }
                    }
                    FileLog.debug("network", "Java received " + resp + " error = " + err + " from RPC: " + msg.getClass().getSimpleName());
                    TlObject finalResponse = resp;
                    StatusNotice finalError = err;
                    // The callback runs on globalQueue, and the response's reset is called right
                    // after it, in the same task.
                    Utilities.globalQueue.post(() -> {
                        if (result != null) {
                            result.onResult(finalResponse, finalError);
                        }
                        if (finalResponse != null) {
                            finalResponse.reset();
                        }
                    });
                } catch (Exception e) {
                    // A parse failure is only logged; the entry was already removed, so no
                    // callback follows.
                    FileLog.exception(e);
                }
            }
        });
    }

    private void scheduleReconnectAll() {
        queue.post(() -> reconnectAll());
    }

    private Connection getConnection(int id, boolean create) {
        Connection connection = connections.get(id);
        if (connection == null && create) {
            // A client id is generated and saved once, then reused by every later connection.
            if (TextUtils.isEmpty(Session.clientId)) {
                Session.clientId = UUID.randomUUID().toString();
                Session.save(false);
            }
            // The system property broker.uri points runs and tests at another broker.
            String uri = System.getProperty("broker.uri", "tcp://dc1.messaging.example:1883");
            connection = new Connection(uri, Session.clientId, id);
            // Type 1 gets the listener that tracks connection state and topics. All other types
            // only resume requests and reconnect.
            connection.setActionListener(id == 1 ? new Connection.IActionListener() {
                @Override
                public void onConnected(boolean reconnect) {
                    queue.post(() -> handleConnected(reconnect));
                }

                @Override
                public void onConnectionLost(Throwable t) {
                    // Sent requests on this type are marked for resend. After 2000 ms the
                    // connection held in the connection field is reconnected, which initialize
                    // sets to the type-1 connection.
                    resendAfterLoss(id);
                    queue.postDelayed(() -> reconnectConnection(), 2000);
                }

                @Override
                public void onConnectionFailure(Throwable t) {

                }

                @Override
                public void onDisconnected() {

                }

                @Override
                public void onConnectionStateChange(int state) {
                    AndroidUtilities.runOnUIThread(() -> handleStateChange(state));
                }

                @Override
                public void onMessageArrived(String topic, byte[] payload) {

                }

                private void handleStateChange(int state) {
                    // Maps the connection's states: 1 becomes 1, 2 becomes 3, and any other value
                    // becomes 2. A state of 5, for example, sets 2.
                    if (state == 1) {
                        networkState = 1;
                    } else if (state == 2) {
                        networkState = 3;
                    } else {
                        networkState = 2;
                    }
                    NotificationCenter.getInstance().postNotification(NotificationCenter.connectionStateChanged);
                }

                private void handleConnected(boolean reconnect) {
                    // On a first connect, the user topics are subscribed; on a reconnect, the
                    // recorded topics are refreshed; when logged out, all topics are dropped.
                    // Pending requests are then processed.
                    if (Session.isLoggedIn()) {
                        if (reconnect) {
                            resubscribeAll();
                        } else {
                            subscribeUserTopics(Session.userId);
                        }
                    } else {
                        unsubscribeAllTopics();
                    }
                    processPendingRequests();
                    if (listener != null) {
                        listener.onConnected(reconnect);
                    }
                }

                private void reconnectConnection() {
                    if (NetworkManager.this.connection != null && isNetworkAvailable()) {
                        NetworkManager.this.connection.reconnect();
                    }
                }
            } : new Connection.IActionListener() {
                @Override
                public void onConnected(boolean reconnect) {
                    // Non-main types resume waiting requests on queue once connected.
                    queue.post(() -> processPending());
                }

                @Override
                public void onConnectionLost(Throwable t) {
                    resendAfterLoss(id);
                    queue.postDelayed(() -> reconnectById(id), 2000);
                }

                @Override
                public void onConnectionFailure(Throwable t) {

                }

                @Override
                public void onDisconnected() {

                }

                @Override
                public void onConnectionStateChange(int state) {

                }

                @Override
                public void onMessageArrived(String topic, byte[] payload) {

                }

                private void processPending() {
                    processPendingRequests();
                }

                private void reconnectById(int type) {
                    if (isNetworkAvailable()) {
                        Connection conn = connections.get(type);
                        if (conn != null) {
                            conn.reconnect();
                        }
                    }
                }
            });
            // Stored under the full id, which is the same key that
            // getConnection(pending.connectionType, ...) later looks up.
            connections.put(id, connection);
        }
        // Posted on every call, for new and existing connections alike. reconnect skips
        // connections that are already connected.
        queue.post(() -> reconnect(id));
        return connection;
    }

    public static NetworkManager getInstance() {
        // Reads the volatile field only once on the fast path. The second check inside the lock
        // stops two threads from each building an instance.
        NetworkManager localInstance = instance;
        if (localInstance == null) {
            synchronized (NetworkManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new NetworkManager();
                }
            }
        }
        return localInstance;
    }

    public static boolean isWifiConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationLoader.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only the CONNECTED state counts here, whereas isNetworkAvailable also accepts
            // connecting.
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (Exception e) {
            FileLog.exception(e);
        }
        return false;
    }

    public void subscribeUserTopics(String userId) {
        // subscribeTopic returns false for a topic that is already recorded, so repeated calls add
        // no duplicates.
        subscribeTopic("/users/" + userId, userTopicListener);
        subscribeTopic("/common", userTopicListener);
        subscribeTopic(Connection.normalizeTopic("/api/start"), new ByteCallback() {
            @Override
            public void onBytes(byte[] listener) {
                if (session != null) {
                    // Any message on /api/start makes the session resend all of its requests.
                    session.resendAll();
                }
            }
        });
    }

    public void onMessageReceived(byte[] src) {
        try {
            Serializer bufIn = SerializerFactory.wrap(src);
            int typeId = bufIn.readInt();
            // The type id read first selects the object. Only Update2 and AlbumCoverParser results
            // are acted on, and anything else is dropped.
            TlObject destination = TypeRegistry.getInstance().createObject(bufIn, typeId, true);
            if (destination instanceof Update2 || destination instanceof AlbumCoverParser) {
                KeepAliveJob.onUpdateReceived();
                if (destination instanceof Update2) {
                    // A single update is wrapped in a one-element list for processUpdates.
                    ArrayList<Update2> updates = new ArrayList<>();
                    updates.add((Update2) destination);
                    Utilities.globalQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            ChatActivityLauncher.getInstance().processUpdates(updates, null, null, null, false);
                        }
                    });
                } else {
                    Utilities.globalQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            ChatActivityLauncher.getInstance().processUpdate((AlbumCoverParser) destination, false);
                        }
                    });
                }
            }
        } catch (Exception e) {
            FileLog.exception(e);
        }
    }

    public void onNetworkChanged() {
        scheduleReconnectAll();
    }

    public int sendRequest(ApiMethod request, ResultCallback callback) {
        // Sends on channel 1 with no flags, so a login is required, and offline requests wait.
        return sendRequestFull(request, callback, 0, 1, true);
    }

    public int sendRequestWithRetry(ApiMethod request, ResultCallback callback, int flags) {
        // Sends on channel 1 with the caller's flag bits.
        return sendRequestFull(request, callback, flags, 1, true);
    }

    public int sendRequestWithType(ApiMethod request, ResultCallback callback, int flags, int connectionType) {
        return sendRequestFull(request, callback, flags, connectionType, true);
    }

    /**
     * Returns the request's token, or 0 when it is refused. Despite the parameter names,
     * connectionType holds the flag bits and flags holds the channel when they reach
     * enqueueRequest.
     */
    public int sendRequestFull(ApiMethod msg, ResultCallback cb, int connectionType, int flags, boolean immediate) {
        // Flag 1 allows the request without a login
        if (!Session.isLoggedIn() && (connectionType & 1) == 0) {
            FileLog.error("network", "Can't do request without login " + msg.getClass().getName());
            // A refusal is reported asynchronously on globalQueue as a 401, and nothing is queued.
            Utilities.globalQueue.post(() -> {
                StatusNotice error = new StatusNotice();
                error.code = 401;
                error.text = "Not authorized";
                if (cb != null) {
                    cb.onResult(null, error);
                }
            });
            return 0;
        }
        int token = requestCounter.getAndIncrement();
        // The token is returned before the request is in the list, so a cancel posted right
        // afterwards still runs after the enqueue on the same queue.
        queue.post(() -> enqueueRequest(connectionType, flags, token, msg, cb, immediate));
        return token;
    }

    public void onAppPauseChanged(boolean fromBackgroundSync, boolean isLazy) {
        // A lazy call never changes appPaused, but it still takes the pause or resume path below.
        if (!isLazy) {
            appPaused = fromBackgroundSync;
            FileLog.log("App paused = " + fromBackgroundSync);
        }
        if (fromBackgroundSync) {
            if (lastActivityTime == 0) {
                lastActivityTime = System.currentTimeMillis();
            }
            onPauseTick();
        } else {
            // For example, a lazy resume while appPaused is still true returns here without
            // resetting the time or reconnecting.
            if (appPaused) {
                return;
            }
            FileLog.log("Reset app pause time");
            if (lastActivityTime != 0 && System.currentTimeMillis() - lastActivityTime > 5000) {
                FileLog.log("Pause more that 5 sec");
            }
            // Clearing the timestamp lets the next pause record a fresh time.
            lastActivityTime = 0;
            onAppResumed();
        }
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    public void setForegroundState(final boolean foreground) {
        AndroidUtilities.runOnUIThread(() -> setInForeground(foreground));
    }

    public void cancelRequest(int reqId) {
        cancelRequestById(reqId, false);
    }

    public void setClientId(String deviceId) {
        clientInfo.lastName = deviceId;
    }

    public void cancelRequestById(final int id, final boolean foregroundOnly) {
        // Token 0 belongs to refused requests, so there is nothing to cancel.
        if (id == 0) {
            return;
        }
        queue.post(() -> cancelPendingRequest(id));
    }

    public void setDeviceId(String sessionId) {
        // Writes the same clientInfo field as initialize's gender argument, so the later call
        // wins.
        clientInfo.countryCode = sessionId;
    }

    public boolean subscribeTopic(String topic, ByteCallback callback) {
        return subscribeTopicOptional(topic, callback, false);
    }

    public void reset() {
        // Queued requests are cleared later on queue without callbacks. Replies for them are
        // skipped because their remove fails.
        clientInfo.lastName = null;
        unsubscribeAllTopics();
        queue.post(() -> pendingRequests.clear());
    }

    public synchronized boolean subscribeTopicOptional(String topic, ByteCallback callback, boolean flag) {
        if (isSubscribed(topic)) {
            // With flag true, an existing topic is unsubscribed and subscribed again, for example
            // to change its callback. Without it, the call returns false and changes nothing.
            if (flag) {
                unsubscribeTopic(topic);
            } else {
                return false;
            }
        }
        // Recorded at once under the lock, while the broker subscribe happens later on queue.
        subscribedTopics.add(topic);
        queue.post(() -> subscribe(topic, callback));
        return true;
    }

    public synchronized void unsubscribeTopic(String topicId) {
        int index = subscribedTopics.indexOf(topicId);
        if (index == -1) {
            return;
        }
        subscribedTopics.remove(index);
        queue.post(() -> unsubscribe(topicId));
    }

    public int getNetworkState() {
        int result = networkState;
        if (result == 3 && inForeground) {
            result = 4;
        }
        return result;
    }

    public synchronized void unsubscribeAllTopics() {
        if (subscribedTopics.size() == 0) {
            return;
        }
        // Copies the topics before clearing, because the posted unsubscribe runs after
        // subscribedTopics.clear().
        String[] tmp = new String[subscribedTopics.size()];
        int i = 0;
        for (String topic : subscribedTopics) {
            tmp[i] = topic;
            i++;
        }
        queue.post(() -> unsubscribeAll(tmp));
        subscribedTopics.clear();
    }

    public int getServerTime() {
        // Local seconds plus Session.timeOffset. For example, 1000000 seconds with an offset of -5
        // gives 999995.
        return (int) (System.currentTimeMillis() / 1000) + getTimeOffset();
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public int getTimeOffset() {
        return Session.timeOffset;
    }

    public synchronized boolean isSubscribed(String topicId) {
        return subscribedTopics.contains(topicId);
    }

    public void initialize(String firstName, int timeout, int lastName, String username, String email, String phoneNumber, String bio, String gender, String profileImgUrl) {
        // The arguments go into clientInfo by position, not by matching names. For example,
        // timeout sets retryCount, and phoneNumber sets username.
        clientInfo.firstName = firstName;
        clientInfo.retryCount = timeout;
        clientInfo.timeoutSeconds = lastName;
        clientInfo.phone = username;
        clientInfo.email = email;
        clientInfo.username = phoneNumber;
        clientInfo.language = bio;
        clientInfo.countryCode = gender;
        clientInfo.timezone = profileImgUrl;
        // Creates the type-1 connection, and then the session that processPendingRequests waits
        // for.
        this.connection = getConnection(1, true);
        this.session = new RequestRegistry();
        scheduleReconnectAll();
        // Every connectivity broadcast schedules a reconnect of all connections.
        BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scheduleReconnectAll();
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ApplicationLoader.applicationContext.registerReceiver(networkChangeReceiver, filter);
    }

    public boolean isConnected() {
        // True only for state 3, whatever the foreground state, unlike getNetworkState.
        return networkState == 3;
    }

    /**
     * onRequestsReset fires on every one-second tick. onServerError can consume a 403 by returning
     * true. onConnected follows each type-1 connect.
     */
    public interface NetworkListener {
        void onRequestsReset();

        boolean onServerError(String errMessage);

        void onConnected(boolean connected);
    }

    private static class PendingRequest {
        /**
         * Bit 1 allows sending without a login. Bit 2 fails the request when no connection is
         * available and disables the timeout retry.
         */
        private int flags;
        /**
         * The low 16 bits pick the channel limit, and the whole value keys the connection.
         */
        private int connectionType;
        private int token;
        private ApiMethod request;
        private ResultCallback callback;
        /**
         * Raised per send; at 3, an unsent request is failed, and a timeout is no longer retried.
         */
        private int attempts;
        private boolean cancelled;
        /**
         * True while a request is handed to the session and not yet answered or reset by a
         * connection loss.
         */
        private boolean sent;
    }
}
