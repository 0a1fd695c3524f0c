/*
 * Callback that receives a successful result of type T.
 */
package com.belvinix.schema.ch;

public interface ResultListener<T> {
    void onResult(T result);
}
