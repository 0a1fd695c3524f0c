/*
 * Wraps one API call: execute hands it to the shared NetworkManager along with a callback, and the
 * callback routes each outcome to whichever listener is set.
 */
package com.belvinix.schema;

public class RequestSender {

    public interface ResponseListener<T extends TlObject> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onError(StatusNotice error);
    }

    private ErrorListener errorListener;
    private ResponseListener responseListener;
    private ApiMethod request;
    private boolean pending;

    public RequestSender(ApiMethod request) {
        this.request = request;
    }

    /**
     * An error takes precedence over a response, and an outcome whose listener is not set is
     * dropped without notice.
     */
    private void dispatch(TlObject response, StatusNotice error) {
        if (error != null) {
            if (errorListener != null) {
                errorListener.onError(error);
            }
        } else if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    public int execute() {
        boolean immediate = pending;

        return NetworkManager.getInstance().sendRequestWithRetry(request, (response, error) -> dispatch(response, error), immediate ? 1 : 0);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * The unchecked assignment stores a typed listener in the raw field; dispatch later passes it
     * the response as a plain TlObject.
     */
    @SuppressWarnings("unchecked")
    public <T extends TlObject> void setResponseListener(ResponseListener<T> responseListener) {
        this.responseListener = responseListener;
    }
}
