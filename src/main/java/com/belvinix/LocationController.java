package com.belvinix;

/**
 * Location sharing, which SessionManager stops at a change of account. Nothing in the app starts
 * it yet, so there is nothing for stop to end.
 */
public class LocationController {

    private static volatile LocationController instance;

    public static LocationController getInstance() {
        LocationController localInstance = instance;
        if (localInstance == null) {
            synchronized (LocationController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new LocationController();
                }
            }
        }
        return localInstance;
    }

    public void stop() {
    }
}
