/*
 * Thin use case that forwards the ad configuration request to its gateway unchanged, passing the
 * caller's continuation so the gateway's result or suspension marker is returned as is.
 */
package com.belvinix.l7.c.ad;

import com.belvinix.data.gateways.AdConfigGateway;
import com.belvinix.model.AdConfig;

import kotlin.coroutines.Continuation;

public final class AdConfigUseCase {

    private final AdConfigGateway adConfigGateway;

    public AdConfigUseCase(final AdConfigGateway adConfigGateway) {
        this.adConfigGateway = adConfigGateway;
    }

    public Object getAdConfig(final Continuation<? super AdConfig> cont) {
        return adConfigGateway.getAdConfig(cont);
    }
}
