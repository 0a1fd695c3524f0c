/*
 * Contract for a keyed store of T values with get, put and remove.
 */
package com.belvinix.bitmapcache;

public interface Cache<T> {
    T get(String key);

    void put(String key, T value);

    void remove(String key);
}
