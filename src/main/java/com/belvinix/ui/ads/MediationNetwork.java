package com.belvinix.ui.ads;

import com.google.android.gms.ads.AdRequest;

/**
 * Strategy for wiring individual mediation networks into the Google Mobile
 * Ads request pipeline.
 */
public interface MediationNetwork {
    /** Apply any network-specific extras/configuration to the ad request builder. */
    void configureMediation(AdRequest.Builder builder);

    /**
     * The range and meaning of level are not defined here, and implementations may ignore it.
     */
    void onPrivacyChanged(int level);
}
