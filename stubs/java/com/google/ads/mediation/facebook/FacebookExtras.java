/*
 * Stand-in for the Facebook Audience Network mediation adapter of Google Mobile Ads, which no
 * registry serves. Only the members the app calls are here.
 */
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public class FacebookExtras {

    public Bundle build() {
        return new Bundle();
    }
}
