/*
 * Logs once per construction. For each ad request it builds a fresh Tapjoy extras bundle that
 * carries BuildFlags.tapjoyKey through the builder's b method and attaches it keyed by
 * TapjoyAdapter. Privacy changes are ignored.
 */
package com.belvinix.ui.ads;

import com.google.ads.mediation.tapjoy.TapjoyAdapter;
import com.google.android.gms.ads.AdRequest;
import com.belvinix.BuildFlags;
import com.belvinix.logging.AppLog;

public final class TapjoyMediation implements MediationNetwork {

   public TapjoyMediation() {
      AppLog.d("AdMob", "Tapjoy Mediator initialize");
   }

   @Override
   public void configureMediation(AdRequest.Builder builder) {
      TapjoyAdapter.TapjoyExtrasBundleBuilder tapjoyExtras = (new TapjoyAdapter.TapjoyExtrasBundleBuilder());
      tapjoyExtras.b(BuildFlags.tapjoyKey);
      builder.addNetworkExtrasBundle(TapjoyAdapter.class, tapjoyExtras.build());
   }

   @Override
   public void onPrivacyChanged(int consent) {
   }
}
