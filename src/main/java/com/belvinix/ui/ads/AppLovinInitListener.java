/*
 * Shared stateless callback for AppLovin SDK initialization that only logs a debug line under the
 * AdMob tag when initialization finishes.
 */
package com.belvinix.ui.ads;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.belvinix.logging.AppLog;

final class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener {
   public static final AppLovinInitListener INSTANCE = new AppLovinInitListener();

   @Override
   public final void onSdkInitialized(AppLovinSdkConfiguration configuration) {
      AppLog.d("AdMob", "AppLovinSdk initialized");
   }
}
