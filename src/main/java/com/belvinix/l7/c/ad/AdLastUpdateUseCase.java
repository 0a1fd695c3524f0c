/*
 * Read-only use case that asks the ad settings gateway for the last update timestamp, returning
 * whatever the gateway returns for the continuation.
 */
package com.belvinix.l7.c.ad;

import com.belvinix.data.gateways.AdSettingsGateway;

import kotlin.coroutines.Continuation;

public final class AdLastUpdateUseCase {

    private final AdSettingsGateway adSettingsGateway;

    public AdLastUpdateUseCase(final AdSettingsGateway adSettingsGateway) {
        this.adSettingsGateway = adSettingsGateway;
    }

    public Object getLastUpdated(final Continuation<? super Long> cont) {
        return adSettingsGateway.getLastUpdated(cont);
    }
}
