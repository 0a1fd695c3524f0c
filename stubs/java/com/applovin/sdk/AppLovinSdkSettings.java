/*
 * Stand-in for the AppLovin SDK, which no registry serves. Only the members the app calls are here.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {

    public AppLovinSdkSettings(Context context) {
    }
}
