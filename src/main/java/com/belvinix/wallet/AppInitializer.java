package com.belvinix.wallet;

/**
 * The store's catalogs and the account's items, wishlist and gifts, which SessionManager drops at
 * a change of account. Nothing in the app loads them yet, so there is nothing for reset to drop.
 */
public class AppInitializer {

    public static void reset() {
    }
}
