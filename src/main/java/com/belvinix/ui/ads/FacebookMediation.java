/*
 * Adds a default Facebook extras bundle, keyed by FacebookAdapter, to each ad request and ignores
 * privacy changes; it holds no state.
 */
package com.belvinix.ui.ads;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdRequest;

/**
 * Configures Facebook Audience Network mediation.
 */
public final class FacebookMediation implements MediationNetwork {

    @Override
    public void configureMediation(AdRequest.Builder builder) {
        builder.addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras().build());
    }

    @Override
    public void onPrivacyChanged(int consent) {
    }
}
