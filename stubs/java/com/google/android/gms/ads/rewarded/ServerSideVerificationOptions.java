/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry serves. Only the
 * members the app calls are here.
 */
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {

    public static class Builder {

        /**
         * User id dropped; the SDK keeps it.
         */
        public Builder setUserId(String userId) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
