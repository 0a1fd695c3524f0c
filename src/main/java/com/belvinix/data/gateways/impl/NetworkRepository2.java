/*
 * Abstract repository base that stores a coroutine dispatcher given at construction. Because the
 * field is private, it is exposed only through a static accessor that takes the repository
 * instance.
 */
package com.belvinix.data.gateways.impl;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class NetworkRepository2 extends BaseRepository {

    private final CoroutineDispatcher networkDispatcher;

    public NetworkRepository2(final CoroutineDispatcher networkDispatcher) {
        this.networkDispatcher = networkDispatcher;
    }

    /**
     * Static accessor for the network dispatcher
     */
    public static final CoroutineDispatcher getNetworkDispatcher(final NetworkRepository2 networkRepository) {
        return networkRepository.networkDispatcher;
    }
}
