/*
 * Configures the AdColony SDK with the given activity each time an instance is constructed. Then,
 * for each ad request, it sets two flags on the static AdColonyBundleBuilder and attaches the
 * built bundle as extras keyed by AdColonyAdapter. Privacy changes are ignored.
 */
package com.belvinix.ui.ads;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.google.android.gms.ads.AdRequest;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

/**
 * Configures AdColony mediation.
 */
public final class AdColonyMediation implements MediationNetwork {

    public AdColonyMediation(Activity activity) {
        AdColony.configure(activity, new AdColonyAppOptions(), "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
    }

    @Override
    public void configureMediation(AdRequest.Builder builder) {
        AdColonyBundleBuilder.c(true);
        AdColonyBundleBuilder.b(true);
        builder.addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build());
    }

    @Override
    public void onPrivacyChanged(int consent) {}
}
