/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves. Only the
 * members the app calls are here.
 */
package com.google.android.gms.ads.initialization;

public class AdapterStatus {

    public String getDescription() {
        return "";
    }

    public int getLatency() {
        return 0;
    }
}
