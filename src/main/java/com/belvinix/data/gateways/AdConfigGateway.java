/*
 * Suspending source of the AdConfig, delivered through the passed continuation.
 */
package com.belvinix.data.gateways;

import com.belvinix.model.AdConfig;

import kotlin.coroutines.Continuation;

public interface AdConfigGateway {

    Object getAdConfig(Continuation<? super AdConfig> cont);
}
