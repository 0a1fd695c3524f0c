/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump, the 1.0 API), which no
 * registry serves. Only the members the app calls are here.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {

        /**
         * The flag is dropped, unlike the library.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
