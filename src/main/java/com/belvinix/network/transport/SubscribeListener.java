/*
 * Single-method callback; Connection passes each decrypted message payload to its run method.
 */
package com.belvinix.network.transport;

public interface SubscribeListener<T> {
    void run(T arg);
}
