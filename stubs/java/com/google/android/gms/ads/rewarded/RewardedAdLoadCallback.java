/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves. Only the
 * members the app calls are here.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
