/*
 * Keeps in-flight requests under caller-chosen ids and turns each outcome into one
 * ResponseCallback call. send base64-encodes the payload and headers, starts a RequestTask and
 * stores it until a result or error arrives; the entry is removed before the callback runs. cancel
 * stops a task and drops it; resendAll asks every stored task to publish again.
 */
package com.belvinix.schema.ch;

import android.util.Base64;
import android.util.SparseArray;

import com.belvinix.logging.FileLog;
import com.belvinix.network.transport.Connection;

import java.util.HashMap;

import org.json.JSONObject;

public class RequestRegistry {

    /**
     * Putting a task under an id already in use replaces the earlier task, which cancel can then
     * no longer reach.
     */
    private SparseArray<RequestTask> pendingRequests = new SparseArray<>();

    public void cancel(int requestId) {
        RequestTask request = pendingRequests.get(requestId);
        if (request != null) {
            request.cancel();
        }
        // Removal runs even when no task was stored under the id.
        pendingRequests.remove(requestId);
    }

    public void resendAll() {
        for (int i = 0; i < pendingRequests.size(); i++) {
            RequestTask requestTask = pendingRequests.valueAt(i);
            // A task republishes only while its timeout is still armed.
            requestTask.retry();
        }
    }

    public void send(Connection connection, final int requestId, String method, byte[] payload, byte[] headers, final ResponseCallback callback) {
        if (!connection.isConnected()) {
            // Reported synchronously, and no task is created or stored.
            callback.onResponse(null, 500, "NO_CONNECTION");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("method", method);
        params.put("payload", Base64.encodeToString(payload, Base64.DEFAULT));
        params.put("headers", Base64.encodeToString(headers, Base64.DEFAULT));

        RequestParams requestParams = new RequestParams(params);
        RequestTask requestTask = new RequestTask(connection, requestParams);

        pendingRequests.put(requestId, requestTask);

        requestTask.send(new ResultListener<byte[]>() {
            @Override
            public void onResult(byte[] result) {
                pendingRequests.remove(requestId);

                // An empty reply is reported as no data with code 0 and no text.
                if (result.length == 0) {
                    callback.onResponse(null, 0, null);
                } else {
                    try {
                        // The bytes are decoded only to test their shape; a success passes the
                        // original bytes on.
                        final String jsonString = new String(result, "UTF-8");
                        // A JSON object in the response carries an error instead of data
                        if (jsonString.startsWith("{\"")) {
                            final JSONObject jsonObject = new JSONObject(jsonString);
                            // Missing fields fall back to defaults, e.g. {"errorCode":400} yields
                            // (null, 400, "UNKNOWN_ERROR"), while {"x":1} yields (null, 0,
                            // "UNKNOWN_ERROR").
                            final int errorCode = jsonObject.optInt("errorCode", 0);
                            final String errorText = jsonObject.optString("errorText", "UNKNOWN_ERROR");
                            callback.onResponse(null, errorCode, errorText);
                        } else {
                            callback.onResponse(result, 0, null);
                        }
                    } catch (Exception e) {
                        FileLog.log(e);
                        // A decoding or JSON failure is reported as code 500 with the exception
                        // message.
                        callback.onResponse(null, 500, e.getMessage());
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(Throwable e) {
                pendingRequests.remove(requestId);
                // A timeout arrives here with the message "TIMEOUT_RESPONSE".
                callback.onResponse(null, 500, e.getMessage());
            }
        });
    }

    public interface ResponseCallback {
        void onResponse(byte[] response, int errorCode, String errorText);
    }
}
