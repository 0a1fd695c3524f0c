/*
 * Callback that receives the failure ending a request.
 */
package com.belvinix.schema.ch;

public interface ErrorListener {
    void onError(Throwable t);
}
