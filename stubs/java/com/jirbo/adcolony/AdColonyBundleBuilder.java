/*
 * Stand-in for the AdColony mediation adapter of Google Mobile Ads, which no registry serves. Only
 * the members the app calls are here; c and b are the adapter's obfuscated names of static boolean
 * setters.
 */
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder {
    private static final Bundle extras = new Bundle();

    public static void c(boolean value) {
        extras.putBoolean("c", value);
    }

    public static void b(boolean value) {
        extras.putBoolean("b", value);
    }

    public static Bundle build() {
        return new Bundle(extras);
    }
}
