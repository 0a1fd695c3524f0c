/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves. Only the
 * members the app calls are here.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
