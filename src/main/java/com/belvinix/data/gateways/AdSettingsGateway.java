package com.belvinix.data.gateways;

import com.belvinix.model.Throttle;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each method follows the suspend convention. Its result, or Unit for the setters, is delivered
 * through the continuation.
 */
public interface AdSettingsGateway {

    /**
     * Get last update timestamp
     */
    Object getLastUpdated(Continuation<? super Long> cont);

    /**
     * Set last update timestamp
     */
    Object setLastUpdated(long time, Continuation<? super Unit> cont);

    /**
     * Get ad settings
     */
    Object getSettings(Continuation<? super Throttle> cont);

    /**
     * Save ad settings
     */
    Object saveSettings(Throttle throttle, Continuation<? super Unit> cont);
}
