package com.belvinix.ui.ads;

import android.os.Bundle;

import com.google.ads.mediation.mytarget.MyTargetAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * Configures MyTarget mediation. MyTarget does not require
 * mediation-specific extras beyond the defaults.
 */
public final class MyTargetMediation implements MediationNetwork {

    @Override
    public void configureMediation(AdRequest.Builder builder) {
        // Registers an empty Bundle, so the request still carries an extras entry for
        // MyTargetAdapter with no custom settings.
        builder.addNetworkExtrasBundle(MyTargetAdapter.class, new Bundle());
    }

    @Override
    public void onPrivacyChanged(int consent) {
    }
}
