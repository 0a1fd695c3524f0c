package com.belvinix;

/**
 * The files being uploaded, which SessionManager drops at a change of account. Nothing in the app
 * uploads yet, so there is nothing for clear to drop.
 */
public class CacheController {

    private static volatile CacheController instance;

    public static CacheController getInstance() {
        CacheController localInstance = instance;
        if (localInstance == null) {
            synchronized (CacheController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new CacheController();
                }
            }
        }
        return localInstance;
    }

    public void clear() {
    }
}
