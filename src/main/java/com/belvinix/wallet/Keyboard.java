package com.belvinix.wallet;

/**
 * The rooms lists (top, recent, trending), which SessionManager drops at a change of account.
 * Nothing in the app loads them yet, so there is nothing for reset to drop.
 */
public class Keyboard {

    public static void reset() {
    }
}
