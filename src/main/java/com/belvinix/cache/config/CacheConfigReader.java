/*
 * Reads a cache size limit by passing the caller's coroutine continuation straight to the
 * gateway's report count call and returning its result.
 */
package com.belvinix.cache.config;

import com.belvinix.data.gateways.UserReportGateway;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class CacheConfigReader
{
    private final UserReportGateway gateway;

    public CacheConfigReader (UserReportGateway cacheConfigGateway) {
        // Fails before the field is set if the gateway is null, so every later call can use it
        // without a check.
        Intrinsics.checkNotNullParameter (cacheConfigGateway, "cacheConfigGateway");
        this.gateway = cacheConfigGateway;
    }

    /**
     * Under the Kotlin suspend convention, the returned Object is either the count itself or a
     * suspension marker, in which case the value arrives later through the continuation.
     */
    public Object getMaxCacheSize (Continuation<? super Integer> continuation) {
        return gateway.getReportCount (continuation);
    }
}
