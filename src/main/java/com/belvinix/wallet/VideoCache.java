/*
 * Exposes a static clear call for callers to invoke; its body does nothing.
 */
package com.belvinix.wallet;

/**
 * The cached videos, which SessionManager drops at a change of account. The app caches none yet,
 * so there is nothing for clear to drop.
 */
public class VideoCache {

    public static void clear() {
    }
}
