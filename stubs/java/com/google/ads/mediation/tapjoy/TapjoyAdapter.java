/*
 * Stand-in for the Tapjoy mediation adapter of Google Mobile Ads, which no registry serves. Only
 * the members the app calls are here; b is the adapter's obfuscated name of an extras setter taking
 * a String.
 */
package com.google.ads.mediation.tapjoy;

import android.os.Bundle;

public class TapjoyAdapter {

    public static class TapjoyExtrasBundleBuilder {
        private final Bundle extras = new Bundle();

        public TapjoyExtrasBundleBuilder b(String value) {
            extras.putString("b", value);
            return this;
        }

        public Bundle build() {
            return extras;
        }
    }
}
