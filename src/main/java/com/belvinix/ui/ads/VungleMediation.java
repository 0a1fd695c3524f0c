/*
 * For each ad request it builds Vungle extras with a single placement entry and passes the current
 * Session user id, as a string, to the builder's d method. The result is attached keyed by
 * VungleAdapter, and privacy changes are ignored.
 */
package com.belvinix.ui.ads;

import com.google.android.gms.ads.AdRequest;
import com.belvinix.Session;
import com.vungle.mediation.VungleAdapter;
import com.vungle.mediation.VungleExtrasBuilder;

/**
 * Configures Vungle mediation.
 */
public final class VungleMediation implements MediationNetwork {

    @Override
    public void configureMediation(AdRequest.Builder builder) {
        VungleExtrasBuilder vungleBuilder = new VungleExtrasBuilder(new String[]{"YOUR_VUNGLE_PLACEMENT_ID"});
        vungleBuilder.c(true);
        vungleBuilder.d(String.valueOf(Session.getUserId()));
        builder.addNetworkExtrasBundle(VungleAdapter.class, vungleBuilder.build());
    }

    @Override
    public void onPrivacyChanged(int consent) {
    }
}
