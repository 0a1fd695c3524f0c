/*
 * Stand-in for the AdColony SDK, which no registry serves. Only the members the app calls are here;
 * configuring does nothing.
 */
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {

    /**
     * This always reports success; the SDK returns false when it cannot configure.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return true;
    }
}
