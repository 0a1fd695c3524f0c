/*
 * Stand-in for the AppLovin mediation adapter of Google Mobile Ads, which no registry serves. Only
 * the members the app calls are here.
 */
package com.applovin.mediation;

import android.os.Bundle;

public class AppLovinExtras {

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setMuteAudio(boolean muteAudio) {
            extras.putBoolean("mute_audio", muteAudio);
            return this;
        }

        public Bundle build() {
            return extras;
        }
    }
}
