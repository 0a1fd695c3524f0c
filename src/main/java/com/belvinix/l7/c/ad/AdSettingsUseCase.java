/*
 * Read-only use case over the ad settings gateway that fetches the current Throttle and returns
 * the gateway's continuation result directly; it declares no save operation of its own.
 */
package com.belvinix.l7.c.ad;

import com.belvinix.data.gateways.AdSettingsGateway;
import com.belvinix.model.Throttle;

import kotlin.coroutines.Continuation;

public final class AdSettingsUseCase {

    private final AdSettingsGateway adSettingsGateway;

    public AdSettingsUseCase(final AdSettingsGateway adSettingsGateway) {
        this.adSettingsGateway = adSettingsGateway;
    }

    public Object getSettings(final Continuation<? super Throttle> cont) {
        return adSettingsGateway.getSettings(cont);
    }
}
