/*
 * Starts the AppLovin SDK the first time any instance is built and adds muted-audio extras keyed
 * by ApplovinAdapter to each ad request; privacy changes are ignored.
 */
package com.belvinix.ui.ads;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.AdRequest;

public final class AppLovinMediation implements MediationNetwork {

   /**
    * Static, so later instances in the same process skip initialization; it is set right after
    * initializeSdk is called, not when the listener reports completion.
    */
   private static boolean sdkInitialized;

   public AppLovinMediation(Context context) {
      if (!sdkInitialized) {
         AppLovinSdk sdk = AppLovinSdk.getInstance("YOUR_APPLOVIN_SDK_KEY", new AppLovinSdkSettings(context), context);
         sdk.initializeSdk(AppLovinInitListener.INSTANCE);
         sdkInitialized = true;
      }
   }

   @Override
   public void configureMediation(AdRequest.Builder builder) {
      Bundle extras = (new AppLovinExtras.Builder()).setMuteAudio(true).build();
      builder.addNetworkExtrasBundle(ApplovinAdapter.class, extras);
   }

   @Override
   public void onPrivacyChanged(int consent) {
   }
}
