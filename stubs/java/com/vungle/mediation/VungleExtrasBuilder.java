/*
 * Stand-in for the Vungle mediation adapter of Google Mobile Ads, which no registry serves. Only
 * the members the app calls are here; c and d are the adapter's obfuscated names of extras setters
 * (a boolean, a String).
 */
package com.vungle.mediation;

import android.os.Bundle;

public class VungleExtrasBuilder {
    private final Bundle extras = new Bundle();

    public VungleExtrasBuilder(String[] placements) {
        extras.putStringArray("placements", placements);
    }

    public VungleExtrasBuilder c(boolean value) {
        extras.putBoolean("c", value);
        return this;
    }

    public VungleExtrasBuilder d(String value) {
        extras.putString("d", value);
        return this;
    }

    public Bundle build() {
        return extras;
    }
}
