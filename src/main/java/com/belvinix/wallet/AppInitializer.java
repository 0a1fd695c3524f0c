package com.belvinix.wallet;

/**
 * The store's catalogs and the account's items, wishlist and gifts, which SessionManager drops at
 * a change of account. Nothing in the app loads them yet, so there is nothing for reset to drop.
 */
public class AppInitializer {

    public static void reset() {
    }

    /**
     * RoomOpenActivity starts the store once per process: its stored catalogs, then the server's,
     * then its settings. Nothing in the app keeps them yet, so there is nothing to start.
     */
    public static void initCache() {
    }

    public static void initNetwork() {
    }

    public static void initSettings() {
    }
}
