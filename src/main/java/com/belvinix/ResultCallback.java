/*
 * A single-method callback that receives a result of type T.
 */
package com.belvinix;

/**
 * A result handed back to the caller, e.g. a list a request has loaded.
 */
public interface ResultCallback<T> {
    void run(T result);
}
