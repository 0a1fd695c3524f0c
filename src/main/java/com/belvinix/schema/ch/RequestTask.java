/*
 * Sends one request over a publish/subscribe Connection and waits for a single reply on a response
 * topic tied to a random id. send subscribes first, then publishes the JSON and arms a
 * three-minute timeout on a shared handler. The first reply cancels the timeout, unsubscribes and
 * delivers the bytes through the handler; the timeout instead unsubscribes and reports an error.
 * cancel and resend act on the same timeout runnable, whose null value marks the task as finished.
 */
package com.belvinix.schema.ch;

import android.os.Handler;

import com.belvinix.logging.FileLog;
import com.belvinix.network.transport.Connection;
import com.belvinix.network.transport.SubscribeListener;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask {

    /**
     * 3 minutes, i.e. 180000 ms.
     */
    private static final int REQUEST_TIMEOUT = 1000 * 60 * 3;
    private static final String REQUEST_TOPIC = "/api/checkpoint";
    /**
     * A no-argument Handler uses the looper of the thread that first initializes this class.
     */
    private static final Handler mainHandler = new Handler();
    private Runnable timeoutTask;
    private Connection connection;
    private JSONObject requestJson;
    private String requestTopic;
    private String responseTopic;

    public RequestTask(Connection connection, RequestParams requestParams) {
        this.connection = connection;

        // The same id goes into the request body and into the response topic, linking the reply to
        // this request.
        String requestId = UUID.randomUUID().toString();
        requestJson = new JSONObject(requestParams.getParams());

        try {
            requestJson.put("id", requestId);
        } catch (JSONException e) {
            FileLog.log(e);
        }

        requestTopic = Connection.normalizeTopic(REQUEST_TOPIC);
        // The response arrives on a topic bound to this request's id
        responseTopic = "/api/response/+/" + requestId;
    }

    private void onTimeout(final ErrorListener errorListener) {
        // Clearing the runnable makes later resend calls do nothing.
        timeoutTask = null;
        connection.unsubscribe(responseTopic);
        errorListener.onError(new Exception("TIMEOUT_RESPONSE"));
    }

    public void send(final ResultListener<byte[]> resultListener, final ErrorListener errorListener) {
        // Created once per send so the same instance can be removed and posted again later.
        timeoutTask = () -> onTimeout(errorListener);

        // Subscribed before the publish below, so the listener is in place when the request goes
        // out.
        connection.subscribe(responseTopic, new SubscribeListener<byte[]>() {
            @Override
            public void run(final byte[] data) {
                mainHandler.removeCallbacks(timeoutTask);
                timeoutTask = null;
                connection.unsubscribe(responseTopic);

                // The result reaches the listener on the handler's thread, not the subscription
                // callback's.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(data);
                    }
                });
            }
        });
        connection.publish(requestTopic, requestJson.toString());
        // Armed after publishing; if it fires first, onTimeout reports the error.
        mainHandler.postDelayed(timeoutTask, REQUEST_TIMEOUT);
    }

    public void cancel() {
        connection.unsubscribe(responseTopic);
        // Cancelling notifies neither listener.
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    public void retry() {
        resend();
    }

    public void resend() {
        // After a reply, timeout or cancel the runnable is null and nothing is sent.
        if (timeoutTask == null) {
            return;
        }

        // Restarts the full three-minute window, then republishes the same JSON with the same id.
        mainHandler.removeCallbacks(timeoutTask);
        mainHandler.postDelayed(timeoutTask, REQUEST_TIMEOUT);
        connection.publish(requestTopic, requestJson.toString());
    }
}
