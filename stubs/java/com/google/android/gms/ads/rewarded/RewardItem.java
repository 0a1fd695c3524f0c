/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves. Only the
 * members the app calls are here. Used as a type only.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
